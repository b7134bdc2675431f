/*
 * Keeps the app's navigation state in one lazily created shared instance: start and end points,
 * the live position, history places, saved routes, home and office, and the route-strategy toggles
 * read from the app settings. getInstance() then init(context) must run first, because init stores
 * the Context used for preferences, registers the AMap navigation listener, restores saved data
 * and starts a location fix. A route request flows from calculateRoute to AMapNavi, and the
 * listener's success callback stores the route ids and opens RoutePlanActivity. The navigation
 * buttons in onClkView then start SimpleNaviActivity. While guiding, listener callbacks push step,
 * lane, camera and service-area data to the ViewModel and the app's message client, and deInit
 * writes the user data back.
 */
package com.amap.navi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import cn.obtezo.carassist.MainActivity;
import cn.obtezo.carassist.ObtezoApplication;
import cn.obtezo.communication.bluetooth.BluetoothModel;
import cn.obtezo.entity.RouteLine;
import cn.obtezo.entity.ShortPOI;
import cn.obtezo.mazdacarassist.R;
import cn.obtezo.model.carassist.AppModel;
import cn.obtezo.model.carassist.Settings;
import cn.obtezo.model.carsystem.CarModel;
import cn.obtezo.model.voice.BDVoiceModel;
import cn.obtezo.prototol.codec.ToureDevCodec;
import cn.obtezo.utils.SharedPreferenceUtil;
import cn.obtezo.viewmodel.ViewModel;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.AMapCarInfo;
import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapModelCross;
import com.amap.api.navi.model.AMapNaviCameraInfo;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviRouteNotifyData;
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo;
import com.amap.api.navi.model.AMapServiceAreaInfo;
import com.amap.api.navi.model.AimLessModeCongestionInfo;
import com.amap.api.navi.model.AimLessModeStat;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.autonavi.tbt.TrafficFacilityInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import cn.obtezo.viewmodel.PageDefine;

@SuppressLint("DefaultLocale")
public class NaviModel implements AMapLocationListener {
    private static String tag = "navi";

    public static List<Activity> activityList = new LinkedList<Activity>();
    private Context mContext = null;
    /**
     * Set true by a successful route calculation and false by a failed one. While it is false,
     * both navigation buttons in onClkView recalculate instead of starting guidance.
     */
    private boolean isRoutePlaned = false;

    private List<ShortPOI> lstHistoryPOI = null;
    private List<ShortPOI> lstMyFavorPOI = null;
    private List<RouteLine> lstRouteLine = null;

    private String curCityName = "";

    private String startPointName = "我的位置";
    private String endPointName = "";
    private ShortPOI mStartPointPOI = null;
    private ShortPOI mEndPointPOI = null;
    /**
     * Last fix from either the location client or the navigation listener. It stays at 0,0 until
     * the first fix arrives, so getCurrentPosition returns (0,0) before then.
     */
    private double mCurPosLatitude = 0.0;
    private double mCurPosLongitude = 0.0;

    private ShortPOI mHomePoi = null;
    private ShortPOI mOfficePoi = null;

    /**
     * While true, onCalculateRouteSuccess ignores incoming route results. It is written by the
     * listener callbacks, onNaviStop and setAmapNavigating.
     */
    boolean mIsNavigating = false;
    /**
     * Recorded by requestCalculateRoute and forwarded as the "isvoice" extra when
     * RoutePlanActivity is opened.
     */
    private boolean mIsVoice = false;

    ProgressDialog mProgressDialog;
    /**
     * Route ids from the last successful calculation, stored by reference. They stay null until a
     * route has been calculated.
     */
    private int[] mRouteIds = null;
    private int mSelectedRouteIndex = 0;

    private AMapLocationClient mLocationClient;
    private AMapLocationClientOption mLocationOption;

    public static NaviModel instance;

    /**
     * Creates the instance on first call with no synchronization. Later calls return the same
     * object, whose state lives until the process ends.
     */
    public static NaviModel getInstance() {
        if (instance == null) {
            instance = new NaviModel();
        }
        return instance;
    }

    /**
     * A null context logs and returns before anything is registered, which leaves no navigation
     * listener, no restored data and no location client. mContext is assigned first because
     * restoreNaviUserData and initLocation both read it.
     */
    public void init(Context context) {
        mContext = context;
        if(mContext == null) {
            Log.i(tag, "ERRRRRRRRRRRRRRRRRRRRRRR");
            return;
        }

        AMapNavi.getInstance(mContext).addAMapNaviListener(mAmapNaviListener);
        restoreNaviUserData();

        initLocation();
    }

    public ShortPOI getHomeAddress() {
        return mHomePoi;
    }

    public ShortPOI getOfficeAddress() {
        return mOfficePoi;
    }

    public Settings getSettings() {
        return AppModel.getInstance().getSettings();
    }

    /**
     * The first fix builds a start point that follows the live position. Later fixes move only
     * points flagged isCurrentPosition, so a start or end the user chose keeps its coordinates.
     */
    public void setCurrentPosition(double latitude, double longitude) {
        Log.i(tag, "set cur pos:" + latitude + " ," + longitude);
        mCurPosLatitude = latitude;
        mCurPosLongitude = longitude;
        if (mStartPointPOI == null) {
            mStartPointPOI = new ShortPOI();
            mStartPointPOI.title = "我的位置";
            mStartPointPOI.latitude = latitude;
            mStartPointPOI.longitude = longitude;
            mStartPointPOI.isCurrentPosition = true;
        }else if(mStartPointPOI.isCurrentPosition){
            mStartPointPOI.latitude = latitude;
            mStartPointPOI.longitude = longitude;
        }

        if(mEndPointPOI != null && mEndPointPOI.isCurrentPosition){
            mEndPointPOI.latitude = latitude;
            mEndPointPOI.longitude = longitude;
        }
    }

    public LatLng getCurrentPosition() {
        return new LatLng(mCurPosLatitude, mCurPosLongitude);
    }

    /**
     * A null argument clears the start point but leaves the start label as it was. getStartPoint
     * then returns null and route requests stop with a "not located yet" toast.
     */
    public void setStartPoint(ShortPOI poi) {
        mStartPointPOI = poi;
        if (poi != null) {
            ViewModel.getIns().setViewProperty(R.id.start_point, poi.title);
        }
    }

