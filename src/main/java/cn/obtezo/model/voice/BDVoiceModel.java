/*
 * Runs a voice assistant as a singleton: it plays prompts and navigation or warning speech through
 * mBaiduTTS, records through mBaiduASR, and turns recognition results into app, HUD, navigation,
 * media and phone actions. Public entry points post messages to VoiceHandler, so speech, recording
 * and dialog work runs in order on one worker thread. Each spoken prompt carries an
 * mFlagOfSpeechOver value that decides what happens when it finishes: record again, dismiss the
 * dialog, or nothing. Recognition JSON goes to an IAsrResultProcessor when one is set; otherwise
 * it is handled here by domain and intent. init must run before other calls, because
 * startAsrAndWakeup and the click handlers read mContext.
 */
package cn.obtezo.model.voice;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import cn.obtezo.carassist.ObtezoApplication;
import cn.obtezo.entity.AppInfo;
import cn.obtezo.mazdacarassist.R;
import cn.obtezo.mediaplayer.MediaApplication;
import cn.obtezo.mediaplayer.view.activity.MusicPlaybackActivity;
import cn.obtezo.model.carassist.AppModel;
import cn.obtezo.model.carsystem.WorkerThread;
import cn.obtezo.phone.ContactsActivity;
import cn.obtezo.phone.PhoneModel;
import cn.obtezo.utils.AppInfoUtil;
import cn.obtezo.utils.Data;
import cn.obtezo.utils.JsonUtil;
import cn.obtezo.viewmodel.ViewModel;

import com.amap.navi.NaviModel;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import cn.obtezo.viewmodel.PageDefine;

public class BDVoiceModel  implements BaiduTTS.OnSpeechListener{ 
	
	/**
	 * Set by init and used for recognizer and wakeup setup and for media commands; it stays null
	 * until init runs.
	 */
	Context mContext;
	
	/**
	 * Owns the looper that handlerVoice runs on; deInit quits it, after which posted messages are
	 * no longer handled.
	 */
	WorkerThread workerThread = null;
	VoiceHandler handlerVoice = null;
	
	BaiduTTS mBaiduTTS = null;
	BaiduASR  mBaiduASR = null;
	BaiduWakeup baiduWakeup = null; 
	
	/**
	 * When non-null, it takes over parsed recognition results and unexecuted-command notices from
	 * the built-in handlers.
	 */
	IAsrResultProcessor resultProcessor = null;	
	
	public BaiduWakeup getBaiduWakeup() {
		return baiduWakeup;
	}

	/**
	 * Installed-app list, loaded lazily by openAppByName on first use and cached after that.
	 */
	List<AppInfo> allApps = null;
	
	/**
	 * Overwritten with arg1 of every message that VoiceHandler handles.
	 */
	int mIStatus = 2;
	
	boolean mIsVoiceDlgShow = false;  // true while the voice dialog is shown
	/**
	 * Last id reported by onSpeechProgressChanged; playTextForAsr checks it for "0" to decide
	 * whether to stop the current speech first.
	 */
	String mSpeechProgressId = "";
	
	/**
	 * Phone state pushed by the PhoneModel listener; any nonzero value suppresses navigation
	 * speech.
	 */
	int mPhoneState = 0;

	/**
	 * Volatile so the double-checked locking in getInstance sees a fully built object.
	 */
	private static volatile BDVoiceModel instance = null;
    
	private static final String tag = "voice";
	
	/**
	 * Volatile because isRecording() can be read from any thread while setRecording changes it on
	 * the worker thread.
	 */
	private volatile boolean isRecording = false;
	
	/**
	 * Guards startAsrAndWakeup and releaseAsrAndWakeup so that repeated calls neither initialise
	 * twice nor release twice.
	 */
	boolean mIsAsrAndWakeupInited = false;

	String mDomain = "";
	String mIntent = "";

	public BDVoiceModel() {
		workerThread = new WorkerThread("Voice WorkerThread");
		handlerVoice = new VoiceHandler(workerThread.getLooper());
		mBaiduTTS = new BaiduTTS();
		mBaiduASR = new BaiduASR();
		baiduWakeup = new BaiduWakeup();
	}
	
	public boolean isRecording() {
        return isRecording;
    }

