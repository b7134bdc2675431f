/*
 * Wraps one shared speech synthesizer that speaks navigation prompts. getInstance lazily creates
 * the single instance. init must run before playText, because it registers the app id, creates the
 * synthesizer and sets its parameters; until then playText does nothing because mTts is null.
 * destroy stops and releases the synthesizer and clears the instance, so the next getInstance
 * builds a new one.
 */
package com.amap.navi;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import cn.obtezo.mediaplayer.R;
import cn.obtezo.model.carassist.AppModel;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.SynthesizerListener;

public class TTSController {
	// 语音合成对象
	private SpeechSynthesizer mTts;
	private Context mContext;
	/**
	 * Set lazily by getInstance and cleared by destroy, with no locking around either.
	 */
	public static TTSController ttsManager;

	TTSController(Context context) {
		mContext = context;
	}

	/**
	 * The context from the first call is kept; contexts passed in later calls are ignored until
	 * destroy clears the instance.
	 */
	public static TTSController getInstance(Context context) {
		if (ttsManager == null) {
			ttsManager = new TTSController(context);
		}
		return ttsManager;
	}

	public void init() {
		String appId = mContext.getString(R.string.app_id);
		SpeechUtility.createUtility(mContext,    
				"appid" + "=" + appId);
		mTts = SpeechSynthesizer.createSynthesizer(mContext, mTtsInitListener);
		initSpeechSynthesizer();
	}

	public void playText(String ttsText) {
		// Prompts are dropped when navigation voice is off; the setting is checked on each call.
		if(!AppModel.getInstance().getSettings().isNaviVoiceOn)
			return;
		
		if (null != mTts) {
			mTts.startSpeaking(ttsText, new SynthesizerListener() {

				@Override
				public void onSpeakBegin() {
					Log.d("tts", "onSpeakBegin");
				}

				@Override
				public void onCompleted(SpeechError error) {
					Log.d("tts", "onCompleted");
				}

				@Override
				public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {

				}

				@Override
				public void onSpeakPaused() {

				}

				@Override
				public void onSpeakProgress(int percent, int beginPos, int endPos) {

				}

				@Override
				public void onSpeakResumed() {

				}

				@Override
				public void onBufferProgress(int percent, int beginPos, int endPos,
						String info) {

				}
			});
		}
	}

	public void stopSpeaking() {
		if (mTts != null)
			mTts.stopSpeaking();
	}

	private void initSpeechSynthesizer() {
		mTts.setParameter("params", null);
		
		mTts.setParameter("engine_type",
				"cloud");
		//设置在线合成发音人
		mTts.setParameter("voice_name", "xiaoyan");
		
		//设置合成语速
		mTts.setParameter("speed", "50");
		//设置合成音调
		mTts.setParameter("pitch", "50");
		mTts.setParameter("volume", "100");
		
		mTts.setParameter("stream_type", "3");
		// 设置播放合成音频时是否打断音乐播放
		String pauseMusic = AppModel.getInstance().getSettings().voicePauseMusic ? "true":"false";
		mTts.setParameter("request_audio_focus",pauseMusic);
		
		mTts.setParameter("audio_format", "wav");
		// The synthesized audio is also saved as WAV to msc/tts.wav on external storage.
		mTts.setParameter("tts_audio_path", Environment
				.getExternalStorageDirectory() + "/msc/tts.wav");

	}

	private InitListener mTtsInitListener = new InitListener() {
		@Override
		public void onInit(int code) {
			Log.d("obtezo", "InitListener init() code = " + code);
			// Any nonzero init code is shown to the user in a short toast that includes the code.
			if (code != 0) {
				Toast.makeText(mContext,
						"初始化失败,错误码：" + code, Toast.LENGTH_SHORT)
						.show();
			}
		}
	};

	public void destroy() {
		if (null != mTts) {
			mTts.stopSpeaking();
			mTts.destroy();
			// The instance is cleared only when a synthesizer exists; calling destroy before init
			// leaves the instance in place.
			ttsManager = null;
		}
	}

}
