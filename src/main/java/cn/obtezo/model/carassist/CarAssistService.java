/*
 * Runs a foreground Android service that owns one background HandlerThread, and all periodic work
 * and incoming events run there as BackgroundHandler messages, one at a time. onCreate sets up the
 * Bluetooth model and starts a reconnect loop that repeats every 10 s. Other components post
 * events through getMsgHandler or onRecvMessage, or reach the service through LocalBinder. A
 * connected event starts three self-repeating loops, which a disconnected event cancels, and
 * onDestroy ends all work by quitting the thread.
 */
package cn.obtezo.model.carassist;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import cn.obtezo.carassist.MainActivity;
import cn.obtezo.carassist.ObtezoApplication;
import cn.obtezo.communication.bluetooth.BluetoothModel;
import cn.obtezo.mazdacarassist.R;
import cn.obtezo.model.carsystem.CarModel;

import com.amap.navi.NaviModel;

public class CarAssistService extends Service {
    static final String tag = "CarAssistService";
    /**
     * These codes are the what values BackgroundHandler handles; 100 is also used as the
     * foreground notification id.
     */
    public static final int MSG_AUTO_CONNECT_BT = 100;
    public static final int MSG_SEND_INIT_OK = 101;
    public static final int MSG_SEND_HEARTBEAT = 102;
    public static final int MSG_NAVI_INFO = 103;
    public static final int MSG_BT_CONNECTED = 104;
    public static final int MSG_BT_DISCONNECTED = 105;
    public static final int MSG_NOTIFY_NAVIGATING = 106;
    public static final int MSG_SYNC_TIME = 107;
    public static final int MSG_CONNECT_BAIDU = 108;
    public static final int MSG_CHECK_NETWORK = 109;

