/*
 * Hosts the pages that ViewModel drives. Each resume registers the activity as ViewModel's UI
 * listener and context, inflates the layout of the current page, restores each view's saved
 * properties through the UI message save center, and swaps the page into one root FrameLayout.
 * ViewModel then calls back through IUpdateUI to change the layout, refresh one view by id, show
 * alert or door-warning dialogs, or finish. A wakeup reported by BaiduAsrHelper opens the
 * man-machine voice dialog, whose state updates arrive through a weakly referenced Handler. After
 * instance state is saved, the fragment manager's noteStateNotSaved is called through reflection.
 */
package cn.obtezo.carassist;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AndroidRuntimeException;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import cn.obtezo.mazdacarassist.R;
import cn.obtezo.model.carassist.AppModel;
import cn.obtezo.model.voice.BDVoiceModel;
import cn.obtezo.model.voice.BaiduAsrHelper;
import cn.obtezo.model.voice.BaiduWakeup;
import cn.obtezo.myview.DoorOpenWarningView;
import cn.obtezo.myview.HintAlertDlg;
import cn.obtezo.myview.ManMachineDlg;
import cn.obtezo.viewmodel.IUpdateUI;
import cn.obtezo.viewmodel.OnMyDlgActionListener;
import cn.obtezo.viewmodel.PageDefine;
import cn.obtezo.viewmodel.ViewEvent;
import cn.obtezo.viewmodel.ViewModel;

