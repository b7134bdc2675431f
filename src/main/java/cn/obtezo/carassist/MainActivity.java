/*
 * Runs the home screen of the car assistant. The screen is a three-page ViewPager: the first page
 * holds navigation, music, voice and GPS status controls, and the pages together hold up to
 * sixteen app shortcuts found by tags 100 to 115. refreshApps fills the shortcut slots from
 * AppModel's app list, with an optional car-control entry first, an add entry after the last app
 * and empty slots after that; a long press switches every slot into delete mode, and clicks then
 * remove or reset entries. ViewModel pushes changes through updateUI and keeps view properties
 * that are restored when pages attach or the activity resumes. Back must be pressed twice within
 * two seconds to exit.
 */
package cn.obtezo.carassist;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.Settings;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AndroidRuntimeException;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Toast;

import cn.obtezo.entity.AppInfo;
import cn.obtezo.mazdacarassist.R;
import cn.obtezo.mediaplayer.view.activity.MusicPlaybackActivity;
import cn.obtezo.model.carassist.AppModel;
import cn.obtezo.model.carsystem.CarModel;
import cn.obtezo.model.voice.BDVoiceModel;
import cn.obtezo.model.voice.BaiduAsrHelper;
import cn.obtezo.model.voice.BaiduWakeup;
import cn.obtezo.myview.DoorOpenWarningView;
import cn.obtezo.myview.HintAlertDlg;
import cn.obtezo.myview.ManMachineDlg;
import cn.obtezo.myview.MyShortcut;
import cn.obtezo.phone.ContactsActivity;
import cn.obtezo.utils.AppInfoUtil;
import cn.obtezo.viewmodel.IUpdateUI;
import cn.obtezo.viewmodel.OnMyDlgActionListener;
import cn.obtezo.viewmodel.ViewDefine;
import cn.obtezo.viewmodel.ViewModel;

import com.amap.navi.NaviModel;
import com.amap.navi.PoiSearchActivity;
import com.amap.navi.ViewMapActivity;
import com.baidu.speech.EventListener;
import com.baidu.speech.EventManager;
import com.baidu.speech.EventManagerFactory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import cn.obtezo.viewmodel.PageDefine;

/**
 * Acts as the click and long-click listener for the home page buttons, as ViewModel's UI listener
 * between resume and pause, and as the wake-up callback target while resumed.
 */
public class MainActivity extends Activity implements View.OnClickListener, View.OnLongClickListener, IUpdateUI, BaiduWakeup.IWakeupSuccessListener {

    /**
     * Shortcut views carry string tags from 100 upward, and the tag value is also their key in
     * mShortcuts; subtracting this base gives the slot number, so 100 to 103 are the four slots on
     * the main page.
     */
    private static final int SHORTCUT_TAG = 100;
    /**
     * Total slot count. The loops in initPageApps split it as 4 on the main page (16 / 4), 6 on
     * the first apps page (up to 16 * 10 / 16 = 10) and 6 on the second.
     */
    private static final int MAX_APP_COUNT = 16;
    private ViewGroup mViewRoot;
    private ViewPager mViewPager = null;
    private PagerAdapter mPagerAdapter = null;
    private ArrayList<View> mViews = null;


    /**
     * Keyed by tag value. SparseArray keeps its keys sorted, so valueAt(k) walks the slots in tag
     * order, and refreshApps fills them by that position.
     */
    SparseArray<MyShortcut> mShortcuts = new SparseArray<MyShortcut>();


    /**
     * Static, so it serializes icon loading in refreshApps across every instance of this activity
     * in the process.
     */
    static final Object sLocker = new Object();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("ui", "main activity on Create");
        // Any exception or OutOfMemoryError while inflating and building the pages finishes the
        // activity instead of crashing it.
        try {
            mViewRoot = (ViewGroup) LayoutInflater.from(this).inflate(
                    R.layout.activity_main, null);
            if (mViewRoot == null) {
                finish();
            }

            setContentView(mViewRoot);

            initView();

            initViewPager();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            finish();
        }

        ObtezoApplication.getInstance().addActivity(this); // 存入列表，方便以后统一退出

