/*
 * Speaks text through the speech SDK's SpeechSynthesizer and copies its offline model and license
 * files from app assets to external storage. init must run first: it stores the Context, copies
 * the assets, then configures and authorises the engine, and stop, playText and deInit all use the
 * synthesizer that only initialTts creates. The synthesizer calls back into this object and
 * forwards finish and progress events to an optional OnSpeechListener. Audio focus is requested
 * and abandoned here, and the last focus change is recorded for callers to read.
 */
package cn.obtezo.model.voice;

import android.content.Context;
import android.media.AudioManager;
import android.os.Environment;
import android.util.Log;

import cn.obtezo.model.carassist.AppModel;

import com.baidu.tts.auth.AuthInfo;
import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.baidu.tts.client.TtsMode;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BaiduTTS implements SpeechSynthesizerListener {
    // ==============初始化参数设置开始==========================
    /**
     * 发布时请替换成自己申请的appId appKey 和 secretKey。
     */
	private static final String APP_ID = "YOUR_APP_ID";

	private static final String APP_KEY = "YOUR_APP_KEY";

	private static final String SECRET_KEY = "YOUR_SECRET_KEY";

    // TtsMode.MIX; 离在线融合，在线优先； TtsMode.ONLINE 纯在线； TtsMode.OFFLINE 纯离线合成，需要离线合成库(so和dat文件)
	private TtsMode ttsMode = TtsMode.MIX;

    // 主控制类，所有合成控制方法从这个类开始
    private SpeechSynthesizer mSpeechSynthesizer = null;

    /**
     * Set once by initialEnv; initialTts and setTTSSpeaker build every model and license path from
     * it.
     */
    private String mSampleDirPath;
    private static final String SAMPLE_DIR_NAME = "baiduTTS";
    private static final String SPEECH_FEMALE_MODEL_NAME = "bd_etts_speech_female.dat";
    private static final String SPEECH_MALE_MODEL_NAME = "bd_etts_speech_male.dat";
    private static final String TEXT_MODEL_NAME = "bd_etts_text.dat";
    private static final String LICENSE_FILE_NAME = "temp_license";
    private static final String ENGLISH_SPEECH_FEMALE_MODEL_NAME = "bd_etts_speech_female_en.dat";
    private static final String ENGLISH_SPEECH_MALE_MODEL_NAME = "bd_etts_speech_male_en.dat";
    private static final String ENGLISH_TEXT_MODEL_NAME = "bd_etts_text_en.dat";
    

    Context context;
    final String tag = "BaiduTTS";

    /**
     * Built lazily by checkOfflineResources; the path is the same as mSampleDirPath.
     */
    private String TEMP_DIR 				 = null;
    private String TEXT_FILENAME 		 = null;
    private String MODEL_FILENAME    = null;
    private boolean mIsAuthSuccess = false;
    
    private int mAudioFocused = AudioManager.AUDIOFOCUS_NONE;
    private AudioManager mAudioManager;
    
    /**
     * Loaded from the app settings in initialTts and reused by playText when it reapplies the
     * speaker.
     */
    int mSpeakerIndex = 0;
    
    /**
     * The order matters: initialEnv creates the directory that checkOfflineResources copies into.
     * If either checked file is unreadable, the synthesizer is never created.
     */
    public void init(Context ctx){
    	
    	context = ctx;
    	mAudioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        
        initialEnv();
        boolean isSuccess = checkOfflineResources();
        
        if(isSuccess){
        	 initialTts();
        }
        
    }
    /**
     * Returns at once after a successful authorisation. Otherwise it re-checks the files and
     * rebuilds the engine, and it relies on init having already set context and mSampleDirPath.
     */
    public void checkTTSEnv() {
		if(mIsAuthSuccess){
			return;
		}
		
		boolean isSuccess = checkOfflineResources();
		if(isSuccess){
       	 initialTts();
       	 mIsAuthSuccess = true;
       }
	}
    /*
     * 检查离线文件是否完好
     */
	private boolean checkOfflineResources() {
		
		if(TEMP_DIR == null){
		 TEMP_DIR = Environment.getExternalStorageDirectory().toString()+"/"+SAMPLE_DIR_NAME;
		 TEXT_FILENAME = TEMP_DIR + "/" + TEXT_MODEL_NAME;
		 MODEL_FILENAME    = TEMP_DIR + "/" + "bd_etts_common_speech_m15_mand_eng_high_am-mix_v3.0.0_20170505.dat";

		}
		// copy offline data
		copyFromAssetsToSdcard(false, TEXT_MODEL_NAME, TEXT_FILENAME);
		copyFromAssetsToSdcard(false, "bd_etts_common_speech_m15_mand_eng_high_am-mix_v3.0.0_20170505.dat", MODEL_FILENAME);

		// check file integrality
		for (String file : new String[] { TEXT_FILENAME, MODEL_FILENAME }) {
		    if (!new File(file).canRead()) {
		        // 文件不存在或者不可读取
		        Log.i(tag, "[ERROR] 文件不存在或者不可读取，请从assets目录复制同名文件到：" + file);
		        Log.i(tag, "[ERROR] 初始化失败！！！");
		        return false;
		    }
		}
		return true;
		
	}
    /**
     * Each asset is copied only if its target is absent. English assets come from the "english/"
     * folder of the assets, for example "english/bd_etts_text_en.dat" goes to
     * "<external>/baiduTTS/bd_etts_text_en.dat".
     */
    void initialEnv() {
        if (mSampleDirPath == null) {
            mSampleDirPath = Environment.getExternalStorageDirectory().toString() + "/" + SAMPLE_DIR_NAME;
        }
        
        makeDir(mSampleDirPath);
        copyFromAssetsToSdcard(false, SPEECH_FEMALE_MODEL_NAME, mSampleDirPath + "/" + SPEECH_FEMALE_MODEL_NAME);
        copyFromAssetsToSdcard(false, SPEECH_MALE_MODEL_NAME, mSampleDirPath + "/" + SPEECH_MALE_MODEL_NAME);
        copyFromAssetsToSdcard(false, TEXT_MODEL_NAME, mSampleDirPath + "/" + TEXT_MODEL_NAME);
        copyFromAssetsToSdcard(false, LICENSE_FILE_NAME, mSampleDirPath + "/" + LICENSE_FILE_NAME);
        copyFromAssetsToSdcard(false, "english/" + ENGLISH_SPEECH_FEMALE_MODEL_NAME, mSampleDirPath + "/" + ENGLISH_SPEECH_FEMALE_MODEL_NAME);
        copyFromAssetsToSdcard(false, "english/" + ENGLISH_SPEECH_MALE_MODEL_NAME, mSampleDirPath + "/" + ENGLISH_SPEECH_MALE_MODEL_NAME);
        copyFromAssetsToSdcard(false, "english/" + ENGLISH_TEXT_MODEL_NAME, mSampleDirPath + "/" + ENGLISH_TEXT_MODEL_NAME);
       
    }

    private void makeDir(String dirPath) {
        File file = new File(dirPath);
        if (!file.exists()) {
            file.mkdirs();
        }
    }
    
    /**
     * With isCover false, the copy runs only when dest does not exist; with isCover true, it
     * always overwrites. Missing assets and IO errors are printed and swallowed, and a partly
     * written file can be left behind. Both streams are closed in finally whatever happens.
     */
    private void copyFromAssetsToSdcard(boolean isCover, String source, String dest) {
        File file = new File(dest);
        if (isCover || (!isCover && !file.exists())) {
            InputStream is = null;
            FileOutputStream fos = null;
            try {
                is = context.getApplicationContext().getResources().getAssets().open(source);
                String path = dest;
                fos = new FileOutputStream(path);
                byte[] buffer = new byte[1024];
                int size = 0;
                // Reads up to 1024 bytes at a time and writes exactly the count read, so the last
                // partial chunk is not padded.
                while ((size = is.read(buffer, 0, 1024)) >= 0) {
                    fos.write(buffer, 0, size);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
    
    
    private void initialTts() {
        this.mSpeechSynthesizer = SpeechSynthesizer.getInstance();
        this.mSpeechSynthesizer.setContext(context);

        // 文本模型文件路径 (离线引擎使用)
        this.mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_TTS_TEXT_MODEL_FILE, mSampleDirPath + "/" + TEXT_MODEL_NAME);
        // 声学模型文件路径 (离线引擎使用)
        this.mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_TTS_SPEECH_MODEL_FILE, mSampleDirPath + "/" + SPEECH_FEMALE_MODEL_NAME);
        // 本地临时授权文件路径 (离线引擎)
        this.mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_TTS_LICENCE_FILE, mSampleDirPath + "/" + LICENSE_FILE_NAME);
        // 请替换为语音开发者平台上注册应用得到的App ID (离线授权)
        this.mSpeechSynthesizer.setAppId(APP_ID);
         // 请替换为语音开发者平台注册应用得到的apikey和secretkey (在线授权)
         this.mSpeechSynthesizer.setApiKey(APP_KEY, SECRET_KEY);



        this.mSpeakerIndex=AppModel.getInstance().getSettings().mSpeakerIndex;
        // Only indices 0 to 4 reach setTTSSpeaker, which is where initTts runs and this object is
        // registered as the listener. Any other stored index skips those steps.
        if(this.mSpeakerIndex>=0&&this.mSpeakerIndex<=4) {
            this.setTTSSpeaker(mSpeakerIndex);
        }
         
     // 授权检测
        AuthInfo auth = this.mSpeechSynthesizer.auth(TtsMode.MIX);
        if (auth.isSuccess()) {
        	Log.i(tag, "auth success");
        	this.mIsAuthSuccess = true;
        } else {
            String errorMsg = auth.getTtsError().getDetailMessage();
            Log.i(tag, "auth failed errorMsg=" + errorMsg);
            this.mIsAuthSuccess =false;
        }
    }
    
    /**
     * Sets the speaker, volume 9 and the high-speed-network mix mode, then authorises again and
     * initialises the engine in MIX mode. It then loads the English text model with the female
     * English voice and registers this object for callbacks. Out-of-range indices return before
     * any of this.
     */
    protected void setTTSSpeaker(int index) {
    	// 发音人（在线引擎），可用参数为0~4
    	Log.i("voice","setTTSSpeaker:" + index);
        
    	if(index<0||index>4)return;
       
      mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEAKER, String.valueOf(index));
      mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_VOLUME, "9");
      mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_MIX_MODE, SpeechSynthesizer.MIX_MODE_HIGH_SPEED_NETWORK);
      // 授权检测
      AuthInfo auth = this.mSpeechSynthesizer.auth(TtsMode.MIX);
      if (auth.isSuccess()) {
      	Log.i(tag, "auth success");
      } else {
          String errorMsg = auth.getTtsError().getDetailMessage();
          Log.i(tag, "auth failed errorMsg=" + errorMsg);
      }
      
	  // 初始化tts
	  this.mSpeechSynthesizer.initTts(TtsMode.MIX);
	  
      // 加载英文模型
      int re = this.mSpeechSynthesizer.loadEnglishModel(mSampleDirPath + "/" + ENGLISH_TEXT_MODEL_NAME, mSampleDirPath + "/" + ENGLISH_SPEECH_FEMALE_MODEL_NAME);
      // The return code is only logged. A failed English model load does not stop setup.
      Log.i(tag,"loadEnglishModel result=" + re);
      mSpeechSynthesizer.setSpeechSynthesizerListener(this);
    }
    
    @Override
    public void onError(String utteranceId, SpeechError error) {
        // 通过error.code和error.description可查询到错误码和错误原因
        Log.e(tag, "onError error=(" + error.code + ")" + error.description + "--utteranceId=" + utteranceId);
    }

    /**
     * Stays false until the first utterance finishes. Until then, every playText call reruns
     * setTTSSpeaker and so the whole engine setup.
     */
    boolean bGotSpeechFinishEvent = false;
    @Override
    public void onSpeechFinish(String utteranceId) {
        // 每句话播放完毕，都会回调此接口
    	bGotSpeechFinishEvent = true;
        Log.i(tag, "onSpeechFinish utteranceId=" + utteranceId);
        // Copies the listener into a local variable so the null check and the call use the same
        // reference, even if setOnSpeechListener replaces it in between.
        OnSpeechListener sl = speechListener;
        if(sl != null) {
        	sl.onSpeechFinished(utteranceId);
        }
        
    }

    @Override
    public void onSpeechProgressChanged(String utteranceId, int progress) {
    	Log.i(tag, "onSpeechProgressChanged" + utteranceId +" progress:" + progress);
    	OnSpeechListener sl = speechListener;
        if(sl != null) {
        	// Only the utterance id is forwarded; the progress value is logged and dropped.
        	sl.onSpeechProgressChanged(utteranceId);
        }
    }
    
	 @Override
	    public void onSpeechStart(String s) {
	        Log.i(tag,"onSpeechStart" + s);
	    }
	 
	    @Override
	    public void onSynthesizeDataArrived(String s, byte[] bytes, int i) {
	    }

	    @Override
	    public void onSynthesizeFinish(String s) {
	         Log.i(tag,"onSynthesizeFinish" + s);
	    }

	    @Override
	    public void onSynthesizeStart(String s) {
	        Log.i(tag,"onSynthesizeStart" + s);
	    }
	 
	 /**
	  * Returns the last focus-change code sent to mAudioFocusListener, or AUDIOFOCUS_NONE if none
	  * has arrived yet. A granted request does not update it by itself.
	  */
	 public int getAudioFocusedState() {
		 return this.mAudioFocused;
	 }
	 
	  
	 
	 /**
	  * speak returns a negative code on error, and that code is only logged. No utterance id is
	  * supplied, so callbacks report whatever id the SDK assigns.
	  */
	 public void playText(String text) {
		if(bGotSpeechFinishEvent == false) {
			setTTSSpeaker(mSpeakerIndex);
		}
		Log.i(tag, "playText hh:" + text);
		int result = this.mSpeechSynthesizer.speak(text);
		if (result < 0) {
			Log.d(tag,"error,check err code in doc");
		}
	 }
	 /**
	  * The given uuid becomes the utterance id passed back to onSpeechFinish and
	  * onSpeechProgressChanged, which lets a listener match events to this call.
	  */
	 public void playText(String text, String uuid) {
		 if(bGotSpeechFinishEvent == false) {
			 setTTSSpeaker(mSpeakerIndex);
		 }
		 Log.i(tag, "playText hh:" + text);
		 int result = this.mSpeechSynthesizer.speak(text,uuid);
		 if (result < 0) {
			 Log.d(tag,"error,check err code in doc");
		 }
	 }
 
	 
	 public void stop() {
	    this.mSpeechSynthesizer.stop();
	 }
	 public void deInit() {
		   
		    this.mSpeechSynthesizer.release();
		
	 }
	 
	 /**
		 * 音频焦点变化时记录当前焦点状态。
		 */
		private AudioManager.OnAudioFocusChangeListener mAudioFocusListener = 
			new AudioManager.OnAudioFocusChangeListener() {
				@Override
				public void onAudioFocusChange(int focusChange) {
					Log.i(tag,"audioFocus changed ==================:" + focusChange);
					mAudioFocused = focusChange;
				}
			};
		
	/**
	 * duration is AudioManager's focus-gain hint on the music stream. The AudioManager result,
	 * granted or failed, is returned, and the logged value is the focus state before the request.
	 */
	public int requestAudioFocus(int duration){
		Log.i(tag,"request AudioFocus :" + mAudioFocused);
		 return mAudioManager.requestAudioFocus(mAudioFocusListener,
		 		AudioManager.STREAM_MUSIC,duration);
	}
	public void abandonAudioFocus(){
		Log.i(tag,"abandon AudioFocus:" + mAudioFocused);
		int ret = mAudioManager.abandonAudioFocus(mAudioFocusListener);
		Log.i(tag,"abandon AudioFocus return==========:" + ret);
	}

    /**
     * Receives finish and progress events with the utterance id. Calls come from the synthesizer's
     * callback methods above.
     */
    public static interface OnSpeechListener {
    	public void onSpeechFinished(String s); 
    	public void onSpeechProgressChanged(String s);
    }
    OnSpeechListener speechListener = null;
    public void setOnSpeechListener(OnSpeechListener speechListener) {
    	this.speechListener = speechListener;
    }


}
