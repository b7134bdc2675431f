/*
 * Runs the map page: it feeds location fixes into a position marker and accuracy circle that it
 * draws itself, lets the user pick a destination, and hands the chosen point to NaviModel for
 * routing. A destination can come from a long-press (reverse geocoded), a tap on a map POI, or a
 * PoiItem passed in the launch intent. The map calls activate and deactivate because this class is
 * its LocationSource, and fixes then arrive in onLocationChanged. The first fix centres and zooms
 * the camera; later fixes pan it only while following is on and the navigation pad is hidden.
 * Selection state is kept in mSelectedPoint, mIsPointSelected and mIsMapMenuShown, which
 * showSelectedPointPad and showMapMenu keep in step with view visibility. Lifecycle calls are
 * forwarded to the MapView, and the sensor helper is rebuilt on resume and dropped on pause.
 */
package com.amap.navi;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obtezo.carassist.MainActivity;
import cn.obtezo.carassist.MyActivity;
import cn.obtezo.entity.ShortPOI;
import cn.obtezo.mazdacarassist.R;
import cn.obtezo.utils.OffLineMapUtils;
import cn.obtezo.utils.SharedPreferenceUtil;
import cn.obtezo.viewmodel.ViewEvent;
import cn.obtezo.viewmodel.ViewModel;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.Projection;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Poi;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import cn.obtezo.viewmodel.PageDefine;

/**
 * Registered in init as the map's click, long-click and POI-click listener and as its location
 * source, and on each long-press as the listener of a new GeocodeSearch.
 */
