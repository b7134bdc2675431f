/*
 * Connects background code to whichever Android screen is in front. Callers post view property
 * changes, door warnings and page jumps as Messages to a Handler on the main looper, which applies
 * them on the UI thread. Each view change is saved in a ViewPropertyCenter and then passed to the
 * IUpdateUI listener that the resumed activity registered through onActivityResume. A page jump
 * picks an activity class for the page id, or swaps the layout inside the shared activity, and
 * then updates current and previous page tracking, which reports page leave and enter to AppModel.
 */
package cn.obtezo.viewmodel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;

import cn.obtezo.carassist.AsrSettingActivity;
import cn.obtezo.carassist.ErrDectectSystemActivity;
import cn.obtezo.carassist.ErrQueryActivity;
import cn.obtezo.carassist.FastDetectActivity;
import cn.obtezo.carassist.MainActivity;
import cn.obtezo.carassist.MyFavorActivity;
import cn.obtezo.carassist.ObtezoApplication;
import cn.obtezo.carassist.ObtezoUIActivity;
import cn.obtezo.model.carassist.AppModel;
import cn.obtezo.model.carsystem.CarModel;
import cn.obtezo.phone.CallLogActivity;
import cn.obtezo.phone.ContactsActivity;

import com.amap.navi.PoiSearchActivity;
import com.amap.navi.RouteDetailActivity;
import com.amap.navi.RoutePlanActivity;
import com.amap.navi.SimpleHudActivity;
import com.amap.navi.SimpleNaviActivity;

/**
 * Lazily created singleton from getIns. It keeps the context and listener of the caller that last
 * ran onActivityResume, setContext or setUIListener until another call replaces them.
 */
public class ViewModel implements IOnViewEventListener, View.OnClickListener {
	ObtezoApplication app = ObtezoApplication.getInstance();
	private static ViewModel instance = null;
	/**
	 * Context used to launch activities; it is null until onActivityResume or setContext runs, and
	 * while null, startActivity does nothing.
	 */
	private Context context = null;
	private int curPage = 0;
	private int prevPage = 0;
	/**
	 * A value of -1 means no navigation page has been seen since creation or since the last
	 * resetNaviPage.
	 */
	private int lastNaviPage = -1;
	/**
	 * Receives all UI work from the handler; while it is null, view properties are still stored
	 * but nothing is drawn.
	 */
	IUpdateUI mUpdateUIListener = null;
	IOnViewEventListener onViewEventListener = null;
	/**
	 * When true, a jump to a page with no dedicated activity replaces the current layout instead
	 * of launching ObtezoUIActivity.
	 */
	private boolean isInCommonActivity = false;
	
	/**
	 * Values of the "type" key in a set-view Bundle, which tell the receiver whether the payload
	 * is under "string" or "int"; the setters here write only DATA_STRING and DATA_INT.
	 */
	public static final int DATA_NONE = 0;
	public static final int DATA_STRING = 1;
	public static final int DATA_INT = 2;
	public static final int DATA_BOOL = 3;
	public static final int DATA_OBJECT = 4;
	/**
	 * Message.what codes read by the handler; any code without a case falls to default and is
	 * ignored.
	 */
	public static final int MSG_SET_VIEW = 1;
	public static final int MSG_HIDE_PG_DIALOG = 3;
	public static final int MSG_JUMP_PAGE = 4;
	public static final int MSG_SHOW_DOOR_WARN = 2;
	/**
	 * Because it is bound to the main looper, every message runs on the UI thread whatever thread
	 * sent it.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(Looper.getMainLooper()) {
    	@Override
        public void handleMessage(Message msg) {
    		switch(msg.what) {
    		case MSG_SET_VIEW:
    		{
    			Bundle data = msg.getData();
    			if(data != null) {
    				// The property is stored before the listener is called, so it is kept even
    				// when no listener is attached.
    				getUIMsgSaveCenter().handleSetViewProp(data);
    				if(mUpdateUIListener != null) {
    					mUpdateUIListener.updateUI(data);
    				} else {
    					Log.i("new", "handleMessage == null ");
    				}
    			}
    			break;
    		}
    		case MSG_SHOW_DOOR_WARN:
    		{
    			Bundle data = msg.getData();
    			// Index order is left front, right front, left rear, right rear, trunk; a missing
    			// key becomes 0.
    			int doorState[] = new int[5];
    			doorState[0] = data.getInt("leftFront", 0);
    			doorState[1] = data.getInt("rightFront", 0);
    			doorState[2] = data.getInt("leftRear", 0);
    			doorState[3] = data.getInt("rightRear", 0);
    			doorState[4] = data.getInt("trunk", 0);
    			if(mUpdateUIListener != null) {
    				mUpdateUIListener.showDoorWarn(doorState);
    			}
    			break;
    		}
    		case MSG_JUMP_PAGE:
    			int jumPageId = msg.getData().getInt("PageId", -1);
    			Log.i("new", "handle jumpPage Message:" + jumPageId);
    			int requestCode = msg.getData().getInt("RequestCode", -1);
    			// A page id of -1 means the Bundle had no "PageId", and then no jump happens.
    			if(jumPageId != -1) {
    				jumpPageInUIThread(jumPageId, requestCode);
    			}
    			break;
			default:
				break;
    		}
    	}
	};
	/**
	 * Sent to SimpleNaviActivity as the "isemulator" extra on a jump to PAGE_SIMPLE_NAVI; it is
	 * set through IsEmulatorNavi.
	 */
	boolean mIsEmulatorNavi = false;
	
