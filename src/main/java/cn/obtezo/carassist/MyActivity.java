/*
 * Base activity for the app's screens. It registers itself with the application while alive and
 * applies the keep-screen-on setting on every resume. It also walks the view tree to restore saved
 * view properties from a shared property center. Between onResume and onPause it is the voice
 * wakeup listener and recognition-result processor: a wakeup opens a voice dialog, and state
 * updates reach that dialog through a weak-referenced handler. Recognition results go first to
 * handleAsrResult, which subclasses override, and anything left unhandled goes to BaiduAsrHelper.
 */
package cn.obtezo.carassist;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import cn.obtezo.mazdacarassist.R;
import cn.obtezo.model.carassist.AppModel;
import cn.obtezo.model.voice.AsrResult;
import cn.obtezo.model.voice.BDVoiceModel;
import cn.obtezo.model.voice.BaiduAsrHelper;
import cn.obtezo.model.voice.BaiduWakeup;
import cn.obtezo.model.voice.IAsrResultProcessor;
import cn.obtezo.myview.DoorOpenWarningView;
import cn.obtezo.myview.ManMachineDlg;
import cn.obtezo.viewmodel.IUpdateUI;
import cn.obtezo.viewmodel.OnMyDlgActionListener;
import cn.obtezo.viewmodel.ViewEvent;
import cn.obtezo.viewmodel.ViewModel;
import cn.obtezo.viewmodel.ViewPropertyCenter;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.json.JSONArray;
import org.json.JSONException;