public class ViewMapActivity extends MyActivity implements
		AMap.OnMapLongClickListener, AMap.OnMapClickListener, AMapLocationListener,
		View.OnClickListener,LocationSource, GeocodeSearch.OnGeocodeSearchListener,
		 AMap.OnPOIClickListener
{

	private MapView mMapView;
	private AMap mAmap;

	private String tag = "navi";
	private ProgressDialog mProgressDialog = null;

	private AMapLocationClient mLocationClient;
	private AMapLocationClientOption mLocationOption;
	/**
	 * Set by activate and cleared by deactivate; while it is null, onLocationChanged ignores every
	 * fix.
	 */
	private LocationSource.OnLocationChangedListener mListener;
	private SensorEventHelper mSensorHelper;
	/**
	 * Created once by addMarker on the first fix and moved on later fixes rather than recreated.
	 */
	private Marker mLocMarker;
	private Marker mStartMarker;
	/**
	 * Marks the currently selected point; it is hidden whenever the selected-point pad closes.
	 */
	private Marker mPointMarker;
	private Circle mCircle;
	private UiSettings mUiSettings;
    View mNaviPad=null;

	private View vSearchPointFrame;
	private View vBTState;
	TextView mPointAdress = null;
	TextView mPointTitle = null;
	
	/**
	 * False until the first successful fix after creation or after the last onPause; it decides
	 * whether a fix creates or moves the circle, and whether it zooms in or only follows.
	 */
	boolean mIsFirstFixed = false;
	/**
	 * Mirrors whether mNaviPad is visible; only showSelectedPointPad changes it.
	 */
	boolean mIsPointSelected = false;
	boolean mIsTrafficEnable = true;

	/**
	 * Point handed to NaviModel by the routing buttons. It is null while a long-press geocode is
	 * pending or after the pad closes, and then those buttons open RouteLinesActivity instead.
	 */
	ShortPOI mSelectedPoint = null;

	

	ImageView vTrafficEnable;
	private View vZoomIn, vZoomOut;
	/**
	 * Cleared on touch down and set back by the timer thread DELAY_TIME after touch up, so a user
	 * panning the map is not pulled back to their position.
	 */
	private boolean isNeedFollow = true;

	private Timer needFollowTimer;
	/**
	 * Milliseconds: 10000 means following resumes 10 seconds after the last finger lift.
	 */
	private long DELAY_TIME = 10000;
	
	private final static int STROKE_COLOR = Color.argb(180, 3, 145, 255);
	private final static int FILL_COLOR = Color.argb(10, 0, 0, 180);

	public final static String LOCATION_MARKER_FLAG = "我的位置";
	
	private boolean mIintenvoi=false;
	private boolean IsMapvoice=false;
	/**
	 * Position of the last long-press, kept because the reverse-geocode result arrives
	 * asynchronously and needs it for the point's coordinates.
	 */
	private LatLng longClickLatlng = null;
    
	/**
	 * Latest successful fix; while it is null the my-position button starts locating instead of
	 * moving the camera.
	 */
	private LatLng mCurPositon=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setMyContentView(R.layout.activity_view_map);
		// init must run before initMap, because initMap adds its markers to the mAmap that init
		// obtains.
		init(savedInstanceState);
		initData();
		initViews();
		initMap();
		
	}

	private void initData(){
		IsMapvoice=getIntent().getBooleanExtra("IsMapvoice",false);
	}
	
	private void init(Bundle savedInstanceState) {
		mMapView = (MapView) mViewRoot.findViewById(R.id.map);
		mMapView.onCreate(savedInstanceState);
		mAmap = mMapView.getMap();

		// Starts at zoom 16, the same level used whenever the camera centres on a fix or a chosen
		// point.
		CameraUpdate cameraupdate = CameraUpdateFactory.zoomTo(16);
		mAmap.moveCamera(cameraupdate);
		mAmap.setOnMapClickListener(this);
		mAmap.setOnMapLongClickListener(this);
		mAmap.setOnPOIClickListener(this);
		mAmap.setTrafficEnabled(mIsTrafficEnable);
		mAmap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {

			@Override
			public void onCameraChange(CameraPosition position) {

			}

			@Override
			public void onCameraChangeFinish(CameraPosition position) {
				Log.i(tag, "onCameraChangeFinish");
			}
		});
	
		// Installing this class as the location source and then enabling my-location makes the map
		// call activate, which starts the location client.
		mAmap.setLocationSource(this);
		mAmap.setMyLocationEnabled(true);
		MyLocationStyle myLocationStyle = new MyLocationStyle();
		myLocationStyle.myLocationType(4);
		// 2000 ms, the same interval the location client is given in activate.
		myLocationStyle.interval(2000);
		
		mAmap.setMyLocationStyle(myLocationStyle);
		mUiSettings = mAmap.getUiSettings();
		mUiSettings.setScaleControlsEnabled(true);
		// The built-in controls are turned off; the layout's zoom and my-position buttons are
		// handled in onClick instead.
		mUiSettings.setMyLocationButtonEnabled(false);
		mUiSettings.setCompassEnabled(false);
		mUiSettings.setZoomControlsEnabled(false);
	
	}

	private void initViews() {
		vSearchPointFrame = mViewRoot.findViewById(R.id.search_point_frame);
		vZoomIn = mViewRoot.findViewById(R.id.zoom_in);
		vZoomOut = mViewRoot.findViewById(R.id.zoom_out);
		vZoomIn.setOnClickListener(this);
		vZoomOut.setOnClickListener(this);
		View btMyPosition = mViewRoot.findViewById(R.id.map_my_position);
		btMyPosition.setOnClickListener(this);
		vBTState = mViewRoot.findViewById(R.id.map_bt_status);
		View btMapMenu = mViewRoot.findViewById(R.id.osd_menu);
		btMapMenu.setOnClickListener(this);
		View btSetEndPoint = mViewRoot.findViewById(R.id.set_end_point);
		btSetEndPoint.setOnClickListener(this);
		View btNaviToPoint = mViewRoot.findViewById(R.id.go_there);
		btNaviToPoint.setOnClickListener(this);
		View btMapStartVoice = mViewRoot.findViewById(R.id.map_start_voice);
		btMapStartVoice.setOnClickListener(this);
		
		vTrafficEnable = (ImageView) mViewRoot.findViewById(R.id.traffic_enable);
		vTrafficEnable.setOnClickListener(this);

		vLines=(ImageView) mViewRoot.findViewById(R.id.map_menu_lines);
		vLines.setOnClickListener(this);
		mViewRoot.findViewById(R.id.home_bt_status_text).setOnClickListener(this);
		mViewRoot.findViewById(R.id.navi_to_point).setOnClickListener(this);
		mViewRoot.findViewById(R.id.search_nearby).setOnClickListener(this);
		mViewRoot.findViewById(R.id.map_menu_settings).setOnClickListener(this);
		mViewRoot.findViewById(R.id.map_menu_nearby).setOnClickListener(this);
		
		mNaviPad = mViewRoot.findViewById(R.id.navi_pad);
 		mPointAdress = (TextView) mViewRoot.findViewById(R.id.point_poi_address);
		mPointTitle = (TextView) mViewRoot.findViewById(R.id.point_poi_name);


		this.getResources()
				.getDimension(R.dimen.map_menu_height);
		vBottomMenu = mViewRoot.findViewById(R.id.map_bottom_menu);
	}

	private void initMap() {
		// Points the map SDK's sdcardDir at the offline-map cache directory.
		MapsInitializer.sdcardDir = OffLineMapUtils.getSdCacheDir(ViewMapActivity.this);
		// Makes the hardware volume keys adjust the music stream while this screen is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Both markers are created without a position; mPointMarker is positioned and shown only
		// when a point is picked.
		mStartMarker = mAmap.addMarker(new MarkerOptions()
				.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
						.decodeResource(getResources(), R.drawable.start))));
		mPointMarker = mAmap.addMarker(new MarkerOptions()
				.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
						.decodeResource(getResources(), R.drawable.ic_map_pointer))));

		setMapInteractiveListener();
		
		mSensorHelper = new SensorEventHelper(this);
		if (mSensorHelper != null) {
			mSensorHelper.registerSensorListener();
		}
		
	}

	private void setMapInteractiveListener() {
		mAmap.setOnMapTouchListener(new AMap.OnMapTouchListener() {

			@Override
			public void onTouch(MotionEvent event) {
				switch (event.getAction()) {
				// A touch down cancels any pending re-follow and stops following; the matching up
				// event schedules following to resume.
				case MotionEvent.ACTION_DOWN:
					clearTimer();
					isNeedFollow = false;
					break;
				case MotionEvent.ACTION_UP:
					startTimerSomeTimeLater();
					break;
				}
			}
		});
	}

	/**
	 * Cancels the pending task so that an earlier finger lift cannot turn following back on in the
	 * middle of a later drag.
	 */
	private void clearTimer() {
		if (needFollowTimer != null) {
			needFollowTimer.cancel();
			needFollowTimer = null;
		}
	}

	/**
	 * Replaces any pending timer with a new one; its task runs on the Timer's own thread, not the
	 * UI thread.
	 */
	private void startTimerSomeTimeLater() {
		clearTimer();
		needFollowTimer = new Timer();
		needFollowTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				isNeedFollow = true;
			}
		}, DELAY_TIME);
	}

	
	@Override
	public void onClick(View view) {
		
		 switch (view.getId()) {
			// Routes to the selected point with mIintenvoi false; with no selection it opens the
			// route list instead.
			case R.id.go_there:
				mIintenvoi=false;
				if (mSelectedPoint != null) {
					NaviModel.getInstance().setEndPoint(mSelectedPoint);
					NaviModel.getInstance().requestCalculateRoute(this,
							mIintenvoi);
				} else {
					Intent intent = new Intent(this, RouteLinesActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
				break;
				
			case R.id.map_start_voice:
				
				showVoiceMmDlg(); 
				 
				break;
			case R.id.home_bt_status_text:
			      
				ViewModel.getIns().onViewEvent(new ViewEvent(R.id.home_bt_status_text, 1));
		      break;
		     // Same behaviour as go_there, through onClkNaviToPoint.
		     case R.id.navi_to_point:
		    	mIintenvoi=false;
		    	  onClkNaviToPoint();
		      break;
			case R.id.osd_menu:
				gotoMainActivity();
				break;

			case R.id.map_menu_lines:
				onClkMenuLines();
				break;
			case R.id.search_nearby:
				onClkSearchNearby();
				break;
			case R.id.zoom_in:
				mAmap.moveCamera(CameraUpdateFactory.zoomIn());
				break;
			case R.id.zoom_out:
				mAmap.moveCamera(CameraUpdateFactory.zoomOut());
				break;
			case R.id.map_menu_settings:
				onClkMenuSettings();
				break;
			case R.id.map_my_position:
				onClkMyPosition();
				break;
			case R.id.traffic_enable:
				onClkTrafficEnable();
				break;
			case R.id.map_menu_nearby:
				onClkMenuNearby();
				break;
			case R.id.set_end_point:
				 // Opens POI search with requestCode 0 as an extra, not through
				 // startActivityForResult.
				 Intent it = new Intent(this, PoiSearchActivity.class);  
                 it.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                 it.putExtra("requestCode", 0);
		          startActivity(it);
				break;
			case R.id.map:
				this.onMapClick(null);
				break;
		}
		
	}

	View vBottomMenu;
	ImageView vLines;

	/**
	 * Closes the point pad and resets requestCode to -1. After that, onResume no longer re-shows
	 * the intent's POI, and activate no longer skips starting location.
	 */
	void onClkMyPosition() {
		showSelectedPointPad(false);
		if(this.getIntent().hasExtra("requestCode")){
			this.getIntent().putExtra("requestCode", -1);
		}
		// With no fix yet, it only starts the client; the first fix then centres the camera
		// through onLocationChanged.
		if(mCurPositon==null){
			if(mLocationClient!=null)
				mLocationClient.startLocation();
		}else{
			CameraUpdate cameraupdate = CameraUpdateFactory
					.newLatLngZoom(mCurPositon, 16);
			mAmap.animateCamera(cameraupdate);
		}
		   
	}
	
	/**
	 * Does nothing without a selected point; otherwise it passes that point's title, coordinates
	 * and city to PoiSearchActivity with requestCode 7, under the extra keys as spelled here.
	 */
	void onClkSearchNearby() {
		
		if(mSelectedPoint==null){
			return;	
		}	
		double lat=mSelectedPoint.latitude;
		double llonp=mSelectedPoint.longitude;
		String city=mSelectedPoint.cityName;
		
		Intent it = new Intent(this, PoiSearchActivity.class);
	    it.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
	    it.putExtra("requestCode", 7);
	    it.putExtra("title", mSelectedPoint.title);
	    it.putExtra("latitude",lat);
	    it.putExtra("longtitude",llonp);
	    it.putExtra("cityName",city);
	  
	    startActivity(it);
	}

	void onClkNaviToPoint(){
		if (mSelectedPoint == null) {
			Intent intent = new Intent(this, RouteLinesActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			return;
		}
		NaviModel.getInstance().setEndPoint(mSelectedPoint);
		NaviModel.getInstance().requestCalculateRoute(this, mIintenvoi);
	}
	
	
	void onClkMenuLines(){
		Intent intent = new Intent(this, RouteLinesActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	
	/**
	 * Like onClkSearchNearby, but when nothing is selected it falls back to NaviModel's current
	 * position and city, and it always uses LOCATION_MARKER_FLAG as the title.
	 */
	void onClkMenuNearby(){
		double lat=0,llonp=0;
		String city="";
		if(mSelectedPoint!=null){
			lat=mSelectedPoint.latitude;
			llonp=mSelectedPoint.longitude;
			city=mSelectedPoint.cityName;
		}else{
			lat=NaviModel.getInstance().getCurrentPosition().latitude;
			llonp=NaviModel.getInstance().getCurrentPosition().longitude;
			city=NaviModel.getInstance().getCurCityName();
		}
		
		Intent it = new Intent(this, PoiSearchActivity.class);
	    it.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
	    it.putExtra("requestCode", 7);
	    it.putExtra("title", LOCATION_MARKER_FLAG);
	    it.putExtra("latitude",lat);
	    it.putExtra("longtitude",llonp);
	    it.putExtra("cityName",city);
	  
	    startActivity(it);
	}
	
	void onClkMenuSettings(){
		ViewModel.getIns().jumpPageInUIThread(PageDefine.PAGE_SETTING_NAVI);
	}
	
	/**
	 * Toggles the traffic layer; the button image shows level 0 when traffic is on and level 1
	 * when it is off.
	 */
	void onClkTrafficEnable(){
		mIsTrafficEnable = !mIsTrafficEnable;
		mAmap.setTrafficEnabled(mIsTrafficEnable);
		vTrafficEnable.setImageLevel(mIsTrafficEnable?0:1);
	}
	
	/**
	 * Brings MainActivity to the front through the NEW_TASK, CLEAR_TOP and REORDER_TO_FRONT flags.
	 */
	private void gotoMainActivity() {
		Intent intent = new Intent();
		intent.setClass(this, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		Log.d("navi", "onActivity Request:" + requestCode + "result"
				+ resultCode);
		switch (requestCode) {
		case 1:
			// Shows the POI on the pad and marker, records it as a used POI and makes it the end
			// point, all before starting RoutePlanActivity.
			if (resultCode == 0) {
				Bundle b = data.getExtras();
				PoiItem poi = (PoiItem) b.getParcelable("PoiItem");
				Log.d("navi", "get end point" + poi.getCityName());

				mPointTitle.setText(poi.getTitle());
				mPointAdress.setText(poi.getSnippet());

				LatLng poiLatng = new LatLng(poi.getLatLonPoint().getLatitude(),poi.getLatLonPoint().getLongitude());
				mPointMarker.setPosition(poiLatng);
				mPointMarker.setVisible(true);

				ShortPOI sPOI = new ShortPOI();
				sPOI.id = poi.getPoiId();
				sPOI.title = poi.getTitle();
				sPOI.address = poi.getSnippet();
				sPOI.latitude = poi.getLatLonPoint().getLatitude();
				sPOI.longitude = poi.getLatLonPoint().getLongitude();

				NaviModel.getInstance().addNewUsedPOI(sPOI);
				NaviModel.getInstance().setEndPoint(sPOI);

				startActivity(new Intent(this,RoutePlanActivity.class));
				
			} else if (resultCode == RESULT_OK) {
	
				// Clears NaviModel's end point and hides the point marker.
				NaviModel.getInstance().setEndPoint(null);
				mPointMarker.setVisible(false);
	
			}
		}
	}

	
	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		Log.d(tag, "activate!");
		mListener = listener;
		if (mLocationClient == null) {
		
			mLocationClient = new AMapLocationClient(this);
			mLocationOption = new AMapLocationClientOption();
			mLocationClient.setLocationListener(this);
			mLocationOption
					.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
			mLocationOption.setInterval(2000);
		
			mLocationClient.setLocationOption(mLocationOption);
			
		}
		// When the intent carries requestCode 8, no location request starts here; only the
		// my-position button starts it later.
		if (this.getIntent().getIntExtra("requestCode", -1) != 8)
			mLocationClient.startLocation();
	}

	@Override
	public void deactivate() {
		mListener = null;
		if (mLocationClient != null) {
			mLocationClient.stopLocation();
			mLocationClient.onDestroy();
		}
		mLocationClient = null;
		
	}

	@Override
	public void onResume() {
		super.onResume();
		mMapView.onResume();
		// The helper is rebuilt here because onPause unregisters it and sets it to null.
		if (mSensorHelper == null) {
			mSensorHelper = new SensorEventHelper(this);
		}
		if (mSensorHelper != null) {
			mSensorHelper.registerSensorListener();
		}
		ViewModel.getIns().onActivityResume(this, PageDefine.PAGE_NAVI_START, this);

		
		// With requestCode 8, the PoiItem extra is shown on every resume until the my-position
		// button or the back key resets requestCode to -1.
		if (this.getIntent().getIntExtra("requestCode", -1) == 8) {
			PoiItem poi = (PoiItem) this.getIntent().getParcelableExtra(
					"PoiItem");
			if (poi != null) {
				showPoiInfos(poi);
			}
		}
		 
	}

	/**
	 * Centres the map at zoom 16 on the given PoiItem, stores it as mSelectedPoint together with
	 * its city name, and opens the pad and the menu.
	 */
	void showPoiInfos(PoiItem poi) {
		if (poi == null)
			return;
		mPointMarker.setVisible(true);
		LatLng poiLatng = new LatLng(poi.getLatLonPoint().getLatitude(),
				poi.getLatLonPoint().getLongitude());
		mPointMarker.setPosition(poiLatng);

		CameraUpdate cameraupdate = CameraUpdateFactory.newLatLngZoom(
				poiLatng, 16);
		mAmap.animateCamera(cameraupdate);

		String addr = poi.getSnippet();
		ShortPOI sPOI = new ShortPOI();
		sPOI.id = poi.getPoiId();
		sPOI.title = poi.getTitle();
		sPOI.cityName = poi.getCityName();
		sPOI.address = addr;
		sPOI.latitude = poiLatng.latitude;
		sPOI.longitude = poiLatng.longitude;
		// Assigned before showSelectedPointPad(true), which clears mSelectedPoint only when hiding
		// the pad.
		mSelectedPoint = sPOI;
		mPointTitle.setText(sPOI.title);
		mPointAdress.setText(addr);
		
		showSelectedPointPad(true);
		showMapMenu(true);
	}

	@Override
	public void onPause() {
		super.onPause();

		if (mSensorHelper != null) {
			mSensorHelper.unRegisterSensorListener();
			mSensorHelper.setCurrentMarker(null);
			mSensorHelper = null;
		}
		dismissProgressDialog();
		mMapView.onPause();

		if (mLocationClient != null) {
			mLocationClient.stopLocation();
		}
		// Reset so that the first fix after resuming goes through the first-fix branch again. That
		// branch hands the marker to the new sensor helper and recentres the camera.
		mIsFirstFixed = false;

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		deactivate();
		mMapView.onDestroy();
		if (mLocationClient != null) {
			mLocationClient.onDestroy();
		}

	}

	/**
	 * The dialog is built once with the first title; later calls show the same instance and do not
	 * change its message.
	 */
	private void showProgressDialog(String title) {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setMessage(title);
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setCancelable(true);
		}
		if (mProgressDialog != null) {
			mProgressDialog.show();
		}
	}

	private void dismissProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mIsPointSelected) {
				showSelectedPointPad(false);
				if(this.getIntent().hasExtra("requestCode")){
					this.getIntent().putExtra("requestCode", -1);
				}
				
			}else
			gotoMainActivity();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		if (mListener != null && location != null) {
			Log.i(tag, "main page onLocationChanged  errcode:"
					+ location.getErrorCode());
			if (location != null && location.getErrorCode() == 0) {
		
				mCurPositon = new LatLng(location.getLatitude(),
						location.getLongitude());
				// The first fix creates the accuracy circle and the location marker; later fixes
				// move them and resize the circle to the new accuracy.
				if (!mIsFirstFixed) {
					addCircle(mCurPositon, location.getAccuracy());
					addMarker(mCurPositon);
					if (mSensorHelper != null) {
						mSensorHelper.setCurrentMarker(mLocMarker);
					}
				} else {
					mCircle.setCenter(mCurPositon);
					mCircle.setRadius(location.getAccuracy());
					mLocMarker.setPosition(mCurPositon);
				}

				// The first fix zooms to 16 on the position. Later fixes only pan, and only when
				// following is on and the navigation pad is not showing.
				if (!mIsFirstFixed) {
					CameraUpdate cameraupdate = CameraUpdateFactory
							.newLatLngZoom(mCurPositon, 16);
					mAmap.animateCamera(cameraupdate);
					mIsFirstFixed = true;
				} else if (isNeedFollow&&(mNaviPad.getVisibility()!=View.VISIBLE)) {
					CameraUpdate camUpdat = CameraUpdateFactory
							.changeLatLng(mCurPositon);
					mAmap.animateCamera(camUpdat);
				}
            
				NaviModel.getInstance().setCurrentPosition(
						location.getLatitude(), location.getLongitude());

				// The city is stored in NaviModel and in shared preferences only when the location
				// reports a non-empty city that differs from the stored one, so repeated fixes in
				// one city write nothing.
				if (location.getCity() != null && !location.getCity().isEmpty()) {

					if (NaviModel.getInstance().getCurCityName().equals("")
							|| !NaviModel.getInstance().getCurCityName()
									.equals(location.getCity())) {

						NaviModel.getInstance().setCurCityName(
								location.getCity());
						SharedPreferenceUtil sp = new SharedPreferenceUtil(this);
						sp.setCityName(location.getCity());
					}
				}

			}
		}
	}

	/**
	 * The radius is the fix accuracy in metres, so a 30 m accuracy draws a 30 m circle around the
	 * position.
	 */
	private void addCircle(LatLng latlng, double radius) {
		CircleOptions options = new CircleOptions();
		options.strokeWidth(1f);
		options.fillColor(FILL_COLOR);
		options.strokeColor(STROKE_COLOR);
		options.center(latlng);
		options.radius(radius);
		mCircle = mAmap.addCircle(options);
	}
	
	/**
	 * Returns early once the marker exists, so every later call keeps the single marker. The
	 * 0.5/0.5 anchor centres the icon on the position.
	 */
	private void addMarker(LatLng latlng) {
		if (mLocMarker != null) {
			return;
		}
		Bitmap bMap = BitmapFactory.decodeResource(this.getResources(), R.drawable.navi_map_gps_locked);
		BitmapDescriptor des = BitmapDescriptorFactory.fromBitmap(bMap);
		MarkerOptions options = new MarkerOptions();
		options.icon(des);
		options.anchor((float) 0.5, (float) 0.5);
		options.position(latlng);
		mLocMarker = mAmap.addMarker(options);
	
		mLocMarker.setTitle(LOCATION_MARKER_FLAG);
	}


	@Override
	public void onMapLongClick(LatLng latlng) {
		Log.i(tag, "onMaplongClick" + latlng.toString());
		GeocodeSearch geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(this);
		// 得到点击 的经纬度
		LatLonPoint mlatLonPoint = new LatLonPoint(latlng.latitude,
				latlng.longitude);
		// 根据经纬度得到地址
		RegeocodeQuery query = new RegeocodeQuery(mlatLonPoint, 200,
				"autonavi");
		// 开始异步逆地理编码
		geocoderSearch.getFromLocationAsyn(query);

		mPointTitle.setText("正在获取地址详情...");
		mPointAdress.setText("");
       mPointMarker.setVisible(true);
       mPointMarker.setPosition(latlng);
		
	    movePointAnimate(mPointMarker);
	    mPointMarker.setVisible(true);
	    longClickLatlng = latlng;
	    // Cleared so that the routing buttons cannot use a previous point while the geocode is
	    // still pending.
	    mSelectedPoint = null;

	    showSelectedPointPad(true);
	    showMapMenu(true);
	}

	
	/**
	 * Animates the marker from the screen's top edge straight down to its current position over
	 * 200 ms, redrawing about every 16 ms on a Handler.
	 */
	public void movePointAnimate(final Marker marker)
	{
		Handler handler = new Handler();
		final long start = SystemClock.uptimeMillis();
		Projection proj = mAmap.getProjection();
		final LatLng markerLatlng = marker.getPosition();
		Point startPoint = proj.toScreenLocation(markerLatlng);
		// drop the marker from the top edge of the screen onto its position
		startPoint.offset(0, -startPoint.y);
		
		// The start is the map position under the screen point with the marker's x and y moved to
		// 0, so the motion is purely vertical on screen.
		final LatLng startLatLng = proj.fromScreenLocation(startPoint);
		final long duration = 200;

		final Interpolator interpolator = new LinearInterpolator();
		handler.post(new Runnable()
		{
			@Override
			public void run() {
				long elapsed = SystemClock.uptimeMillis() - start;
				// Linear progress: after 100 of the 200 ms, t is 0.5 and the marker sits halfway
				// between the start and its target.
				float t = interpolator.getInterpolation((float) elapsed / duration);
				double lng = t * markerLatlng.longitude + (1 - t) * startLatLng.longitude;
				double lat = t * markerLatlng.latitude + (1 - t) * startLatLng.latitude;
				marker.setPosition(new LatLng(lat, lng));
				// Reposts itself until t reaches 1.
				if (t < 1.0) {
					handler.postDelayed(this, 16);
				}
			}
		});
	}
	
	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
		
		Log.d(tag, "onGeocodeSearched rcode "+rCode);
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		Log.i(tag, "onRegeocodeSearched rcode " + rCode);
		if (rCode == 1000 && result != null && longClickLatlng != null) {

			Log.i(tag, "result address: "
					+ result.getRegeocodeAddress().getFormatAddress());
			String address = result.getRegeocodeAddress().getFormatAddress();
			mPointAdress.setText(address);
			ShortPOI poi = new ShortPOI();
			List<PoiItem> list=result.getRegeocodeAddress().getPois();
			// Uses the first nearby POI's id and title; otherwise the title is built from the
			// formatted address and the pad's title line is left blank.
			if(list!=null&&list.size()>0){
				poi.id = list.get(0).getPoiId();
				poi.title = list.get(0).getTitle();
				mPointTitle.setText(poi.title);
				
			}else{
				// Long addresses keep only their last 15 characters: a 20-character address
				// becomes "..." plus characters 5 to 19.
				if (address.length() <= 15) {
					poi.title = address;
				} else {
					poi.title = "..."+address.substring(address.length() - 15,address.length());
				}

				mPointTitle.setText("");
			}
			
			poi.address = address;
			poi.latitude = longClickLatlng.latitude;
			poi.longitude = longClickLatlng.longitude;
			poi.cityName = result.getRegeocodeAddress().getCity();
			mSelectedPoint = poi;
		} else {
			
			mPointTitle.setText("地图选点");
			mPointTitle.setText("");
		}
	}

	@Override
	public void onMapClick(LatLng latLng) {
		

		Log.i(tag, "onMapClick");
		if (mIsPointSelected) {
			showSelectedPointPad(false);
			return;
		}

		if (mIsMapMenuShown) {
			showMapMenu(false);
		} else {
			showMapMenu(true);
		}
	}

	boolean mIsMapMenuShown = true;

	/**
	 * While a point is selected, the shown menu keeps the bottom menu and the route-lines button
	 * hidden.
	 */
	private void showMapMenu(boolean isShow) {
		mIsMapMenuShown = isShow;
		if (mIsMapMenuShown) {
			vSearchPointFrame.setVisibility(View.VISIBLE);
			vBTState.setVisibility(View.VISIBLE);
			vTrafficEnable.setVisibility(View.VISIBLE);
			vZoomIn.setVisibility(View.VISIBLE);
			vZoomOut.setVisibility(View.VISIBLE);
			if (mIsPointSelected) {
		        vBottomMenu.setVisibility(View.GONE);
		        vLines.setVisibility(View.GONE);
			} else {
				vBottomMenu.setVisibility(View.VISIBLE);
				vLines.setVisibility(View.VISIBLE);
			}
		} else {
			vSearchPointFrame.setVisibility(View.GONE);
			vBTState.setVisibility(View.INVISIBLE);
			vTrafficEnable.setVisibility(View.INVISIBLE);
			vZoomIn.setVisibility(View.INVISIBLE);
			vZoomOut.setVisibility(View.INVISIBLE);
			vLines.setVisibility(View.INVISIBLE);
			vBottomMenu.setVisibility(View.GONE);
		}
	}

	/**
	 * Does nothing when the state is already en, so repeated calls do not touch the views.
	 */
	private void showSelectedPointPad(boolean en) {

		if (mIsPointSelected == en) {
			return;
		}

		mIsPointSelected = en;
		if (mIsPointSelected) {
			vLines.setVisibility(View.INVISIBLE);
			mNaviPad.setVisibility(View.VISIBLE);
		} else {
			// Closing the pad also forgets the selection and hides the point marker; the bottom
			// menu and lines return only when the menu is shown.
			mSelectedPoint = null;
			mPointMarker.setVisible(false);
			mNaviPad.setVisibility(View.GONE);
			if(mIsMapMenuShown){
				vBottomMenu.setVisibility(View.VISIBLE);
				vLines.setVisibility(View.VISIBLE);
			}
		}
	}
	
	  private int i=0;
	  @Override
	  public void onPOIClick(Poi poi) {
		  Log.i(tag, "onPOIClick");
		  mPointMarker.setVisible(true);
			LatLng poiLatng = poi.getCoordinate();
			mPointMarker.setPosition(poiLatng);

			CameraUpdate cameraupdate = CameraUpdateFactory.newLatLngZoom(
					poiLatng, 16);
			mAmap.animateCamera(cameraupdate);

			String addr = poi.getName();
			ShortPOI sPOI = new ShortPOI();
			sPOI.id = poi.getPoiId();
			sPOI.title = poi.getName();
			sPOI.address = addr;
			sPOI.latitude = poiLatng.latitude;
			sPOI.longitude = poiLatng.longitude;
			
			mSelectedPoint = sPOI;
			mPointTitle.setText(poi.getName());
			mPointAdress.setText(addr);
			showSelectedPointPad(true);
			showMapMenu(true);
			
	  }
}
