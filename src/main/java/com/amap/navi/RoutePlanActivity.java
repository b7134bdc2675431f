/*
 * Shows the planned driving routes on an embedded map and lets the user compare, pick and start
 * them by touch or by voice command. Route ids come from NaviModel and path data from the shared
 * AMapNavi instance. refreshRouteView runs when the map loads or on update id 200; it fills up to
 * three summary rows, redraws one overlay per path and selects the recommended route. Selecting a
 * route calls two onRouteSelected overloads together: one updates the overlays and the voice route
 * info, the other rebuilds the turn-by-turn list. Strategy toggles edit the shared AppModel
 * settings, and starting navigation hands off to SimpleNaviActivity with an emulator flag.
 */
package com.amap.navi;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.obtezo.adapter.RouteDetailAdapter;
import cn.obtezo.carassist.MyActivity;
import cn.obtezo.entity.RouteDetailItem;
import cn.obtezo.entity.ShortPOI;
import cn.obtezo.mazdacarassist.R;
import cn.obtezo.model.carassist.AppModel;
import cn.obtezo.model.carassist.Settings;
import cn.obtezo.model.voice.AsrResult;
import cn.obtezo.model.voice.AsrSender;
import cn.obtezo.model.voice.BaiduAsrHelper;
import cn.obtezo.utils.Data;
import cn.obtezo.utils.JsonUtil;
import cn.obtezo.utils.OffLineMapUtils;
import cn.obtezo.viewmodel.ViewModel;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.model.AMapNaviGuide;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.view.RouteOverLay;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import cn.obtezo.viewmodel.PageDefine;

