/*
 * Connects to the Baidu navigation app through its HUD SDK and forwards route guidance to the
 * application's message client. It registers a guidance callback and a connection callback with
 * the shared BNRemoteVistor singleton, then opens the link. The connection callback keeps a
 * connected flag that onClose reads before clearing it. The guidance callback turns maneuvers,
 * remaining distance, speed limits and camera alerts into message-client calls. Camera proximity
 * also comes from the latest car position and nearby-camera list, which handleBaiduMapCamera
 * compares against its remembered shortest distance and show state.
 */
package com.baidu.navi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.util.Log;

import cn.obtezo.carassist.ObtezoApplication;
import cn.obtezo.mediaplayer.R;
import cn.obtezo.utils.ToastUtil;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.baidu.navisdk.hudsdk.BNRemoteMessage;
import com.baidu.navisdk.hudsdk.client.BNRemoteVistor;
import com.baidu.navisdk.hudsdk.client.HUDSDkEventCallback;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class BaiduNaviClient {
	/**
	 * Used by every SDK, resource and toast call. connectBaiduNavi returns early when it is null,
	 * but the constructor dereferences it at once, so a null argument there throws.
	 */
	Context context = null;
	/**
	 * Set true by onConnected and onReConnected and false by onClose. onClose reads the old value
	 * to decide whether to report that navigation stopped.
	 */
	private boolean isConnectedWithBaiduNavi = false;
	
	static BaiduNaviClient baiduNavi;
	
	/**
	 * Field initializers run before this body, so mRGEventCallback and mConnectCallback are
	 * already built when they are passed to init, even though they are declared further down.
	 */
	public BaiduNaviClient(Context con) {
		context = con;
		BNRemoteVistor.getInstance().init(context.getApplicationContext(), context.getPackageName(), getAppVersionName(context, context.getPackageName()),
				mRGEventCallback, mConnectCallback);
		BNRemoteVistor.getInstance().setShowLog(true);
	}
	
    /**
     * Any exception while finding or starting the launch intent is caught. The user then sees a
     * toast and the method returns false, so callers only need the boolean.
     */
    public boolean startBaiduNavi() {
        try {
    		Intent it = context.getPackageManager().getLaunchIntentForPackage("com.baidu.navi");
        	context.startActivity(it);
        	return true;
        } catch (Exception e) {
        	ToastUtil.showToast(context, "您没有安装百度导航!");
        	return false;
		}
    }
    
    /**
     * Repeats the constructor's init and log setup before open, so the same callbacks are
     * registered again on every connect attempt.
     */
    public void connectBaiduNavi() {
    	Log.e("navi", "connect BaiduNavi...");
		// The log line comes before this check, so a call with no context is still logged.
		if (context == null) return;
    	BNRemoteVistor.getInstance().init(context.getApplicationContext(), context.getPackageName(), getAppVersionName(context, context.getPackageName()),
				mRGEventCallback, mConnectCallback);
		BNRemoteVistor.getInstance().setShowLog(true);
    	BNRemoteVistor.getInstance().open("");
    }
    
    /**
     * close is sent only while the SDK reports a live connection, and always before unInit. unInit
     * runs in every case.
     */
    public void unInit() {
        if(BNRemoteVistor.getInstance().isConnect()) {
            BNRemoteVistor.getInstance().close(400,"User Exit");
        }
        BNRemoteVistor.getInstance().unInit();
    }
    
    /**
     * Only onConnected and onReConnected change state here. The auth callbacks only log.
     */
    private HUDSDkEventCallback.OnConnectCallback mConnectCallback = new HUDSDkEventCallback.OnConnectCallback() {
		
		@Override
		public void onStartLBSAuth() {
		}
		
		@Override
		public void onReConnected() {
			Log.e("navi","reConnect to server success");
			setConnectedWithBaiduNavi(true);
		}
		
		@Override
		public void onEndLBSAuth(int resultCode, String reason) {
			Log.d("navi", "onEndLBSAuth result: " + resultCode + " reason:" + reason);
		}
		
		@Override
		public void onConnected() {
			Log.e("navi","connect to server success");
			setConnectedWithBaiduNavi(true);
		}
		
		@Override
		public void onClose(int code,String reason) {
			Log.e("navi", "MainActivity.................onClose()  disconnect, reason = " + reason);
            // The check must come before the flag is cleared below. Otherwise the navigating-false
            // notice would never be sent after a connected session drops.
            if (isConnectedWithBaiduNavi())
            {
                ObtezoApplication.getInstance().getMsgClient().onBaiduNavigating(false);
            }
            setConnectedWithBaiduNavi(false);
		}
		
		@Override
		public void onAuth(BNRemoteMessage.BNRGAuthSuccess mAuthResult) {
			if (mAuthResult != null) {
				Log.d("BNRemote", "auth success, serverVer = "+ mAuthResult.getServerVersion());
			}
		}
	};
	
	/**
	 * Returns the package's version name, or an empty string when it is null or empty. Any lookup
	 * exception is printed and also leaves the empty string.
	 */
	private String getAppVersionName(Context context, String packageName) {
		String versionName = "";
		try {
			PackageInfo packInfo = context.getPackageManager().getPackageInfo(
					packageName, 0);
			versionName = packInfo.versionName;
			if (TextUtils.isEmpty(versionName)) {
				return "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}
	
	/**
	 * Formats a distance as an "after N meters" hint.
	 */
    private String getFormatAfterMeters(int meter) {
        // StringUtils writes the Chinese-unit distance into the buffer. The buffer is then passed
        // as the format argument of the after-meters resource string.
        StringBuffer sb = new StringBuffer();
        StringUtils.formatDistance(meter, StringUtils.UnitLangEnum.ZH,
                sb);
        return context.getResources().getString(R.string.nsdk_string_rg_sg_after_meters, sb);
    }
    
    /**
     * Formats the total remaining distance.
     */
    private String calculateTotalRemainDistString(int result) {
        // Same distance formatting as getFormatAfterMeters, but the bare text is returned without
        // a resource template.
        StringBuffer sb = new StringBuffer();
        StringUtils.formatDistance(result, StringUtils.UnitLangEnum.ZH, sb);
        return sb.toString();
    }
	
    /**
     * Builds the arrival time text from the remaining time in seconds.
     */
    private String calculateArriveTime(int remainTime) {
        long curTime = System.currentTimeMillis();
        Date now = new Date(curTime);
        // Arrival instant is now plus remainTime seconds. For example, 5400 seconds gives a time
        // 90 minutes ahead, formatted as HH:mm.
        Date toDate = new Date(curTime + remainTime * 1000);
        DateFormat format = new SimpleDateFormat("HH:mm");
        String timeStr = format.format(toDate);
        String timeString;
        GregorianCalendar nowCaledar = new GregorianCalendar();
        nowCaledar.setTime(now);
        Calendar toCalendar = new GregorianCalendar();
        toCalendar.setTime(toDate);

        // Same day-of-month: hour 0 uses the wee-hours template, for example now 00:10 plus 600
        // seconds gives 00:20. Other hours use the plain template with the clock time.
        if (nowCaledar.get(Calendar.DATE) == toCalendar.get(Calendar.DATE)) {
            if (toCalendar.get(Calendar.HOUR_OF_DAY) == 0) {
                timeString = String.format(context.getString(R.string.nsdk_string_rg_arrive_time_at_wee), timeStr);
            } else {
                timeString = String.format(context.getString(R.string.nsdk_string_rg_arrive_time), timeStr);
            }
        } else {
            // Different day: a calendar-day gap of 1 gives the wee-hours word if arrival is before
            // 04:00, else the tomorrow word. A gap of 2 gives the day-after-tomorrow word. A
            // larger gap gives the after-N-days template, and anything else falls back to the
            // plain clock time.
            int intervalDays = getIntervalDays(now, toDate);
            if (intervalDays == 1) {
                if (toCalendar.get(Calendar.HOUR_OF_DAY) >= 0
                        && toCalendar.get(Calendar.HOUR_OF_DAY) < 4)
                    timeString = String.format(context.getString(R.string.nsdk_string_rg_arrive_time),
                            context.getString(R.string.nsdk_string_rg_wee_hours));
                else {
                    timeString = String.format(context.getString(R.string.nsdk_string_rg_arrive_time),
                            context.getString(R.string.nsdk_string_rg_tomorrow));
                }
            } else if (intervalDays == 2) {
                timeString = String.format(context.getString(R.string.nsdk_string_rg_arrive_time),
                        context.getString(R.string.nsdk_string_rg_the_day_after_tomorrow));
            } else if (intervalDays > 2){
                timeString = String.format(context.getString(R.string.nsdk_string_rg_arrive_time_after_day), intervalDays + "");
            } else {
                timeString = String.format(context.getString(R.string.nsdk_string_rg_arrive_time), timeStr);
            }
        }
        return timeString;
    }
    
    /**
     * Returns whole calendar days between the two dates, or 0 if either is null.
     */
    private static int getIntervalDays(Date fDate, Date oDate) {

        if (null == fDate || null == oDate) {
            return 0;
        }

        // Raw millisecond difference. It is kept only if the midnight conversion below throws.
        long tempLongVal = oDate.getTime() - fDate.getTime();

        try {
            // Formatting to yyyy-MM-dd and parsing back truncates both dates to local midnight. So
            // 23:00 to 01:00 the next day gives 86,400,000 ms, which is 1 day, where the raw
            // two-hour gap would give 0.
            SimpleDateFormat sdf = new SimpleDateFormat(
                    "yyyy-MM-dd");
            Date tempDate = sdf.parse(sdf.format(fDate));
            tempLongVal = sdf.parse(sdf.format(oDate)).getTime()
                    - tempDate.getTime();
        } catch (Exception e) {

        }

        // Integer division truncates any partial day toward zero.
        return (int) (tempLongVal / (1000 * 60 * 60 * 24));
    }
    
    public boolean isConnectedWithBaiduNavi() {
		return isConnectedWithBaiduNavi;
	}

	public void setConnectedWithBaiduNavi(boolean isConnectedWithBaiduNavi) {
		this.isConnectedWithBaiduNavi = isConnectedWithBaiduNavi;
	}
	
    /**
     * Latest car position and camera list from the guidance callback. handleBaiduMapCamera needs
     * both, and each arrival re-runs it with the other's last value.
     */
    BNRemoteMessage.BNRGCarInfo mCarInfo = null;
    ArrayList<BNRemoteMessage.BNRGNearByCameraInfo.CameraInfo> mCameraInfoList = null;
    
    /**
     * Last speed limit reported by assistant types 8 and 11. Update type 1 stores the new limit,
     * type 2 resends this stored value, and type 3 sets it to 0. Its starting value of 120 is what
     * a type 2 event before any type 1 would resend.
     */
    private int mOldLimitedspeed = 120;
    private HUDSDkEventCallback.OnRGInfoEventCallback mRGEventCallback = new HUDSDkEventCallback.OnRGInfoEventCallback() {
		@Override
		public void onAssistant(BNRemoteMessage.BNRGAssistant mBNRGAssistant) {
			Log.d("ass", "*********** "+mBNRGAssistant.getAssistantDistance()+", type = "+mBNRGAssistant.getAssistantType());
			String text = "";
			
			
			// Events with zero or negative distance are ignored entirely, including camera and
			// speed-limit delete updates.
			if (mBNRGAssistant.getAssistantDistance()>0) {
				// Types 0–7 and 12–18 only build a local hazard text with the formatted distance.
				// Types 8, 9 and 11 drive the message client, and any other type does nothing.
				switch (mBNRGAssistant.getAssistantType()) {
				case 0:
					text = "前方"+getFormatAfterMeters(mBNRGAssistant.getAssistantDistance())+"合流";
					break;
				case 1:
					text = "前方"+getFormatAfterMeters(mBNRGAssistant.getAssistantDistance())+"隧道";
					break;
				case 2:
					text = "前方"+getFormatAfterMeters(mBNRGAssistant.getAssistantDistance())+"桥梁";
					break;
				case 3:
					text = "前方"+getFormatAfterMeters(mBNRGAssistant.getAssistantDistance())+"铁路";
					break;
				case 4:
					text = "前方"+getFormatAfterMeters(mBNRGAssistant.getAssistantDistance())+"急转弯";
					break;
				case 5:
					text = "前方"+getFormatAfterMeters(mBNRGAssistant.getAssistantDistance())+"陡坡";
					break;
				case 6:
					text = "前方"+getFormatAfterMeters(mBNRGAssistant.getAssistantDistance())+"落石";
					break;
				case 7:
					text = "前方"+getFormatAfterMeters(mBNRGAssistant.getAssistantDistance())+"事故多发区";
					break;
				case 8:
					// speed camera warning
					int cameraDistance = mBNRGAssistant.getAssistantDistance();
					int cameraSpeedLimit = mBNRGAssistant.getAssistantLimitedSpeed();
					printDebug("speed Camera:"+cameraSpeedLimit+" dis:"+cameraDistance);

			        // update type: 1 = add, 2 = modify, 3 = delete
			        switch (mBNRGAssistant.getAssistUpdateType()) {
			        case 1:
			        	ObtezoApplication.getInstance().getMsgClient().onLimitSpeed(0, cameraSpeedLimit);
			        	int showDistance = cameraDistance;
			        	int showType = 1;
			        	int m_leftKm = 0;
			        	ObtezoApplication.getInstance().getMsgClient().onCameraDistance(showDistance, showType, m_leftKm);
			        	mOldLimitedspeed = cameraSpeedLimit;
			            break;
			        case 2:
			        	ObtezoApplication.getInstance().getMsgClient().onLimitSpeed(0, mOldLimitedspeed);
			            break;
			        case 3:
			        	mOldLimitedspeed = 0;
			        	ObtezoApplication.getInstance().getMsgClient().onLimitSpeed(0, 0);
			        	ObtezoApplication.getInstance().getMsgClient().onCameraDistance(cameraDistance, 0, 0);
			            break;
			        }

					break;
				case 9:
					int updateType = mBNRGAssistant.getAssistUpdateType();
					int cameraDistance1 = mBNRGAssistant.getAssistantDistance();
					// Add and modify show the camera (1). Delete, or any other update type, hides
					// it (0).
					int cameraType = 0;
					if (updateType==1 ||
							updateType==2) {
						cameraType = 1;
					} else if (updateType==3) {
						cameraType = 0;						
					}
					ObtezoApplication.getInstance().getMsgClient().onCameraDistance(cameraDistance1, cameraType, 0);
					break;
				case 11:
					int speedDistance = mBNRGAssistant.getAssistantDistance();
					int speedLimit = mBNRGAssistant.getAssistantLimitedSpeed();
					
			        // Same add/modify/delete handling of the stored limit as type 8, but no camera
			        // distance is sent.
			        switch (mBNRGAssistant.getAssistUpdateType()) {
			        case 1:
			        	ObtezoApplication.getInstance().getMsgClient().onLimitSpeed(0, speedLimit);
			        	mOldLimitedspeed = speedLimit;
			            break;
			        case 2:
			        	ObtezoApplication.getInstance().getMsgClient().onLimitSpeed(0, mOldLimitedspeed);
			            break;
			        case 3:
			        	mOldLimitedspeed = 0;
			        	ObtezoApplication.getInstance().getMsgClient().onLimitSpeed(0, mOldLimitedspeed);
			            break;
			        }
					break;
				case 12:
					text = "前方"+getFormatAfterMeters(mBNRGAssistant.getAssistantDistance())+"注意儿童";
					break;
				case 13:
					text = "前方"+getFormatAfterMeters(mBNRGAssistant.getAssistantDistance())+"路面不平";
					break;
				case 14:
					text = "前方"+getFormatAfterMeters(mBNRGAssistant.getAssistantDistance())+"道路变窄";
					break;
				case 15:
					text = "前方"+getFormatAfterMeters(mBNRGAssistant.getAssistantDistance())+"前面村庄";
					break;	
				case 16:
					text = "前方"+getFormatAfterMeters(mBNRGAssistant.getAssistantDistance())+"路面易滑";
					break;	
				case 17:
					text = "前方"+getFormatAfterMeters(mBNRGAssistant.getAssistantDistance())+"禁止超车";
					break;
				case 18:
					text = "前方"+getFormatAfterMeters(mBNRGAssistant.getAssistantDistance())+"请铭喇叭";
					break;
				default:
					break;
				}
			}
			
		}

        @Override
        public void onCarInfo(BNRemoteMessage.BNRGCarInfo carInfo) {
            // Stores the position and then recomputes, so the camera state follows every position
            // update.
            mCarInfo = carInfo;
            Log.d("camera", "onCarInfo");
            handleBaiduMapCamera();
        }

        @Override
        public void onNearByCamera(BNRemoteMessage.BNRGNearByCameraInfo info) {
            // Replaces the whole list. If the SDK supplies null or an empty list,
            // handleBaiduMapCamera leaves the camera state as it was.
            mCameraInfoList = info.getNearByCameraInfoList();
            handleBaiduMapCamera();
        }

		@Override
		public void onCarFreeStatus(BNRemoteMessage.BNRGCarFreeStatus carFreeStatus) {
			
		}

		@Override
		public void onCarTunelInfo(BNRemoteMessage.BNRGCarTunelInfo carTunelInfo) {
		}

		@Override
		public void onCruiseEnd(BNRemoteMessage.BNRGCruiseEnd cruiseEnd) {
			Log.d("BNRemote", "cruise end");
			
		}

		@Override
		public void onCruiseStart(BNRemoteMessage.BNRGCruiseStart cruiseStart) {
			Log.d("BNRemote", "cruise start");
		}

		@Override
		public void onCurShapeIndexUpdate(
				BNRemoteMessage.BNRGCurShapeIndexUpdate curShapeIndexUpdate) {
			
		}

		@Override
		public void onCurrentRoad(BNRemoteMessage.BNRGCurrentRoad mCurrentRoad) {
			Log.d("BNRemote", "onCurrentRoad...........curRoadName = "+mCurrentRoad.getCurrentRoadName());
			String text = mCurrentRoad.getCurrentRoadName();
			
		}

		@Override
		public void onDestInfo(BNRemoteMessage.BNRGDestInfo destInfo) {
			
		}

		@Override
		public void onEnlargeRoad(BNRemoteMessage.BNEnlargeRoad enlargeRoad) {
			
		}

		@Override
		public void onGPSLost(BNRemoteMessage.BNRGGPSLost mGPSLost) {
			Log.d("BNRemote","onGPSLost....");
			
		}

		@Override
		public void onGPSNormal(BNRemoteMessage.BNRGGPSNormal mGPSNormal) {
			Log.d("BNRemote","onGPSNormal....");
		}

		@Override
		public void onManeuver(BNRemoteMessage.BNRGManeuver mManeuver) {
			Log.d("navi", "onManeuver...........name = "+mManeuver.getManeuverName()+", distance = "+mManeuver.getManeuverDistance()+",nextRoadName = "+mManeuver.getNextRoadName());

			String maneuverName = mManeuver.getManeuverName();
			int distance = mManeuver.getManeuverDistance();
			// An empty maneuver name with no positive distance is treated as navigation closing.
			// Nothing is sent then; otherwise every maneuver re-asserts the navigating state.
			if (maneuverName.isEmpty() && distance<=0) {
				Log.d("navi", "catch close navi !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
				return;
			} else {
				ObtezoApplication.getInstance().getMsgClient().onBaiduNavigating(true);
			}
			
			int iconType = 3;
			
			
			// Maps maneuver names to icon codes, and several names share one code. All left-side
			// variants give 4, two-branch left turns give the plain left-turn code 2, and
			// turn_ring_out gives 12.
			if (maneuverName.equals("turn_left")) {
				iconType = 2;
			} else if (maneuverName.equals("turn_right")) {
				iconType = 3;
			} else if (maneuverName.equals("turn_left_side")) {
				iconType = 4;
			} else if (maneuverName.equals("turn_left_side_ic")) {
				iconType = 4;
			} else if (maneuverName.equals("turn_left_side_main")) {
				iconType = 4;
			} else if (maneuverName.equals("turn_right_side")) {
				iconType = 5;
			} else if (maneuverName.equals("turn_right_side_ic")) {
				iconType = 5;
			} else if (maneuverName.equals("turn_right_side_main")) {
				iconType = 5;
			} else if (maneuverName.equals("turn_left_back")) {
				iconType = 6;
			} else if (maneuverName.equals("turn_right_back")) {
				iconType = 7;
			} else if (maneuverName.equals("turn_left_2branch_left")
					|| maneuverName.equals("turn_left_2branch_right")
					) {
				iconType = 2;
			} else if (maneuverName.equals("turn_right_2branch_left")
					|| maneuverName.equals("turn_right_2branch_right")
					) {
				iconType = 3;
			} else if (maneuverName.equals("turn_back")) {
				iconType = 8;
			} else if (maneuverName.equals("turn_front")) {
				iconType = 9;
			} else if (maneuverName.equals("turn_front_2branch_left")) {
				iconType = 4;
			} else if (maneuverName.equals("turn_front_2branch_right")) {
				iconType = 5;
			} else if (maneuverName.equals("turn_front_3branch_left")) {
				iconType = 4;
			} else if (maneuverName.equals("turn_front_3branch_right")) {
				iconType = 5;
			} else if (maneuverName.equals("turn_front_3branch_middle")) {
				iconType = 9;
			} else if (maneuverName.equals("turn_ring")) {
				iconType = 11;
			} else if (maneuverName.equals("turn_ring_out")) {
				iconType = 12;
			} else if (maneuverName.equals("turn_dest")) {
				iconType = 15;
			} else if (maneuverName.equals("turn_ring_front")) {
				iconType = 17;
			} else if (maneuverName.equals("turn_ring_left")) {
				iconType = 18;
			} else if (maneuverName.equals("turn_ring_leftback")) {
				iconType = 19;
			} else if (maneuverName.equals("turn_ring_leftfront")) {
				iconType = 20;
			} else if (maneuverName.equals("turn_ring_right")) {
				iconType = 21;
			} else if (maneuverName.equals("turn_ring_rightback")) {
				iconType = 22;
			} else if (maneuverName.equals("turn_ring_rightfront")) {
				iconType = 23;
			} else if (maneuverName.equals("turn_ring_back")) {
				iconType = 24;
			} else {
				// unknown maneuvers are shown as straight ahead
				iconType = 9;
			}
			// Sends the chosen icon and the distance to the maneuver in one call.
			ObtezoApplication.getInstance().getMsgClient().onStepInfo(iconType, distance);
		}

		@Override
		public void onNaviEnd(BNRemoteMessage.BNRGNaviEnd mNaviEnd) {
			Log.d("BNRemote", "onNaviEnd...........");
			// Unlike onClose, this clears the navigating state without checking the connection
			// flag.
			ObtezoApplication.getInstance().getMsgClient().onBaiduNavigating(false);
		}

		@Override
		public void onNaviStart(BNRemoteMessage.BNRGNaviStart mNaviStart) {
			Log.d("BNRemote", "onNaviStart...........");
			ObtezoApplication.getInstance().getMsgClient().onBaiduNavigating(true);
		}

		@Override
		public void onNextRoad(BNRemoteMessage.BNRGNextRoad mNextRoad) {
			Log.d("BNRemote", "onNextRoad...........nextRoadName = "+mNextRoad.getNextRoadName());
		}

		@Override
		public void onRemainInfo(BNRemoteMessage.BNRGRemainInfo mRemainInfo) {
			Log.d("navi", "onRemainInfo.............distance = "+mRemainInfo.getRemainDistance()+", time = "+mRemainInfo.getRemainTime());
			
			int remainDistance = mRemainInfo.getRemainDistance();
			
			// Only the remaining distance is forwarded. The remaining time is logged but not sent.
			ObtezoApplication.getInstance().getMsgClient().onLineInfo(remainDistance);
			
		}

		@Override
		public void onRouteInfo(BNRemoteMessage.BNRGRouteInfo mRouteInfo) {
			
		}

		@Override
		public void onRoutePlanYawComplete(
				BNRemoteMessage.BNRGRPYawComplete mRPYawComplete) {
			Log.d("BNRemote", "onRoutePlanYawComplete............");
		}

		@Override
		public void onRoutePlanYawing(BNRemoteMessage.BNRGRPYawing mRPYawing) {
			Log.d("BNRemote", "onRoutePlanYawing............");
		}

		@Override
		public void onServiceArea(BNRemoteMessage.BNRGServiceArea mServiceArea) {
			Log.d("BNRemote", "onServiceArea............name = "+mServiceArea.getServiceAreaName()+", distance = "+mServiceArea.getServiceAreaDistance());
				String text = getFormatAfterMeters(mServiceArea.getServiceAreaDistance())+" "+mServiceArea.getServiceAreaName();
		}
	};
	
	/**
	 * mCameraShow is the last show state sent (0 hidden, 1 shown). mOldShortestCameraDistance is
	 * the last computed shortest distance in meters and starts at 0.
	 */
	int mCameraShow = 0;
    int mOldShortestCameraDistance = 0;
    String mDebugText = "";
    /**
     * Shows or hides the camera alert from the straight-line distance between the car and nearby
     * cameras. The message client is notified only when the show state changes.
     */
    private void handleBaiduMapCamera() {
        // Returns until a car position has arrived. An absent or empty camera list is also skipped
        // below.
        if (mCarInfo == null) {
            return;
        }

        ArrayList<BNRemoteMessage.BNRGNearByCameraInfo.CameraInfo> list = mCameraInfoList;
        if (list != null && list.size() > 0) {
            int shortestDistance = Integer.MAX_VALUE;
            // The scan stops at the first camera that is not closer than the best so far.
            // Distances 500, 200, 350, 100 therefore yield 200, not 100.
            for (BNRemoteMessage.BNRGNearByCameraInfo.CameraInfo c : mCameraInfoList) {
                // AMapUtils gives the distance in meters as a float, which is truncated to int
                // here.
                int  distance=(int)AMapUtils.calculateLineDistance(new LatLng(mCarInfo.mLatitude, mCarInfo.mLongitude),  new LatLng(c.mLatitude, c.mLongitude));
                if (distance < shortestDistance) {
                    shortestDistance=distance;
                } else
                    break;
            }
            
            printDebug("Camera distance:"+shortestDistance);

            // An unchanged distance leaves both the remembered values and the client untouched.
            if (mOldShortestCameraDistance == shortestDistance) {
                return;
            }
            
            // Moving away hides the alert. Moving closer shows it only within (0, 300] meters. For
            // example, 450 then 280 shows it and a later 290 hides it. On the first run the old
            // value is 0, so any positive distance counts as moving away.
            int cameraShow = 0;

            if (shortestDistance > mOldShortestCameraDistance) {
                cameraShow = 0; //hide;
            } else if (shortestDistance < mOldShortestCameraDistance) { //close to a camera.
                if (shortestDistance > 0 && shortestDistance <= 300)
                    cameraShow = 1; //show.
            }

            mOldShortestCameraDistance = shortestDistance;
            // Only a state change is sent, and it carries the new shortest distance.
            if (cameraShow != mCameraShow) {
            	mCameraShow = cameraShow;
            	ObtezoApplication.getInstance().getMsgClient().onCameraDistance(mOldShortestCameraDistance, cameraShow, 0);
            }
        }
    }

    /**
     * Has an empty body, so the camera and speed-limit debug messages routed here produce no
     * output.
     */
    void printDebug(String msg) {
    }
    final int DEBUG = 0;
}
