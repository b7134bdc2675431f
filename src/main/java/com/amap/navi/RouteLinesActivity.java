/*
 * Shows the route-planning screen: a list of previously used routes read from NaviModel, plus
 * buttons for choosing start and end points, home, office, return trip, navigation settings and
 * vehicle settings. onCreate inflates the layout, wires the buttons to the single onClick
 * dispatcher, fills the history list and then plays the slide-in animation. Tapping a history row
 * copies its start and end points into NaviModel and asks it to calculate the route. Long-pressing
 * a row, or the clear button, deletes records through NaviModel and then rebuilds the list data in
 * place. onResume re-reads the home address, office address and car number so changes made on
 * other screens appear on return.
 */
package com.amap.navi;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.obtezo.carassist.MyActivity;
import cn.obtezo.entity.RouteLine;
import cn.obtezo.entity.ShortPOI;
import cn.obtezo.mazdacarassist.R;
import cn.obtezo.model.carassist.AppModel;
import cn.obtezo.viewmodel.ViewModel;

import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import cn.obtezo.viewmodel.PageDefine;

public class RouteLinesActivity extends MyActivity implements View.OnClickListener {
	private static final String tag = "navi";
	ScrollView mScrollerView;
	TextView vCarNumber;
	View vClearRecords;
	View vTitleFrame;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(tag, "RoutePlan onCreate");
		super.setMyContentView(R.layout.activity_route_lines);
		initView(savedInstanceState);
		initHistoryLines();
		startScrollerAnimation();
	}

	void startScrollerAnimation() {
		// The list area starts 500 px below its place and the title 100 px above, and both slide
		// to their layout position over 400 ms with deceleration.
		TranslateAnimation anim = new TranslateAnimation(0, 0, 500, 0);
		TranslateAnimation animTitle = new TranslateAnimation(0, 0, -100, 0);
		anim.setDuration(400);
		animTitle.setDuration(400);
		anim.setInterpolator(new DecelerateInterpolator());
		animTitle.setInterpolator(new DecelerateInterpolator());

		mScrollerView.startAnimation(anim);
		vTitleFrame.startAnimation(animTitle);
	}

	private ImageView mRouteBackView;

	private void initView(Bundle bundle) {
		vTitleFrame = mViewRoot.findViewById(R.id.title_frame);
		mScrollerView = (ScrollView) mViewRoot.findViewById(R.id.scroller);
		mRouteBackView = (ImageView) mViewRoot.findViewById(R.id.route_plan_back);

		View.OnClickListener clkListner = this;
		mViewRoot.findViewById(R.id.return_trip).setOnClickListener(this);
		mViewRoot.findViewById(R.id.map_lines_naviset).setOnClickListener(clkListner);
		mViewRoot.findViewById(R.id.map_lines_carinfo_set).setOnClickListener(clkListner);
		mViewRoot.findViewById(R.id.map_set_home_address).setOnClickListener(clkListner);
		mViewRoot.findViewById(R.id.map_set_office_address).setOnClickListener(clkListner);
		mViewRoot.findViewById(R.id.set_end_point).setOnClickListener(clkListner);
		mViewRoot.findViewById(R.id.start_point).setOnClickListener(clkListner);

		vCarNumber = (TextView) mViewRoot.findViewById(R.id.routeline_carnumber);
		// A car number shorter than three characters counts as unset, and the button shows the
		// settings label instead; updateViews repeats this rule on every resume.
		String carNumber = AppModel.getInstance().getSettings().mCarNumber;
		if (carNumber.length() < 3) {
			carNumber = "车辆设置";
		}
		vCarNumber.setText(carNumber);

		mRouteBackView.setOnClickListener(this);

		vClearRecords = mViewRoot.findViewById(R.id.delete_history_record);
		vClearRecords.setOnClickListener(this);
	}

	/**
	 * historyLinesData is the backing list handed to historyPOIsAdapter; refreshLinesRecord clears
	 * and refills this same list object so that notifyDataSetChanged picks up the new rows.
	 */
	SimpleAdapter historyPOIsAdapter = null;
	ArrayList<Map<String, Object>> historyLinesData = null;
	ListView historyView;

	void initHistoryLines() {
		historyView = (ListView) mViewRoot.findViewById(R.id.history_lines);
		final List<RouteLine> lstRouteLine = NaviModel.getInstance().getRouteLines();
		// With no saved routes, the list and its clear button are hidden and no adapter or
		// listeners are created.
		if (lstRouteLine == null || lstRouteLine.size() == 0) {
			historyView.setVisibility(View.GONE);
			this.vClearRecords.setVisibility(View.GONE);
			return;
		} else {
			historyView.setVisibility(View.VISIBLE);
			vClearRecords.setVisibility(View.VISIBLE);
		}

		// Each row puts the start point's title under "name" and the end point's title under
		// "address", and the adapter maps these keys to the two text views of item_lines_record.
		historyLinesData = new ArrayList<Map<String, Object>>();
		for (RouteLine ln : lstRouteLine) {
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("name", ln.startPoint.title);
			item.put("address", ln.endPoint.title);
			historyLinesData.add(item);
		}

		historyPOIsAdapter = new SimpleAdapter(this, historyLinesData, R.layout.item_lines_record, new String[] { "name",
				"address" }, new int[] { R.id.result_name, R.id.result_address });
		historyView.setAdapter(historyPOIsAdapter);
		historyView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows map one to one onto lstRouteLine, the list captured when the adapter was
				// built; a position past its end is ignored.
				if (position < lstRouteLine.size()) {
					RouteLine ln = lstRouteLine.get(position);
					Log.i("navi", "isStartPoint cur pos:" + ln.startPoint.isCurrentPosition);
					// Start and end are replaced together, and only then is route calculation
					// requested with this activity as context.
					NaviModel.getInstance().setStartPoint(ln.startPoint);
					NaviModel.getInstance().setEndPoint(ln.endPoint);
					NaviModel.getInstance().requestCalculateRoute(RouteLinesActivity.this, false);
				}
			}
		});

		// Posted so that the scroll runs after the newly filled list has been laid out, which
		// leaves the screen showing its top.
		mScrollerView.post(new Runnable() {
			public void run() {
				mScrollerView.fullScroll(ScrollView.FOCUS_UP);
			}
		});

		historyView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Returning true consumes the long press, so it is not also delivered as an
				// ordinary item click.
				RouteLine line = lstRouteLine.get(position);
				onLongClkRouteLineItem(line);
				return true;
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Each control registered in initView lands here and is told apart by view id; ids not
		// listed are ignored.
		switch (v.getId()) {
		case R.id.delete_history_record:
			onClkDeleteHistoryRecord();
			break;
		case R.id.set_end_point:
		{
			// The requestCode extra marks the purpose of the search: 1 here for the end point, 2
			// for the start point, and 5 and 6 in onClkGoHome and onClkGo2Office.
			Intent intent = new Intent(this, PoiSearchActivity.class);
			intent.putExtra("requestCode", 1);
			intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			startActivity(intent);
		}
			break;
		case R.id.start_point: {
			Intent intent = new Intent(this, PoiSearchActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			intent.putExtra("requestCode", 2);
			startActivity(intent);
		}
			break;
		case R.id.return_trip:
			// with no destination or no start there is nothing to swap: calculateRoute says which
			if (NaviModel.getInstance().getEndPoint() == null || NaviModel.getInstance().getStartPoint() == null) {
				NaviModel.getInstance().calculateRoute(this);
			} else {
				NaviModel.getInstance().onClkReturnTrip(this);
			}
			break;
		case R.id.map_lines_naviset:
			// Navigation settings open through the shared ViewModel page switcher rather than
			// through a direct intent.
			ViewModel.getIns().jumpPage(PageDefine.PAGE_SETTING_NAVI);
			break;
		case R.id.map_lines_carinfo_set: {
			Intent intent = new Intent(this, CarInfoSetActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
			break;
		case R.id.map_set_home_address:
			onClkGoHome();
			break;
		case R.id.map_set_office_address:
			onClkGo2Office();
			break;
		case R.id.route_plan_back:
			finish();
			break;
		}
	}

	/**
	 * Asks for confirmation before removing one history route; on confirm, NaviModel deletes it
	 * and the list is rebuilt from NaviModel's current routes. A null line does nothing.
	 */
	protected void onLongClkRouteLineItem(final RouteLine line) {
		if (line == null) {
			return;
		}
		Log.d("fixing", "onLongClkItem");
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("确定删除该记录吗");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				NaviModel.getInstance().deleteRouteLine(line);
				refreshLinesRecord();
			}
		});

		builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	/**
	 * Follows the same confirmation pattern as the single-row delete, but clears every saved
	 * route; refreshLinesRecord then finds no routes and hides the list and the clear button.
	 */
	void onClkDeleteHistoryRecord() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(null);
		builder.setMessage("清空历史记录?");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				NaviModel.getInstance().deleteAllLinesRecord();
				refreshLinesRecord();
			}
		});

		builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	/**
	 * Rebuilds the rows from NaviModel and refreshes the adapter, keeping historyLinesData as the
	 * same list object because the adapter was built over it. When no routes remain, it hides the
	 * list and the clear button and returns before touching the adapter.
	 */
	void refreshLinesRecord() {
		if (historyLinesData == null) {
			historyLinesData = new ArrayList<Map<String, Object>>();
		} else {
			historyLinesData.clear();
		}

		List<RouteLine> routeLines = NaviModel.getInstance().getRouteLines();
		if (routeLines == null || routeLines.size() == 0) {
			historyView.setVisibility(View.GONE);
			vClearRecords.setVisibility(View.GONE);
			return;
		} else {
			historyView.setVisibility(View.VISIBLE);
			vClearRecords.setVisibility(View.VISIBLE);
		}

		for (RouteLine ln : routeLines) {
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("name", ln.startPoint.title);
			item.put("address", ln.endPoint.title);
			historyLinesData.add(item);
		}

		historyPOIsAdapter.notifyDataSetChanged();
	}

	/**
	 * If a home address is stored, this announces it and starts routing home; otherwise it gives a
	 * voice prompt and opens the POI search with requestCode 5 so one can be picked.
	 */
	void onClkGoHome() {
		if (NaviModel.getInstance().isHomeSet()) {
			NaviModel.getInstance().playNaviText("回家");
			NaviModel.getInstance().goHome(this, false);
		} else {
			NaviModel.getInstance().playNaviText("设置家的地址");
			Intent intent = new Intent(this, PoiSearchActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			intent.putExtra("requestCode", 5);
			startActivity(intent);
		}

	}

	/**
	 * Same flow as onClkGoHome, applied to the office address and using requestCode 6.
	 */
	void onClkGo2Office() {
		if (NaviModel.getInstance().isOfficeSet()) {
			NaviModel.getInstance().playNaviText("到公司");
			NaviModel.getInstance().gotoOffice(this, false);
		} else {
			NaviModel.getInstance().playNaviText("设置公司地址");
			Intent intent = new Intent(this, PoiSearchActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			intent.putExtra("requestCode", 6);
			startActivity(intent);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_CANCELED) {
				Bundle bunde = data.getExtras();
				PoiItem poi = bunde.getParcelable("PoiItem");
				Log.d(tag, "get end point" + poi.getCityName());
				ShortPOI shoetPoi = new ShortPOI();
				shoetPoi.id = poi.getPoiId();
				shoetPoi.title = poi.getTitle();
				shoetPoi.address = poi.getSnippet();
				shoetPoi.latitude = poi.getLatLonPoint().getLatitude();
				shoetPoi.longitude = poi.getLatLonPoint().getLongitude();
				NaviModel.getInstance().setEndPoint(shoetPoi);
				NaviModel.getInstance().addNewUsedPOI(shoetPoi);
			}
			break;
		case 2:
			if (resultCode == RESULT_CANCELED) {
				Bundle bunde = data.getExtras();
				PoiItem poi = bunde.getParcelable("PoiItem");
				ShortPOI shoetPoi = new ShortPOI();
				shoetPoi.id = poi.getPoiId();
				shoetPoi.title = poi.getTitle();
				shoetPoi.address = poi.getSnippet();
				shoetPoi.latitude = poi.getLatLonPoint().getLatitude();
				shoetPoi.longitude = poi.getLatLonPoint().getLongitude();
				NaviModel.getInstance().setStartPoint(shoetPoi);
				NaviModel.getInstance().addNewUsedPOI(shoetPoi);
			} else if (resultCode == RESULT_OK) {
				NaviModel.getInstance().setStartPointToCurPostion();
				NaviModel.getInstance().getStartPoint();
			}

			break;
		}

	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back is handled on key release: the screen finishes and the event is consumed.
		int nId = keyCode;
		if (nId == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(tag, "RoutePlan onResume");
		updateViews();
	}

	/**
	 * Refreshes text that other screens may change; a null home or office address leaves that
	 * label's existing text unchanged.
	 */
	void updateViews() {
		ShortPOI poi = NaviModel.getInstance().getHomeAddress();
		if (poi != null) {
			((TextView) mViewRoot.findViewById(R.id.map_home_address)).setText(poi.title);
		}

		poi = NaviModel.getInstance().getOfficeAddress();
		if (poi != null) {
			((TextView) mViewRoot.findViewById(R.id.map_office_address)).setText(poi.title);
		}

		String carNumber = AppModel.getInstance().getSettings().mCarNumber;
		if (carNumber.length() < 3) {
			carNumber = "车辆设置";
		}
		vCarNumber.setText(carNumber);
	}

	@Override
	public void onPause() {
		super.onPause();

		Log.d("ui", "RouteNaviAcitivity onPause");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		Log.d("ui", "RouteNaviAcitivity onDestory");
	}

}