	private ViewPropertyCenter mUIDataStoreCenter = new ViewPropertyCenter();
	
	public static ViewModel getIns() {
		if(instance == null) {
			instance = new ViewModel();
		}
		return instance;
	}

	public ViewPropertyCenter getUIMsgSaveCenter() {
		if(mUIDataStoreCenter == null) {
			mUIDataStoreCenter = new ViewPropertyCenter();
		}
		return mUIDataStoreCenter;
	}
	
	public Context getCurContext() {
		return context;
	}
	
	public void setInCommonActivity(boolean isInCommonActivity) {
		this.isInCommonActivity = isInCommonActivity;
	}
	
	/**
	 * Binds the context and listener of the resuming screen. setCurPage ignores an unchanged page,
	 * so resuming the same page again fires no leave or enter tracking.
	 */
	public void onActivityResume(Context context, int currentPage,
			IUpdateUI updateUI) {
		this.context = context;
		setCurPage(currentPage);
		mUpdateUIListener = updateUI;
	}
	
	public String getCurActivityName() {
		if(context != null) {
			String curActivityName = context.toString();
		    // Expects the default form "package.Class@hash", e.g.
		    // "cn.obtezo.carassist.MainActivity@1a2b" gives "MainActivity".
		    return curActivityName.substring(
		    		curActivityName.lastIndexOf(".") + 1, 
		    		curActivityName.indexOf("@"));
		}
		// With no bound context the name is empty.
		return "";
	}
	/**
	 * The Bundle carries only the id, with no "type" or "visible" key; refreshView and
	 * setViewProperty(int) both use this.
	 */
	private void sendTagMessage(int id) {
		Message msg = new Message();
		msg.what = MSG_SET_VIEW;
		Bundle data = new Bundle();
		data.putInt("id", id);
		msg.setData(data);
		handler.sendMessage(msg);
	}

	public void setViewProperty(int id, String str) {
		// A null string sends no message at all.
		if(str == null) {
			return;
		}
		Message msg = handler.obtainMessage();
		msg.what = MSG_SET_VIEW;
		Bundle data =  new Bundle();
		data.putInt("id", id);
		data.putInt("type", DATA_STRING);
		data.putString("string", str);
		msg.setData(data);
		handler.sendMessage(msg);
	}
	public void setViewProperty(int id, int data) {
		Message msg = handler.obtainMessage();
		msg.what = MSG_SET_VIEW;
		Bundle b =  new Bundle();
		b.putInt("id", id);
		b.putInt("type", DATA_INT);
		b.putInt("int", data);
		msg.setData(b);
		handler.sendMessage(msg);
	}
	