    /**
     * Mutates the existing start object in place only when it already follows the current position,
     * so anything holding that object sees the new coordinates and title. A chosen POI is replaced.
     */
    public void setStartPointToCurPostion() {
        if (mStartPointPOI == null || !mStartPointPOI.isCurrentPosition) {
            mStartPointPOI = new ShortPOI();
        }
        mStartPointPOI.title = "我的位置";
        mStartPointPOI.address = "";
        mStartPointPOI.latitude = mCurPosLatitude;
        mStartPointPOI.longitude = mCurPosLongitude;
        mStartPointPOI.isCurrentPosition = true;
        ViewModel.getIns().setViewProperty(R.id.start_point, mStartPointPOI.title);
    }

    /**
     * Swaps the two points through the setters so that both labels refresh, then recalculates at
     * once. Locking on the instance keeps two concurrent swaps from interleaving.
     */
    public synchronized void exchangeStartAndEnd(Context context) {
        Log.i(tag, "before exchange start:("+mStartPointPOI.latitude+","+mStartPointPOI.longitude+")"+" end:("+mEndPointPOI.latitude+","+mEndPointPOI.longitude);
        ShortPOI tmpstart = mEndPointPOI;
        ShortPOI tmpend = mStartPointPOI;
        setEndPoint(tmpend);
        setStartPoint(tmpstart);
        Log.i(tag, "after exchange start:("+mStartPointPOI.latitude+","+mStartPointPOI.longitude+")"+" end:("+mEndPointPOI.latitude+","+mEndPointPOI.longitude);
        calculateRoute(context);
    }

    /**
     * Copies the latest fix into a start point that follows the live position before returning it.
     * Callers therefore get fresh coordinates even if no fix has arrived since the point was set.
     */
    public ShortPOI getStartPoint() {
        if (mStartPointPOI == null) {
            return null;
        } else {
            if(mStartPointPOI.isCurrentPosition) {
                mStartPointPOI.latitude = mCurPosLatitude;
                mStartPointPOI.longitude = mCurPosLongitude;
            }
            return mStartPointPOI;
        }
    }

    /**
     * Unlike setStartPoint, a null argument is ignored, so the previous destination and its label
     * stay in place.
     */
    public void setEndPoint(ShortPOI poi) {
        if (poi == null) {
            return;
        }
        mEndPointPOI = poi;
        Log.i("navi", "setEndPoints:" + mEndPointPOI.latitude + "," + mEndPointPOI.longitude);

        if(poi != null) {
            ViewModel.getIns().setViewProperty(R.id.set_end_point, poi.title);
        }
    }

    public ShortPOI getEndPoint() {
        return mEndPointPOI;
    }