public class MyActivity extends Activity implements IUpdateUI, View.OnClickListener
        , BaiduWakeup.IWakeupSuccessListener, IAsrResultProcessor {
    /**
     * Taken from ViewModel in onCreate; setUIViewProperty and updateUI restore each view's stored
     * properties from it.
     */
    protected ViewPropertyCenter mUIMsgCenter;
    /**
     * Set only by setMyContentView; while it is null, the property restore in onResume and
     * updateUI both do nothing.
     */
    protected ViewGroup mViewRoot;
    ManMachineDlg mmDlg = null;
    /**
     * Created together with mmDlg and handed to BDVoiceModel so voice state messages reach the
     * dialog on the UI thread.
     */
    MyHandler mMmDlgUIHandler = null;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("ui", "MyActivity onCreate");
        ObtezoApplication.getInstance().addActivity(this);
        mUIMsgCenter = ViewModel.getIns().getUIMsgSaveCenter();
    }
    public void setMyContentView(int id){
        try {
            // A failed inflate, or a root that is not a ViewGroup (the cast throws), finishes the
            // activity rather than leaving it with no content.
            mViewRoot =  (ViewGroup)LayoutInflater.from(this).inflate(id, null);
            if (mViewRoot == null) {
                finish();
            }
            if (mViewRoot != null) {
                setContentView(mViewRoot);
            }
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }

    }
    @Override
    protected void onResume() {
        super.onResume();
        Log.d("ui", "MyActivity onResume");
        
        // When the setting is off, the keep-on flag is cleared and locking is allowed, so a value
        // changed elsewhere takes effect on the next resume.
        boolean bOn = AppModel.getInstance().getSettings().isKeepScreenOn;
        if (bOn) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON,
                    WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        }
        // Re-pointing ViewModel at this activity on every resume makes the activity in front the
        // one it drives.
        ViewModel.getIns().setContext(this);
        setUIViewProperty(mViewRoot);
        // These registrations are cleared in onPause, so only the foreground activity receives
        // wakeups and recognition results.
        BaiduAsrHelper.setWakeupSuccessListener(this);
        BaiduAsrHelper.setResultProcessor(this);
    }
    @Override
    protected void onPause() {
        BaiduAsrHelper.setWakeupSuccessListener(null);
        BaiduAsrHelper.setResultProcessor(null);
        super.onPause();
        // The dialog is dismissed and dropped, so the next wakeup builds a fresh dialog and
        // handler for whichever activity is then resumed.
        if (mmDlg != null) {
            if (mmDlg.isShowing()) {
                mmDlg.dismiss();
            }
            mmDlg = null;
        }
    }
    /**
     * Recursive walk in which groups are descended but not restored themselves. For example, with
     * root > LinearLayout > TextView, only the TextView gets restoreUIProperty.
     */
    public void setUIViewProperty(ViewGroup viewRoot) {
        if (viewRoot == null) {
            return;
        }
        for (int i = 0; i < viewRoot.getChildCount(); i++) {
            View vTemp = viewRoot.getChildAt(i);
            if (vTemp instanceof ViewGroup) {
                setUIViewProperty((ViewGroup) vTemp);
            } else {
                mUIMsgCenter.restoreUIProperty(vTemp);
            }
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("ui", "MyActivity onDestory");
        ObtezoApplication.getInstance().deleteActivity(this);
    }
    @Override
    public void updateUI(Bundle paras) {
        // A bundle without an "id" key yields -1 and is ignored, as is an id not found under
        // mViewRoot.
        int id = paras.getInt("id", -1);
        if (id != -1) {
            if (mViewRoot != null) {
                View vTemp = mViewRoot.findViewById(id);
                if (vTemp != null) {
                    mUIMsgCenter.restoreUIProperty(vTemp);
                }
            }
        }
    }
    @Override
    public void showDoorWarn(int[] doorsOpenStatus) {
        Log.i("dlg", "show door dlg");
        // Only an array of exactly five entries shows the warning; null or any other length is
        // silently ignored.
        if (doorsOpenStatus != null && doorsOpenStatus.length == 5) {
            DoorOpenWarningView dlg = DoorOpenWarningView.getInstance(this,getFragmentManager());
            if (dlg != null)
            {
                dlg.showOsdView(doorsOpenStatus,getFragmentManager());
            }                  
        }
    }
    @Override
    public void onCancelCommand() {
    }
    @Override
    public void onUnexecuted() {
    }
    @Override
    public void finishActivity() {
        finish();
    }
    @Override
    public void showAlertDialog(String title, String msg,String button,OnMyDlgActionListener listener) {
    }
    @Override
    public void resetContentView(int layoutId) {
    };
    @Override
    public void onWakeupSuccess() {
        showVoiceMmDlg();
    }
    protected void showVoiceMmDlg() {
        // The first wakeup creates the dialog and its handler. A later wakeup while the dialog is
        // showing only notifies BDVoiceModel instead of showing it again.
        if (mmDlg == null) {
            mmDlg = new ManMachineDlg(this, R.style.FullscreenDialog);
            mMmDlgUIHandler = new MyHandler(this);
        }
        if (mmDlg != null) {
            if (mmDlg.isShowing()) {
                BDVoiceModel.getInstance().onVoiceDlgShow();
            } else {
                mmDlg.showManMachineDlg();
                BDVoiceModel.getInstance().setUpdateUIHandler(mMmDlgUIHandler);
            }
        }
    }
    /**
     * Static, holding only a weak reference, so queued messages do not keep a finished activity
     * alive.
     */
    static class MyHandler extends Handler {
        WeakReference<MyActivity> mActivity;
        MyHandler(MyActivity act) {
            mActivity = new WeakReference<MyActivity>(act);
        }
        public void handleMessage(android.os.Message msg) {
            int state = msg.what;
            // msg.obj must be a String or null; any other type throws ClassCastException here.
            String txt = (String) msg.obj;
            MyActivity act = mActivity.get();
            if (act != null) {
                // mmDlg is null after onPause, so messages that arrive later are dropped.
                if (act.mmDlg != null) {
                    act.mmDlg.updateState(state, txt);
                }
            }
        }
    }
    @Override
    public void onClick(View v) {
        // Every click is forwarded to ViewModel as a ViewEvent carrying the view id and type 1;
        // the activity itself does not act on it.
        ViewModel.getIns().onViewEvent(new ViewEvent(v.getId(),
                1));
    }
    @Override
    protected void onStop() {
        super.onStop();
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Clear the fragment manager's "state saved" flag through reflection
        invokeFragmentManagerNoteStateNotSaved();
    }
    private void invokeFragmentManagerNoteStateNotSaved() {
        // Below API 11 there is no framework fragment manager to reach.
        if (Build.VERSION.SDK_INT < 11) {
            return;
        }
        try {
            // After the first successful lookup, the cached manager and method are reused without
            // reflection.
            if (noteStateNotSavedMethod != null && fragmentMgr != null) {
                noteStateNotSavedMethod.invoke(fragmentMgr);
                return;
            }
            // Climbs superclasses to the one named Activity or FragmentActivity, where mFragments
            // is read. If neither is found, cls becomes null, and that failure and every other one
            // land in the empty catch, leaving the flag as it was.
            Class cls = getClass();
            do {
                cls = cls.getSuperclass();
            } while (!activityClassName[0].equals(cls.getSimpleName())
                    && !activityClassName[1].equals(cls.getSimpleName()));
            Field fragmentMgrField = prepareField(cls, "mFragments");
            if (fragmentMgrField != null) {
                fragmentMgr = fragmentMgrField.get(this);
                noteStateNotSavedMethod = getDeclaredMethod(fragmentMgr, "noteStateNotSaved");
                if (noteStateNotSavedMethod != null) {
                    noteStateNotSavedMethod.invoke(fragmentMgr);
                    return;
                }
            }
        } catch (Exception ex) {
        }
    }
    /**
     * Looks only at c's own declared fields and makes the match accessible. A null class or a
     * missing field raises NoSuchFieldException.
     */
    private Field prepareField(Class<?> c, String fieldName) throws NoSuchFieldException {
        if (c == null) {
            throw new NoSuchFieldException();
        }
        try {
            Field field = c.getDeclaredField(fieldName);
            field.setAccessible(true);
            return field;
        } finally {
            c.getSuperclass();
        }
    }
    /**
     * Searches the object's class and then each superclass up to, but not including, Object. It
     * returns the first declared match, or null if none is found.
     */
    private Method getDeclaredMethod(Object object, String methodName, Class<?>... parameterTypes) {
        Method method = null;
        for (Class<?> clazz = object.getClass(); clazz != Object.class; clazz = clazz.getSuperclass()) {
            try {
                method = clazz.getDeclaredMethod(methodName, parameterTypes);
                return method;
            } catch (Exception e) {
            }
        }
        return method;
    }
    private String[] activityClassName = { "Activity", "FragmentActivity" };
    private Method noteStateNotSavedMethod;
    private Object fragmentMgr;
    @Override
    public void onAsrResult(JSONArray rResult) {
        // Parsed candidates are offered in order and the first one handled stops the loop. If none
        // is handled, or a JSON error occurs before one is, the whole array goes to
        // BaiduAsrHelper.
        boolean isExecuted = false;
        try {
            for (int i = 0; i < rResult.length(); i++) {
                if(handleAsrResult(BDVoiceModel.parseAsrResult(rResult.getJSONObject(i)))){
                    isExecuted = true;
                    break;
                }                 
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(!isExecuted){
            BaiduAsrHelper.handleJsonArray(rResult);
        }
    }
    @Override
    public void onAsrOnlyRawResult(String rawText) {
        // Raw text is not offered to handleAsrResult; it goes straight to the helper.
        BaiduAsrHelper.handleOnlyRawText(rawText);
    }
    //Dummy for override usage
    protected boolean handleAsrResult(AsrResult rAsrResultItem){
        // Returning false sends every result to the default handling unless a subclass overrides
        // this.
        return false;
    };
}
