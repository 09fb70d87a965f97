/*
 * Base activity for screens that turn text into speech audio. initView builds the synthesizer on a
 * background thread, configured with the credentials, the TTS mode, the volume, speed and pitch
 * parameters, and a save listener. Subclasses call speak once for each piece of text and set count
 * to the number of pieces they queued. The listener increments number each time a synthesis
 * finishes and calls onSaveFinish when number reaches a nonzero count. A failed synthesis hides
 * the loading layout and shows a toast.
 */
package com.yc.ocr.ui;

import android.view.View;

import com.baidu.tts.chainofresponsibility.logger.LoggerProxy;
import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.baidu.tts.client.TtsMode;
import com.yc.basis.base.BasisBaseActivity;
import com.yc.basis.utils.Toaster;
import com.yc.ocr.R;
import com.yc.ocr.baidu.control.InitConfigKx;
import com.yc.ocr.baidu.control.MyKxSyntherizer;
import com.yc.ocr.baidu.listener.SaveFileListener;
import com.yc.ocr.baidu.util.IOfflineResourceConst;
import com.yc.ocr.baidu.util.PcmToWavUtil;
import com.yc.ocr.entity.IconType;

import java.util.HashMap;
import java.util.Map;

public abstract  class TtsBasisActivity extends BasisBaseActivity {


    /**
     * Volatile because the instance is written on the init thread and read on the UI thread by
     * speak, pause, resume, stop and onDestroy.
     */
    protected volatile MyKxSyntherizer synthesizer;
    protected PcmToWavUtil pcmToWavUtil;
    protected String appId = "YOUR_APP_ID";
    protected String appKey = "YOUR_APP_KEY";
    protected String secretKey = "YOUR_SECRET_KEY";
    protected TtsMode ttsMode = IOfflineResourceConst.DEFAULT_SDK_TTS_MODE;
    protected IconType iconType = new IconType("普通女生", R.drawable.ptnvs,"0");

    /**
     * Speaker id that is used only when iconType is null; otherwise iconType.id is sent.
     */
    protected String zbId = "0";
    /**
     * Number of finished syntheses to wait for before onSaveFinish runs; 0 means it never runs.
     */
    protected int count =0;
    /**
     * Sent as the PARAM_SPEED string, so 5 becomes "5", both at init and on every speak call.
     */
    protected int speakingRate =5;

    protected SaveFileListener saveListener;


    @Override
    public void baseClick(View view) {

    }

    @Override
    protected void initView() {
        pcmToWavUtil = new PcmToWavUtil();
        // The synthesizer is created on this background thread, so it stays null until
        // initialTtsKx has run. speak, pause, resume and stop expect it to be set; onDestroy checks.
        new Thread() {
            @Override
            public void run() {
                initialTtsKx();
            }
        }.start();
    }

    /**
     * Counts every finished synthesis since the activity was created and is compared against
     * count.
     */
    protected int number = 0;

    protected void initialTtsKx() {
        LoggerProxy.printable(true);
        saveListener = new SaveFileListener(){

            @Override
            public void onSynthesizeFinish(String utteranceId) {
                number++;
                // Example: with count 3, the first two finishes do nothing and the third calls
                // onSaveFinish; with count 0 the callback never fires.
                if(count ==number&&count!=0){
                    onSaveFinish();
                }
            }

            @Override
            public void onError(String utteranceId, SpeechError error){
                super.onError(utteranceId, error);
                removeLoadLayout();
                Toaster.toast("合成音频失败");
            }
        };
        InitConfigKx initConfig = getInitConfig(saveListener);
        synthesizer = new MyKxSyntherizer(this, initConfig);
    }

    protected abstract void onSaveFinish();


    /**
     * Reads appId, appKey, secretKey and ttsMode when the init thread runs, so changing them later
     * does not affect the synthesizer already built.
     */
    protected InitConfigKx getInitConfig(SpeechSynthesizerListener listener) {
        Map<String, String> params = getParams2();
        return new InitConfigKx(appId, appKey, secretKey, ttsMode, params, listener);
    }
    protected Map<String, String> getParams2() {
        Map<String, String> params = new HashMap<String, String>();
        params.put(SpeechSynthesizer.PARAM_VOLUME, "15");// 音量
        params.put(SpeechSynthesizer.PARAM_SPEED, speakingRate + "");// 设置语速
        params.put(SpeechSynthesizer.PARAM_PITCH, "5");// 设置音调
        return params;
    }
    /**
     * Rebuilds the parameters on each call so the current speaker and speakingRate apply to this
     * utterance, then returns the synthesizer's result code.
     */
    protected int speak(String text) {
        Map<String, String> params = getParams2();
        if(iconType==null){
            params.put(SpeechSynthesizer.PARAM_SPEAKER, zbId);
        }else{
            params.put(SpeechSynthesizer.PARAM_SPEAKER, iconType.id);
        }
        params.put(SpeechSynthesizer.PARAM_SPEED, speakingRate + "");//设置语速
        synthesizer.setParams(params);
        return synthesizer.synthesize(text);
    }

    protected void pause() {
        synthesizer.pause();
    }


    protected void resume() {
            synthesizer.resume();
    }

    protected void stop() {
        synthesizer.stop();
    }

    @Override
    protected void onDestroy() {
        // 退出时释放合成器
        if (synthesizer != null) {
            // Only releases when the init thread has already assigned the synthesizer.
            synthesizer.release();
        }
        super.onDestroy();
    }

}
