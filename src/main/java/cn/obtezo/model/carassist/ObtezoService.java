/*
 * Keeps a client's navigation state (start point, end point, current coordinates and page id) in a
 * bound service and hands it back after the client restarts. The client binds and gets mMessager's
 * binder, registers its reply Messenger with a what 100 message, then sends updates that
 * ServiceHandler stores in fields. onStartCommand raises mIsAppReboot when a new start id arrives,
 * and the next APP_INIT message replays the stored state through the send helpers. Replies are
 * dropped until what 100 has set mAppClient, so that registration must come before APP_INIT.
 */
package cn.obtezo.model.carassist;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import cn.obtezo.entity.ShortPOI;

public class ObtezoService extends Service {

    private int mStartId;
    /**
     * ServiceHandler uses Handler's no-argument constructor, so incoming messages are handled one
     * at a time on the looper of the thread that constructs the service.
     */
    private final Messenger mMessager = new Messenger(new ServiceHandler());
    static final String tag = "remote_service";
	private Messenger mAppClient = null;
	ShortPOI mStartPoint = null;
	ShortPOI mEndPoint = null;
	public double mLatitude;
	public double mLongitude;
	private int mPageId = 0;
	/**
	 * Set by onStartCommand and cleared by APP_INIT, so the stored state is replayed at most once
	 * per start request.
	 */
	boolean mIsAppReboot = false;
	
	static final int START_POINT = 1;
	static final int END_POINT = 2;
	static final int APP_INIT = 3;
	static final int PAGE_ID = 4;
	static final int CUR_POS = 5;

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(tag,"onBind flag:"+ intent.getFlags());
        return mMessager.getBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d(tag,"onUnbind");
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(tag,"onCreate");
        BackGroundThread backGroundThread = new BackGroundThread();
        backGroundThread.start();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(tag,"onStartCommand flag:"+ flags +" startId:"+startId);
        // mStartId starts at 0, so the first start request (startId 1) already sets the flag, and
        // a later startService call bringing startId 2 sets it again.
        if(mStartId != startId)
        	mIsAppReboot = true;
        mStartId = startId;
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {

        Log.d(tag,"onDestory");
        super.onDestroy();
    }
    
    // 启动后台线程，让这个进程一直活着。
    class BackGroundThread extends Thread{
        @Override
        public void run() {
            // Interruption is caught like any other exception and the loop resumes, so nothing
            // ends this thread once onCreate has started it.
            while(true) {
                try{
                	Thread.sleep(3000);
                    Log.d(tag,"Background thread is alived");
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    class ServiceHandler extends Handler{

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = null;
            ShortPOI poiInfo = null;

            Log.d(tag,"handlerMessage what="+msg.what);
            switch(msg.what) {
            case 100:
                // 绑定时客户端传来回复用的 Messenger
                mAppClient = msg.replyTo;
            	break;
            case START_POINT:
            	// A missing key reads as null for the strings, 0.0 for the doubles and false for
            	// the boolean, so even a partial message replaces the whole stored point.
            	poiInfo = new ShortPOI();
            	bundle = msg.getData();
            	poiInfo.id = bundle.getString("id");
            	poiInfo.title = bundle.getString("title");
            	poiInfo.address = bundle.getString("address");
            	poiInfo.latitude = bundle.getDouble("latitude");
            	poiInfo.longitude = bundle.getDouble("longitude");
            	poiInfo.isCurrentPosition = bundle.getBoolean("current");
            	mStartPoint = poiInfo;
            	break;
            case END_POINT:
            	poiInfo = new ShortPOI();
            	bundle = msg.getData();
            	poiInfo.id = bundle.getString("id");
            	poiInfo.title = bundle.getString("title");
            	poiInfo.address = bundle.getString("address");
            	poiInfo.latitude = bundle.getDouble("latitude");
            	poiInfo.longitude = bundle.getDouble("longitude");
            	poiInfo.isCurrentPosition = bundle.getBoolean("current");
            	mEndPoint = poiInfo;
            	break;
            case APP_INIT:
            	// The current position and page id are sent even if never set (0.0 coordinates,
            	// page 0), while a null start or end point is skipped by its send method.
            	if(mIsAppReboot) {
            		mIsAppReboot = false;
            		sendCurPostion(mLatitude,mLongitude);
            		sendStartPoint(mStartPoint);
            		sendEndPoint(mEndPoint);
            		sendPageId(mPageId);
            	}
            	break;
            case PAGE_ID:
            	mPageId = msg.arg1;
            	break;
            case CUR_POS:
            	bundle = msg.getData();
        		mLatitude = bundle.getDouble("latitude");
        		mLongitude = bundle.getDouble("longitude");
        		break;
            }
        }
    }

	/**
	 * Catches RemoteException itself instead of going through sendMsgToAppClient; either way a
	 * failed send is printed and dropped.
	 */
	private void sendStartPoint(ShortPOI startPoint) {
		if (startPoint == null) {
			return;
		}
		try {
			Message msg = Message.obtain(null, START_POINT);
			Bundle bundle = new Bundle();
			bundle.putString("id", startPoint.id);
			bundle.putString("title", startPoint.title);
			bundle.putString("address", startPoint.address);
			bundle.putDouble("latitude", startPoint.latitude);
			bundle.putDouble("longitude", startPoint.longitude);
			bundle.putBoolean("current", startPoint.isCurrentPosition);
			msg.setData(bundle);
			if (mAppClient != null)
				mAppClient.send(msg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	private void sendEndPoint(ShortPOI endPoint) {
		if (endPoint == null) {
			return;
		}
		// 发送数据到主进程
		Message msg = Message.obtain(null, END_POINT);
		Bundle bundle = new Bundle();
		bundle.putString("id", endPoint.id);
		bundle.putString("title", endPoint.title);
		bundle.putString("address", endPoint.address);
		bundle.putDouble("latitude", endPoint.latitude);
		bundle.putDouble("longitude", endPoint.longitude);
		bundle.putBoolean("current", endPoint.isCurrentPosition);
		msg.setData(bundle);
		sendMsgToAppClient(msg);
	}
	
	private void sendPageId(int pageId) {
		Message msg = Message.obtain(null, PAGE_ID);
		msg.arg1 = pageId;
		sendMsgToAppClient(msg);
	}

	/**
	 * Every outgoing message funnels through here; with no registered client it is discarded, and
	 * after a RemoteException mAppClient keeps its value.
	 */
	private void sendMsgToAppClient(Message msg) {
		try {
			if (mAppClient != null)
				mAppClient.send(msg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	public void sendCurPostion(double latitude,double longitude) {

		Message msg = Message.obtain(null, CUR_POS);
		Bundle bundle = new Bundle();
		bundle.putDouble("latitude", latitude);
		bundle.putDouble("longitude", longitude);
		msg.setData(bundle);
		sendMsgToAppClient(msg);
	}
}