    /**
     * Returns the state in effect after the call, so callers can tell whether a request to start
     * succeeded. Starting needs transient audio focus, and only a result of 1 sets the flag; on
     * failure it stays false and playTextForAsr skips the prompt. Stopping always gives focus
     * back. A call that asks for the current state returns at once and does not touch focus.
     */
    public boolean setRecording(boolean recording) {
        if (isRecording == recording)  return isRecording;
        Log.i(tag,"recording status changed ================== :" + recording + " flag:" + mFlagOfSpeechOver);
        if(recording)  {
        	int result = mBaiduTTS.requestAudioFocus(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        	if(result == 1)  {
                this.isRecording = recording;
        	} else {
        		Log.i(tag,"request focus fail!!! ================== :" + recording);
        	}
        } else {
        	mBaiduTTS.abandonAudioFocus();
        	this.isRecording = recording;
        }
        
        return this.isRecording;
    }
    
    public final static int MESSAGE_SPEECH_FINISH = 101;
	public final static int MESSAGE_PLAY_HINT = 102;
	public final static int MESSAGE_PLAY_NAVI = 103;
	public final static int MESSAGE_PLAY_WARN = 104;
	
	public final static int MESSAGE_PLAY_FOR_ANSWER  = 105;
	public final static int MESSAGE_START_RECORD	  = 106;
	public final static int MESSAGE_STOP_RECORD      = 107;
	
	public final static int MESSAGE_ON_SHOW_DLG	  = 108;
	public final static int MESSAGE_ON_HIDE_DLG      = 109;
	public final static int MESSAGE_DISMISS_DLG      = 110;
	final public static int MESSAGE_VOICE_COMMAND 	  = 100;
	
    /**
     * When the prompt in progress will be followed by another recording (SPEECH_OVER_RECORD),
     * audio focus is kept. This avoids releasing and then requesting focus again between the
     * prompt and the next recording.
     */
    private void onRecordingEnd() {
    	Log.i(tag, "==============onRecording end flag:" + mFlagOfSpeechOver);
    	if(mFlagOfSpeechOver != SPEECH_OVER_RECORD) {
    		setRecording(false);
    	} 
    }
    
    public final static int SPEECH_OVER_NONE = 0;
	public final static int SPEECH_OVER_RECORD = 1;
	public final static int SPEECH_OVER_DISSMISS = 3;
	boolean mRecordOneMoreShot = true;
    /**
     * Runs when the newest prompt has finished. SPEECH_OVER_RECORD keeps focus and starts a new
     * recording. SPEECH_OVER_DISSMISS releases focus and sends dialog type 5, the same message
     * dismissAsrDlg sends. SPEECH_OVER_NONE only releases focus.
     */
    private void onAsrSpeechOver() {
    	Log.i(tag, "==============onAsrSpeedch over flag:" + mFlagOfSpeechOver);
    	if(mFlagOfSpeechOver != SPEECH_OVER_RECORD) {
    		setRecording(false);
    	}
    	switch(mFlagOfSpeechOver) {
    	case SPEECH_OVER_RECORD:
    		startRecording();
    		break;
    	case SPEECH_OVER_DISSMISS:
    		updateMmDlg(5, "");
    		break;
    	default:
    		break;
    	}
    }
    
    /**
     * Each prompt from playTextForAsr increments this before use, so the first prompt id is
     * "1001". handleSpeechFinish drops finish events whose id is below the current value.
     */
    int mUtteranceId = 1000;
	int mFlagOfSpeechOver = SPEECH_OVER_NONE;
    
	public static BDVoiceModel getInstance() {
		if(instance == null) {
			synchronized (BDVoiceModel.class) {
				if(instance == null) {
					instance = new BDVoiceModel();  
				}
			}
		}
		return instance;
	}
	
    /**
     * mContext must be assigned before startAsrAndWakeup, because that method passes it to the
     * recognizer and wakeup init. Recognizer callbacks go to handlerVoice, so they are handled on
     * the worker thread.
     */
    public void init(Context context) {
    	mContext = context;
    	mBaiduTTS.init(mContext);
    	startAsrAndWakeup();
    	mBaiduTTS.setOnSpeechListener(this);
    	PhoneModel.getIns(mContext).setOnPhoneStateListener(new PhoneModel.MyOnPhoneStateListener() {    		
    		@Override
    		public void onPhoneState(int state) {
    			mPhoneState = state; 
    		}
    	});
    }
    
    /**
     * The recognizer and wakeup are released before the worker thread quits, so no new work
     * arrives after the thread is gone.
     */
    public void deInit() {
    	releaseAsrAndWakeup();
    	mBaiduTTS.deInit();
    	workerThread.quit();
    }
    
    public synchronized void startAsrAndWakeup(){
    	if(mIsAsrAndWakeupInited) return;
    	Log.i(tag, "startAsrAndWakeup");
    	mBaiduASR.init(mContext, handlerVoice);
    	baiduWakeup.init(mContext);
    	
    	mIsAsrAndWakeupInited = true;
    }
    
    public synchronized void releaseAsrAndWakeup(){
    	if(!mIsAsrAndWakeupInited) return;
    	Log.i(tag, "releaseAsrAndWakeup");
    	baiduWakeup.deInit();
    	mBaiduASR.deInit();   	
    	mIsAsrAndWakeupInited = false;
    }

    public void checkTTSEnv() {
    	mBaiduTTS.checkTTSEnv();
    }
    
    public void selectPlayer(int player) {
        mBaiduTTS.setTTSSpeaker(player);
    }
    
    
	/**
	 * Codes 1–4, 6 and 7 show the message and then go through handleNoneSpeech, which either asks
	 * once more or says goodbye. Codes 5, 8 and 9 only show the message and neither retry nor
	 * dismiss. Any other code does nothing.
	 */
	private void handleAsrErr(int err) {
		switch (err) {
		case 1:
			updateMmDlg(6, "网络超时");
			handleNoneSpeech();
			break;
		case 2:
			updateMmDlg(6, "网络错误");
			handleNoneSpeech();
			break;

		case 3:

			updateMmDlg(6, "录音错误");
			handleNoneSpeech();
			break;

		case 4:

			updateMmDlg(6, "服务端错误");
			handleNoneSpeech();
			break;

		case 5:
			updateMmDlg(6, "客户端调用错误");
			break;

		case 6:
			updateMmDlg(6, "超时");
			handleNoneSpeech();
			break;

		case 7:
			updateMmDlg(6, "没有识别结果");
			handleNoneSpeech();
			break;
			
		case 8:
			updateMmDlg(6, "引擎忙");
			break;

		case 9:
			updateMmDlg(6, "缺少权限");
			break;
			default:
				break;
		}
	}
	
	/**
	 * mRecordOneMoreShot is reset to true on every JSON result (message 1000), so each session
	 * gets one retry. A first failure replays a prompt with SPEECH_OVER_RECORD and records again.
	 * A second failure in a row speaks a goodbye with SPEECH_OVER_DISSMISS, posts a dismiss and
	 * reports onUnexecuted.
	 */
	private void handleNoneSpeech() {
		
		if(mRecordOneMoreShot) {
			mRecordOneMoreShot = false;
			String sayAgainText = "没听清，请再说一遍";
			requestVoiceAnswer(sayAgainText);
			
		} else {
			String hint = "再见";
			playHint(hint);
			handlerVoice.sendEmptyMessage(MESSAGE_DISMISS_DLG);				
			if(resultProcessor != null)
				resultProcessor.onUnexecuted();
		}
	}
	
	/**
	 * The payload is nested JSON carried in strings: merged_res is a string holding an object,
	 * whose semantic_form is a string holding an object, whose results is a string holding an
	 * array. Any missing key or bad JSON at any level only prints the exception, and nothing is
	 * handled or dismissed.
	 */
	private void parseAndHandleJsonResult(String jsonResult) {	
		Log.i("jsonResult", "jsonResult=======" + jsonResult);  
				
		JSONObject obj = null; 
		try {
			obj = new JSONObject(jsonResult);
			String mergedRes = obj.getString("merged_res");  
            obj = new JSONObject(mergedRes);  
            String semanticForm = obj.getString("semantic_form");
            obj = new JSONObject(semanticForm);
            String results = obj.getString("results");
            JSONArray self = new JSONArray(results);
            // An empty results array still has the recognised text in semantic_form's raw_text, so
            // that text is used for keyword matching instead.
            if(self.length() == 0) {
            	String rawText = obj.getString("raw_text");
            	Log.i(tag, "no result but rawText:" + rawText);
            	if(resultProcessor != null) {
            		resultProcessor.onAsrOnlyRawResult(rawText);
            	} else {
            		handleOnlyRawText(rawText);
            	}
            	return;
            }
            
            if(resultProcessor != null) {
            	resultProcessor.onAsrResult(self);
            } else {
            	handleJsonArray(self);
            }
		} catch (JSONException e) {
			e.printStackTrace();
		}	
						
	}
	
	/**
	 * Every entry is tried, not only the first. If any entry reports handled, the dialog is
	 * dismissed; otherwise the don't-know hint plays once. A null from parseAsrResult counts as
	 * handled, because handleAsrResult returns true for null.
	 */
	public void handleJsonArray(JSONArray results) {
		
		try {
			boolean findAsrResult = false;
			for(int i = 0; i < results.length(); i++) { //可以获得很多的结果
				JSONObject jobj = results.getJSONObject(i);
				AsrResult asrResult = parseAsrResult(jobj);
				if( handleAsrResult(asrResult)) {
					findAsrResult = true;
				}
			}
			
			if(!findAsrResult) {
				handleUnknowWhatToDo();
			}  else {
				dismissAsrDlg();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	void dismissAsrDlg() {
		updateMmDlg(5, "");
	}
	
	/**
	 * "object" is itself a string of JSON, so it is parsed again. A missing domain, intent or
	 * object, or an object that is not valid JSON, gives null.
	 */
	public static AsrResult parseAsrResult(JSONObject json) {
		try {
			AsrResult result = new AsrResult();			
			String d = json.getString("domain");
			String i = json.getString("intent");
			String obj = json.getString("object");
			
			Log.i(tag,"handle domain:" +d + " intent:"+i);
				JSONObject jobj = new JSONObject(obj);
				result.domain = d;
				result.intent = i;
				result.intentObj = jobj;
				return result;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * AsrUtil.getIntentByString is checked first; only a two-element answer counts as a match,
	 * with [0] shown as type-4 text and [1] passed to handleCloseIntent. Otherwise a leading 打开 or
	 * 关闭 is cut off and the rest is matched against the HUD keywords.
	 */
	public void handleOnlyRawText(String rawText) {
		if(!Data.isValidString(rawText)) return;
		String[] directResult = AsrUtil.getIntentByString(rawText);
		if(directResult != null && directResult.length == 2) {
			updateMmDlg(4, directResult[0]);
			
			handleCloseIntent(directResult[1]);
			return;
		}
		
		boolean flowHandled = false;
		
		if(rawText.startsWith("打开")) {
			// startsWith guarantees indexOf returns 0, so this takes everything after the
			// two-character prefix; "打开转速" gives "转速".
			String opened = rawText.substring(rawText.indexOf("打开") + "打开".length());
			if(Data.isValidString(opened)) {
				if(opened.contains("转速")) {
					AsrExecutor.changeHUDSettings(1, 1);
					flowHandled = true;
				} else if(opened.contains("档位")) {
					AsrExecutor.changeHUDSettings(2, 1);
					flowHandled = true;
				} else if(opened.contains("转向灯")) {
					AsrExecutor.changeHUDSettings(4, 1);
					flowHandled = true;
				} 
				
				// This runs even after a HUD keyword matched, so text such as "打开转速" also tries to
				// open an app whose name contains "转速".
				if(openAppByName(opened)) {
					flowHandled = true;
				}
				
			}
		} else if(rawText.startsWith("关闭")) {
			String closed = rawText.substring(rawText.indexOf("关闭") + "关闭".length());
			
			if(closed.contains("转速")) {
				AsrExecutor.changeHUDSettings(1, 0);
				flowHandled = true;
			} else if(closed.contains("档位")) {
				AsrExecutor.changeHUDSettings(2, 0);
				flowHandled = true;
			} else if(closed.contains("转向灯")) {
				AsrExecutor.changeHUDSettings(4, 0);
				flowHandled = true;
			}
		}
		
		if(flowHandled) {
			updateMmDlg(5, "");
		} else {
			// These fallbacks match anywhere in the text, and the first match wins. The main-page
			// branch does not dismiss the dialog. The 退下 branch relies on playHint, whose goodbye
			// uses SPEECH_OVER_DISSMISS.
			if(rawText.contains("回到主页")) {
				AsrExecutor.gotoMainPage();
			} else if(rawText.contains("导航静音")) {
				AsrExecutor.naviMute(1);
				dismissAsrDlg();
			} else if(rawText.contains("调高") || rawText.contains("高度增大") || rawText.contains("高度调大")) {
				AsrExecutor.adjustHUDHeight(1);
				dismissAsrDlg();
			} else if(rawText.contains("调低") || rawText.contains("高度降低") || rawText.contains("高度调小")) {
				AsrExecutor.adjustHUDHeight(0);
				dismissAsrDlg();
			} else if(rawText.equals("退下") || rawText.contains("不需要你了")) {
				playHint("再见");			
			} else {
				handleUnknowWhatToDo();
			}
		}
		
	
	}
	
	/**
	 * Only three intent names are acted on; any other value does nothing.
	 */
	private void handleCloseIntent(String intent) {		
		if(intent.equals("view_tpms")) {
			AsrExecutor.viewTpms();
		} else if(intent.equals("go_home")) {
			AsrExecutor.goHome();
		} else if(intent.equals("main_page")){
			AsrExecutor.gotoMainPage();
		}
	}
	
	/**
	 * Dispatches on domain, and an unknown domain reports false. The telephone domain always
	 * counts as handled, even when its intent is not "call".
	 */
	public boolean handleAsrResult(AsrResult result) {
		
		if(result == null) {
			return true;
		}
		String handleD = result.domain;
		
		String handleI = result.intent;
		JSONObject handleObj = result.intentObj;
				
		Log.i(tag,"center handle:" + handleD + " :" + handleI + " :" + handleObj.toString());
		boolean handled = false;
		

		if(handleD.equals("map")) {
			handled = handleMap(handleI, handleObj);
		} else if(handleD.equals("instruction")) {
			handled = handleInstruction(handleI, handleObj);
		} else if(handleD.equals("navigate_instruction")) {
			handled = handleNavigateInstruction(handleI, handleObj);
		} else if(handleD.equals("search")) {
			handled = handleSearch(handleI, handleObj);
		} else if(handleD.equals("telephone")) {
			handleTelephone(handleI, handleObj);
			handled = true;
		} else if(handleD.equals("vehicle_instruction")) {
			handled = handleVehicleInstruction(handleI, handleObj);
		} else if(handleD.equals("player")) {
			handled = handlePlayer(handleI, handleObj);
		} else if(handleD.equals("music")) {
			handled = handleMusic(handleI, handleObj);
		} else if(handleD.equals("weather")) {
			handled = handleWeather(handleObj);
		} else if(handleD.equals("app")) {
			handled = handleApp(handleI, handleObj);
		} else if(handleD.equals("baike")) {
			handled = handleBaike(handleI, handleObj);
		} else if(handleD.equals("website")) {
			handled = handleWebsite(handleI, handleObj);
			
		} else if(handleD.equals("setting")) {
			handled = handleSetting(handleI, handleObj);
		}
		
		if(!handled) {
			return false;
		} 		
		
		return true;
	}
	
	/**
	 * Only the "set" intent with one of three settingtype values counts as handled.
	 */
	private boolean handleSetting(String intent, JSONObject obj) {
		boolean handled = false;
		if(intent.equals("set")) {
			String settingType = JsonUtil.getJsonString(obj, "settingtype");
			if(Data.isValidString(settingType)) {
				if(settingType.equals("flashlight_on")) {
					AsrExecutor.changeHUDSettings(4, 1);
					handled = true;
				} else if(settingType.equals("flashlight_off")) {
					AsrExecutor.changeHUDSettings(4, 0);
					handled = true;
				} else if(settingType.equals("theme")) {
					AsrExecutor.changeHUDSettings(5, 0);
					handled = true;
				}
			}
		}
		
		return handled;
	}

	/**
	 * Any "open" intent goes to the main page; the object is only logged.
	 */
	private boolean handleWebsite(String intent, JSONObject obj) {
		boolean handled = false;
		if(intent.equals("open")) {	
			Log.i(tag,"website open:" + obj.toString());
			AsrExecutor.gotoMainPage();
			handled = true;
		}
		return handled;		
	}

	/**
	 * Plays the hint with SPEECH_OVER_DISSMISS (through playHint), so the dialog closes after it
	 * is spoken.
	 */
	private void handleUnknowWhatToDo() {
		
		String resultText = AsrUtil.getUnknowWhatToDoText();
		
		playHint(resultText );	
		if(resultProcessor != null) {
			resultProcessor.onUnexecuted();
		}
	}
	

	private boolean handleMusic(String intent, JSONObject obj) {		
		boolean handled = false;					
		if(intent.equals("play")) {
			String text = "此功能即将推出，敬请期待";
			playHint(text );
			handled = true;
		} 		
		return handled;
	}

	private boolean handleBaike(String intent, JSONObject obj) {
		if(intent == null) return false;
		boolean handled = false;
		String item = null;
		if(intent.equals("search")) {
			Log.i(tag,"baike search:" + obj.toString());
			item = JsonUtil.getJsonString(obj, "item");
			
			if(Data.isValidString(item)) {
				if(item.equals("再见") || item.equals("拜拜")) {
					playTextForAsr("再见", SPEECH_OVER_DISSMISS);
					handled = true;
				} else if(item.equals("主页")) {
					AsrExecutor.gotoMainPage();
					handled = true;
				} else if(item.equals("调高")) {
					AsrExecutor.adjustHUDHeight(1);
					handled = true;
				}
			}
		} 		
		return handled;
	}

	/**
	 * "quit" speaks a goodbye with SPEECH_OVER_DISSMISS; the mute and sound intents act without
	 * speaking.
	 */
	private boolean handleInstruction(String intent, JSONObject obj) {
		
		Log.i("handleInstruction","handleInstruction===d:" + intent);
		
		if(intent.equals("quit")) {
			playTextForAsr("再见", SPEECH_OVER_DISSMISS);
			return true;

		} else if(intent.equals("mute")) {
			AsrExecutor.naviMute(1);
			return true;
		} else if(intent.equals("sound_enable")) {
			AsrExecutor.naviMute(0);
			return true;
		}
		return false;
	}
	
	/**
	 * "open" and "close" count as handled even when item is missing or is not "setting", so these
	 * intents never fall through to the don't-know hint.
	 */
	boolean handleNavigateInstruction(String intent, JSONObject obj) {
		if(intent == null) return false;
		String item = null;
		boolean handled = false;
		if(intent.equals("navigate")) {		
			AsrExecutor.startNavigate();
			handled = true;
		} else if(intent.equals("quit")) {
			AsrExecutor.endNavigating();
			handled = true;
		} else if(intent.equals("route_home")) {
			AsrExecutor.goHome();
			handled = true;
		} else if(intent.equals("route_work")) {
			AsrExecutor.gotoOffice();
			handled = true;
		} else if(intent.equals("open")) {
			item = JsonUtil.getJsonString(obj, "item");
			if(Data.isValidString(item)) {
				if(item.equals("setting")) {
					AsrExecutor.enterHUDSettings();
				}
			}
			handled = true;
		} else if(intent.equals("close")) {
			item = JsonUtil.getJsonString(obj, "item");
			if(Data.isValidString(item)) {
				if(item.equals("setting")) {
					AsrExecutor.enterHUDMainPage();
				}
			}
			handled = true;
		}
		
		return handled;
	}	
		
	/**
	 * Any of the three known intents returns true even when its field is empty. For example, a
	 * "route" with no arrival does nothing and still counts as handled. Only an unknown intent
	 * returns false.
	 */
	private boolean handleMap(String handleI, JSONObject handleObj) {
		
		Log.i(tag,"handle map domain!");
		if(handleI.equals("route")) {
			String arrival = JsonUtil.getJsonString(handleObj, "arrival");
			
			if(Data.isValidString(arrival)) {				
				AsrExecutor.searchPoi(arrival, 1);
			}
		} else if(handleI.equals("nearby")) {
			String keywords = JsonUtil.getJsonString(handleObj, "keywords");
			
			if(Data.isValidString(keywords)) {
				// Flag 0 is SPEECH_OVER_NONE, so this announcement is spoken without recording
				// again afterwards.
				playTextForAsr("为您搜索附近的" + keywords, 0);
				
				AsrExecutor.searchPoi(keywords, 7);
			}
		} else if(handleI.equals("poi")) {
			String centre = JsonUtil.getJsonString(handleObj, "centre");
			if(Data.isValidString(centre)) {
				AsrExecutor.searchPoi(centre, 0);
			}
		} else {
			return false;
		}
		
		return true;
	}
	
	private boolean handleSearch(String i, JSONObject obj) {
		boolean handled = false;
				
		// Checks run in order and the first substring found wins; for example, content containing
		// both 车况 and 仪表 jumps to the car-condition page.
		if(i.equals("search")) {
			Log.i(tag,"search:" + obj.toString());
			String content = JsonUtil.getJsonString(obj, "content");
			if(Data.isValidString(content)) {
				if(content.contains("车况")){
					ViewModel.getIns().jumpPage(PageDefine.PAGE_CAR_CONDITION);
					handled = true;
				} else if(content.contains("仪表")){
					AsrExecutor.viewCarMeter();				
					handled = true;
				} else if(content.contains("车胎") || content.contains("看太阳")){
					AsrExecutor.viewTpms();				
					handled = true;
				} else if(content.contains("电压") || content.contains("水温")){
					AsrExecutor.viewCarMeter();				
					handled = true;
				}
			}
		}
		return handled;
	}
	
	/**
	 * A name is preferred; the number is read only when there is no name. FLAG_ACTIVITY_NEW_TASK
	 * is required because the activity is started from the application context and not from an
	 * Activity.
	 */
	void handleTelephone(String i, JSONObject obj) {
		if(i.equals("call")) {
			Intent intent = new Intent(ObtezoApplication.getInstance(), ContactsActivity.class);
		
			String name = JsonUtil.getJsonString(obj, "name");
			String number = null;
			if(name != null) {
				intent.putExtra("voicename", name);
			} else {
				number = JsonUtil.getJsonString(obj, "number");
				if(number != null)
					intent.putExtra("telnumber", number);				
			}
			intent.putExtra("isvoice", true);

			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			ObtezoApplication.getInstance().startActivity(intent);
		}
	}

	boolean handleVehicleInstruction(String intent, JSONObject obj){
		if(intent == null) return false;
		String item = null;
		boolean handled = false;
		if(intent.equals("view")) {
			item = JsonUtil.getJsonString(obj, "view_item");
			if(Data.isValidString(item)) {
				if(item.equals("tire_pressure")) {				
					AsrExecutor.viewTpms();				
					handled = true;
				}
			}
		} else if(intent.equals("close")) {
			item = JsonUtil.getJsonString(obj, "equipment");
			
			if(Data.isValidString(item)) {
				// Counts as handled even when no navigation is running; navigation is ended only
				// if one is active.
				if(item.equals("navigate")) {
					if(NaviModel.getInstance().isAmapNavigating()) {
						NaviModel.getInstance().endAmpNaviGuide();
					}
					handled = true;
				} else if(item.equals("media_player")) {
					ObtezoApplication.getInstance().initMediaPlayer();
					AsrExecutor.mediaPause();
					handled = true;
				}
			}
			
		} else if(intent.equals("open")) {	
			Log.i(tag,"open:" + obj.toString());
			item = JsonUtil.getJsonString(obj, "equipment");
		
			
			if(Data.isValidString(item)) {
				if(item.equals("navigate")) {
					AsrExecutor.startNavigate();
					handled = true;
				} else if(item.equals("media_player")) {
					ObtezoApplication.getInstance().initMediaPlayer();
					Context context = ViewModel.getIns().getCurContext();
					if(context != null) {
						Intent intent1 = new Intent(context, MusicPlaybackActivity.class);
						intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent1);
					}
					handled = true;
				} 
			} 			
			
		}
		
		return handled;	
	}

	/**
	 * The media player is initialised before the action type is read, so even an unknown action
	 * type runs initMediaPlayer. Both "pause" and "exitplayer" only pause.
	 */
	private boolean handlePlayer(String i, JSONObject obj) {
		boolean handled = false;
		String type = null;
						
		if(i.equals("set")) {	
			ObtezoApplication.getInstance().initMediaPlayer();
			type = JsonUtil.getJsonString(obj, "action_type");
			if(type == null) return handled;
			if(type.equals("next")){
				AsrExecutor.mediaNext(mContext);
				handled = true;
			} else if(type.equals("previous")){
				AsrExecutor.mediaPrevious(mContext);
				handled = true;
			} else if(type.equals("play")){
				AsrExecutor.mediaPlay(mContext);
				handled = true;
			} else if(type.equals("pause")){
				AsrExecutor.mediaPause();
				handled = true;
			} else if(type.equals("exitplayer")){
				AsrExecutor.mediaPause();
				handled = true;
			}
		} 
			
		return handled;
	}

	/**
	 * Flag 1 is SPEECH_OVER_RECORD, so after this reply the assistant records again.
	 */
	private boolean handleWeather(JSONObject obj) {
		String weather = "此功能即将推出，敬请期待";
		playTextForAsr(weather, 1);
		return true;
	}
	
	private boolean handleApp(String handleI, JSONObject handleObj) {
		if(handleI.equals("open")) {
			String appName = JsonUtil.getJsonString(handleObj, "appname");			
			if(Data.isValidString(appName)) {
				boolean handled = openAppByName(appName);
				if(handled) {
					return true;
				}
			}
		} 
		return false;
	}

	public void setResultProcessor(IAsrResultProcessor processor) {
		this.resultProcessor = processor;		
	}
	
	/**
	 * Removing pending navigation messages first means that only the newest unplayed text is
	 * spoken when several arrive quickly.
	 */
	public void playNaviText(String text) {
		handlerVoice.removeMessages(MESSAGE_PLAY_NAVI);
		sendMessage(MESSAGE_PLAY_NAVI, 0, 0, text);
	}
	
	/**
	 * Navigation speech gives way to a nonzero phone state, an active recording and the open voice
	 * dialog. The voicePauseMusic setting chooses between focus that pauses other audio and focus
	 * that lets it duck.
	 */
	private void handlePlayNaviText(String text) {
		if(mPhoneState != 0) return;
		if(isRecording() || mIsVoiceDlgShow) return;
		int flagType = AppModel.getInstance().getSettings().voicePauseMusic ? AudioManager.AUDIOFOCUS_GAIN_TRANSIENT : AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK;
		int result = mBaiduTTS.requestAudioFocus(flagType);
		Log.i(tag, "play navi request focus result==========:" + result);
		if(result == 1) {
			mBaiduTTS.playText(text);	
		}
	}
	
	/**
	 * Unlike navigation text, pending warnings are not removed first, so each queued warning is
	 * played in turn.
	 */
	public void playWarningText(String text) {	
		sendMessage(MESSAGE_PLAY_WARN, 0, 0, text);
		
	}
	
	/**
	 * Runs on the worker thread; it stops any recording so the warning can take transient focus.
	 */
	public void handlePlayWarningText(String text) {
		if(isRecording()) {
			mBaiduASR.stop();
		}
		int result = mBaiduTTS.requestAudioFocus(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
		Log.i(tag, "play warning request focus result==========:" + result);
		if(result == 1) {
			mBaiduTTS.playText(text);
		}
	}
	
	/**
	 * Each call gets a fresh utterance id, and mFlagOfSpeechOver is overwritten, so only the
	 * newest prompt's flag applies when speech ends. The text plays only if setRecording(true)
	 * gains focus; otherwise nothing is spoken and no finish event arrives.
	 */
	private void playTextForAsr(String text, int flag) {
		Log.i(tag, "playTextForAsr!" + text + " flag:" +flag);
		if(mSpeechProgressId.equals("0")) {
			mBaiduTTS.stop();
		}
		mUtteranceId ++;
		mFlagOfSpeechOver = flag;
		if(this.setRecording(true)) {
			mBaiduTTS.playText(text, "" + mUtteranceId);
		} 
	}

	/**
	 * Every public request goes through here, so all state changes run in posting order on the
	 * worker thread.
	 */
	public void sendMessage(int what, int arg1, int arg2, Object obj) {	
		Message msg = handlerVoice.obtainMessage(what);
		msg.arg1 = arg1;
		msg.arg2 = arg2;
		msg.obj = obj;
		handlerVoice.sendMessage(msg);	
	}
	
	/**
	 * Id "0" is never produced by playTextForAsr, whose ids start at "1001", so it is handled
	 * apart: focus is released unless a recording holds it, and the flag is cleared. For the other
	 * ids, if "1001" finishes after "1002" was started, 1001 < 1002 and the event is dropped.
	 */
	private void handleSpeechFinish(String uttId) {
		Log.i(tag, "handle SpeechFinish!!" + uttId + " flag:" + mFlagOfSpeechOver);
		if(uttId.equals("0")) {

			if(!this.isRecording()) {
				mBaiduTTS.abandonAudioFocus();
			}
			
			mFlagOfSpeechOver = SPEECH_OVER_NONE;
    		Log.i(tag, "navi sound onSpeechFinish!");
    		return;
		}
		
		int id = Integer.valueOf(uttId);
		if(id < mUtteranceId) return;
		onAsrSpeechOver();
	}

	Handler mUIHandler = null;
	public void setUpdateUIHandler(Handler handler) {
		mUIHandler = handler;
	}

	/**
	 * Without a UI handler this does nothing. The type goes into both what and arg1, and only type
	 * 4 is mirrored to AsrSender while the dialog is shown.
	 */
	private void updateMmDlg(int type, String content) {
		if(mUIHandler != null) {
			Message msg = Message.obtain();
			msg.what = type;
			msg.arg1 = type;
			msg.obj = content;
			mUIHandler.sendMessage(msg);
			if(this.mIsVoiceDlgShow && type == 4) {
				AsrSender.sendHintPageContent(10, "我在听:", 0, Data.isValidString(content) ? content.trim() : "");
			}
		}
	}

	public void startRecording() {
		handlerVoice.sendEmptyMessage(MESSAGE_START_RECORD);
	}
	
	/**
	 * The flag is cleared before recording, so when this recording ends, onRecordingEnd releases
	 * focus.
	 */
	private void handleStartRecording() {
		mFlagOfSpeechOver = SPEECH_OVER_NONE;
		setRecording(true);
		mBaiduASR.start();
	}
	
	public void stopRecording() {
		handlerVoice.sendEmptyMessage(MESSAGE_STOP_RECORD);
	}
	
	private void handleStopRecording() {
		mBaiduASR.stop();
		setRecording(false);
	}
	
	public void onVoiceDlgShow() {
		handlerVoice.sendEmptyMessage(MESSAGE_ON_SHOW_DLG);
	}
	
	/**
	 * The greeting goes through requestVoiceAnswer with SPEECH_OVER_RECORD, so recording starts
	 * once the greeting finishes.
	 */
	private void handleVoiceDlgShow() {
		mIsVoiceDlgShow = true;
		AsrSender.sendHintPageContent(10, "您可以说:", 0, "去天河体育中心");
		requestVoiceAnswer(AsrUtil.getSayHelloText());
		AsrSender.sendShowRecordDlg();
		
	}

	/**
	 * Hiding is posted 200 ms late, so messages already queued can still see the dialog as shown.
	 */
	public void onVoiceDlgDismiss() {
		handlerVoice.sendEmptyMessageDelayed(MESSAGE_ON_HIDE_DLG, 200);	
	}
	
	private void handleVoiceDlgDismiss() {
		mIsVoiceDlgShow = false;
		AsrSender.sendHideRecordDlg();
		mBaiduTTS.abandonAudioFocus();
	}

	/**
	 * Called back by mBaiduTTS; the finish is handled 300 ms later on the worker thread, not on
	 * the caller's thread.
	 */
	@Override
	public void onSpeechFinished(String id) {
		Log.i(tag,"onSpeech finish:" + id);
		Message msg = handlerVoice.obtainMessage(MESSAGE_SPEECH_FINISH);
		msg.obj = id;
		handlerVoice.sendMessageDelayed(msg, 300);
	}
	
	@Override
	public void onSpeechProgressChanged(String id) {
		mSpeechProgressId = id;
	}
	
	/**
	 * Wires the media player's voice dialog into this model. Button 1 starts recording; buttons
	 * 2–4 stop it, and button 3 also opens the speech settings screen.
	 */
	public void initAsrAboutMediaPlayer() {
		MediaApplication.getInstance().setOnAsrDlgListener(new MediaApplication.OnAsrDlgListener() {
			
			@Override
			public void onShow() {
				onVoiceDlgShow();				
			}
			
			@Override
			public void onDismiss() {
				onVoiceDlgDismiss();				
			}
			
			@Override
			public void onClkButton(int id) {				
				switch (id) {
				case 1:
					startRecording();					
					break;
				case 2:
					stopRecording();					
					break;
				case 3:
					stopRecording();
					ViewModel.getIns().startAsrSettingActivity();
					break;
				case 4:
					stopRecording();
					break;
				default:
					break;
				}
			}			
		});
		MediaApplication.getInstance().setIMediaPlayerCallback(new MediaApplication.IMediaPlayerCallback() {
			
			@Override
			public void onSetCurContext(Context curContext) {
				ViewModel.getIns().setContext(curContext);
			}
			
			@Override
			public void onAsrShowUIHandler(Handler handler) {
				setUpdateUIHandler(handler);
			}
		});
	}
	
	
	/**
	 * Runs on the worker thread and serialises recognizer callbacks with this class's own
	 * requests. Codes 2, 9001, 6 and 1001 end a recording; message 4 carries partial text; message
	 * 1000 carries the result JSON.
	 */
	private class VoiceHandler extends Handler {

		public VoiceHandler(Looper looper) {
			super(looper);
		}
		
		@Override
		public void handleMessage(Message msg) {
		
			int what = msg.what;
			int val = msg.arg1;
			mIStatus = val;
			switch (what) {
			//识别回调消息
			case 2:
			case 9001:
				updateMmDlg(2, "");	
				onRecordingEnd();
				break;
			case 6:
				// A missing or invalid text becomes an empty string before it is shown.
				String key = (String) msg.obj;
				if(!Data.isValidString(key)) {
					key = "";
				}
				updateMmDlg(4, key);	
				onRecordingEnd();
				break;	
			case 4:
				
				String tmp = (String) msg.obj;
				if(!Data.isValidString(tmp)) {
					tmp = "";
				} 
				updateMmDlg(4, tmp);
				if(tmp != null && tmp.length() > 14) {
					// stop early once the partial result is long enough
					mBaiduASR.stop();
				}
				break;
			case 3:			
				updateMmDlg(1, "");
				break;
			case 1000: // ASR result json
				mRecordOneMoreShot = true;
				parseAndHandleJsonResult((String) msg.obj);
				break;
			case 1001: // ASR error, code in arg1
				Log.i(tag,"Asr Error !!!!!!!!!!!!!:" + val);
				handleAsrErr(val);
				onRecordingEnd();
				break;
				
			case MESSAGE_SPEECH_FINISH:
				handleSpeechFinish((String)msg.obj);

				break;
				
			case MESSAGE_PLAY_NAVI:
				handlePlayNaviText((String)msg.obj);
				break;
				
			case MESSAGE_PLAY_WARN:
				handlePlayWarningText((String)msg.obj);
				break;
				
			case MESSAGE_VOICE_COMMAND:
				handleAsrResult((AsrResult)msg.obj);
				break;
				
			case MESSAGE_PLAY_FOR_ANSWER:
				handleRequestVoiceAnswer((String)msg.obj);
				break;
				

			case MESSAGE_START_RECORD:
				handleStartRecording();
				break;
			case MESSAGE_STOP_RECORD:
				handleStopRecording();
				break;
			case MESSAGE_ON_SHOW_DLG:
				handleVoiceDlgShow();
				break;
				
			case MESSAGE_ON_HIDE_DLG:
				handleVoiceDlgDismiss();
				break;
				
			case MESSAGE_PLAY_HINT:
				
				String text2 = (String) msg.obj;
				playTextForAsr(text2, SPEECH_OVER_DISSMISS);
				break;
				
			case MESSAGE_DISMISS_DLG:
				dismissAsrDlg();
				break;

			default:
				break;
			}
		}
	}

	/**
	 * The wakeup toggle flips the stored setting and the view state first, then starts wakeup if
	 * it is already initialised, or initialises it. The two music options act as a pair that sets
	 * voicePauseMusic, which handlePlayNaviText reads.
	 */
	public void onClkView(int id){
		switch (id) {
		case R.id.wake_up_on:
			AppModel.getInstance().getSettings().mVoiceWakeup = !AppModel.getInstance().getSettings().mVoiceWakeup;
			ViewModel.getIns().setViewProperty(R.id.wake_up_on, AppModel.getInstance().getSettings().mVoiceWakeup ? 1 : 0);
			
			if(AppModel.getInstance().getSettings().mVoiceWakeup) {
				if(baiduWakeup.isWakeupInited()) {
					baiduWakeup.startWakeup();
				} else {
					baiduWakeup.init(mContext);
				}
			} else {
				baiduWakeup.stopWakeup();
			}
			
			break;
		case R.id.voice_lower_music:
			ViewModel.getIns().setViewProperty(R.id.voice_lower_music, 1);
			ViewModel.getIns().setViewProperty(R.id.voice_pause_music, 0);
			AppModel.getInstance().getSettings().voicePauseMusic = false;
			break;
		case R.id.voice_pause_music:
			ViewModel.getIns().setViewProperty(R.id.voice_lower_music, 0);
			ViewModel.getIns().setViewProperty(R.id.voice_pause_music, 1);
			AppModel.getInstance().getSettings().voicePauseMusic = true;
			break;

		default:
			break;
		}
	}
	
	/**
	 * Unlike most public methods, this posts type 4 text directly on the caller's thread, without
	 * going through handlerVoice.
	 */
	public void sendNametel(String str){
		updateMmDlg(4, str);
	}
	
	/**
	 * Only the newest pending answer is kept, and it is spoken with SPEECH_OVER_RECORD so a
	 * recording follows it.
	 */
	public void requestVoiceAnswer(String text) {
		handlerVoice.removeMessages(MESSAGE_PLAY_FOR_ANSWER);
		sendMessage(MESSAGE_PLAY_FOR_ANSWER, 0, 0, text);	
	}
	
	private void handleRequestVoiceAnswer(String text) {
		playTextForAsr(text, SPEECH_OVER_RECORD);
	}

	/**
	 * Only the newest pending hint is kept, and it is spoken with SPEECH_OVER_DISSMISS, which
	 * closes the dialog when speech ends.
	 */
	public void playHint(String content) {
		handlerVoice.removeMessages(MESSAGE_PLAY_HINT);
		sendMessage(MESSAGE_PLAY_HINT, 0, 0, content);
		
	}
	
	/**
	 * An app matches when its name equals the query ignoring case, or contains it exactly, and the
	 * first match in list order is opened. A null list is fetched again on the next call, but an
	 * empty list is cached and keeps every later call returning false.
	 */
	public boolean openAppByName(String appName) {
		if(!Data.isValidString(appName)) return false;
		
		if(allApps == null) {
			allApps = AppInfoUtil.getAppList(ObtezoApplication.getInstance());
		}
		if(allApps == null || allApps.size() == 0) return false;
		
		for(AppInfo info : allApps) {
			if(info.appName.equalsIgnoreCase(appName) || info.appName.contains(appName)) {
				AsrExecutor.openAppByPkgName(info.packageName);
				return true;
			}
		}
		
		return false;
	}
}