import com.baidu.android.voicedemo.ApiActivity;
import com.baidu.speech.EventListener;
import com.baidu.speech.EventManager;
import com.baidu.speech.EventManagerFactory;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ObtezoUIActivity extends Activity implements IUpdateUI, View.OnClickListener, BaiduWakeup.IWakeupSuccessListener{
    private static final String tag = "ui";
    private ViewGroup mPageView;
    private FrameLayout rootView;
    private DialogView mDialogView = null;
	private EventManager mWpEventManager;
    /**
     * Created lazily in showVoiceMmDlg and dismissed and dropped in onPause, so the next wakeup
     * builds a fresh dialog.
     */
    ManMachineDlg mmDlg=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = new FrameLayout(this);
        final ObtezoApplication app = ObtezoApplication.getInstance();
        app.addActivity(this);
        mDialogView = new DialogView(this);
    }

    @Override
    public void onBackPressed() {
        // Only logs, so the default back action never runs; back is handled in onKeyUp instead.
        Log.d(tag,"onBackPressed");
    }

    @Override
    protected void onPause()
    {
    	// Cleared first so a wakeup while paused does not open the dialog here; onResume registers
    	// the listener again as its last step.
    	BaiduAsrHelper.setWakeupSuccessListener(null);
         super.onPause();
         ViewModel.getIns().setInCommonActivity(false);
         if(mmDlg!=null){
        	 if (mmDlg.isShowing()) {
				mmDlg.dismiss();
			}
        	mmDlg=null;
         }
    }
     
     @Override
    protected void onStop() {
       super.onStop();
       // The page is removed on stop and inflated again by jumpPage in onResume, so each return
       // rebuilds it from the saved properties.
       rootView.removeAllViews();
     }

    @Override
    protected void onResume() {
        super.onResume();

        // Read on every resume, so a change to the setting takes effect when the user comes back.
        if (AppModel.getInstance().getSettings().isKeepScreenOn) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON,
                    WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        }
        // Listener and context are set before jumpPage, so updates sent while the page is restored
        // reach this activity.
        ViewModel.getIns().setInCommonActivity(true);
        ViewModel.getIns().setUIListener(this);
        ViewModel.getIns().setContext(this);
        // A page id that maps to layout 0 makes jumpPage return early, which leaves the previous
        // content in place.
        jumpPage(PageDefine.getLayoutByPageId(ViewModel.getIns().getCurMyPage()));
		BaiduAsrHelper.setWakeupSuccessListener(this);
    }
         
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(tag,"ui onDestory");
    }

    public void jumpPage(int layout) {
        if(0 == layout){
            return;
        }
        // An inflation failure is printed and swallowed, and the displayed content stays as it
        // was.
        try {
            mPageView = (ViewGroup) getLayoutInflater().inflate(layout, null);
            // Properties are restored before the page is attached, so it first appears in its
            // saved state.
            setUIViewProperty(mPageView);

            if(null == rootView) new FrameLayout(this);
            rootView.removeAllViews();
            rootView.addView(mPageView);
            setContentView(rootView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Depth-first walk. A ViewGroup with id -1 is not restored but its children still are, and
     * every leaf view is restored whatever its id. Example: an unnamed LinearLayout holding a
     * TextView with an id restores only the TextView.
     */
    public void setUIViewProperty(ViewGroup vg){
        for (int i = 0; i < vg.getChildCount(); i++) {
            View v = vg.getChildAt(i);
            if(v instanceof ViewGroup){
                // 忽略id为-1的界面
                if(v.getId()!=-1){
                    ViewModel.getIns().getUIMsgSaveCenter().restoreUIProperty(v);
                }
                setUIViewProperty((ViewGroup)v);
            }else{
                ViewModel.getIns().getUIMsgSaveCenter().restoreUIProperty(v);
            }
        }
    }

    @Override
    public void resetContentView(int message) {
        Log.d(tag,"HAND_JUMP_PAGE_MESSAGE layout: "+message);
        jumpPage(message);
    }

    @Override
    public void finishActivity() {
        finish();
    }

    @Override
    public void updateUI(Bundle state) {
        // Updates that arrive before any page has been inflated are dropped.
        if(mPageView == null) return;

        final int id = state.getInt("id");
        if (id == -1) {
            return;
        }
        // DialogView gets the id first; when it handles the id, the page is not searched.
        if (mDialogView.handleView(id))
            return;
        // An id that is not on the current page is ignored.
        View view = mPageView.findViewById(id);
        if(view != null){
            ViewModel.getIns().getUIMsgSaveCenter().restoreUIProperty(view);
        }
    }

    @Override
    public void onClick(View v) {
        Log.d(tag,"onClick in activity");
        // Every click goes to ViewModel as a ViewEvent carrying the view id and 1, and ViewModel
        // decides what it means.
        ViewEvent event = new ViewEvent(v.getId(), 1);
        ViewModel.getIns().onViewEvent(event);
    }

    @Override
    public boolean onKeyUp (int keyCode, KeyEvent event) {
        // Returns true for every key, so all key-ups are consumed; only back is forwarded.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	 ViewModel.getIns().onBackKeyUp();
        }
        return true;
    }

    @Override
    public void showAlertDialog(String leftBtn,String rightBtn,String content,OnMyDlgActionListener listener) {
        // Each call builds a new dialog, so the button texts and listener apply to that call
        // alone.
        HintAlertDlg dlg=new HintAlertDlg(this);
        dlg.setButtonText(leftBtn,rightBtn);
        dlg.show(content, listener);
    }
    
	@Override
	public void showDoorWarn(int[] doorsWarn) {
		Log.i("dlg","show door dlg");
		// Exactly five entries are required; any other input is ignored.
		if(doorsWarn==null || doorsWarn.length!=5){
			return;
		}
		FragmentManager fm=getFragmentManager();
		// The view is shown only when getInstance returns one.
		DoorOpenWarningView view=DoorOpenWarningView.getInstance(this, fm);
		if(view!=null){
			view.showOsdView(doorsWarn,fm);
		}
	}
    
 
	/**
	 * 注册唤醒句的事件
	 */
	void registerWakeupEvent() {
		// Creates the "wp" event manager. Each event's params are parsed as JSON, and a string
		// that is not valid JSON raises AndroidRuntimeException. A "wp.data" event launches the
		// recognizer activity.
		mWpEventManager = EventManagerFactory.create(this, "wp");
		EventListener wpEventListener = new EventListener() {
			@Override
			public void onEvent(String name, String params, byte[] data,
					int offset, int length) {
				String logTxt = String.format("event: name=%s, params=%s",
						name, params);
				Log.d("voice", logTxt);
				try {
					JSONObject json = new JSONObject(params);
					if ("wp.data".equals(name)) {
						String word = json.getString("word");
						onClkStartVoiceRecognizer();
					}
				} catch (JSONException e) {
					throw new AndroidRuntimeException(e);
				}
			}
		};
		mWpEventManager.registerListener(wpEventListener);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("kws-file", "assets:///"+"WakeUp.bin"); // 设置唤醒资源
		final JSONObject json_params = new JSONObject(params);
		String params_str = json_params.toString();
		// Starts listening with the keyword file from assets, passed as a JSON string.
		mWpEventManager.send("wp.start", params_str, null, 0, 0);
	}

	private void onClkStartVoiceRecognizer() {

		Intent intent = new Intent(ObtezoUIActivity.this, ApiActivity.class);
		intent.putExtra("isNeedStart", 1);//告诉识别主类立刻开始识别
	    // Needed because the intent may be fired from the speech SDK's listener callback.
	    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

    /**
     * The handler is created together with the dialog. If the dialog is already showing,
     * BDVoiceModel is told and nothing is re-shown. Otherwise the dialog is shown and BDVoiceModel
     * receives the handler for its state updates.
     */
    protected void showVoiceMmDlg(){
    	/**
    	 * 启动识别的交互对话框
    	 */
    	if (mmDlg==null) {
			mmDlg = new ManMachineDlg(this, R.style.FullscreenDialog);
			mMmDlgUIHandler=new MyHandler(ObtezoUIActivity.this);
		}
    	
    	if (mmDlg!=null) {
			if (mmDlg.isShowing()) {
				BDVoiceModel.getInstance().onVoiceDlgShow();
				return;
			}
			mmDlg.showManMachineDlg();
			BDVoiceModel.getInstance().setUpdateUIHandler(mMmDlgUIHandler);
		}
    }
	 /**
	  * Holds the activity weakly, so queued messages do not keep a destroyed activity alive; they
	  * are dropped when the activity or its dialog is gone.
	  */
	 static class MyHandler extends Handler{
		 WeakReference<ObtezoUIActivity> mActivity;
		 MyHandler(ObtezoUIActivity activity){
			 
			 mActivity=new WeakReference<ObtezoUIActivity>(activity);
		 }
		 @Override
		public void handleMessage(Message msg) {
			 int what =msg.what;
			 // msg.obj must be a String or null; anything else throws ClassCastException here.
			 String content=(String) msg.obj;
			 ObtezoUIActivity acti=mActivity.get();
			 if (acti!=null) {
				 if (acti.mmDlg!=null) {
					 acti.mmDlg.updateState(what, content);
				}
			}
		}
	 }
	 
	 MyHandler mMmDlgUIHandler=null;
	    
	 @Override
	 public void onWakeupSuccess() {
		 showVoiceMmDlg();
	 }
	 
    /**
     * Simple class names at which the superclass walk stops.
     */
    private  String[] activityClassName = {"Activity", "FragmentActivity"};

    /**
     * Cached, together with fragmentMgr, after the first successful lookup, so later saves skip
     * the reflection.
     */
    private Method noteStateNotSavedMethod;

    private Object fragmentMgr;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Runs after super has saved, so the fragment manager's saved-state flag is reset after it
		// was set.
		invokeFragmentManagerNoteStateNotSaved();
	}

	private void invokeFragmentManagerNoteStateNotSaved() {
		// Below API 11 nothing is done.
		if (Build.VERSION.SDK_INT < 11) {
			return;
		}
		// Any reflection failure lands in the empty catch and is ignored, including the null class
		// that results when neither name is found.
		try {
			if (noteStateNotSavedMethod != null && fragmentMgr != null) {
				noteStateNotSavedMethod.invoke(fragmentMgr);
				return;
			}
			Class cls = getClass();
			// Starts at the direct superclass, so this class's own name is never checked.
			do {
				cls = cls.getSuperclass();
			} while (!(activityClassName[0].equals(cls.getSimpleName()) || activityClassName[1].equals(cls
                    .getSimpleName())));

			// Reads mFragments from the matched framework class and makes it accessible.
			Field fragmentMgrField = prepareField(cls, "mFragments");
			if (fragmentMgrField != null) {
				fragmentMgr = fragmentMgrField.get(this);
				noteStateNotSavedMethod = getDeclaredMethod(fragmentMgr, "noteStateNotSaved", new Class[] {});
				if (noteStateNotSavedMethod != null) {
					noteStateNotSavedMethod.invoke(fragmentMgr);
				}
			}

		} catch (Exception ex) {
		}

	}

	/**
	 * Looks only at c itself, not its superclasses; a null class throws NoSuchFieldException.
	 */
	private Field prepareField(Class<?> c, String fieldName) throws NoSuchFieldException {
		if (c == null) {
			throw new NoSuchFieldException();
		}
		Field f = c.getDeclaredField(fieldName);
		f.setAccessible(true);
		return f;
    }

	/**
	 * Searches the runtime class and each superclass below Object, returns the first declared
	 * match, and returns null when there is none.
	 */
	private Method getDeclaredMethod(Object object, String methodName, Class<?>... parameterTypes) {
		Method method;
		for (Class<?> clazz = object.getClass(); clazz != Object.class; clazz = clazz.getSuperclass()) {
			try {
				method = clazz.getDeclaredMethod(methodName, parameterTypes);
				return method;
			} catch (Exception e) {

			}

		}
		return null;
	}

}
