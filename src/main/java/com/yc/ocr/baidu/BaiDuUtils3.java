/*
 * Long-audio transcription in two steps. upFile() posts a whole file as Base64 and returns a task
 * id. getValue() later queries a batch of such ids and returns text only for finished tasks. Both
 * take the access token and error handling from BaiDuUtils.
 */
package com.yc.ocr.baidu;

import android.text.TextUtils;

import com.yc.basis.http.BaseHttpListener;
import com.yc.ocr.HttpBaiDu.BaiDuUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import okhttp3.FormBody;

/**
 * 音频文件转写（长语音）：upFile 创建任务得到任务 id，getValue 查询已完成任务的文字
 */
public class BaiDuUtils3 {

    public static void upFile(String path, BaseHttpListener l) {
        BaiDuUtils.token(l, t -> {
            // The format is the file extension in lowercase, e.g. /a/Rec.MP3 gives mp3; a path
            // with no dot yields the whole path in lowercase.
            String format = path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
            FormBody body = new FormBody.Builder().add("format", format).add("rate", "16000").add("pid", "80001")
                    .add("speech", BaiDuUtils.base64(path)).build();
            BaiDuUtils.post(BaiDuUtils.url("rpc/2.0/aasr/v1/create?access_token=" + t), body, l, "上传音频失败",
                    o -> BaiDuUtils.ok(l, o.getString("task_id")));
        });
    }

    // 成功给出 HashMap：任务 id -> 文字（只含已完成的任务）
    public static void getValue(ArrayList<String> taskIds, BaseHttpListener l) {
        BaiDuUtils.token(l, t -> {
            FormBody body = new FormBody.Builder().add("task_ids", TextUtils.join(",", taskIds)).build();
            BaiDuUtils.post(BaiDuUtils.url("rpc/2.0/aasr/v1/query?access_token=" + t), body, l, "查询转写结果失败", o -> {
                HashMap<String, String> map = new HashMap<>();
                JSONArray tasks = o.getJSONArray("tasks_info");
                for (int i = 0; i < tasks.length(); i++) {
                    JSONObject task = tasks.getJSONObject(i);
                    // Tasks with any status other than Success are left out, so the map may be
                    // empty.
                    if ("Success".equals(task.optString("task_status"))) {
                        map.put(task.getString("task_id"),
                                BaiDuUtils.join(task.getJSONObject("task_result").getJSONArray("result"), null, ""));
                    }
                }
                BaiDuUtils.ok(l, map);
            });
        });
    }
}