    /**
     * Created in onCreate, so they are null before it runs.
     */
    HandlerThread mBackgroundThread = null;
    BackgroundHandler mBackgroundHandler = null;
    NaviInfoModule mNaviInfoModule = null;
    /**
     * Hands clients the service object itself, so it only serves binders in the same process.
     */
    public class LocalBinder extends Binder{
        public CarAssistService getService(){
            return  CarAssistService.this;
        }
    }
    private final IBinder mBinder = new LocalBinder();
    public CarAssistService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(tag, "onBind flag:" + intent.getFlags());
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d(tag, "onUnbind");
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(tag, "onCreate");
        // The model is initialized before the first MSG_AUTO_CONNECT_BT is queued, because that
        // message calls tryToKeepConnected on it.
        BluetoothModel.getInstance().initBTModel();
        mNaviInfoModule = new NaviInfoModule(getApplicationContext());
        mBackgroundThread = new HandlerThread("ServiceBackgroundThread");
        mBackgroundThread.start();
        // Bound to the worker looper, so handleMessage runs off the main thread.
        mBackgroundHandler = new BackgroundHandler(mBackgroundThread.getLooper());
        mBackgroundHandler.sendEmptyMessage(MSG_AUTO_CONNECT_BT);
     }
    /**
     * Returns null if called before onCreate.
     */
    public Handler getMsgHandler() {
        return mBackgroundHandler;
    }

    /**
     * First navigation-state and heartbeat messages run after 3 s and the first navi connect after
     * 7 s, and each then reposts itself. A second connected event without a disconnect in between
     * queues a second copy of each loop.
     */
    private void handleBTConnected(){
        mBackgroundHandler.sendEmptyMessageDelayed(MSG_NOTIFY_NAVIGATING,3000);
        mBackgroundHandler.sendEmptyMessageDelayed(MSG_SEND_HEARTBEAT,3000);
        mBackgroundHandler.sendEmptyMessageDelayed(MSG_CONNECT_BAIDU,1000*7);
        mNaviInfoModule.clearNextRoadName();

    }
    /**
     * Each loop only continues when a handled message posts the next one, so removing the pending
     * copies stops all three.
     */
    private void handleBTDisconnected(){
        mBackgroundHandler.removeMessages(MSG_NOTIFY_NAVIGATING);
        mBackgroundHandler.removeMessages(MSG_SEND_HEARTBEAT);
        mBackgroundHandler.removeMessages(MSG_CONNECT_BAIDU);
        mNaviInfoModule.clearNextRoadName();
    }

    /**
     * This loop reposts itself every 10 s no matter the link state and is never removed, so it
     * runs until the thread quits.
     */
    void handleAutoConnectBT(){
        Log.d(tag,"Background thread auto connect");
        BluetoothModel.getInstance().tryToKeepConnected();
        mBackgroundHandler.sendEmptyMessageDelayed(MSG_AUTO_CONNECT_BT,1000*10);
    }

    class BackgroundHandler extends Handler{
        public BackgroundHandler(Looper looper) {
            super(looper);
        }
        @Override
        public void handleMessage(Message msg) {
            Log.i(tag,"service handle msg:"+msg.what);
            switch (msg.what){
                case MSG_AUTO_CONNECT_BT:{
                    handleAutoConnectBT();
                    break;
                }
                case MSG_BT_CONNECTED:{
                    handleBTConnected();
                    break;
                }
                case MSG_BT_DISCONNECTED:{
                    handleBTDisconnected();
                    break;
                }
                case MSG_SEND_INIT_OK:{
                    CarModel.getInstance().devModule.handleAppInitOK();
                    break;
                }
                case MSG_SEND_HEARTBEAT:{
                    CarModel.getInstance().devModule.sendHeartbeat();
                    // The next heartbeat is timed from when this one was handled, so gaps are 3 s
                    // plus handling time.
                    sendEmptyMessageDelayed(MSG_SEND_HEARTBEAT,3000);
                    break;
                }
                case MSG_NAVI_INFO:{
                    // The navigation payload travels in the message's data Bundle, so senders must
                    // attach it with setData rather than obj.
                    Bundle bundle = msg.getData();
                    mNaviInfoModule.onNaviInfoMsg(bundle);
                    break;
                }
                case MSG_NOTIFY_NAVIGATING:{
                    mNaviInfoModule.notifyNavigatingState();
                    sendEmptyMessageDelayed(MSG_NOTIFY_NAVIGATING,3000);
                    break;
                }
                case MSG_SYNC_TIME: {
                    CarModel.getInstance().devModule.syncTime();
                    break;
                }
                case MSG_CONNECT_BAIDU:{
                    Log.i("navi","connect Baidu msg!!");
                    CarModel.getInstance().devModule.connectBaiduNavi();
                    sendEmptyMessageDelayed(MSG_CONNECT_BAIDU,1000*7);
                    break;
                }
                case MSG_CHECK_NETWORK:{
                    NaviModel.getInstance().checkNetworkStartLocation();
                }
                default:
                    break;
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(tag,"onStartCommand flag:" + flags + " startId:"+ startId);
        //start foreground, bind to foreground
        Notification.Builder builder = new Notification.Builder(this);
        builder.setSmallIcon(R.drawable.ic_launcher);
        // The ticker and content text say the app is serving in the background, and the title is
        // the app name.
        builder.setTicker("正在后台为您服务");
        builder.setContentTitle("车载助手");
        builder.setContentText("正在后台为您服务");
        builder.setWhen( System.currentTimeMillis());
        builder.setAutoCancel( false);
        Intent newIntent = new Intent(this,MainActivity.class);
        PendingIntent pntIntent = PendingIntent.getActivity(this,0,newIntent,0);
        builder.setContentIntent(pntIntent);
        // On Android O and later a notification needs a channel, and the package name is used as
        // the channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(getPackageName());
        }
        Notification notification = builder.build();
        // FLAG_NO_CLEAR keeps the notification from being removed by a clear-all action.
        notification.flags |= Notification.FLAG_NO_CLEAR;
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Creates the channel whose id matches the builder's before startForeground posts the
        // notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel serviceChannel = new NotificationChannel(
                    getPackageName(),
                    "车载助手",
                    NotificationManager.IMPORTANCE_HIGH
            );
            nm.createNotificationChannel(serviceChannel);
        }
        startForeground(MSG_AUTO_CONNECT_BT,notification);
        // If the system kills the process, the service is not recreated until something starts it
        // again.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.d(tag,"onDestory");
        // Quitting drops pending messages, which ends every repeating loop, including reconnect.
        if(mBackgroundThread!=null&&mBackgroundThread.isAlive()){
            mBackgroundThread.quit();
        }
        super.onDestroy();
    }
    /**
     * Posts the caller's event to the worker thread. A Message still queued elsewhere cannot be
     * sent again, so callers should pass a fresh one.
     */
    public void onRecvMessage(Message msg) {
        mBackgroundHandler.sendMessage(msg);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // Swiping the app away from recents shuts the whole application down, not just this
        // service.
        ObtezoApplication.getInstance().exit();
    }
}