	public void refreshView(int id) {
		sendTagMessage(id);
	}
	/**
	 * The Bundle uses a "visible" key in place of "type", and the value is passed on unchanged.
	 */
	public void setViewVisible(int id, int visible) {
		Log.i("kv", "setViewVisible:"+id+" "+visible);
		Message msg = handler.obtainMessage();
		msg.what = MSG_SET_VIEW;
		Bundle b =  new Bundle();
		b.putInt("id", id);
		b.putInt("visible", visible);
		msg.setData(b);
		handler.sendMessage(msg);
	}
	public void setViewProperty(int id) {
		sendTagMessage(id);
	}

	/**
	 * Events are dropped when no listener is registered; onClick feeds this method.
	 */
	@Override
	public void onViewEvent(ViewEvent event) {
		if(onViewEventListener != null) {
			onViewEventListener.onViewEvent(event);
		}
	}

	public void startActivity(Class<?> cls) {
		if(context == null) {
			return;
		}
		Intent intent = new Intent();
		intent.setClass(context, cls);
		// 表示只有上屏的Activity是正常启动形式的，
		//其他被其他的Activity启动的Activity，将不会启动并且带上FLAG_ACTIVITY_NEW_TASK标签，意味着当前的Activity退出时，此Activity不会退出
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// FLAG_ACTIVITY_CLEAR_TOP:如果原来Activity1-->Activity2-->Activity3
		// 现在在Activity3中启动Activity1，如果不带FLAG_ACTIVITY_CLEAR_TOP的话，那么我们启动的将是新的Activity1
		//如果带FLAG_ACTIVITY_CLEAR_TOP的话，如果Activity1存在栈中，那么我们启动的将是原来的Activity1，并清除其上的Activity2，Activity3 
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// 若目标Activity已在栈中，则将其移到栈顶
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		// FLAG_ACTIVITY_NEW_TASK lets this launch work from a context that is not an activity.
		context.startActivity(intent);
	}
	