        // Sits outside the try block, so it runs even when setup failed and finish() was called.
        initGPS();
    }


    private void initView() {
        mPageIndicator = (RadioGroup) mViewRoot.findViewById(R.id.page_indicator_container);
        mPageIndicator.check(R.id.page_indicator1);
    }

    private void initGPS() {
        // Assigned before the first-enter check so that mGpsMonitor can query it even when the
        // prompt below is skipped.
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Status and prompt are handled here only on the first entry reported by CarModel; on
        // later creations the indicator is left to mGpsMonitor and to restored view properties.
        if (!CarModel.getInstance().isFirstEnter()) return;

        if (!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            refreshGpsStatus(false);

            // The dialog offering location settings appears only when automatic GPS opening is
            // enabled in settings; its request code 0 is not one that onActivityResult acts on.
            if (AppModel.getInstance().getSettings().bAutoOpenGps) {
                AlertDialog.Builder b = new AlertDialog.Builder(this).setTitle("提示")
                        .setMessage("GPS未开启，是否马上设置");
                b.setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivityForResult(intent, 0);
                    }
                });
                b.setNeutralButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                b.show();
            }
        } else {
            refreshGpsStatus(true);
        }
    }

    /**
     * Sets the GPS indicator through ViewModel by view id rather than on the views directly: image
     * level 1 or 0, the status text, and an ARGB text color of 0xff70f310 when on or 0xff888888
     * when off.
     */
    private void refreshGpsStatus(boolean bOpen) {
        if (bOpen) {
            ViewModel.getIns().setViewProperty(R.id.home_gps_status_img, 1);
            ViewModel.getIns().setViewProperty(R.id.home_gps_status_text, "已开启");
            ViewModel.getIns().setViewProperty(R.id.home_gps_status_text, 0xff70f310);
        } else {
            ViewModel.getIns().setViewProperty(R.id.home_gps_status_img, 0);
            ViewModel.getIns().setViewProperty(R.id.home_gps_status_text, "未开启");
            ViewModel.getIns().setViewProperty(R.id.home_gps_status_text, 0xff888888);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Reapplied on every resume, so a settings change takes effect on return. When the setting
        // is off, the keep-on flag is cleared and locking while the screen is on is allowed.
        if (AppModel.getInstance().getSettings().isKeepScreenOn) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON, WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        }

        // Registers this activity with ViewModel as the home page and as the UI listener; onPause
        // sets the listener back to null.
        ViewModel.getIns().onActivityResume(this, PageDefine.PAGE_HOME, null);
        ViewModel.getIns().setUIListener(this);

        // Reapplies stored properties to every leaf view, so properties set while another screen
        // was in front show up here.
        setUIViewProperty(mViewRoot);
        ObtezoApplication.getInstance().showFloatMenu(false);

        // Lays out the shortcuts again only when car-control support has changed since the last
        // refreshApps, because that adds or removes the control entry in slot 0.
        if (mOldIsCarControlSupport != CarModel.getInstance().controlModule.isCarControlSupport())
            refreshApps();

        NaviModel.getInstance().startLocation();

        BaiduAsrHelper.setWakeupSuccessListener(this); // 注册唤醒成功回调接口
    }


    @Override
    protected void onPause() {
        // Cleared before anything else on pause, so a wake-up in this window does not open the
        // voice dialog on this activity.
        BaiduAsrHelper.setWakeupSuccessListener(null);
        super.onPause();
        // The voice dialog is dismissed and dropped on pause; showVoiceMmDlg builds a new one, and
        // a new handler, on the next wake-up.
        if (mmDlg != null) {
            if (mmDlg.isShowing()) mmDlg.dismiss();
            mmDlg = null;
        }
        ViewModel.getIns().setUIListener(null);
    }

    private EventManager mWpEventManager;

    /**
     * Starts Baidu wake-word detection with the WakeUp.bin asset, and each wp.data event opens the
     * voice dialog. The event params must be JSON with a word field; otherwise the JSONException
     * is rethrown as an AndroidRuntimeException.
     */
    void registerWakeupEvent() {

        mWpEventManager = EventManagerFactory.create(this, "wp");
        EventListener yourListener = new EventListener() {
            @Override
            public void onEvent(String name, String params, byte[] data, int offset, int length) {
                Log.d("voice", String.format("event: name=%s, params=%s", name, params));

                try {
                    JSONObject jsonObject = new JSONObject(params);
                    if ("wp.data".equals(name)) { // 每个result
                        // Read only to require the field; a missing word throws before the dialog
                        // opens.
                        jsonObject.getString("word");
                        onClkStartVoiceRecognizer();
                    }
                } catch (JSONException e) {
                    throw new AndroidRuntimeException(e);
                }
            }
        };
        mWpEventManager.registerListener(yourListener);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("kws-file", "assets:///WakeUp.bin"); // 设置唤醒资源
        String json = new JSONObject(params).toString();
        mWpEventManager.send("wp.start", json, null, 0, 0);

    }

    /**
     * Walks the tree depth first and restores stored properties on leaf views only; ViewGroups
     * themselves are never passed to restoreUIProperty.
     */
    public void setUIViewProperty(ViewGroup vg) {
        for (int i = 0; i < vg.getChildCount(); i++) {
            View cld = vg.getChildAt(i);
            if (cld instanceof ViewGroup) {
                setUIViewProperty((ViewGroup) cld);
            } else {
                ViewModel.getIns().getUIMsgSaveCenter().restoreUIProperty(cld);
            }
        }
    }


    /**
     * Inflates with no parent, so root layout attributes in the layout file are not applied;
     * MyPagerAdapter attaches the page later.
     */
    public View createView(int resID) {

        Log.d("ing", "onCreateView");
        LayoutInflater li = LayoutInflater.from(this);
        View pageMain = li.inflate(resID, null);

        return pageMain;
    }


    RadioGroup mPageIndicator;
    SeekBar mSeekBarLight;
    private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        // Keeps the three radio buttons in step with the current page; positions other than 0 to 2
        // leave the indicator unchanged.
        @Override
        public void onPageSelected(int id) {
            Log.d("ui", "onPageSelected :" + id);
            switch (id) {
                case 0:
                    mPageIndicator.check(R.id.page_indicator1);
                    break;
                case 1:
                    mPageIndicator.check(R.id.page_indicator2);
                    break;
                case 2:
                    mPageIndicator.check(R.id.page_indicator3);
                    break;
            }
        }
    };

    /**
     * Builds all three pages up front and keeps them in mViews for the adapter. Shortcut lookup
     * and refreshApps run before the adapter is set, so the slots already have their content when
     * the pages attach. If any inflation returns null, the pager is never set up.
     */
    private void initViewPager() {
        View pageMain = createView(R.layout.page_main);
        View pageApps_One = createView(R.layout.page_apps_one);
        View pageApps_Two = createView(R.layout.page_apps_two);
        if (null == pageMain || null == pageApps_One || null == pageApps_Two) return;

        mViews = new ArrayList<View>();
        mViews.add(pageMain);
        mViews.add(pageApps_One);
        mViews.add(pageApps_Two);

        initPageMain(pageMain);

        initPageApps(pageMain, pageApps_One, pageApps_Two);

        Log.i("view", "short size：" + mShortcuts.size());
        // Attached after initPageApps, so each registered shortcut gets the shared click and
        // long-click handlers.
        for (int i = 0; i < mShortcuts.size(); i++) {
            mShortcuts.valueAt(i).setOnClickListener(mShortcutClkListener);
            mShortcuts.valueAt(i).setOnLongClickListener(mShortcutLongClkListener);
        }

        mViewPager = (ViewPager) mViewRoot.findViewById(R.id.viewPager);
        mPagerAdapter = new MyPagerAdapter();
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setOnPageChangeListener(mPageChangeListener);
        mViewPager.setCurrentItem(0);
    }

    /**
     * Looks up shortcuts by string tag, page by page, and i carries over between the loops. With
     * MAX_APP_COUNT 16, the main page is searched for tags 100 to 103, the first apps page for 104
     * to 109 and the second for 110 to 115. Tags that are not found are skipped, which leaves gaps
     * in the keys but none in the valueAt positions.
     */
    private void initPageApps(View pageMain, View pageApps_One,
                              View pageApps_Two) {
        int i = 0;
        for (; i < MainActivity.MAX_APP_COUNT / 4; i++) {
            int shortcutResourceID = i + SHORTCUT_TAG;
            MyShortcut shortcut = (MyShortcut) pageMain
                    .findViewWithTag(String.valueOf(shortcutResourceID));
            if (shortcut != null) {
                mShortcuts.put(shortcutResourceID, shortcut);
            }
        }

        for (; i < MainActivity.MAX_APP_COUNT * 10 / 16; i++) {
            int shortcutResourceID = i + SHORTCUT_TAG;
            MyShortcut shortcut = (MyShortcut) pageApps_One
                    .findViewWithTag(String.valueOf(shortcutResourceID));
            if (shortcut != null) {
                mShortcuts.put(shortcutResourceID, shortcut);
            }
        }

        for (; i < MainActivity.MAX_APP_COUNT; i++) {
            int shortcutResourceID = i + SHORTCUT_TAG;
            MyShortcut shortcut = (MyShortcut) pageApps_Two
                    .findViewWithTag(String.valueOf(shortcutResourceID));
            if (shortcut != null) {
                mShortcuts.put(shortcutResourceID, shortcut);
            }
        }

        refreshApps();
    }

    OsdMenu menu = null;

    /**
     * Car-control support as seen by the last refreshApps. onResume compares against it to detect
     * changes, and the delete and chooser paths use it to shift a slot position by one to get a
     * list position.
     */
    boolean mOldIsCarControlSupport = false;

    /**
     * Maps AppModel's list onto slots by position. Example with control support, five apps and
     * sixteen slots: slot 0 gets the control entry and slots 1 to 5 the apps; 1 + 5 + 1 = 7 <= 16,
     * so slot 6 gets an appFlag 3 entry, and slots 7 to 15 are cleared to null. The list is stored
     * back through AppModel at the end.
     */
    private void refreshApps() {
        if (null == mShortcuts) return;

        boolean isControlSupport = CarModel.getInstance().controlModule.isCarControlSupport();

        mOldIsCarControlSupport = isControlSupport;
        List<AppInfo> AppList = AppModel.getInstance().getAppInfos();

        int startPosition = 0;
        if (isControlSupport) {
            int startID = 0;
            AppInfo controlApp = new AppInfo();
            controlApp.appFlag = 1;
            controlApp.appName = "control";
            controlApp.packageName = "cn.obtezo";
            // Slot 0 is the lowest tag found, so the control entry takes the first main-page slot.
            MyShortcut controlShortcut = mShortcuts.valueAt(startID);
            controlShortcut.setAppInfo(controlApp);
            controlShortcut.refresh();
            startPosition++;
        }

        PackageManager pm = null;
        if (AppList != null) {
            // Stops at whichever runs out first, apps or slots; apps beyond the last slot are not
            // shown.
            for (int j = 0; j < AppList.size()
                    && j + startPosition < mShortcuts.size(); j++) {
                AppInfo appInfo = AppList.get(j);
                // An appFlag 2 entry that has no icon yet is filled in through AppInfoUtil from
                // the PackageManager, which is fetched at most once per call.
                if (appInfo.appFlag == 2) {
                    if (appInfo.appIcon == null) {
                        synchronized (sLocker) {
                            if (pm == null) pm = getPackageManager();
                            AppInfoUtil.setAppInfo(pm, appInfo);
                        }
                    }
                }

                MyShortcut shortcut = mShortcuts.valueAt(j + startPosition);
                if (shortcut != null) {
                    shortcut.setAppInfo(appInfo);
                    shortcut.refresh();
                }
            }
        }

        // The add entry goes right after the last app only if a slot is left for it; when the apps
        // fill every slot there is no add entry.
        if (AppList.size() + 1 + startPosition <= mShortcuts.size()) {
            MyShortcut shortcut = mShortcuts.valueAt(AppList.size()
                    + startPosition);
            if (shortcut != null) {

                AppInfo appInfo = new AppInfo();
                appInfo.appFlag = 3;
                shortcut.setAppInfo(appInfo);
                shortcut.refresh();
            }
        }

        // Starts one past the add entry's position, so the add entry itself is not cleared.
        for (int j = AppList.size() + 1 + startPosition; j < mShortcuts
                .size(); j++) {
            MyShortcut shortcut = mShortcuts.valueAt(j);
            if (shortcut != null) {
                shortcut.setAppInfo(null);
                shortcut.refresh();
            }
        }
        AppModel.getInstance().storeAppData();
    }

    private void initPageMain(View pageMain) {
        pageMain.findViewById(R.id.home_gaode_navi).setOnClickListener(this);
        pageMain.findViewById(R.id.home_go_home).setOnClickListener(this);
        pageMain.findViewById(R.id.home_go_office).setOnClickListener(this);

        pageMain.findViewById(R.id.home_go_home).setOnLongClickListener(this);
        pageMain.findViewById(R.id.home_go_office).setOnLongClickListener(this);

        pageMain.findViewById(R.id.home_start_voice).setOnClickListener(this);

        pageMain.findViewById(R.id.home_music_album).setOnClickListener(this);
        pageMain.findViewById(R.id.home_music_next).setOnClickListener(this);
        pageMain.findViewById(R.id.home_music_playpause).setOnClickListener(this);
    }

    /**
     * In delete mode, any click on a home button just leaves delete mode instead of acting.
     */
    @Override
    public void onClick(View v) {
        if (mIsDeleteMode) {
            cancelDeleteModel();
            return;
        }
        switch (v.getId()) {
            case R.id.home_gaode_navi:
                if (NaviModel.getInstance().isAmapNavigating()) {
                    // When AMap is already navigating, a last navigation page id of 57 returns to
                    // the HUD page and any other id to the simple navigation page; otherwise the
                    // map activity opens.
                    if (ViewModel.getIns().getLastNaviPage() == 57) {
                        ViewModel.getIns().jumpPageInUIThread(PageDefine.PAGE_SIMPLE_HUD);
                    } else {
                        ViewModel.getIns().jumpPageInUIThread(PageDefine.PAGE_SIMPLE_NAVI);
                    }
                } else {
                    startActivity(new Intent(this, ViewMapActivity.class));
                }
                break;
            case R.id.home_go_home:
                onClkGoHome();
                break;
            case R.id.home_go_office:
                onClkGotoOffice();
                break;
            case R.id.home_music_album:
                ObtezoApplication.getInstance().initMediaPlayer();
                // Starts the player through an implicit action from the application context, which
                // needs FLAG_ACTIVITY_NEW_TASK because it is not an Activity context.
                Intent intentMusic = new Intent("cn.obtezo.mediaplayer.LAUNCH");
                intentMusic.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ObtezoApplication.getInstance().startActivity(intentMusic);
                break;
            case R.id.home_music_next:
                onClkNext();
                break;
            case R.id.home_music_playpause:
                onClkPlayPause();
                break;
            case R.id.home_start_voice:
                onClkStartVoiceRecognizer();
                break;
            default:
                break;
        }
    }


    //////////Click Apps Listener Start////////////////////////

    boolean mIsDeleteMode = false;


    PasswordPannel pp = null;


    /**
     * Shared by all shortcuts: the tag gives the mShortcuts key and appFlag picks the action. A
     * null AppInfo or appFlag 0 only leaves delete mode; appFlag 3 opens the chooser with the tag
     * as ShortcutId; appFlag 1 or 2 starts the app, or deletes it when the shortcut is in delete
     * mode.
     */
    View.OnClickListener mShortcutClkListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.i("view", "onClkShortcut" + v.getTag().toString());
            if (v.getTag() == null) return;

            // Tags are decimal key strings, so a non-numeric tag throws NumberFormatException
            // here.
            int index = Integer.valueOf(v.getTag().toString());
            MyShortcut shortcut = mShortcuts.get(index, null);
            if (shortcut == null) return;

            AppInfo appInfo = shortcut.getAppInfo();
            if (appInfo == null) {
                if (mIsDeleteMode) cancelDeleteModel();
                return;
            }

            int flag = shortcut.getAppInfo().appFlag;

            Log.i("view", "flag:" + flag);
            switch (flag) {

                case 0:
                    if (mIsDeleteMode) {
                        cancelDeleteModel();
                        return;
                    }
                    break;
                case 3:

                    if (mIsDeleteMode) {
                        cancelDeleteModel();
                        return;
                    }
                    Log.i("view", "flag:" + flag + "start select activity");
                    Intent intent = new Intent(MainActivity.this, ChooseShortcutActivity.class);
                    intent.putExtra("ShortcutId", index);
                    // Request code 1 is the one onActivityResult handles, and the chosen slot
                    // comes back in the ShortcutId extra.
                    startActivityForResult(intent, 1);
                    break;
                case 1:
                case 2:

                    Log.d("view", "onClkShortcut flag FLAG_THARD_APP " + v.getId());

                    if (shortcut.isDeleteMode()) {
                        if (shortcut.getAppInfo() != null) {
                            // Converts the slot into a position in AppModel's list. With control
                            // support, slot 0 is the control entry and cannot be deleted, and
                            // later slots shift down by one. Example: tag 105, with all tags
                            // present and control supported, gives slot 5 and list position 4.
                            int appPosition = mShortcuts.indexOfKey(index);
                            if (mOldIsCarControlSupport && appPosition == 0) return;
                            if (mOldIsCarControlSupport && appPosition > 0) appPosition--;
                            index -= SHORTCUT_TAG;

                            // Tags 100 to 103, the main page slots, are reset to an add entry in
                            // place, so the list keeps its length. Other slots are removed from
                            // the list, and the following apps move up one slot when refreshApps
                            // runs.
                            if (index < 4) {
                                // 默认4项不可删除，用户可以更改，默认改为添加快捷方式的状态
                                AppInfo addAppInfo = new AppInfo();
                                addAppInfo.appFlag = 3;
                                shortcut.setAppInfo(addAppInfo);
                                shortcut.refresh();
                                AppModel.getInstance().updateAppInfo(appPosition, addAppInfo);

                            } else {

                                List<AppInfo> list = AppModel.getInstance().getAppInfos();

                                if (appInfo == null) {
                                    return;
                                }
                                if (appPosition >= 0 && appPosition < list.size())
                                    list.remove(appPosition);

                                // Delete mode stays on after the refresh, so further taps keep
                                // deleting.
                                refreshApps();
                            }
                        } else {
                            cancelDeleteModel();
                        }
                    } else {
                        startAppsByAppInfo(shortcut.getAppInfo());
                    }
                    break;
            }
        }
    };

    /**
     * Returning true consumes the long press, so no click follows it.
     */
    View.OnLongClickListener mShortcutLongClkListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            Log.i("view", "onLongClick shortcut");
            onLongClkShortcut(v);
            return true;
        }
    };

    /**
     * Sets both the activity flag and each shortcut's own flag. Home-button clicks check the
     * activity flag and app clicks check the shortcut's flag, so the two must stay in step.
     */
    private void enterDeleteShortcutMode() {
        mIsDeleteMode = true;
        for (int i = 0; i < mShortcuts.size(); i++) {
            MyShortcut shortcut = mShortcuts.valueAt(i);
            shortcut.setDeleteMode(true);
            shortcut.refresh();
        }
    }

    private void cancelDeleteModel() {
        mIsDeleteMode = false;
        for (int i = 0; i < mShortcuts.size(); i++) {
            MyShortcut shortcut = mShortcuts.valueAt(i);
            shortcut.setDeleteMode(false);
            shortcut.refresh();
        }
    }

    /**
     * appFlag 1 entries are built-in functions chosen by appName, and unknown names do nothing.
     * Any other flag starts appIntent, and any exception while starting it shows a toast.
     */
    private void startAppsByAppInfo(AppInfo appInfo) {
        if (appInfo == null) return;

        if (appInfo.appFlag == 1) {
            if (appInfo.appName.equals("music")) {
                ObtezoApplication.getInstance().initMediaPlayer();

                Intent intent1 = new Intent(this,
                        MusicPlaybackActivity.class);
                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ObtezoApplication.getInstance().startActivity(intent1);
            } else if (appInfo.appName.equals("meter")) {
                ViewModel.getIns().jumpPageInUIThread(PageDefine.PAGE_CAR_METER);
            } else if (appInfo.appName.equals("phone")) {
                ViewModel.getIns().startActivity(ContactsActivity.class);
            } else if (appInfo.appName.equals("settings")) {
                ViewModel.getIns().jumpPageInUIThread(PageDefine.PAGE_SETTING_GENERAL);
            } else if (appInfo.appName.equals("condition")) {
                ViewModel.getIns().jumpPageInUIThread(PageDefine.PAGE_CAR_CONDITION);
            } else if (appInfo.appName.equals("control"))
                ViewModel.getIns().jumpPageInUIThread(PageDefine.PAGE_CAR_CONTROL);
        } else {
            try {
                Intent intent = appInfo.appIntent;
                Log.d("apps", "appIntent");
                startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(MainActivity.this, "启动应用失败",
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    //////////Click Apps Listener End////////////////////////


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only chooser results are handled, meaning request code 1 with result code 0; a null data
        // intent ends here first.
        if (null == data) return;
        Log.d("navi", "onActivity Request:" + requestCode + "result" + resultCode);

        if (resultCode == 0
                && requestCode == 1) {
            int shortcutId = data.getIntExtra("ShortcutId", -1);
            MyShortcut shortcut = mShortcuts.get(shortcutId, null);
            if (shortcut != null) {
                // Main page slots (tags 100 to 103) are replaced in place with AppModel's new app
                // at the matching list position, shifted down by one when the control entry holds
                // slot 0. Any other slot appends through addAppInfo and redraws every slot.
                if (shortcutId - SHORTCUT_TAG < 4) {
                    int appPosition = mShortcuts.indexOfKey(shortcutId);
                    AppInfo newApp = AppModel.getInstance().getNewApp();
                    shortcut.setAppInfo(newApp);
                    shortcut.refresh();

                    if (mOldIsCarControlSupport)
                        appPosition--;
                    AppModel.getInstance().updateAppInfo(appPosition, newApp);
                } else {
                    AppModel.getInstance().addAppInfo();
                    refreshApps();
                }
            }
        }
    }


    LocationManager mLocationManager;


    /**
     * A long press on home or office always opens the address search, with request code 5 for home
     * or 6 for office passed as an extra; true consumes the event for any view.
     */
    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.home_go_home:
                NaviModel.getInstance().playNaviText("设置家的地址");
                Intent intentHome = new Intent(MainActivity.this, PoiSearchActivity.class);
                intentHome.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                intentHome.putExtra("requestCode", 5);
                startActivity(intentHome);
                break;
            case R.id.home_go_office:
                NaviModel.getInstance().playNaviText("设置公司地址");
                Intent intentOffice = new Intent(MainActivity.this, PoiSearchActivity.class);
                intentOffice.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                intentOffice.putExtra("requestCode", 6);
                startActivity(intentOffice);
                break;
            default:
                break;
        }

        return true;
    }

    /**
     * Registered between onStart and onStop on the location-provider setting; each change redraws
     * the GPS indicator from the current provider state.
     */
    private final ContentObserver mGpsMonitor = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            boolean bGpsOpen = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            refreshGpsStatus(bGpsOpen);
        }
    };

    /**
     * Any long press on a registered shortcut puts every shortcut into delete mode.
     */
    void onLongClkShortcut(View shortcut) {
        if (shortcut.getTag() == null) return;
        int index = Integer.valueOf(shortcut.getTag().toString());

        MyShortcut cut = mShortcuts.get(index, null);
        if (cut != null) {
            enterDeleteShortcutMode();
        }
    }


    /**
     * Time of the last back press that showed the exit toast, or zero before the first.
     */
    private long exitTime;

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Returning true for every key consumes all key-up events here. Back first leaves delete
        // mode if it is on; otherwise it counts toward exit.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (mIsDeleteMode) {
                cancelDeleteModel();
                return true;
            }

            checkExit();
        }

        return true;
    }


    /**
     * Two back presses within 2000 ms exit the application, and a press after a longer gap starts
     * the window again. Example: presses at 10000 and 11500 ms exit; presses at 10000 and 12500 ms
     * only show the toast twice.
     */
    void checkExit() {
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            Toast.makeText(getApplicationContext(), "再按一次退出",
                    Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            ObtezoApplication.getInstance().exit();
        }
    }


    @Override
    public void updateUI(Bundle data) {

        int viewID = data.getInt("id");
        if (viewID == -1) {
            return;
        }

        switch (viewID) {
            // VIEW_APPS_LIST asks for the shortcuts to be laid out again.
            case ViewDefine.VIEW_APPS_LIST:
                refreshApps();
                break;
            // The pager's own id serves as the request to return to the first page.
            case R.id.viewPager:
                goFirstPage();
                break;
            // A layout id serves as the request to show the password dialog.
            case R.layout.layout_password_dialog:
                showPasswordPannel();
                break;
        }
        View v = mViewRoot.findViewById(viewID);
        if (v != null)
            ViewModel.getIns().getUIMsgSaveCenter().restoreUIProperty(v);
    }

    /**
     * Creates the dialog once and reuses it for later requests.
     */
    void showPasswordPannel() {
        if (pp == null)
            pp = new PasswordPannel(this, R.style.CustomDialog);

        pp.show();
    }

    private void goFirstPage() {
        if (mViewPager.getCurrentItem() != 0) {
            mViewPager.setCurrentItem(0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("ui", "main activity onDestroy");
    }

    @Override
    protected void onStart() {
        super.onStart();

        ContentResolver cr = getContentResolver();
        Uri uri = Settings.Secure.getUriFor(Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
        cr.registerContentObserver(uri, false, mGpsMonitor);
    }

    @Override
    protected void onStop() {
        super.onStop();

        ContentResolver cr = getContentResolver();
        cr.unregisterContentObserver(mGpsMonitor);
    }

    /**
     * 点击播放/暂停按钮，模拟headset键
     **/
    void onClkPlayPause() {
        emulateMediaButton(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
    }

    /**
     * 点击下一曲按钮
     **/
    void onClkNext() {
        emulateMediaButton(KeyEvent.KEYCODE_MEDIA_NEXT);
    }

    /**
     * Injects the key down and up on a new thread, because Instrumentation's synchronous key
     * methods cannot run on the main thread; failures are printed and otherwise ignored.
     */
    private void emulateMediaButton(final int keyCode) {
        new Thread() {
            @Override
            public void run() {
                try {
                    Instrumentation inst = new Instrumentation();
                    inst.sendKeyDownUpSync(keyCode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    @Override
    public void resetContentView(int layoutId) {

    }

    @Override
    public void finishActivity() {

    }

    void onClkCarControl() {
        CarModel.getInstance().controlModule.onClkCarControl();
    }


    @Override
    public void showAlertDialog(String lbtnTxt, String rbtnTxt, String txt, OnMyDlgActionListener l) {
        HintAlertDlg individualDlg = new HintAlertDlg(this);

        individualDlg.setButtonText(lbtnTxt, rbtnTxt);
        individualDlg.show(txt, l);
    }

    /**
     * Serves the three prebuilt pages from mViews. Pages are added and removed but never rebuilt,
     * and each attach restores stored view properties so that updates made while a page was
     * detached show.
     */
    private class MyPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mViews.size();
        }

        @Override
        public Object instantiateItem(View arg0, int arg1) {

            ((ViewPager) arg0).addView(mViews.get(arg1));
            setUIViewProperty((ViewGroup) mViews.get(arg1));

            // Returning the view itself is what makes the identity test in isViewFromObject work.
            return mViews.get(arg1);
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(mViews.get(position));
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void finishUpdate(View arg0) {

        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        /**
         * Nothing adapter-specific is saved or restored.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View arg0) {
        }

    }

    /**
     * Starts navigation home when an address is set. Otherwise it speaks a prompt and opens the
     * search to set the address, as the long press does, with NEW_TASK added.
     */
    void onClkGoHome() {
        if (NaviModel.getInstance().isHomeSet()) {
            NaviModel.getInstance().playNaviText("回家");
            NaviModel.getInstance().goHome(this, false);
        } else {
            NaviModel.getInstance().playNaviText("设置家的地址");
            Intent intentHome = new Intent(MainActivity.this, PoiSearchActivity.class);
            intentHome.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intentHome.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            intentHome.putExtra("requestCode", 5);
            startActivity(intentHome);
        }
    }

    /**
     * Same pattern as onClkGoHome, for the office address with request code 6.
     */
    void onClkGotoOffice() {
        if (NaviModel.getInstance().isOfficeSet()) {
            NaviModel.getInstance().playNaviText("到公司");
            NaviModel.getInstance().gotoOffice(this, false);
        } else {
            NaviModel.getInstance().playNaviText("设置公司地址");
            Intent intentOffice = new Intent(MainActivity.this, PoiSearchActivity.class);
            intentOffice.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intentOffice.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            intentOffice.putExtra("requestCode", 6);
            startActivity(intentOffice);
        }
    }

    @Override
    public void showDoorWarn(int[] data) {
        // Door data must have exactly five entries; anything else is ignored.
        if (data == null || data.length != 5) return;
        DoorOpenWarningView view = DoorOpenWarningView.getInstance(this, getFragmentManager());

        if (view != null)
            view.showOsdView(data, getFragmentManager());
    }

    /**
     * Holds the activity weakly, so pending voice-state messages do not keep it alive. Each
     * message passes what as the state and obj, cast to String, to the dialog if one exists.
     */
    static class MyHandler extends Handler {
        WeakReference<MainActivity> mActivity;

        MyHandler(MainActivity context) {
            mActivity = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            int state = msg.what;
            String data = (String) msg.obj;


            MainActivity activity = mActivity.get();
            if (activity != null && activity.mmDlg != null)
                activity.mmDlg.updateState(state, data);
        }
    }

    /**
     * Created together in showVoiceMmDlg; onPause clears only the dialog.
     */
    ManMachineDlg mmDlg = null;
    MyHandler mMmDlgUIHandler = null;

    @Override
    public void onWakeupSuccess() {
        showVoiceMmDlg();
    }

    /**
     * A wake-up while the dialog is already showing is passed to BDVoiceModel instead of reopening
     * the dialog. Otherwise the dialog is shown and BDVoiceModel is given the handler that
     * forwards its state updates.
     */
    private void showVoiceMmDlg() {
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

    private void onClkStartVoiceRecognizer() {
        showVoiceMmDlg();
    }
}