//带路线的导航
public class RoutePlanActivity extends MyActivity implements View.OnClickListener,
		AMap.OnMapLoadedListener {

	private MapView mMapView;
	private AMap mAmap;
	private static final String tag = "navi";
	private RadioButton vCongestion, vAvoidHighSpeed, vCost, vHighSpeed;
	private TextView tvTrueNavi, tvEmulatorNavi;
	private ImageView mRouteBackView;
	/**
	 * Overlays keyed by route id. refreshRouteView creates the map, clearOldRouteLayer empties it
	 * and showRouteOnMap fills it.
	 */
	HashMap<Integer, RouteOverLay> mRouteOverLays = null;
	HashMap<Integer, AMapNaviPath> mNaviPaths = null;
	/**
	 * Route ids whose overlays are on the map. It is only replaced in refreshRouteView after the
	 * old overlays are cleared, so it stays null until the first refresh that has routes.
	 */
	int[] mRouteIds = null;
	private TextView tvDistanceRoute1, tvDistanceRoute2, tvDistanceRoute3,
			tvTimeRoute1, tvTimeRoute2, tvTimeRoute3;
	/**
	 * Position among the drawn overlays that showRouteOnMap paints fully opaque; refreshRouteView
	 * sets it from the result of showRouteDetail.
	 */
	int mRecommendRouteIndex = 0;
	private View vRoute1, vRoute2, vRoute3;
	/**
	 * Read from the "isvoice" intent extra; when true, refreshRouteView speaks a prompt after each
	 * refresh.
	 */
	private boolean mIsvoice;
	/**
	 * Dismissed and cleared in onDestroy when set.
	 */
	private ProgressDialog mProgressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(tag, "RoutePlan onCreate");
		// The layout is set before the init steps, because each of them finds its views through
		// mViewRoot.
		super.setMyContentView(R.layout.activity_route_plan);
		initData();
		initView(savedInstanceState);
		// initMap comes last; its map-loaded listener triggers the first refreshRouteView.
		initMap(savedInstanceState);
	}

	private void initData() {
		// A missing extra counts as a touch launch (false).
		mIsvoice = getIntent().getBooleanExtra("isvoice", false); //是否为语音
		Log.i("MISVOICE","MISVOICE===="+mIsvoice);
	}


	private void initView(Bundle savedInstanceState) {
		vStragtegy = mViewRoot.findViewById(R.id.map_strategy_views);
		vHideStragtey = vStragtegy.findViewById(R.id.map_hide_strategyview);
		vHideStragtey.setOnClickListener(this);
		vStragtegy.findViewById(R.id.map_strategy_ok).setOnClickListener(this);
		vCongestion = (RadioButton) vStragtegy
				.findViewById(R.id.strategy_congestion);
		vAvoidHighSpeed = (RadioButton) vStragtegy
				.findViewById(R.id.strategy_avoid_highspeed);
		vCost = (RadioButton) vStragtegy.findViewById(R.id.strategy_cost);
		vHighSpeed = (RadioButton) vStragtegy
				.findViewById(R.id.strategy_highspeed);

		// Each strategy button starts checked only when its AppModel setting equals 1; any other
		// value shows it unchecked.
		vCongestion.setChecked(AppModel.getInstance().getSettings().mCongestion == 1);
		vAvoidHighSpeed
				.setChecked(AppModel.getInstance().getSettings().mAvoidHighSpeed == 1);
		vCost.setChecked(AppModel.getInstance().getSettings().mCost == 1);
		vHighSpeed.setChecked(AppModel.getInstance().getSettings().mHighSpeed == 1);
		vCongestion.setOnClickListener(this);
		vAvoidHighSpeed.setOnClickListener(this);
		vCost.setOnClickListener(this);
		vHighSpeed.setOnClickListener(this);

		mViewRoot.findViewById(R.id.map_return_trip).setOnClickListener(this);
		mViewRoot.findViewById(R.id.start_point).setOnClickListener(this);
		mViewRoot.findViewById(R.id.set_end_point).setOnClickListener(this);

		mRouteBackView = (ImageView) mViewRoot
				.findViewById(R.id.route_plan_back);
		tvTrueNavi = (TextView) mViewRoot.findViewById(R.id.true_navi);
		tvEmulatorNavi = (TextView) mViewRoot.findViewById(R.id.emulator_navi);

		// map_strategy opens the strategy panel; the panel's backdrop and its OK button close it.
		mViewRoot.findViewById(R.id.map_strategy).setOnClickListener(this);;
		vRoute1 = mViewRoot.findViewById(R.id.route1);
		vRoute2 = mViewRoot.findViewById(R.id.route2);
		vRoute3 = mViewRoot.findViewById(R.id.route3);
		vRoute1.setOnClickListener(this);
		vRoute2.setOnClickListener(this);
		vRoute3.setOnClickListener(this);

		tvDistanceRoute1 = (TextView) mViewRoot
				.findViewById(R.id.route1_distance);
		tvDistanceRoute2 = (TextView) mViewRoot
				.findViewById(R.id.route2_distance);
		tvDistanceRoute3 = (TextView) mViewRoot
				.findViewById(R.id.route3_distance);
		tvTimeRoute1 = (TextView) mViewRoot.findViewById(R.id.route1_time);
		tvTimeRoute2 = (TextView) mViewRoot.findViewById(R.id.route2_time);
		tvTimeRoute3 = (TextView) mViewRoot.findViewById(R.id.route3_time);

		tvTrueNavi.setOnClickListener(this);
		// The simulated-navigation button is only wired when the layout provides it.
		if (tvEmulatorNavi != null) {
			tvEmulatorNavi.setOnClickListener(this);
		}
		mRouteBackView.setOnClickListener(this);
		// The adapter is set up before onRouteSelected so the rebuilt step list can be shown. That
		// call re-applies the index NaviModel already holds, and it returns early if NaviModel has
		// no route ids yet.
		initRouteDetail();
		onRouteSelected(NaviModel.getInstance().getSelectedRouteIndex());
	}

	// ---------------------------------------

	ListView routeDetailView;
	/**
	 * Backs the turn-by-turn list. lstRouteDetail is the list the adapter was built with, so
	 * onRouteSelected clears and refills it in place and then notifies the adapter.
	 */
	RouteDetailAdapter routeDetailAdapter = null;
	List<RouteDetailItem> lstRouteDetail = null;

	void initRouteDetail() {
		// Without the list view the adapter stays null, and onRouteSelected only updates its own
		// list.
		routeDetailView = (ListView) mViewRoot.findViewById(R.id.search_results);
		if(routeDetailView == null) {
			return;
		}

		lstRouteDetail = new ArrayList<RouteDetailItem>();

		routeDetailAdapter = new RouteDetailAdapter(lstRouteDetail, this);
		routeDetailView.setAdapter(routeDetailAdapter);

		routeDetailView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long arg3) {
				Log.d("navi", "onItemClick:" + position);
			}

		});
	}

	/**
	 * Highlights the row, stores the index, rebuilds the step list from AMapNavi's guide list and
	 * selects the route. With several ids, the id at routeIndex picks the path; with one id, the
	 * current path is used and route id 0 is selected. Null ids or an index past the end change
	 * nothing. A missing path map, path or guide list stops the method after the highlight and the
	 * clearing of the list.
	 */
	private void onRouteSelected(int routeIndex) {
		int[] routeIds = NaviModel.getInstance().getRouteIds(); // 规划的路线数
		if (routeIds == null || routeIndex > routeIds.length - 1) {
			return;
		}

		changeRouteDetailColor(routeIndex);

		NaviModel.getInstance().setSelectedRouteIndex(routeIndex); // 选择的路线索引号

		// Clearing in place keeps the list object the adapter holds; a new list is only created
		// when initRouteDetail never built one.
		if (lstRouteDetail != null) {
			lstRouteDetail.clear();
		}
		if (lstRouteDetail == null)
			lstRouteDetail = new ArrayList<RouteDetailItem>();

		int currentRoutId = 0;
		AMapNaviPath aPath = null;

		if (routeIds.length > 1) {
			HashMap<Integer, AMapNaviPath> cn = AMapNavi.getInstance(this)
					.getNaviPaths();
			if (cn == null) {
				return;
			}
			currentRoutId = routeIds[routeIndex];
			aPath = cn.get(currentRoutId);
			AMapNavi.getInstance(this).selectRouteId(currentRoutId);

		} else if (routeIds.length == 1) {

			aPath = AMapNavi.getInstance(this).getNaviPath();
			AMapNavi.getInstance(this).selectRouteId(0);

		}

		if (aPath == null) {
			return;
		}

		// The guide list is read after selectRouteId, from the same AMapNavi instance.
		List<AMapNaviGuide> aList = AMapNavi.getInstance(this).getNaviGuideList();
		if (aList == null) {
			return;
		}
		for (int i = 0; i < aList.size(); i++) {

			AMapNaviGuide naviGuid = aList.get(i);
			String name = naviGuid.getName();
			int len = naviGuid.getLength();
			int iconType = naviGuid.getIconType();
			Log.i("route", "step:" + i + name + "iconType:" + iconType);
			// One row per guide step, in guide-list order.
			lstRouteDetail.add(makeRouteDetailItem(name, len, iconType));
		}
		if (routeDetailAdapter != null) {
			routeDetailAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Builds one step row. A non-zero length is shown in kilometres from 1000 m up and in metres
	 * below that: 2500 gives 2.5, shown as "2.5公里"; 1000 gives "1.0公里"; 800 gives 0.8, so "800米"
	 * is shown. A zero length shows the start label for icon type 100, the arrival label for 101,
	 * and an empty string for any other type.
	 */
	private RouteDetailItem makeRouteDetailItem(String name, int len,
			int iconType) {
		RouteDetailItem rdi = new RouteDetailItem();
		String strDis = "";
		if (len != 0) {
			float kilom = len / 1000.0f;
			if (kilom >= 1) {
				strDis = String.valueOf(kilom) + "公里";
			} else {
				strDis = String.valueOf(len) + "米";
			}
		} else {
			if (iconType == 100) {
				strDis = "从这里出发";

			} else if (iconType == 101) {
				strDis = "到达终点";
			}

		}
		rdi.setRouteName(name);
		rdi.setRouteInfo(strDis);
		rdi.setIconType(iconType);
		return rdi;
	}
	// ---------------------------

	/**
	 * add: for strategy
	 **/
	View vStragtegy = null; // 策略
	/**
	 * Backdrop behind the strategy panel; tapping it closes the panel.
	 */
	View vHideStragtey = null;

	/**
	 * Slides the panel up from 1000 px below its place over 100 ms. The backdrop is dimmed to
	 * half-transparent black only when the slide ends. clearAnimation then drops the fill-after
	 * state, since the view already rests in its final place.
	 */
	void animateShowStragtegyView() {
		vStragtegy.setVisibility(View.VISIBLE);
		TranslateAnimation translateAnimation = new TranslateAnimation(0, 0,
				1000, 0);
		translateAnimation.setDuration(100);
		translateAnimation.setInterpolator(new DecelerateInterpolator());
		translateAnimation.setFillAfter(true);
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

				vHideStragtey.setBackgroundColor(0x80000000);
				vStragtegy.clearAnimation();
			}
		});
		vStragtegy.startAnimation(translateAnimation);
	}

	/**
	 * Slides the panel down by its measured height over 300 ms and sets it GONE at the end. The
	 * backdrop dimming is removed at once, before the slide starts.
	 */
	void animateHideStragtegyView() {
		Log.i("navi", "view height:" + vStragtegy.getHeight() + " me height:"
				+ vStragtegy.getMeasuredHeight());
		TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0,
				vStragtegy.getMeasuredHeight());
		translateAnimation.setDuration(300);
		translateAnimation.setInterpolator(new DecelerateInterpolator());
		translateAnimation.setFillAfter(true);
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				vStragtegy.setVisibility(View.GONE);
				vStragtegy.clearAnimation();
			}
		});
		vHideStragtey.setBackgroundColor(0x00000000);
		vStragtegy.startAnimation(translateAnimation);
	}

	private void initMap(Bundle savedInstanceState) {
		// The offline cache directory is assigned before this MapView's onCreate, and offline data
		// loading is switched on for the map.
		MapsInitializer.sdcardDir = OffLineMapUtils
				.getSdCacheDir(RoutePlanActivity.this);
		mMapView = (MapView) mViewRoot.findViewById(R.id.routemap);
		mMapView.onCreate(savedInstanceState);
		mAmap = mMapView.getMap();
		mAmap.setLoadOfflineData(true);
		// onMapLoaded, reached through this listener, draws the routes only once the map is ready.
		mAmap.setOnMapLoadedListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.strategy_congestion:
		case R.id.strategy_cost:
		case R.id.strategy_avoid_highspeed:
		case R.id.strategy_highspeed:
			// Strategy toggles only change the settings; the route is recalculated when the OK
			// button is pressed.
			onClkStrategy(v.getId());
			break;

		case R.id.map_hide_strategyview:
			animateHideStragtegyView();
			break;
		case R.id.map_strategy:
			animateShowStragtegyView();
			break;
		case R.id.map_strategy_ok:
			animateHideStragtegyView();
			// Recalculates using the settings as onClkStrategy left them.
			NaviModel.getInstance().requestCalculateRoute(this, false);
			break;
		case R.id.true_navi:
			// Without a planned route, a tap starts route calculation instead of navigation.
			if (!NaviModel.getInstance().isRoutePlaned()) {
				NaviModel.getInstance().calculateRoute(this);
				return;
			}
			checkGPSEnableThenStart(false);
			break;
		case R.id.emulator_navi:
			if (!NaviModel.getInstance().isRoutePlaned()) {
				NaviModel.getInstance().calculateRoute(this);
				return;
			}
			checkGPSEnableThenStart(true);
			break;
		case R.id.map_return_trip:	
			NaviModel.getInstance().onClkReturnTrip(this);
			break;
		case R.id.set_end_point:
			Intent intentEndPoint = new Intent(this, PoiSearchActivity.class);
			// The "requestCode" extra tells PoiSearchActivity which point is being set: 1 for the
			// end point, 2 for the start point.
			intentEndPoint.putExtra("requestCode", 1);
			intentEndPoint.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			startActivity(intentEndPoint);
			break;
		case R.id.start_point:
			Intent intentStartPoint = new Intent(this, PoiSearchActivity.class);
			intentStartPoint.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			intentStartPoint.putExtra("requestCode", 2);
			startActivity(intentStartPoint);
			break;

		case R.id.route_plan_back:
			finish();
			break;
		// Tapping the row that is already selected shows that route's details: RoutePlanView is
		// flipped when the layout has one, and otherwise the app switches to the route-detail
		// page. Tapping any other row selects that route.
		case R.id.route1:
			int curselected = NaviModel.getInstance().getSelectedRouteIndex();
			if (curselected == 0)
			{
				RoutePlanView vroutePlan = (RoutePlanView) mViewRoot.findViewById(R.id.route_plan_view);
				if(vroutePlan != null) {
					vroutePlan.scroll2Opposite();
					
				} else {
					ViewModel.getIns().jumpPageInUIThread(PageDefine.PAGE_ROUTE_DETAIL);
				}
			} else {
				// Both overloads are called. This one sets overlay transparency and voice route
				// info against mRouteIds, the ids drawn by the last refresh; the next one rebuilds
				// the step list.
				onRouteSelected(mRouteIds, 0);
				onRouteSelected(0);
			}
			break;
		case R.id.route2:
			int curselected2 = NaviModel.getInstance().getSelectedRouteIndex();
			if (curselected2 == 1) {
				RoutePlanView vroutePlan = (RoutePlanView) mViewRoot.findViewById(R.id.route_plan_view);
				if(vroutePlan != null) {
					vroutePlan.scroll2Opposite();
					
				} else {
					ViewModel.getIns().jumpPageInUIThread(PageDefine.PAGE_ROUTE_DETAIL);
				}
			} else {
				onRouteSelected(mRouteIds, 1);
				onRouteSelected(1);
			}
			break;
		case R.id.route3:
			int curselected3 = NaviModel.getInstance().getSelectedRouteIndex();
			if (curselected3 == 2)
			{
				RoutePlanView vroutePlan = (RoutePlanView) mViewRoot.findViewById(R.id.route_plan_view);
				if(vroutePlan != null) {
					vroutePlan.scroll2Opposite();
					
				} else {
					ViewModel.getIns().jumpPageInUIThread(PageDefine.PAGE_ROUTE_DETAIL);
				}
			} else {
				onRouteSelected(mRouteIds, 2);
				onRouteSelected(2);
			}
			break;
		}
	}

	/**
	 * 检查是否打开GPS，打开则继续导航
	 */
	LocationManager mLocationManager = null;

	/**
	 * Navigation depends on the GPS provider. When GPS is off, the home GPS indicator is set to
	 * disabled and a dialog appears that back and outside taps cannot dismiss. It offers to open
	 * the system location settings, or to continue and navigate without GPS. The settings screen
	 * is started with request code 0, which onActivityResult ignores.
	 */
	private void checkGPSEnableThenStart(final boolean emulator) {
		if (mLocationManager == null) {
			mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		}
		boolean enable = mLocationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
		if (enable == false) {
			refreshGpsStatus(false);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示");
			builder.setMessage("未开启GPS无法导航，请立即设置");
			builder.setPositiveButton("设置",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(
									android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							startActivityForResult(intent, 0);
						}
					});
			builder.setNeutralButton("取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							startNavigation(emulator);
						}
					});
			builder.setCancelable(false);
			builder.show();
		} else {
			// With GPS on, navigation starts first and the indicator is set to enabled afterwards.
			startNavigation(emulator);
			refreshGpsStatus(true);
		}
	}

	/**
	 * 开始导航 emulator为是否模拟导航
	 */
	private void startNavigation(final boolean emulator) {
		// The start flag is set on NaviModel before launch. The "isemulator" extra tells
		// SimpleNaviActivity whether to simulate, and NEW_TASK starts it as a separate task.
		NaviModel.getInstance().setStartNaviFlag();
		Bundle extras = new Bundle();
		extras.putBoolean("isemulator", emulator);

		Intent intent = new Intent(RoutePlanActivity.this,
				SimpleNaviActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtras(extras);
		startActivity(intent);
	}

	/**
	 * Writes the home page's GPS indicator through ViewModel. The image property gets 1 or 0. The
	 * text id gets the enabled or disabled string first and then a colour: the green one for
	 * enabled, grey 0xFF888888 for disabled.
	 */
	private void refreshGpsStatus(boolean enable) {
		if (enable) {
			ViewModel.getIns().setViewProperty(R.id.home_gps_status_img, 1);
			ViewModel.getIns().setViewProperty(R.id.home_gps_status_text,
					getResources().getString(R.string.enable));
			ViewModel.getIns()
					.setViewProperty(R.id.home_gps_status_text, 0xFF70F310); //判断GPS可用的文字颜色

		} else {
			ViewModel.getIns().setViewProperty(R.id.home_gps_status_img, 0);
			ViewModel.getIns().setViewProperty(R.id.home_gps_status_text,
					getResources().getString(R.string.disable));
			ViewModel.getIns()
					.setViewProperty(R.id.home_gps_status_text, 0xFF888888);
		}
	}

	/**
	 * Toggles one strategy setting between 0 and 1 in the shared AppModel settings and keeps the
	 * buttons in sync. Turning high speed on clears avoid-highspeed and cost; turning
	 * avoid-highspeed or cost on clears high speed; congestion stands alone. For example, with
	 * cost at 1, pressing high speed sets high speed to 1 and cost to 0, and unchecks the cost
	 * button. Turning an option off clears nothing.
	 */
	void onClkStrategy(int id) {
		Log.i("navi", "onClkStrategy");
		Settings settings = AppModel.getInstance().getSettings();
		switch (id) {
		case R.id.strategy_highspeed:
			settings.mHighSpeed = settings.mHighSpeed == 1 ? 0 : 1;
			if (settings.mHighSpeed == 1 && settings.mAvoidHighSpeed == 1) {
				settings.mAvoidHighSpeed = 0;
				vAvoidHighSpeed.setChecked(settings.mAvoidHighSpeed == 1);
			}
			if (settings.mHighSpeed == 1 && settings.mCost == 1) {
				settings.mCost = 0;
				vCost.setChecked(settings.mCost == 1);
			}
			vHighSpeed.setChecked(settings.mHighSpeed == 1);
			break;
		case R.id.strategy_congestion:
			settings.mCongestion = settings.mCongestion == 1 ? 0 : 1;
			vCongestion.setChecked(settings.mCongestion == 1);
			break;
		case R.id.strategy_avoid_highspeed:
			settings.mAvoidHighSpeed = settings.mAvoidHighSpeed == 1 ? 0 : 1;
			if (settings.mAvoidHighSpeed == 1 && settings.mHighSpeed == 1) {
				settings.mHighSpeed = 0;
				vHighSpeed.setChecked(settings.mHighSpeed == 1);
			}
			vAvoidHighSpeed.setChecked(settings.mAvoidHighSpeed == 1);
			break;
		case R.id.strategy_cost:
			settings.mCost = settings.mCost == 1 ? 0 : 1;
			if (settings.mCost == 1 && settings.mHighSpeed == 1) {
				settings.mHighSpeed = 0;
				vHighSpeed.setChecked(settings.mHighSpeed == 1);
			}
			vCost.setChecked(settings.mCost == 1);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is the end point and 2 the start point, matching the "requestCode" extras
		// in onClick. A picked POI arrives with result code 0; for the start point, RESULT_OK means use
		// the current position instead.
		switch (requestCode) {
		case 1:
			if (resultCode == 0) {
				// The chosen POI is copied field by field into a ShortPOI, set as the end point
				// and recorded as a recently used POI.
				PoiItem deschosePoint = (PoiItem) data.getExtras()
						.getParcelable("PoiItem");
				Log.d("navi", "get end point" + deschosePoint.getCityName());
				ShortPOI endpoint = new ShortPOI();
				endpoint.id = deschosePoint.getPoiId();
				endpoint.title = deschosePoint.getTitle();
				endpoint.address = deschosePoint.getSnippet();
				endpoint.latitude = deschosePoint.getLatLonPoint().getLatitude();
				endpoint.longitude = deschosePoint.getLatLonPoint()
						.getLongitude();
				NaviModel.getInstance().setEndPoint(endpoint);
				NaviModel.getInstance().addNewUsedPOI(endpoint);
			}
			break;
		case 2:
			if (resultCode == 0) {
				PoiItem currentPoint = (PoiItem) data.getExtras().getParcelable(
						"PoiItem");
				ShortPOI startPoint = new ShortPOI();
				startPoint.id = currentPoint.getPoiId();
				startPoint.title = currentPoint.getTitle();
				startPoint.address = currentPoint.getSnippet();
				startPoint.latitude = currentPoint.getLatLonPoint()
						.getLatitude();
				startPoint.longitude = currentPoint.getLatLonPoint()
						.getLongitude();
				NaviModel.getInstance().setStartPoint(startPoint);
				NaviModel.getInstance().addNewUsedPOI(startPoint);
			} else if (resultCode == RESULT_OK) {
				NaviModel.getInstance().setStartPointToCurPostion();
				NaviModel.getInstance().getStartPoint();
			}
			break;
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back finishes the page on key release and consumes the event, so the superclass does not
		// receive it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(tag, "RoutePlan onResume");
		// Registers this page with ViewModel as the route-plan page before the map resumes.
		ViewModel.getIns().onActivityResume(this, PageDefine.PAGE_ROUTE_PLAN, this);
		mMapView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d("ui", "RouteNaviAcitivity onPause");
		mMapView.onPause();
		// Cancels a pending 10-second auto-finish, so it cannot fire while the activity is paused.
		handlerDelayFinish.removeCallbacks(runnableDelayFinish);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d("ui", "RouteNaviAcitivity onDestory");
		mMapView.onDestroy();
		// The dialog is dismissed so it is not left attached to the destroyed window.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	/**
	 * Removes and destroys the overlay stored for each id in mRouteIds, then empties the map; ids
	 * with no overlay are skipped. It reads mRouteIds, the previous set, so refreshRouteView must
	 * call it before it assigns the new ids.
	 */
	private void clearOldRouteLayer() {
		int[] routeIds = mRouteIds;
		if (routeIds == null || routeIds.length <= 0)
			return;
		if (mRouteOverLays == null || mRouteOverLays.size() <= 0)
			return;
		for (int routeId : routeIds) {
			RouteOverLay routeOverLay = mRouteOverLays.get(routeId);
			if (routeOverLay != null) {
				Log.d("navi", "clear routeOverLay" + routeId);
				routeOverLay.removeFromMap();
				routeOverLay.destroy();
			}
		}
		mRouteOverLays.clear();
	}

	/**
	 * Draws only when route ids exist; showRouteOnMap does the work.
	 */
	private void showRouteLayer() {
		int[] routeIds = mRouteIds;
		if (routeIds == null || routeIds.length <= 0)
			return;
		showRouteOnMap();
	}

	/**
	 * For each id in mRouteIds whose path exists, adds an overlay with traffic colouring and
	 * stores it by id. The drawn overlay at mRecommendRouteIndex gets transparency 1 and the
	 * others 0.45. The camera zooms to fit the first drawn route. Example: with ids a, b, c where
	 * b has no path, a is drawn at index 0 and c at index 1.
	 */
	private void showRouteOnMap() {
		int[] mRouteids = mRouteIds;
		int routeIndex = 0;
		if (mRouteids == null || mRouteids.length <= 0)
			return;
		HashMap<Integer, AMapNaviPath> naviPaths = AMapNavi.getInstance(this)
				.getNaviPaths();
		if (naviPaths == null) {
			return;
		}
		for (int i = 0; i < mRouteids.length; i++) {
			int cur_route_id = mRouteids[i];
			AMapNaviPath path = naviPaths.get(cur_route_id);
			Log.i("navi", "showRouteOnMap routeId:" + cur_route_id
					+ " recommend:" + mRecommendRouteIndex);
			if (path == null) {
				continue;
			}
			RouteOverLay routeOverLay = new RouteOverLay(mAmap, path,
					getApplicationContext());
			routeOverLay.addToMap();
			routeOverLay.setTrafficLine(true);
			// routeIndex counts only the routes actually drawn
			if (routeIndex == mRecommendRouteIndex) {
				routeOverLay.setTransparency(1f);
			} else
				routeOverLay.setTransparency(0.45f);
			if (routeIndex == 0) {
				routeOverLay.zoomToSpan();
			}
			Log.i("navi", "put Route OnMap routeId:" + cur_route_id);
			mRouteOverLays.put(cur_route_id, routeOverLay);
			++routeIndex;

		}
	}

	/**
	 * Fills the summary rows and the voice route texts from each path's total length and time. The
	 * number of visible rows follows the number of ids. At most three rows are filled, and missing
	 * paths are skipped, so later routes move up a row. mRouteInfos gets one slot per id; slots
	 * past the filled rows stay null. Every return gives 0, which refreshRouteView uses as the
	 * recommended index.
	 */
	private int showRouteDetail(int[] routeIds) {
		int recommentRouteid = 0;
		if (routeIds == null || routeIds.length <= 0) return recommentRouteid;
		int viewNum = routeIds.length;
		showRouteDetailView(viewNum);
		HashMap<Integer, AMapNaviPath> naviPaths = AMapNavi.getInstance(this)
				.getNaviPaths();
		if (naviPaths == null) { return recommentRouteid;}
		mRouteInfos = new String[routeIds.length];
		int routeIndex = 0;
		for (int i= 0 ; i < routeIds.length; i++ ) {
			
			int curId = routeIds[i];
			AMapNaviPath path = naviPaths.get(curId);
			Log.d("navi", "showRouteDetail id:" + curId);

			if (path == null) {
				continue;
			}
			double len = path.getAllLength();
			// Truncates to one decimal place of a kilometre: 12345 m becomes 123.45, then 123,
			// then 12.3, shown as "12.3公里".
			len = (int) (len / 1000 * 10) / 10.0;

			// Splits total seconds into hours and leftover minutes; s holds minutes. 5400 s gives
			// h 1 and s 30, so the text is "1小时30分钟". Under an hour only minutes are shown, and
			// leftover seconds are dropped.
			int h = path.getAllTime() / 3600;
			int s = (path.getAllTime() - h * 3600) / 60;
			String dis = String.valueOf(len) + "公里";
			String time = String.valueOf(s) + "分钟";
			if (h > 0)
				time = String.valueOf(h) + "小时" + time;
			if (mRouteInfos !=null && routeIndex < mRouteInfos.length && Data.isValidString(dis) && Data.isValidString(time)) {
				// The voice text is the trimmed distance and time joined by a space, stored at the
				// row position rather than the id position.
				mRouteInfos[routeIndex] = dis.trim() + " " + time.trim();
			}
			switch (routeIndex) {
			case 0:
				tvDistanceRoute1.setText(dis);
				tvTimeRoute1.setText(time);
				break;
			case 1:
				tvDistanceRoute2.setText(dis);
				tvTimeRoute2.setText(time);
				break;
			case 2:
				tvDistanceRoute3.setText(dis);
				tvTimeRoute3.setText(time);
				break;
			default:
				break;
			}
			++routeIndex;
			// Only three summary rows exist, so the loop stops after the third filled row.
			if (routeIndex >= 3) {
				break;
			}
		}
		if (mRouteInfos != null && mRouteInfos.length > 0) {
			// Reports the route texts with index 0 as the current choice; onRouteSelected later
			// reports the chosen index.
			AsrSender.sendRoutePlanInfo(mRouteInfos, 0);
		}
		return 0;
	}

	/**
	 * One "distance time" text per route, built by showRouteDetail and passed to AsrSender
	 * together with the selected index.
	 */
	String[] mRouteInfos = null;

	/**
	 * Shows one row per route for 1 to 3 routes; any other count leaves visibility as it is.
	 */
	private void showRouteDetailView(int viewNum) {
		switch (viewNum) {
		case 1:
			vRoute1.setVisibility(View.VISIBLE);
			vRoute2.setVisibility(View.GONE);
			vRoute3.setVisibility(View.GONE);
			break;
		case 2:
			vRoute1.setVisibility(View.VISIBLE);
			vRoute2.setVisibility(View.VISIBLE);
			vRoute3.setVisibility(View.GONE);
			break;
		case 3:
			vRoute1.setVisibility(View.VISIBLE);
			vRoute2.setVisibility(View.VISIBLE);
			vRoute3.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * Marks route selectedRoute as chosen. It stores the index in NaviModel, highlights the row,
	 * selects the id in AMapNavi, brightens the overlay and reports the route texts with the new
	 * index. Null ids or an index past the end return before any change. A missing path map, when
	 * there are several ids, returns after the highlight.
	 */
	private void onRouteSelected(int[] routeIds, int selectedRoute) {
		if (routeIds == null || selectedRoute > routeIds.length - 1) {
			return;
		}
		NaviModel.getInstance().setSelectedRouteIndex(selectedRoute);
		Log.d("navi", "onRouteSelected" + selectedRoute);

		changeRouteDetailColor(selectedRoute);
		AMapNaviPath aPath = null;
		int currentRoutId = routeIds[selectedRoute];
		if (routeIds.length == 1) {

			aPath = AMapNavi.getInstance(this).getNaviPath();

		} else {
			HashMap<Integer, AMapNaviPath> cn = AMapNavi.getInstance(this)
					.getNaviPaths();
			if (cn == null) {
				return;
			}
			aPath = cn.get(currentRoutId);
		}
		AMapNavi.getInstance(this).selectRouteId(currentRoutId);

		showSelectedRouteInMap(routeIds, selectedRoute);//显示地图上被选中路径
		if (mRouteInfos != null && mRouteInfos.length > 0) {
			AsrSender.sendRoutePlanInfo(mRouteInfos, selectedRoute);
		}
	}

	/**
	 * Gives the chosen id's overlay transparency 1 and every other stored overlay 0.45; ids
	 * without an overlay are skipped.
	 */
	private void showSelectedRouteInMap(int[] routeIds, int selectedRoute) {

		if (routeIds == null || selectedRoute > routeIds.length - 1) {
			return;
		}
		int curRouteId = routeIds[selectedRoute];
		Log.i("navi", "show slected route, index:" + selectedRoute);
		for (int routeId : routeIds) {
			Log.i("navi", "show slected routeId:" + routeId);
			RouteOverLay routeOverLay = mRouteOverLays.get(routeId);
			if (routeOverLay != null) {
				if (routeId == curRouteId)
					routeOverLay.setTransparency(1f);
				else
					routeOverLay.setTransparency(0.45f);
			}
		}
	}

	/**
	 * Gives row selctedRouteIndex the selected background and text colours, and resets the other
	 * two rows to a transparent background and opaque black text. Indices other than 0 to 2 change
	 * nothing.
	 */
	private void changeRouteDetailColor(int selctedRouteIndex) {
		switch (selctedRouteIndex) {
		case 0:
			vRoute1.setBackgroundColor(getResources().getColor(
					R.color.route_selected_bg));
			tvTimeRoute1.setTextColor(getResources().getColor(
					R.color.route_selected_text));
			tvDistanceRoute1.setTextColor(getResources().getColor(
					R.color.route_selected_text));

			vRoute2.setBackgroundColor(getResources().getColor(
					cn.obtezo.mediaplayer.R.color.transparent));
			tvTimeRoute2.setTextColor(0xff000000);
			tvDistanceRoute2.setTextColor(0xff000000);

			tvDistanceRoute1.setTextColor(getResources().getColor(
					R.color.route_selected_text));

			vRoute3.setBackgroundColor(getResources().getColor(
					cn.obtezo.mediaplayer.R.color.transparent));
			tvTimeRoute3.setTextColor(0xff000000);
			tvDistanceRoute3.setTextColor(0xff000000);
			break;
		case 1:
			vRoute2.setBackgroundColor(getResources().getColor(
					R.color.route_selected_bg));
			tvTimeRoute2.setTextColor(getResources().getColor(
					R.color.route_selected_text));
			tvDistanceRoute2.setTextColor(getResources().getColor(
					R.color.route_selected_text));

			vRoute1.setBackgroundColor(getResources().getColor(
					cn.obtezo.mediaplayer.R.color.transparent));
			tvTimeRoute1.setTextColor(0xff000000);
			tvDistanceRoute1.setTextColor(0xff000000);

			vRoute3.setBackgroundColor(getResources().getColor(
					cn.obtezo.mediaplayer.R.color.transparent));
			tvTimeRoute3.setTextColor(0xff000000);
			tvDistanceRoute3.setTextColor(0xff000000);
			break;
		case 2:
			vRoute3.setBackgroundColor(getResources().getColor(
					R.color.route_selected_bg));
			tvTimeRoute3.setTextColor(getResources().getColor(
					R.color.route_selected_text));
			tvDistanceRoute3.setTextColor(getResources().getColor(
					R.color.route_selected_text));

			vRoute2.setBackgroundColor(getResources().getColor(
					cn.obtezo.mediaplayer.R.color.transparent));
			tvTimeRoute2.setTextColor(0xff000000);
			tvDistanceRoute2.setTextColor(0xff000000);

			vRoute1.setBackgroundColor(getResources().getColor(
					cn.obtezo.mediaplayer.R.color.transparent));
			tvTimeRoute1.setTextColor(0xff000000);
			tvDistanceRoute1.setTextColor(0xff000000);
			break;
		}
	}

	@Override
	public void updateUI(Bundle bundle) {
		super.updateUI(bundle);
		// Only id 200 is handled, by rebuilding the route view; a missing id reads as -1 and is
		// ignored.
		int id = bundle.getInt("id", -1);
		switch (id) {
		case 200:
			refreshRouteView();
			break;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected boolean handleAsrResult(AsrResult asrResult) {
		String domain = asrResult.domain;
		final String intent = asrResult.intent;
		final JSONObject jsonObject = asrResult.intentObj;
		// Returns true for the two handled domains and false for others. The work is posted with
		// runOnUiThread because it touches views and starts activities.
		if (domain.equals("navigate_instruction")) {

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (intent.equals("navigate")) {
						onClkTrueNavigate();
					} else if (intent.equals("navigate_simulation")) {
						onClkSimulationNavigate();
					}
				}
			});
			return true;
		}
		else if (domain.equals("instruction")) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (intent.equals("select")) {
						// The spoken option is 1-based, so option 2 selects index 1, the second
						// row. Values outside 1 to 3 are ignored and get no spoken reply.
						int index = JsonUtil.getJsonInt(jsonObject, "option");
						if (index >= 1 && index <= 3) {
							selectedRouteByASR(index - 1);
							BaiduAsrHelper
									.requestVoiceAnswer("已切换，要开始导航吗");
						}
					} else if (intent.equals("yes")) {
						// "yes" starts real navigation and "no" closes the page.
						onClkTrueNavigate();
					} else if (intent.equals("no")) {
						finish();
					}
				}
			});
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Makes the same pair of calls as a row tap, so the overlays, rows and step list stay in step.
	 */
	private void selectedRouteByASR(int selectedRoute) {
		onRouteSelected(mRouteIds, selectedRoute);
		onRouteSelected(selectedRoute);
	}

	/**
	 * Closes the page when a voice command goes unconfirmed. onUnexecuted schedules it;
	 * onWakeupSuccess and onPause cancel it.
	 */
	Runnable runnableDelayFinish = new Runnable() {
		@Override
		public void run() {
			finish(); // 10秒不确认，结束；
		}
	};

	/**
	 * Built while the activity is constructed on the main thread, so the delayed finish runs on
	 * the main looper.
	 */
	Handler handlerDelayFinish = new Handler();

	@Override
	public void onUnexecuted() {
		super.onUnexecuted();
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Removing before posting keeps at most one pending finish, so each call restarts
				// the 10-second count.
				handlerDelayFinish.removeCallbacks(runnableDelayFinish);
				handlerDelayFinish.postDelayed(runnableDelayFinish, 10000);	
			}
		});
	}

	@Override
	public void onCancelCommand() {
		super.onCancelCommand();
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		});
	}

	@Override
	public void onWakeupSuccess() {
		super.onWakeupSuccess();
		handlerDelayFinish.removeCallbacks(runnableDelayFinish);
	}

	/**
	 * Starts real navigation directly, without the GPS check that the button path uses. If no
	 * route is planned yet, it starts route calculation instead.
	 */
	void onClkTrueNavigate() {
		if (!NaviModel.getInstance().isRoutePlaned()) {
			NaviModel.getInstance().calculateRoute(this);
			return;
		}
		NaviModel.getInstance().setStartNaviFlag();
		Bundle bundle = new Bundle();
		bundle.putBoolean("isemulator", false);
		Intent intent = new Intent(this, SimpleNaviActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Simulation counterpart of onClkTrueNavigate; the only difference is the "isemulator" extra.
	 */
	void onClkSimulationNavigate() {
		if (!NaviModel.getInstance().isRoutePlaned()) {
			NaviModel.getInstance().calculateRoute(this);
			return;
		}
		NaviModel.getInstance().setStartNaviFlag();
		Bundle bundle = new Bundle();
		bundle.putBoolean("isemulator", true);
		Intent intent = new Intent(this, SimpleNaviActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	public void onMapLoaded() {

		Log.i("navi", "onMapLoader");
		refreshRouteView();

	}

	/**
	 * Runs both when the map finishes loading and on updateUI id 200, so each call fully replaces
	 * the route rows, selection, step list and overlays from NaviModel's current route ids.
	 */
	private void refreshRouteView() {
		int[] routeIds = NaviModel.getInstance().getRouteIds();
		if (routeIds != null && routeIds.length > 0) { 
			// Created lazily, so the first refresh has a map to fill.
			if (mRouteOverLays == null) {
				mRouteOverLays = new HashMap<Integer, RouteOverLay>();
			}
			// showRouteDetail also sets row visibility and mRouteInfos, which the onRouteSelected
			// calls below send with the selected index.
			int recommentRoute = showRouteDetail(routeIds); //显示多少排
			
			mRecommendRouteIndex = recommentRoute;
			onRouteSelected(routeIds, recommentRoute);
			onRouteSelected(recommentRoute);
			// Old overlays are cleared while mRouteIds still holds the previous ids; only then are
			// the new ids stored and drawn.
			clearOldRouteLayer();
			mRouteIds = routeIds;
			showRouteLayer(); //显示路线条
		}
		// The prompt depends on the number of routes: with several routes the user is asked to
		// choose, with one the user is invited to start navigation. An empty id array gets the
		// single-route prompt.
		if(mIsvoice && routeIds != null){
			if(routeIds.length>1){
				BaiduAsrHelper.requestVoiceAnswer("规划成功，请选择路线或开始导航");
			}else BaiduAsrHelper.requestVoiceAnswer("已为您规划最优路线，如需导航请说开始导航");
		}
	}

}