	/**
	 * Adds only FLAG_ACTIVITY_NEW_TASK, without the clear-top and reorder-to-front flags that
	 * startActivity adds.
	 */
	public void startAsrSettingActivity() {
		Intent intent = new Intent();
		intent.setClass(context, AsrSettingActivity.class);
		// 表示只有上屏的Activity是正常启动形式的，
		//其他被其他的Activity启动的Activity，将不会启动并且带上FLAG_ACTIVITY_NEW_TASK标签，意味着当前的Activity退出时，此Activity不会退出
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public void setOnViewEventListener(IOnViewEventListener listener) {
		onViewEventListener = listener;
	}

	/**
	 * The handler packs these five states into an array in this same order.
	 */
	public void showDoorWarnView(int doorLeftFront,  int doorRightFront,  int doorLeftRear,  int doorRightRear,  int doorTrunk) {
		Message msg = new Message();
		msg.what = MSG_SHOW_DOOR_WARN;
		Bundle data = new Bundle();
		data.putInt("leftFront", doorLeftFront);
		data.putInt("rightFront", doorRightFront);
		data.putInt("leftRear", doorLeftRear);
		data.putInt("rightRear", doorRightRear);
		data.putInt("trunk", doorTrunk);
		msg.setData(data);
		handler.sendMessage(msg);
	}

	public int getCurPage() {
		return curPage;
	}

	/**
	 * Acts only on a real change. For example, going from page A to page B sets prevPage to A,
	 * calls onLeavePage(A) and then onEnterPage(B). Calling again with B changes nothing, so
	 * prevPage stays A.
	 */
	public void setCurPage(int curPage) {
		if(this.curPage != curPage) {
			prevPage = this.curPage;
			//结束页面上屏跟踪
			AppModel.getInstance().onLeavePage(prevPage);
			//开启页面上屏跟踪
			AppModel.getInstance().onEnterPage(curPage);
			this.curPage = curPage;
			Log.i("ui", "curPage:"+curPage+"  prePage:"+prevPage);
			// 记住最后一个导航相关页面
			switch(curPage) {
			case PageDefine.PAGE_NAVI_START:
			case PageDefine.PAGE_POI_SEARCH:
			case PageDefine.PAGE_ROUTE_DETAIL:
			case PageDefine.PAGE_ROUTE_PLAN:
			case PageDefine.PAGE_SIMPLE_HUD:
			case PageDefine.PAGE_SIMPLE_NAVI:
				lastNaviPage = curPage;
			}
		}
	}
	public int getLastNaviPage() {
		return lastNaviPage;
	}
	public void resetNaviPage() {
		lastNaviPage = -1;
	}
	public int getPrevPage() {
		return prevPage;
	}
	/**
	 * Overrides the previous page without tracking calls; this changes the results of
	 * jumpToPreviewPage and onBackKeyUp.
	 */
	public void setPrevPage(int prevPage) {
		this.prevPage = prevPage;
	}
	
	@Override
	public void onClick(View view) {
		Log.i("ui", "onClick:" + view.getId());
		// Each click becomes a ViewEvent holding the view id and the value 1, passed on through
		// onViewEvent.
		ViewEvent event = new ViewEvent(view.getId(), 1);
		onViewEvent(event);
	}

	/**
	 * Posts the jump instead of running it, so it happens on the main thread after any messages
	 * already queued.
	 */
	public void jumpPage(int pageId, int requestCode) {
		Message msg = new Message();
		msg.what = MSG_JUMP_PAGE;
		Bundle data = new Bundle();
		data.putInt("PageId", pageId);
		data.putInt("RequestCode", requestCode);
		msg.setData(data);
		handler.sendMessage(msg);
	}
	
	public void jumpPage(int pageId) {
		Message msg = new Message();
		msg.what = MSG_JUMP_PAGE;
		Bundle data = new Bundle();
		data.putInt("PageId", pageId);
		data.putInt("RequestCode", -1);
		msg.setData(data);
		handler.sendMessage(msg);
	}
	

	public int getCurMyPage() {
		return curPage;
	}
	
	/**
	 * Must run on the UI thread, which the handler ensures for posted jumps. setCurPage(pageId)
	 * runs after every branch, including the layout swap, so tracking always shows the requested
	 * page. Both fast-detect ids open FastDetectActivity, and PAGE_NAVI_SELECT opens
	 * RoutePlanActivity.
	 */
	public void jumpPageInUIThread(int pageId, int requestCode) {
		Log.i("ui", "jumpPage:" + pageId);
		switch(pageId) {
			case PageDefine.PAGE_FAST_DETECT:
			case PageDefine.PAGE_FAST_DECTECT:			startActivity(FastDetectActivity.class);break;
			case PageDefine.PAGE_MY_FAVOR:			startActivity(MyFavorActivity.class);break;
			case PageDefine.PAGE_CAR_ERR_DETECT:			startActivity(ErrDectectSystemActivity.class);break;
			case PageDefine.PAGE_HOME:			startActivity(MainActivity.class);break;
			case PageDefine.PAGE_NAVI_SELECT:			startActivity(RoutePlanActivity.class);break;
			case PageDefine.PAGE_POI_SEARCH:			startActivity(PoiSearchActivity.class);break;
			case PageDefine.PAGE_ROUTE_DETAIL:			startActivity(RouteDetailActivity.class);break;
			case PageDefine.PAGE_SIMPLE_HUD:			startActivity(SimpleHudActivity.class);break;
			// Launched straight from the bound context with only FLAG_ACTIVITY_REORDER_TO_FRONT,
			// and with the emulator flag as an extra.
			case PageDefine.PAGE_SIMPLE_NAVI:
				Bundle locationBundle = new Bundle();
				locationBundle.putBoolean("isemulator", mIsEmulatorNavi);
				Intent daolan = new Intent(context,SimpleNaviActivity.class);
				daolan.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				daolan.putExtras(locationBundle);
				context.startActivity(daolan);
				break;
			case PageDefine.PAGE_PHONE_CALL_LOG:			startActivity(CallLogActivity.class);break;
			case PageDefine.PAGE_PHONE_CONTACT:			startActivity(ContactsActivity.class);break;
			case PageDefine.PAGE_ERR_QUERY:			startActivity(ErrQueryActivity.class);break;
			default:
				// Inside the shared activity with a listener attached, the layout is swapped in
				// place; otherwise ObtezoUIActivity is launched.
				if(isInCommonActivity && (mUpdateUIListener != null)) {
					mUpdateUIListener.resetContentView(
							PageDefine.getLayoutByPageId(pageId));
				} else {
					startActivity(ObtezoUIActivity.class);
				}
				break;
		}
		setCurPage(pageId);
	}
	
	public void jumpPageInUIThread(int pageId) {
		jumpPageInUIThread(pageId, -1);
	}

	/**
	 * Launches from the application object rather than the bound context, so
	 * FLAG_ACTIVITY_NEW_TASK is needed and no resumed activity is required; it passes a
	 * "requestCode" extra of 1.
	 */
	public void startPOISearchForNavi() {
		Intent intent = new Intent(app, PoiSearchActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("requestCode", 1);
		app.startActivity(intent);
	}

	public void setUIListener(IUpdateUI updateUI) {
		mUpdateUIListener = updateUI;
	}

	/**
	 * A previous page of screen-off or route plan sends the user home instead. For example, when
	 * prevPage is PAGE_ROUTE_PLAN the jump goes to PAGE_HOME. Either way the jump is posted
	 * through the handler.
	 */
	public void jumpToPreviewPage() {
		if(prevPage == PageDefine.PAGE_SCREEN_OFF || prevPage == PageDefine.PAGE_ROUTE_PLAN) {
			jumpPage(PageDefine.PAGE_HOME);
		} else {
			jumpPage(prevPage);
		}
	}

	public void IsEmulatorNavi(boolean mIsEmulatorNavi) {
		this.mIsEmulatorNavi = mIsEmulatorNavi;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * Maps the current page to its parent and jumps directly, not through the handler. For
	 * example, PAGE_ABOUT goes to PAGE_SETTING_GENERAL and PAGE_SETTING_NAVI_SPEAKER goes to
	 * PAGE_SETTING_NAVI. PAGE_SETTING_NAVI finishes the activity instead, and pages not listed go
	 * to PAGE_HOME.
	 */
	public void onBackKeyUp() {
		int targetPageId = PageDefine.PAGE_SIMPLE_NAVI;
		switch(curPage) {
		case PageDefine.PAGE_SETTING_NAVI:
			finishActivity();
			return;
		case PageDefine.PAGE_HUD_SET:
		case PageDefine.PAGE_ABOUT:
		case PageDefine.PAGE_CONTACT_US:
		case PageDefine.PAGE_HUD_SET_SCREEN:
			targetPageId = PageDefine.PAGE_SETTING_GENERAL;
			break;
		case PageDefine.PAGE_NAVI_SIMPLE_SET:
			// 从导航页进入时返回导航页
			if(prevPage != PageDefine.PAGE_SIMPLE_NAVI) {
				targetPageId = PageDefine.PAGE_SETTING_GENERAL;
			}
			break;
		case PageDefine.PAGE_SETTING_NAVI_SPEAKER:
			targetPageId = PageDefine.PAGE_SETTING_NAVI;
			break;
		case PageDefine.PAGE_OBD_DISCRIPTION:
		case PageDefine.PAGE_CAR_CONDITION_DETAIL:
		case PageDefine.PAGE_CAR_CONDITION_VIN:
		case PageDefine.PAGE_CAR_ERR_DETECT:
		case PageDefine.PAGE_FAST_DECTECT:
			targetPageId = PageDefine.PAGE_CAR_CONDITION;
			break;
		default:
			targetPageId = PageDefine.PAGE_HOME;
			break;
		}
		jumpPageInUIThread(targetPageId);
	}

	/**
	 * Nothing is shown when no listener is attached.
	 */
	public void showAlertDialog(
			String title, 
			String content, 
			String btnOk, 
			OnMyDlgActionListener listener) {
		if(mUpdateUIListener != null) {
			mUpdateUIListener.showAlertDialog(title, content, btnOk, listener);
		}
	}

	/**
	 * Passes the text to CarModel, so it does not depend on the registered listener.
	 */
	public void showToast(String string) {
		CarModel.getInstance().showToastInUIThread(string);
	}

	/**
	 * Does nothing when no listener is attached.
	 */
	public void finishActivity() {
		if(mUpdateUIListener != null) {
			mUpdateUIListener.finishActivity();
		}
	}
}