    /**
     * Needs mContext to be set already. The loads run in order, so an exception part-way leaves
     * every later field at its prior value. Favorites are not part of the stored data.
     */
    @SuppressWarnings("unchecked")
    public void restoreNaviUserData() {
        try {
            SharedPreferenceUtil util = new SharedPreferenceUtil(mContext);
            lstHistoryPOI = util.getHistoryPOIs();
            mHomePoi = util.getHomeAddress();
            mOfficePoi = util.getOfficeAddress();
            curCityName = util.getCityName();

            lstRouteLine = util.getLinesRecords();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Persists only the history list, rewriting it whole on each change. Errors are printed and
     * otherwise ignored.
     */
    private void storeUsedPOI() {
        SharedPreferenceUtil util;
        try {
            util = new SharedPreferenceUtil(mContext);
            util.setHistoryPOIs(lstHistoryPOI);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void storeRouteLine() {
        SharedPreferenceUtil util;
        try {
            util = new SharedPreferenceUtil(mContext);
            util.setLinesRecords(lstRouteLine);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes home, office, history, city and route records in one pass. Favorites are held in
     * memory only and are not written.
     */
    public void storeNaviUserData() {
        Log.i(tag, "storePOIData");
        SharedPreferenceUtil util;
        try {
            util = new SharedPreferenceUtil(mContext);
            util.setHomeAddress(mHomePoi);
            util.setOfficeAddress(mOfficePoi);
            util.setHistoryPOIs(lstHistoryPOI);
            util.setCityName(curCityName);
            util.setLinesRecords(lstRouteLine);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("unchecked")
    public void addNewUsedPOI(ShortPOI poi) {
        if (poi == null) {
            return;
        }
        Log.i("navi", "add new poi:" + poi.id);
        if (lstHistoryPOI == null) {
            lstHistoryPOI = new ArrayList<ShortPOI>();
        }
        for (ShortPOI ps : lstHistoryPOI) {
            if (ps.id.equals(poi.id)) {
                Log.i("navi", "poi id exited!");
                return;
            }
        }
        lstHistoryPOI.add(poi);
        storeUsedPOI();
    }

    @SuppressWarnings("unchecked")
    public void addNewLineRecord(RouteLine line) {
        if (line == null) return;
        if(lstRouteLine == null) {
            lstRouteLine = new ArrayList<RouteLine>();
        }

        for (RouteLine line1 : lstRouteLine) {
            // Example: two records that both start at "my position" and both end at id X match
            // here regardless of their start ids. The start ids are compared only in the else
            // branch.
            if(line1.startPoint.isCurrentPosition && line.startPoint.isCurrentPosition) {
                if(line1.endPoint.id.equals(line.endPoint.id)) {
                    return;
                }
            }else if (line1.startPoint.id.equals(line.startPoint.id)
                    && line1.endPoint.id.equals(line.endPoint.id)) {
                return;
            }
        }

        lstRouteLine.add(line);
        storeRouteLine();
    }

    @SuppressWarnings("unchecked")
    public void addMyFavorPOI(ShortPOI poi) {
        if (poi == null) {
            return;
        }
        Log.i("navi", "add new myfavor poi:" + poi.id);
        if (lstMyFavorPOI == null) {
            lstMyFavorPOI = new ArrayList<ShortPOI>();
        }
        for (ShortPOI ps : lstMyFavorPOI) {
            if (ps.id.equals(poi.id)) {
                Log.i("navi", "poi id exited!");
                return;
            }
        }
        lstMyFavorPOI.add(poi);
    }

    public List<ShortPOI> getUsedShortPOIs() {
        return lstHistoryPOI;
    }

    public List<RouteLine> getRouteLines() {
        return lstRouteLine;
    }

    /**
     * Removal matches by equals. The list is saved even when nothing was removed, and the list
     * must already exist.
     */
    public void deleteUsedPOI(ShortPOI poi) {
        if (lstHistoryPOI.contains(poi)) {
            lstHistoryPOI.remove(poi);
        }

        storeUsedPOI();
    }

    /**
     * A null list is left null and then passed to storage as is.
     */
    public void deleteAllUsedPOI() {
        if(lstHistoryPOI != null){
            lstHistoryPOI.clear();
        }
        storeUsedPOI();
    }

    /**
     * Removal matches by equals, and the records are saved whether or not anything was removed.
     */
    public void deleteRouteLine(RouteLine line) {
        if (lstRouteLine.contains(line)) {
            lstRouteLine.remove(line);
        }

        storeRouteLine();
    }

    public void deleteAllLinesRecord() {
        if(lstRouteLine != null){
            lstRouteLine.clear();
        }
        storeRouteLine();
    }

    public List<ShortPOI> getMyFavorPOIs() {
        return lstMyFavorPOI;
    }

    public void deleteMyFavorItem(ShortPOI poi) {
        if (lstMyFavorPOI.contains(poi)) {
            lstMyFavorPOI.remove(poi);
        }
    }

    /**
     * Returns the raw stored mode; 0 is resolved by clock time in getDayOrNight.
     */
    public int getDayNightMode() {
        return getSettings().dayNightMode;
    }

    /**
     * With mode 0 the result comes from the local hour. For example, 06:00–17:59 gives 1 and 18:00
     * or 05:59 gives 2. Any other stored mode is returned unchanged.
     */
    public int getDayOrNight() {
        if(getSettings().dayNightMode == 0) {
            long currentTime = System.currentTimeMillis();
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(currentTime);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            if(hour >= 6 && hour < 18)
                return 1;
            else
                return 2;
        } else {
            return getSettings().dayNightMode;
        }
    }

    /**
     * Changes the shared Settings object in place; nothing here persists it.
     */
    public void setDayNightMode(int mode) {
        getSettings().dayNightMode = mode;
    }

    public boolean isTrafficVoiceOn() {
        return getSettings().isTrafficVoiceOn;
    }

    public void setTrafficVoiceOn(boolean mode) {
        getSettings().isTrafficVoiceOn = mode;
    }

    public boolean isKeepScreenOn() {
        return getSettings().isKeepScreenOn;
    }

    public void setKeepScreenOn(boolean mode) {
        getSettings().isKeepScreenOn = mode;
    }

    public String getCurCityName() {
        return curCityName;
    }

    public void setCurCityName(String curCityName) {
        this.curCityName = curCityName;
    }

    public int[] getRouteIds() {
        return mRouteIds;
    }

    public void setRouteIds(int[] routeIds) {
        this.mRouteIds = routeIds;
    }

    public int getSelectedRouteIndex() {
        return mSelectedRouteIndex;
    }

    public void setSelectedRouteIndex(int mSelectedRouteIndex) {
        this.mSelectedRouteIndex = mSelectedRouteIndex;
    }

    public String getEndPointName() {
        return endPointName;
    }

    public void setEndPointName(String endPointName) {
        this.endPointName = endPointName;
    }

    /**
     * Receives AMap navigation events. It keeps the model's flags in step, shows route results and
     * pushes guidance data to the ViewModel and the message client. Many callbacks are left empty.
     */
    private AMapNaviListener mAmapNaviListener = new AMapNaviListener() {
        // Last values handled by handleCamera and handleLimitSpeed, so a repeated value causes no
        // view update. Both start at 0.
        int mDspCamera = 0;
        int mLimitSpeed = 0;

        @Override
        public void onStartNavi(int type) {
            Log.i(tag, "onStartNavi:" + type);
            mIsNavigating = true;
            if(ObtezoApplication.getInstance().getMsgClient() != null){
                ObtezoApplication.getInstance().getMsgClient().onAmapNavigating(true);
            }
        }

        @Override
        public void onTrafficStatusUpdate() {
        }

        @Override
        public void
                onLocationChange(AMapNaviLocation location) {
            Log.i(tag,"navi listener on locationChange");
            displayBearing(location.getBearing());
            displaySpeed(location.getSpeed());
            setCurrentPosition(location.getCoord().getLatitude(), location.getCoord()
                    .getLongitude());
        }

        @Override
        public void onGetNavigationText(int type, String text) {
            if(getSettings().isNaviVoiceOn){
                playNaviText(text);
            }
        }

        @Override
        public void onEndEmulatorNavi() {
            Log.i(tag, "onEndEmulatorNavi");
            if(ObtezoApplication.getInstance().getMsgClient() != null){
                ObtezoApplication.getInstance().getMsgClient().onAmapNavigating(false);
            }
            ViewModel.getIns().resetNaviPage();
            mIsNavigating = false;
            mNaviStartAndEndFlag = true;
        }

        @Override
        public void onCalculateRouteFailure(int errorInfo) {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
            if (errorInfo == 2) {
                CarModel.getInstance().showToastInUIThread("路径计算失败，请检查网络");
                playNaviText("路径计算失败，请检查网络");
            } else {
                CarModel.getInstance().showToastInUIThread("路径计算失败，请检查输入参数");
                playNaviText("路径计算失败，请检查输入参数");
            }

            setRoutePlaned(false);
        }

        @Override
        public void onReCalculateRouteForYaw() {

        }

        @Override
        public void onReCalculateRouteForTrafficJam() {
            Log.i(tag, "onReCalculateRouteForTrafficJam");

        }

        @Override
        public void onArriveDestination() {
            playNaviText("到达目的地");
            Log.i(tag, "onArriveDestination");
            ViewModel.getIns().resetNaviPage();
            if(ObtezoApplication.getInstance().getMsgClient() != null){
                ObtezoApplication.getInstance().getMsgClient().onAmapNavigating(false);
            }
            mIsNavigating = false;
            mNaviStartAndEndFlag = true;
        }

        @Override
        public void onArrivedWayPoint(int wayID) {

        }

        @Override
        public void onGpsOpenStatus(boolean enabled) {
        }

        @Override
        public void onNaviInfoUpdate(NaviInfo naviinfo) {
            Log.i(tag, "Navi Model:" + naviinfo.getPathRetainDistance() + "step:" + naviinfo.getCurStepRetainDistance());
            int segicontype = naviinfo.getIconType();
            // Icon types above 16 are sent as 9; for example, 20 becomes 9 and 16 passes through
            // unchanged.
            if(segicontype > 16){
                segicontype = 9;
            }
            ObtezoApplication.getInstance().getMsgClient().onStepInfo(segicontype, naviinfo.getCurStepRetainDistance());
            ObtezoApplication.getInstance().getMsgClient().onLineInfo(naviinfo.getPathRetainDistance());
            // The speed check must run before the camera check, because needHideCamera clears the
            // stored camera list once it has reported it.
            if(needResetLimitedSpeed()){
                ObtezoApplication.getInstance().getMsgClient().onLimitSpeed(0, 0);
            }
            if(needHideCamera()){
                ObtezoApplication.getInstance().getMsgClient().onCameraDistance(0, 0, 0);
            }
            String nextRoadName = naviinfo.getNextRoadName();
            ObtezoApplication.getInstance().getMsgClient().onNextRoadName(nextRoadName);
        }

        @Override
        public void onCalculateRouteSuccess(int[] ids) {
            String curActivityName = ViewModel.getIns().getCurActivityName();
            // A result that arrives during active guidance is dropped, leaving the stored route
            // ids and the planned flag as they were.
            if(isAmapNavigating()) {
                return;
            }
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }

            Log.i(tag, "onCalculateMultipleRoutesSuccess:" + ids.length);
            for(int i = 0; i < ids.length; i++){
                Log.i(tag, "id" + i + " :" + ids[i]);
            }
            setRouteIds(ids);
            setRoutePlaned(true);

            Context curContext = ViewModel.getIns().getCurContext();
            Intent intent = new Intent(curContext, RoutePlanActivity.class);
            // Opens the route plan screen from the current context unless it is already in front.
            // In that case only a view refresh with code 200 is requested.
            if (!curActivityName.equals(RoutePlanActivity.class.getSimpleName())) {
                Log.i("isvoice", "isvoice===Mode:" + mIsVoice);
                intent.putExtra("isvoice", mIsVoice);
                curContext.startActivity(intent);
            } else {
                ViewModel.getIns().refreshView(200);
            }

            startTimeCountDownForNavi();
        }

        @Override
        public void notifyParallelRoad(int flag) {

        }


        @Override
        public void OnUpdateTrafficFacility(TrafficFacilityInfo arg0) {

        }
        @Override
        public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo info) {

        }

        @Override
        public void onCalculateRouteFailure(AMapCalcRouteResult arg0) {

        }

        @Override
        public void onCalculateRouteSuccess(AMapCalcRouteResult arg0) {

        }

        @Override
        public void onInitNaviFailure() {

        }

        @Override
        public void onInitNaviSuccess() {

        }

        @Override
        public void onNaviInfoUpdated(AMapNaviInfo arg0) {

        }

        @Override
        public void onNaviRouteNotify(AMapNaviRouteNotifyData naviRouteNotifyData) {

        }


        @Override
        public void onGetNavigationText(String arg0) {

        }

        @Override
        public void onPlayRing(int arg0) {

        }
        @Override
        public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo[] aMapNaviTrafficFacilityInfos){
        }

        @Override
        public void showCross(AMapNaviCross cross) {
            Log.i("cross", "showCross format" + cross.getPicFormat());
            Log.i("cross", "showCross bm" + cross.getBitmap());
        }

        // Writes the bitmap as a full-quality PNG named obtezo.png under /sdcard; a missing path
        // is logged.
        void saveImageToCard(Bitmap cross) {
            Log.i("cross", "saveImageToCard");
            Environment.getExternalStorageDirectory();
            File file = new File("/sdcard", "obtezo.png");
            try {
                FileOutputStream fos = new FileOutputStream(file);
                cross.compress(Bitmap.CompressFormat.PNG, 100, fos);
            } catch (FileNotFoundException e) {

                e.printStackTrace();
                Log.i("cross", "showCross exception");
            }
        }
        @Override
        public void hideCross() {
            Log.i("cross", "hide Cross");

        }

        // Shows the camera icon for value 1 and hides it for any other value, skipping values
        // equal to the last one handled.
        void handleCamera(int value) {
            Log.i(tag, "dsp camera:" + value);
            if (mDspCamera == value)
                return;

            mDspCamera = value;
            if(value == 1) {
                ViewModel.getIns().setViewVisible(R.id.meter_camera, 1);
            } else {
                ViewModel.getIns().setViewVisible(R.id.meter_camera, 0);
            }
        }

        // A limit of 0 hides the readout. Any other value is shown as text and made visible, and
        // repeats of the last limit are skipped.
        void handleLimitSpeed(int speed) {
            Log.d(tag, "limit speed:" + speed);
            if (mLimitSpeed == speed)
                return;

            mLimitSpeed = speed;

            if(mLimitSpeed == 0) {
                ViewModel.getIns().setViewVisible(R.id.meter_limit_speed, 0);
            } else {
                String strSpeed = String.valueOf(speed);
                ViewModel.getIns().setViewProperty(R.id.meter_limit_speed, strSpeed);
                ViewModel.getIns().setViewVisible(R.id.meter_limit_speed, 1);
            }
        }

        @Override
        public void updateCameraInfo(AMapNaviCameraInfo[] cameraInfos) {

            Log.i("map", "camera count:"+cameraInfos.length);
            if(cameraInfos == null)
                return;

            if(cameraInfos.length == 0)
                return;

            mCameraInfos = cameraInfos;
            for(int i=0;i<cameraInfos.length;i++){
                AMapNaviCameraInfo info = cameraInfos[i];
                if(info.getCameraType() == 0){
                    ObtezoApplication.getInstance().getMsgClient().onLimitSpeed(0, info.getCameraSpeed());
                }
                ObtezoApplication.getInstance().getMsgClient().onCameraDistance(info.getCameraDistance(), 1, info.getCameraType());
            }
        }

        @Override
        public void updateIntervalCameraInfo(AMapNaviCameraInfo arg0,
                                             AMapNaviCameraInfo arg1, int arg2) {
        }

        @Override
        public void showLaneInfo(AMapLaneInfo laneInfo) {
        }

        @Override
        public void showLaneInfo(AMapLaneInfo[] laneInfoArray,
                                 byte[] laneBackgroundInfo, byte[] laneRecommendedInfo) {
            int[] laneInfoIntArray = new int[laneInfoArray.length];
            String info = "";
            for (int i = 0; i < laneInfoIntArray.length; i++) {
                laneInfoIntArray[i] = laneInfoArray[i].isRecommended() ? 1 : 0;
                info += "  -  " + laneInfoIntArray[i];
            }
            Log.i( tag, "lane info " + laneInfoIntArray.length + ":" + info);
            ObtezoApplication.getInstance().getMsgClient().onLaneInfo(laneInfoIntArray);
            // Only the per-lane flags are sent when either byte array has fewer entries than there
            // are lanes.
            if(laneBackgroundInfo.length < laneInfoIntArray.length || laneRecommendedInfo.length < laneInfoIntArray.length){
                // lane detail arrays shorter than the lane count
                return;
            }
            // Interleaved as background,recommended per lane; for example, 3 lanes with
            // backgrounds [a,b,c] and recommendations [x,y,z] give [a,x,b,y,c,z]. Each byte widens
            // to a signed int.
            int[] tmp = new int[laneInfoArray.length * 2];
            for(int i=0;i<laneInfoIntArray.length;i++){
                tmp[i * 2] = laneBackgroundInfo[i];
                tmp[i * 2 + 1] = laneRecommendedInfo[i];
            }
            info = "";
            for(int i=0;i<tmp.length/2;i++){
                info += "  -  " + tmp[i * 2] + "," + tmp[i * 2 + 1];
            }
            Log.i( tag, "lane info Ex" + laneInfoIntArray.length + ":" + info);
            ObtezoApplication.getInstance().getMsgClient().onLaneInfoEx(tmp);
        }

        @Override
        public void hideLaneInfo() {
            ObtezoApplication.getInstance().getMsgClient().onLaneInfo(null);
            ObtezoApplication.getInstance().getMsgClient().onLaneInfoEx(null);
        }

        @Override
        public void onServiceAreaUpdate(AMapServiceAreaInfo[] amapServiceAreaInfo) {
            handleServiceAreaUpdate(amapServiceAreaInfo);
        }

        @Override
        public void showModeCross(AMapModelCross arg0) {

        }

        @Override
        public void hideModeCross() {

        }

        @Override
        public void updateAimlessModeCongestionInfo(AimLessModeCongestionInfo arg0) {

        }

        @Override
        public void updateAimlessModeStatistics(AimLessModeStat arg0) {

        }
    };

    /**
     * Set by updateCameraInfo and cleared by needHideCamera after one report, so camera info must
     * be refreshed before every navi update to keep the camera shown.
     */
    AMapNaviCameraInfo[] mCameraInfos = null;
    int mIsCameraDsp = 0;
    boolean bShowCameraInfo = false;
    /**
     * Last speed shown, so an unchanged integer speed causes no view update.
     */
    int mOldSpeed = 0;

    /**
     * An empty or null array hides all four panels. Otherwise the first entry fills the current
     * panel, shown as a service area for type 0 and as a toll gate for any other type, and it
     * passes 2 to the other panel's visibility. The second entry fills the "next" panels only when
     * exactly two entries arrive; for one entry or three or more, the next panels are hidden.
     */
    private void handleServiceAreaUpdate(AMapServiceAreaInfo[] amapServiceAreaInfo) {
        if(amapServiceAreaInfo == null || amapServiceAreaInfo.length == 0){
            ViewModel.getIns().setViewVisible(R.id.service_area, 0);
            ViewModel.getIns().setViewVisible(R.id.next_service_area, 0);
            ViewModel.getIns().setViewVisible(R.id.toll_gate, 0);
            ViewModel.getIns().setViewVisible(R.id.next_toll_gate, 0);
            return;
        }
        String str = null;
        int len = amapServiceAreaInfo.length;
        if(len > 0){
            if(amapServiceAreaInfo[0].getType() == 0){
                ViewModel.getIns().setViewVisible(R.id.service_area, 1);
                ViewModel.getIns().setViewVisible(R.id.toll_gate, 2);
                str = amapServiceAreaInfo[0].getName();
                // Drops the suffix and everything after its first occurrence, so a name such as
                // "X服务区" is shown as "X".
                if(str.endsWith("服务区")){
                    int index = str.indexOf("服务区");
                    str = str.substring(0,index);
                }
                ViewModel.getIns().setViewProperty(R.id.service_area_name, str);
                ViewModel.getIns().setViewProperty(R.id.service_distance, formatDistance(amapServiceAreaInfo[0].getRemainDist()));
                ViewModel.getIns().setViewProperty(R.id.service_unit, formatUnit(amapServiceAreaInfo[0].getRemainDist()));
            }else{
                ViewModel.getIns().setViewVisible(R.id.toll_gate, 1);
                ViewModel.getIns().setViewVisible(R.id.service_area, 2);
                str = amapServiceAreaInfo[0].getName();
                if(str.endsWith("收费站")){
                    int index = str.indexOf("收费站");
                    str = str.substring(0,index);
                }
                ViewModel.getIns().setViewProperty(R.id.toll_gate_name, str);
                ViewModel.getIns().setViewProperty(R.id.toll_gate_distance, formatDistance(amapServiceAreaInfo[0].getRemainDist()));
                ViewModel.getIns().setViewProperty(R.id.toll_gate_unit, formatUnit(amapServiceAreaInfo[0].getRemainDist()));
            }
        }
        if(len == 2){
            if(amapServiceAreaInfo[1].getType() == 0){
                ViewModel.getIns().setViewVisible(R.id.next_service_area, 1);
                ViewModel.getIns().setViewVisible(R.id.next_toll_gate, 2);
                ViewModel.getIns().setViewProperty(R.id.next_service_distance, formatDistance(amapServiceAreaInfo[1].getRemainDist()));
                ViewModel.getIns().setViewProperty(R.id.next_service_unit, formatUnit(amapServiceAreaInfo[1].getRemainDist()));
            }else{
                ViewModel.getIns().setViewVisible(R.id.next_toll_gate, 1);
                ViewModel.getIns().setViewVisible(R.id.next_service_area, 2);
                ViewModel.getIns().setViewProperty(R.id.next_toll_gate_distance, formatDistance(amapServiceAreaInfo[1].getRemainDist()));
                ViewModel.getIns().setViewProperty(R.id.next_toll_gate_unit, formatUnit(amapServiceAreaInfo[1].getRemainDist()));
            }
        }else{
            ViewModel.getIns().setViewVisible(R.id.next_service_area, 0);
            ViewModel.getIns().setViewVisible(R.id.next_toll_gate, 0);
        }
    }
    /**
     * Matches formatDistance: below 1000 the unit is metres, otherwise kilometres.
     */
    private String formatUnit(int remainDist) {
        if(remainDist<1000){
            return "米";
        }
        return "公里";

    }

    /**
     * Below 1000 the raw metre count is used, for example 850 gives "850". Larger values become
     * kilometres to one decimal using the default locale, for example 1234 gives "1.2".
     */
    private String formatDistance(int remainDist) {
        if(remainDist<1000){
            return "" + remainDist;
        }
        return "" + String.format("%.1f", (double)remainDist/1000);
    }


    /**
     * Returns true when no camera list is held. Otherwise it clears the list and returns false, so
     * one camera report keeps the camera shown for one navi update only.
     */
    public boolean needHideCamera(){
        if(mCameraInfos == null) {
            return true;
        }

        if(mCameraInfos.length == 0) {
            return true;
        }
        mCameraInfos = null;
        return false;
    }

    /**
     * Returns true only when no camera list is held or it is empty. onNaviInfoUpdate then sends a
     * zero speed limit.
     */
    public boolean needResetLimitedSpeed(){
        if(mCameraInfos == null) {
            return true;
        }

        if(mCameraInfos.length == 0) {
            return true;
        }

        for(int i = 0; i < mCameraInfos.length; i++){
            if(mCameraInfos[i].getCameraType() == 0){
                return false;
            }
        }

        return false;
    }

    /**
     * Sends all spoken prompts through the shared voice model.
     */
    public void playNaviText(String txt) {
        BDVoiceModel.getInstance().playNaviText(txt);
    }
    /**
     * Starts at -1, so the first valid bearing always updates the direction label.
     */
    int mOldWhich = -1;
    ToureDevCodec toureCodec = new ToureDevCodec();
    /**
     * Skipped while Bluetooth is connected. Readings outside 0–240 are ignored, and the fraction
     * is truncated, so 59.9 shows as 59. Only a change from the last shown value updates the meter
     * and its text.
     */
    protected  void displaySpeed(float speed){
        Log.i("test", "get gps Speed:"+speed);

        if (BluetoothModel.getInstance().isConnected()) {
            return;
        }

        if(speed < 0 || speed > 240)
            return;

        int realSpeed = (int) speed;

        if(mOldSpeed == realSpeed)
            return;

        mOldSpeed = realSpeed;

        ViewModel.getIns().setViewProperty(R.id.meter_speed_meter, realSpeed);
        ViewModel.getIns().setViewProperty(R.id.meter_speed_value, String.valueOf(realSpeed));

    }
    boolean bGotLocation = false;
    protected void displayBearing(float bearing) {
        Log.i("test", "onGetBearing:" + bearing);
        if(bearing < 0 || bearing > 360)
            return;
        // Rounds up to sixteenths and halves to eight 45° sectors centred on each direction. For
        // example, 30° gives index 2 and sector 1 (northeast), and 10° gives index 1 and sector 0.
        // 350° or 360° give index 16 and sector 8, which wraps to 0.
        int index = (int)(bearing / 22.5F + 0.999F);
        int which = index/2;
        if(which < 0 || which > 7)
            which = 0;

        if(mOldWhich == which)
            return;

        mOldWhich = which;

        String[] desc = {"北", "东北", "东", "东南", "南", "西南", "西", "西北"};

        ViewModel.getIns().setViewProperty(R.id.meter_direction_value, desc[which]);

    }
    public boolean isRoutePlaned() {
        return isRoutePlaned;
    }

    public void setRoutePlaned(boolean isRoutePlaned) {
        this.isRoutePlaned = isRoutePlaned;
    }

    /**
     * Converts the four strategy settings, where 1 means on, into an AMap strategy that asks for
     * multiple routes. If that step throws, the strategy stays 0 and the request still goes out.
     * Both points must be set, and the route is recorded in history before it is sent.
     */
    public void calculateRoute(Context context) {
        int carType = 0;
        try {
            boolean multipleroute = true;
            boolean bCongestion = false;
            if(getSettings().mCongestion == 1){
                bCongestion = true;
            }else{
                bCongestion = false;
            }

            boolean bAvoidHighspeed = false;
            if(getSettings().mAvoidHighSpeed == 1){
                bAvoidHighspeed = true;
            }else{
                bAvoidHighspeed = false;
            }

            boolean bCost = false;
            if(getSettings().mCost == 1){
                bCost = true;
            }else{
                bCost = false;
            }

            boolean bHighspeed = false;
            if(getSettings().mHighSpeed == 1){
                bHighspeed = true;
            }else{
                bHighspeed = false;
            }
            Log.i(tag, "calculate Route:" + bCongestion + "," + bAvoidHighspeed + "," + bCost + ","  + bHighspeed);

            // Car details are passed to AMap only when a car number is configured; otherwise any
            // earlier car info is left untouched.
            if(!getSettings().mCarNumber.isEmpty()) {
                AMapCarInfo carInfo = new AMapCarInfo();
                carInfo.setCarNumber(getSettings().mCarNumber);
                carInfo.setCarType(getSettings().mCarType);
                carInfo.setRestriction(getSettings().mRestriction);
                AMapNavi.getInstance(mContext).setCarInfo(carInfo);
            }
            carType = AMapNavi.getInstance(mContext).strategyConvert(
                    bCongestion,
                    bAvoidHighspeed,
                    bCost,
                    bHighspeed,
                    multipleroute);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ShortPOI mStartShortPOI = getStartPoint();
        ShortPOI mEndShortPOI = getEndPoint();

        if(mStartShortPOI == null){
            CarModel.getInstance().showToastInUIThread("尚未定位成功，请稍等");
            return;
        }

        if(mEndShortPOI == null) {
            CarModel.getInstance().showToastInUIThread("目的地为空");
            return;
        }

        NaviLatLng mStart = new NaviLatLng(mStartShortPOI.latitude, mStartShortPOI.longitude);
        NaviLatLng mEnd = new NaviLatLng(mEndShortPOI.latitude, mEndShortPOI.longitude);

        List<NaviLatLng> nLatLngsOfStart = new ArrayList<>();
        nLatLngsOfStart.add(mStart);

        List<NaviLatLng> nLatLngsOfEnd = new ArrayList<>();
        nLatLngsOfEnd.add(mEnd);

        // Stores the point objects themselves, so later in-place changes to a live-position start
        // also show up in the saved record.
        RouteLine line = new RouteLine();
        line.startPoint = mStartPointPOI;
        line.endPoint = mEndPointPOI;

        addNewLineRecord(line);

        //计算路线
        if(AMapNavi.getInstance(mContext).calculateDriveRoute(nLatLngsOfStart, nLatLngsOfEnd, null, carType)){
            // The dialog appears only when AMap accepts the request. Showing it needs an Activity
            // context, and the listener callbacks dismiss it on success or failure.
            mProgressDialog = ProgressDialog.show(context, "", "正在计算路径...");
            // The Handler uses the calling thread's Looper, so this must run on a Looper thread.
            // After 10 s it dismisses a dialog still showing but leaves the field set.
            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss(); // when the task active then close
                    }
                }
            }, 10000);
        }
    }

    /**
     * Checks both points before anything changes, so a missing point leaves the current guidance
     * running.
     */
    public void requestCalculateRoute(Context context, boolean isVoice) {
        mIsVoice = isVoice;

        ShortPOI startPoint = getStartPoint();
        ShortPOI endPoint = getEndPoint();
        if(startPoint == null){
            CarModel.getInstance().showToastInUIThread("尚未定位成功，请稍等");
            return;
        }

        if(endPoint == null) {
            CarModel.getInstance().showToastInUIThread("目的地为空");
            return;
        }
        Log.i(tag, "requestCalculateRoute start:"+startPoint.latitude+","+startPoint.longitude);
        Log.i(tag, "requestCalculateRoute end:"+endPoint.latitude+","+endPoint.longitude);

        // Stops any guidance and clears the navigating flag first, because onCalculateRouteSuccess
        // discards results while that flag is set.
        AMapNavi.getInstance(mContext).stopNavi();
        setAmapNavigating(false);

        getInstance().calculateRoute(context);
    }

    /**
     * Persists the user data; favorites are not included.
     */
    public void deInit() {
        storeNaviUserData();
    }

    /**
     * Entering the start page always resets the start point to the live position, replacing any
     * chosen start.
     */
    public void onEnterPage(int page) {
        Log.i(tag, "onPageResume:" + page);
        if (page == PageDefine.PAGE_NAVI_START) {
            setStartPointToCurPostion();
        }
    }

    /**
     * Both navigation buttons calculate a route first if none is planned, and the user must press
     * again once it is ready. Guidance is started from the Context saved by init, with
     * "isemulator" choosing simulated or real guidance.
     */
    public void onClkView(Context context, int viewId) {
        switch (viewId) {
            case R.id.true_navi:
                if(!isRoutePlaned()){
                    calculateRoute(context);
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putBoolean("isemulator", false);
                Intent intent = new Intent(mContext, SimpleNaviActivity.class);
                intent.putExtras(bundle);
                mContext.startActivity(intent);
                break;
            case R.id.emulator_navi:
                //模拟导航
                if(!isRoutePlaned()){
                    calculateRoute(context);
                    return;
                }
                bundle = new Bundle();
                bundle.putBoolean("isemulator", true);
                intent = new Intent(mContext, SimpleNaviActivity.class);
                intent.putExtras(bundle);
                mContext.startActivity(intent);
                break;
            case R.id.return_trip:
                //交换起点和目的地，并重新规划路径
                exchangeStartAndEnd(context);
                break;
            case R.id.set_navi_strategy: {
                ViewModel.getIns().jumpPage(PageDefine.PAGE_NAVI_STRATEGY);
                break;
            }
            case R.id.navi_set_day_night_mode:
                ViewModel.getIns().refreshView(R.id.navi_set_day_night_mode);
                break;
            case R.id.navi_strategy_congestion:
            case R.id.navi_strategy_avoid_highspeed:
            case R.id.navi_strategy_cost:
            case R.id.navi_strategy_highspeed:
                onClkStrategy(viewId);
                break;
            case R.id.navi_strategy_back: {
                ViewModel.getIns().jumpPage(PageDefine.PAGE_NAVI_SELECT);
                break;
            }
            case R.id.navi_set_route_detail:
                ViewModel.getIns().jumpPageInUIThread(PageDefine.PAGE_ROUTE_DETAIL);
                break;
            case R.id.navi_set_traffic_voice:
                // Flips the setting and reports the new state to the view as 1 or 0.
                setTrafficVoiceOn(!isTrafficVoiceOn());
                ViewModel.getIns().setViewProperty(viewId, isTrafficVoiceOn() ? 1 : 0);
                break;
            case R.id.navi_set_navi_voice:
                AppModel.getInstance().getSettings().isNaviVoiceOn = !AppModel.getInstance().getSettings().isNaviVoiceOn;
                int result = AppModel.getInstance().getSettings().isNaviVoiceOn == true ? 1 : 0;
                ViewModel.getIns().setViewProperty(viewId, result);
                break;
            case R.id.simple_navi_set_back:
                ViewModel.getIns().jumpPageInUIThread(PageDefine.PAGE_SIMPLE_NAVI);
                break;
            default:
                break;
        }
    }

    public boolean isHomeSet() {
        return mHomePoi != null;
    }

    /**
     * Sets home as the destination and reuses the full request path, which stops any current
     * guidance first.
     */
    public void goHome(Context context, boolean isVoice) {
        setEndPoint(mHomePoi);
        requestCalculateRoute(context, isVoice);
    }

    public boolean isOfficeSet() {
        return mOfficePoi != null;
    }

    public void gotoOffice(Context context, boolean isVoice) {
        setEndPoint(mOfficePoi);
        requestCalculateRoute(context, isVoice);
    }

    /**
     * Saved immediately rather than waiting for storeNaviUserData.
     */
    public void setHomeAddress(ShortPOI poi) {
        mHomePoi = poi;
        try {
            SharedPreferenceUtil util = new SharedPreferenceUtil(mContext);
            util.setHomeAddress(mHomePoi);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saved immediately, like the home address.
     */
    public void setOfficeAdress(ShortPOI poi) {
        mOfficePoi = poi;
        try {
            SharedPreferenceUtil util = new SharedPreferenceUtil(mContext);
            util.setOfficeAddress(mOfficePoi);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests high-accuracy fixes and starts at once. onLocationChanged stops the client after
     * each result, so every later fix needs another startLocation call.
     */
    private void initLocation(){
        mLocationClient = new AMapLocationClient(mContext);
        mLocationOption = new AMapLocationClientOption();
        mLocationClient.setLocationListener(this);
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mLocationClient.setLocationOption(mLocationOption);
        mLocationClient.startLocation();
    }


    /**
     * Does nothing before init has created the client.
     */
    public void startLocation(){
        if (mLocationClient != null) {
            mLocationClient.startLocation();
        }
    }

    public void stopLocation(){
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
        }
    }

    @Override
    public void onLocationChanged(AMapLocation loc) {
        if (loc != null && loc.getErrorCode()==0) {
            Log.i(tag, "gps listener onLocationChanged" + loc.getCity());
            setCurrentPosition(loc.getLatitude(), loc.getLongitude());
            if(loc.getCity() != null && !loc.getCity().isEmpty()){
                // The city is written to preferences only when it differs from the stored name, so
                // repeated fixes in one city cause no writes.
                if (getCurCityName().equals("") || !getCurCityName().equals(loc.getCity())) {
                    setCurCityName(loc.getCity());
                    SharedPreferenceUtil util = new SharedPreferenceUtil(mContext);
                    util.setCityName(loc.getCity());
                }
            }
            // The combined province, city and district string is passed to AppModel once per
            // process; the flag blocks later reports.
            if(!bGotLocation){
                String loca = loc.getProvince() + loc.getCity() + loc.getDistrict();
                if (loca != null && !loca.isEmpty()) {
                    AppModel.getInstance().onGetLocation(loca);
                    bGotLocation = true;
                }
            }
            // Locating is single-shot: each fix stops the client until something starts it again.
            mLocationClient.stopLocation();
        }else{
            Log.i(tag, "gps listener onLocation failed");
            mLocationClient.stopLocation();
            //定位失败10秒后重新定位
            delayToStartLocation();
        }
    }

    /**
     * Requests a retry by posting message 109 to the message client's handler after 10000 ms.
     * getMsgClient() must be non-null, and a null handler means no retry.
     */
    private void delayToStartLocation() {
        Handler h = ObtezoApplication.getInstance().getMsgClient().getMsgHandler();
        if(h != null){
            h.sendEmptyMessageDelayed(109, 10000);
        }
    }

    /**
     * Starts locating at once when any network is connected; otherwise it schedules the delayed
     * retry.
     */
    public void checkNetworkStartLocation(){
        if(isNetworkAvailable()){
            Log.i(tag, "isNetworkAvailable start location");
            startLocation();
        }else{
            delayToStartLocation();
            Log.i(tag, "delayToStartLocation");
        }
    }

    /**
     * Returns true when any listed network reports CONNECTED, and false without a context.
     */
    public boolean isNetworkAvailable() {
        if(mContext == null) {
            return false;
        }

        ConnectivityManager cm = (ConnectivityManager) mContext.getApplicationContext().
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] networkInfo = cm.getAllNetworkInfo();
        if (networkInfo != null) {
            for (int i = 0; i < networkInfo.length; i++) {
                if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Toggles one strategy between 0 and 1 and enforces the exclusions. Turning on high speed
     * clears avoid-high-speed and cost, and turning on either of those clears high speed. Cost and
     * avoid-high-speed may both be on, and every cleared toggle also updates its own view.
     */
    void onClkStrategy(int viewId) {
        switch(viewId){
            case R.id.navi_strategy_highspeed:
                getSettings().mHighSpeed = getSettings().mHighSpeed == 1 ? 0 : 1;
                if(getSettings().mHighSpeed == 1 && getSettings().mAvoidHighSpeed == 1){
                    getSettings().mAvoidHighSpeed = 0;
                    ViewModel.getIns().setViewProperty(R.id.navi_strategy_avoid_highspeed, getSettings().mAvoidHighSpeed);
                }
                if(getSettings().mHighSpeed == 1 && getSettings().mCost == 1){
                    getSettings().mCost = 0;
                    ViewModel.getIns().setViewProperty(R.id.navi_strategy_cost, getSettings().mCost);
                }
                ViewModel.getIns().setViewProperty(R.id.navi_strategy_highspeed, getSettings().mHighSpeed);
                break;
            case R.id.navi_strategy_congestion:
                getSettings().mCongestion = getSettings().mCongestion == 1 ? 0 : 1;
                ViewModel.getIns().setViewProperty(R.id.navi_strategy_congestion, getSettings().mCongestion);
                break;
            case R.id.navi_strategy_cost:
                getSettings().mCost = getSettings().mCost == 1 ? 0 : 1;
                if(getSettings().mCost == 1 && getSettings().mHighSpeed == 1){
                    getSettings().mHighSpeed = 0;
                    ViewModel.getIns().setViewProperty(R.id.navi_strategy_highspeed, getSettings().mHighSpeed);
                }
                ViewModel.getIns().setViewProperty(R.id.navi_strategy_cost, getSettings().mCost);
                break;
            case R.id.navi_strategy_avoid_highspeed:
                getSettings().mAvoidHighSpeed = getSettings().mAvoidHighSpeed == 1 ? 0 : 1;
                if(getSettings().mAvoidHighSpeed == 1 && getSettings().mHighSpeed == 1){
                    getSettings().mHighSpeed = 0;
                    ViewModel.getIns().setViewProperty(R.id.navi_strategy_highspeed, getSettings().mHighSpeed);
                }
                ViewModel.getIns().setViewProperty(R.id.navi_strategy_avoid_highspeed, getSettings().mAvoidHighSpeed);
                break;
            default:
                break;
        }
    }

    /**
     * Opens the place search with requestCode extra 5; the office variant below uses 6.
     */
    public void onClkSetHomeAddress() {
        Context context = ViewModel.getIns().getCurContext();
        playNaviText("设置家的地址");
        Intent intent = new Intent(context, PoiSearchActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        intent.putExtra("requestCode", 5);
        context.startActivity(intent);
    }

    public void onClkSetOfficeAddress() {
        Context context = ViewModel.getIns().getCurContext();
        playNaviText("设置公司地址");
        Intent intent = new Intent(context, PoiSearchActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        intent.putExtra("requestCode", 6);
        context.startActivity(intent);
    }

    public void onClkReturnTrip(Context context) {
        exchangeStartAndEnd(context);
    }

    public boolean isAmapNavigating(){
        return mIsNavigating;
    }

    public void onNaviStop() {
        mIsNavigating = false;
    }

    /**
     * Stops guidance and clears the navigating flag whether or not guidance was active. If the
     * guidance screen is in front, it is finished and MainActivity is brought to the front in a
     * new or existing task.
     */
    public void endAmpNaviGuide() {
        if (NaviModel.getInstance().isAmapNavigating()) {
            AMapNavi.getInstance(mContext).stopNavi();
            NaviModel.getInstance().onNaviStop();
        }

        AMapNavi.getInstance(mContext).stopNavi();
        NaviModel.getInstance().onNaviStop();

        String strName = ViewModel.getIns().getCurActivityName();
        if(strName != null && !strName.isEmpty()){
            if(strName.equals(SimpleNaviActivity.class.getSimpleName())){
                ViewModel.getIns().finishActivity();
                Intent intent = new Intent(ObtezoApplication.getInstance().getApplicationContext(),
                        MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                ObtezoApplication.getInstance().getApplicationContext().startActivity(intent);
            }
        }
    }

    public void cancelTimeCountDown() {
    }

    private void startTimeCountDownForNavi() {

    }

    /**
     * Set true when guidance ends by arrival or emulator end, and cleared by setStartNaviFlag.
     */
    private boolean mNaviStartAndEndFlag = false;

    public void setStartNaviFlag(){
        mNaviStartAndEndFlag = false;
    }

    public boolean isNaviStartAndEnd(){
        return mNaviStartAndEndFlag;
    }

    /**
     * Unlike onNaviStop, this also tells the message client the new state when a client exists.
     */
    private void setAmapNavigating(boolean isNavigating){
        mIsNavigating = isNavigating;
        if(ObtezoApplication.getInstance().getMsgClient() != null){
            ObtezoApplication.getInstance().getMsgClient().onAmapNavigating(mIsNavigating);
        }
    }
}
