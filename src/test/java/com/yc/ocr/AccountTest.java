/*
 * Robolectric tests for the account flows: the profile tab, phone login with an SMS code, the
 * login form's input checks, and the login and membership gates on copying text. They use helpers
 * inherited from AppTest, such as start, next, dialog, clickText, await, login and clip. Server
 * answers come from a mock web server fed through the replies map, and its recorded requests are
 * inspected afterwards.
 */
package com.yc.ocr;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.yc.basis.dialog.CommonDialog;
import com.yc.basis.entity.User;
import com.yc.basis.ui.PhotoLookActivity;
import com.yc.basis.utils.SPUtils;
import com.yc.ocr.db.DBHelper;
import com.yc.ocr.dialog.LoginDialog;
import com.yc.ocr.ui.FileActivity;
import com.yc.ocr.ui.IdentifyOcrOkActivity;
import com.yc.ocr.ui.LoginActivity;
import com.yc.ocr.ui.MainActivity;
import com.yc.ocr.ui.TranslationOcrActivity;
import com.yc.ocr.ui.VipActivity;
import com.yc.ocr.utils.SaveUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.RecordedRequest;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends AppTest {

    /**
     * Clears earlier toasts, clicks, then runs the main looper's pending tasks, so the returned
     * toast is the one this click raised.
     */
    private String tap(View v) {
        ShadowToast.reset();
        v.performClick();
        shadowOf(getMainLooper()).idle();
        return toast();
    }

    private String opened() {
        // Class name of the intent returned by next(), used to check which screen a click opened.
        return next().getComponent().getClassName();
    }

    private static boolean shows(Class<?> c) {
        Dialog d = ShadowDialog.getLatestDialog();
        // Checks both the dialog's type and that it is still showing, so a dismissed dialog of the
        // right class does not pass.
        return c.isInstance(d) && d.isShowing();
    }

    /** Job 14: 我的 tab: login dialog, user row, logout, 会员中心, report, 我的文件 history -> viewer. */
    @Test
    public void meTab() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = c.get();
        main.findViewById(R.id.tv_main_three).performClick();
        TextView name = main.findViewById(R.id.tv_me_name), login = main.findViewById(R.id.tv_me_login);
        // Waits for the profile page to become visible after switching tabs before reading its
        // text.
        await(name::isShown);
        assertEquals("未登录", name.getText().toString());
        assertEquals("登录", login.getText().toString());
        login.performClick();
        clickText(dialog(), "手机号登录");
        assertEquals(LoginActivity.class.getName(), opened());

        // The activity is paused and resumed before the name is checked, which is when the tab is
        // expected to pick up the new login.
        login(false);
        c.pause().resume();
        assertEquals("138****8000", name.getText().toString());
        assertEquals("退出登录", login.getText().toString());
        assertEquals("已退出登录", tap(login));
        assertFalse(SPUtils.isLogin());
        assertEquals("未登录", name.getText().toString());
        assertEquals("登录", login.getText().toString());

        main.findViewById(R.id.tv_me_vip).performClick();
        assertEquals(VipActivity.class.getName(), opened());
        main.findViewById(R.id.tv_me_jb).performClick();
        // Submitting the report without a reason must be refused; after a reason is chosen, the
        // thank-you toast is expected.
        assertEquals("请选择举报原因", tap(find(dialog(), "提交")));
        clickText(dialog(), "其他问题");
        assertEquals("感谢您的反馈，我们会尽快核实处理", tap(find(dialog(), "提交")));

        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        // Writes a real 16×16 image to the gallery so the list has a loadable URI, and records it
        // with type 1, the type FileActivity reads.
        String uri = SaveUtils.saveBitmap(bitmap);
        assertTrue(new DBHelper(app).save(uri, 1));
        main.findViewById(R.id.tv_me_file).performClick();
        Intent intent = next();
        assertEquals(FileActivity.class.getName(), intent.getComponent().getClassName());
        RecyclerView list = start(FileActivity.class, intent).findViewById(R.id.rlv_file);
        // Waits for the single cell to lay out, then for its image to load, before clicking it.
        await(() -> list.getChildCount() == 1);
        ImageView icon = list.getChildAt(0).findViewById(R.id.iv_file_item_icon);
        await(() -> icon.getDrawable() != null);
        list.getChildAt(0).performClick();
        intent = next();
        assertEquals(PhotoLookActivity.class.getName(), intent.getComponent().getClassName());
        // The viewer must receive exactly the content URI that was saved.
        assertEquals(uri, intent.getStringExtra("path"));
    }

    /** Job 15 (+ VIP screen's login gate): LoginDialog -> LoginActivity: code, countdown, links, agreement, login stored and announced. */
    @Test
    public void loginFromVipScreen() throws Exception {
        // Canned JSON for the two endpoints; the login reply carries user time 0, which the VIP
        // screen is expected to show as not a member.
        replies.put("sms", "{\"code\":200,\"msg\":\"发送成功\"}");
        replies.put("login", "{\"code\":200,\"data\":{\"token\":\"tk9\",\"user\":{\"id\":\"7\",\"name\":\"138****0000\",\"time\":0}}}");
        TextView time = start(VipActivity.class, null).findViewById(R.id.tv_vip_time);
        // Opening the VIP screen while logged out must show the login dialog at once.
        assertTrue(shows(LoginDialog.class));
        clickText(dialog(), "手机号登录");
        LoginActivity a = start(LoginActivity.class, next());
        ((EditText) a.findViewById(R.id.et_login_phone)).setText("13800000000");
        TextView send = a.findViewById(R.id.tv_login_send), xy = a.findViewById(R.id.tv_login_xy);
        send.performClick();
        await(() -> !send.isEnabled());
        // After sending, the button shows a countdown such as "59S": by the pattern, a number from
        // 0 to 69 followed by S.
        assertTrue(send.getText().toString().matches("[1-6]?\\dS"));
        assertEquals("发送成功", toast());

        Spanned text = (Spanned) xy.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        String[] urls = {app.getString(R.string.xy_url), app.getString(R.string.zc_url)};
        for (int i = 0; i < 2; i++) {
            // The agreement text must hold two links, user agreement first and privacy policy
            // second, each opening its configured URL in a view intent.
            assertEquals(i == 0 ? "用户协议" : "隐私政策", text.subSequence(text.getSpanStart(links[i]), text.getSpanEnd(links[i])).toString());
            links[i].onClick(xy);
            Intent view = next();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(urls[i], view.getDataString());
        }
        // Clicking the text itself ticks the agreement, which the login step requires.
        xy.performClick();
        assertTrue(SPUtils.getAgree());
        ((EditText) a.findViewById(R.id.et_login_yzm)).setText("123456");
        a.findViewById(R.id.tv_login_dl).performClick();
        // A successful login finishes the activity, stores the token and user id, and updates the
        // VIP screen still open beneath it.
        await(a::isFinishing);
        assertEquals("tk9", SPUtils.getToken());
        assertEquals("7", SPUtils.getUser().id);
        await(() -> "您还不是会员".equals(time.getText().toString()));
        String sent = "";
        // Drains every recorded request, waiting 1 ms for each, and joins path and body so both
        // calls can be checked with their form fields.
        for (RecordedRequest r; (r = server.takeRequest(1, TimeUnit.MILLISECONDS)) != null; ) {
            sent += r.getPath() + "?" + r.getBody().readUtf8() + "\n";
        }
        assertTrue(sent, sent.contains("/app/sms?phone=13800000000\n"));
        assertTrue(sent, sent.contains("/app/login?phone=13800000000&code=123456\n"));
    }

    /** LoginActivity's checks: phone not 11 (获取 and 登录), code not 6, agreement unticked on each visit; nothing sent. */
    @Test
    public void loginChecks() {
        // Agreement is stored as true beforehand, so the final refusal shows the screen does not
        // take it from storage.
        SPUtils.setAgree(true);
        LoginActivity a = start(LoginActivity.class, null);
        EditText phone = a.findViewById(R.id.et_login_phone), code = a.findViewById(R.id.et_login_yzm);
        View send = a.findViewById(R.id.tv_login_send), dl = a.findViewById(R.id.tv_login_dl);
        // An empty and a ten-digit phone number are each rejected by both buttons.
        for (String p : new String[]{"", "1380000000"}) {
            phone.setText(p);
            assertEquals("请输入正确的手机号", tap(send));
            assertEquals("请输入正确的手机号", tap(dl));
        }
        phone.setText("13800000000");
        for (String s : new String[]{"", "12345"}) {
            code.setText(s);
            assertEquals("请输入正确的验证码", tap(dl));
        }
        code.setText("123456");
        assertEquals("请先阅读和同意协议", tap(dl));
        // No failed attempt may reach the server, start the countdown, close the screen or log the
        // user in.
        assertEquals(0, server.getRequestCount());
        assertTrue(send.isEnabled());
        assertFalse(a.isFinishing() || SPUtils.isLogin());
    }

    /** Gates: copy logged out -> LoginDialog; non-VIP or expired VIP -> VIP dialog (opens VipActivity); VIP -> copied. */
    @Test
    public void copyGates() {
        IdentifyOcrOkActivity a = start(IdentifyOcrOkActivity.class, new Intent().putExtra("value", "识别结果"));
        View copy = a.findViewById(R.id.tv_identify_ok_fz);
        copy.performClick();
        assertTrue(shows(LoginDialog.class));
        login(false);
        copy.performClick();
        assertTrue(shows(CommonDialog.class));
        clickText(dialog(), "立即开通");
        assertEquals(VipActivity.class.getName(), opened());
        User user = SPUtils.getUser();
        // An expiry one second in the past makes the stored user an expired member.
        user.time = System.currentTimeMillis() - 1000;
        SPUtils.setUser(user);
        assertFalse(SPUtils.isVip());
        copy.performClick();
        assertTrue(shows(CommonDialog.class));
        // The gate must block the copy, so the clipboard stays empty.
        assertNull(clip());
        login(true);
        // After login(true) the copy goes through and the toast confirms it.
        assertEquals("复制成功", tap(copy));
        assertEquals("识别结果", clip());

        TranslationOcrActivity t = start(TranslationOcrActivity.class, new Intent().putExtra("yw", "原文").putExtra("fy", "译文"));
        t.findViewById(R.id.iv_translation_fy_fz).performClick();
        assertEquals("译文", clip());
        SPUtils.logout();
        // The original-text copy is tried after logout; the clipboard still holding the
        // translation proves the gated copy wrote nothing.
        t.findViewById(R.id.iv_translation_yw_fz).performClick();
        assertTrue(shows(LoginDialog.class));
        assertEquals("译文", clip());
    }
}
