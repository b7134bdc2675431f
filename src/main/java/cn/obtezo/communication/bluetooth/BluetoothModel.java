/*
 * Wraps two Bluetooth transports, BLE and SPP, behind one singleton and picks one at init time by
 * whether the device reports the BLE feature. Public calls such as initBTModel, connectBT and
 * sendMessage only post messages to a BTWorkingHandler on its own worker thread. That handler
 * calls back into the protected *InThread methods, so transport work runs in order, off the
 * caller's thread. Both transports report state changes and received bytes through callbacks that
 * lead into the same private handlers. Those handlers update mBTState, push status to the
 * ViewModel and notify CarModel and McuUpgradeModel.
 */
package cn.obtezo.communication.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import cn.obtezo.carassist.ObtezoApplication;
import cn.obtezo.model.carsystem.CarModel;
import cn.obtezo.model.carsystem.WorkerThread;
import cn.obtezo.model.mcuupgrade.McuUpgradeModel;
import cn.obtezo.viewmodel.ViewModel;

import cn.obtezo.mazdacarassist.R;

public class BluetoothModel{

    private static final String tag = "BT";
    public static final String BT_NAME1 = "ChanganMazda";

    public static final int Mode_SPP = 0;
    public static final int Mode_BLE = 1;

    LeBluetooth leBluetooth = null;
    SppBluetooth sppBluetooth = null;
    private Context mContext = null;
    /**
     * Raw transport state as reported by the callbacks. Only 1 counts as connected, and 0 triggers
     * the device module's disconnect handling.
     */
    private int mBTState = 0;
    private int mBTMode = Mode_SPP;
    WorkerThread workerThread = null;
    public BTWorkingHandler btWorkingHandler = null;
    private boolean mIsInit = false;

    private static BluetoothModel mBTModel;
    /**
     * Lazily builds the single instance on the application context. The lock keeps two threads
     * from each creating a worker thread.
     */
    public static synchronized BluetoothModel getInstance(){
        if(mBTModel == null)
            mBTModel = new BluetoothModel(ObtezoApplication.getInstance());
        return mBTModel;
    }

    public BluetoothModel(Context context){
        mContext = context;
        workerThread = new WorkerThread("BT_Working_Thread");
        // The handler is bound to the worker thread's looper, so every message posted below runs
        // on that thread, not on the caller's.
        btWorkingHandler = new BTWorkingHandler(workerThread.getLooper(), this);

        leBluetooth = new LeBluetooth(mContext);
        sppBluetooth = new SppBluetooth(mContext);

    }

    public void setBTMode(int mode) {
        mBTMode = mode;
    }

    public int getBTMode() {
        return mBTMode;
    }

    public void initBTModel(){
        Message btMessage = btWorkingHandler.obtainMessage();
        btMessage.what = btWorkingHandler.MSG_INIT_BT;
        btWorkingHandler.sendMessage(btMessage);
    }

    public void connectBT() {
        Message btMessage = btWorkingHandler.obtainMessage();
        btMessage.what = btWorkingHandler.MSG_CONNECT_BT;
        btWorkingHandler.sendMessage(btMessage);
    }

    public void disconnectBT() {
        Message btMessage = btWorkingHandler.obtainMessage();
        btMessage.what = btWorkingHandler.MSG_DISCONNECT_BT;
        btWorkingHandler.sendMessage(btMessage);
    }

    protected void initBTInThread() {
        Log.d(tag, "init BTModel");
        // Without the BLE feature the code falls back to SPP. If BLE init fails, no mode is chosen
        // and mIsInit stays false, so a later keep-connected request posts init again.
        if (!mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Log.d(tag, "your phone does not support BLE");
            if(!sppBluetooth.initSppBluetooth()){
                Log.d(tag, "your phone does not support");
            }
            sppBluetooth.setSppBluetoothCallback(mSppBluetoothCallback); // register call back

            mBTMode = Mode_SPP;

            connectBTInThread();
            mIsInit = true;
        } else{
            if(leBluetooth.initLeBluetooth()){
                mBTMode = Mode_BLE;
                leBluetooth.setLeBluetoothCallback(mLeBluetoothCallback); // register call back

                connectBTInThread();

                mIsInit = true;
                return;
            }
        }
    }

    protected void connectBTInThread() {
        // Skips a new connect request while already connected.
        if(mBTState == 1)
            return;

        if(mBTMode == Mode_BLE){
            leBluetooth.requestConnect();
        } else {
            sppBluetooth.requestConnect();
        }
    }

    protected void diconnectBTInThread() {
        if (mBTMode == Mode_BLE) {
            leBluetooth.requestDisconnect();
        } else {
            sppBluetooth.requestDisconnect();
        }
    }

    /**
     * Checks the connection first, so data sent while disconnected is dropped, not queued.
     */
    public void sendMessage(byte[] message) {
        if(!this.isConnected())
            return;

        // while flashing the upgrade file only upgrade frames may go out
        if(McuUpgradeModel.getInstance().isThreadFrameSendRun
                && McuUpgradeModel.getInstance().enumUpgradeHexTypeWhat == 0
                && McuUpgradeModel.getInstance().isUpgradeFrameData(message) == false ){
            // During upgrade flashing with hex type 0, any message that is not an upgrade frame is
            // dropped.
            return;
        }


        // split into packets of at most 20 bytes
        int left = message.length;
        int start = 0;
        int count = 0;
        // Each packet becomes its own handler message with its own copy of the bytes. For example,
        // 45 bytes give packets of 20, 20 and 5 bytes, starting at offsets 0, 20 and 40, and
        // msgBuffCount rises by 3.
        while(left > 0) {
            count = left > 20? 20 : left;
            byte[] smallMsg = new byte[count];
            System.arraycopy(message, start, smallMsg, 0, count);

            start += count;
            left -= count;
            Bundle bundle = new Bundle();
            bundle.putByteArray(BTWorkingHandler.KEY_BT_MSG, smallMsg);
            Message btMessage = btWorkingHandler.obtainMessage();
            btMessage.what = btWorkingHandler.MSG_SEND_BT;
            btMessage.setData(bundle);
            btWorkingHandler.msgBuffCount++;
            btWorkingHandler.sendMessage(btMessage);

        }
    }

    /**
     * Runs on the worker thread and sends through whichever transport init selected.
     */
    protected void sendMessageInThread(byte[] message) {

        if(mBTMode == Mode_BLE){
            leBluetooth.sendMessage(message);
        } else{
            sppBluetooth.sendMessage(message);
        }
    }

    private void onBTStateChange(int btState) {
        Log.d(tag, "onBTStateChange: " + mBTState + " -> " + btState);
        // The home status refresh gets the new state before mBTState is overwritten, so the log
        // above still shows the old-to-new change.
        refreshHomeBTStatus(btState);
        mBTState = btState;
        if(btState == 0) {
            CarModel.getInstance().devModule.onBTDisconnected();
        }
        // Every state other than connected marks the map indicator as 0. Only a change to
        // connected notifies the device module and starts the MCU version check.
        if (btState != 1) {
            refreshBTStatusInMap(false);
        } else {
            Log.d(tag, "onBT Connected!!!!!!: ");
            refreshBTStatusInMap(true);
            CarModel.getInstance().devModule.onBTConnected();
            McuUpgradeModel.getInstance().checkVersion();
        }
    }



    private void refreshBTStatusInMap(boolean connected) {
        Log.d(tag, "showBTConnected: " + connected);
        ViewModel.getIns().setViewProperty(R.id.map_bt_status, connected ? 1 : 0);
    }

    private void onReceived(byte[] buffer, int size) {
        CarModel.getInstance().onRecvMsgFromDevice(buffer, size);
    }

    private void refreshHomeBTStatus(int btState) {
        // Defaults match case 0, so a state not listed in the switch shows the same label, color
        // and image index as state 0.
        String btStateStr = "未连接";
        int btBackColor = 0xff888888;
        int btImgIndex = 0;
        switch (btState) {
            case 0:
                btStateStr = "未连接";
                btBackColor = 0xff888888;
                btImgIndex = 0;
                break;
            case 3:
                btStateStr = "搜索中";
                btBackColor = 0xffefbe14;
                btImgIndex = 1;
                break;
            case 1:
                btStateStr = "已连接";
                btBackColor = 0xff11b1f4;
                btImgIndex = 2;
                break;
            case 2:
                btStateStr = "连接中";
                btBackColor = 0xffefbe14;
                btImgIndex = 1;
                break;
            case 4:
                btStateStr = "找不到";
                btBackColor = 0xffefbe14;
                btImgIndex = 1;
            default:
                break;
        }
        ViewModel.getIns().setViewProperty(cn.obtezo.mazdacarassist.R.id.home_bt_status_img, btImgIndex);
        ViewModel.getIns().setViewProperty(cn.obtezo.mazdacarassist.R.id.home_bt_status_text, btStateStr);
        ViewModel.getIns().setViewProperty(cn.obtezo.mazdacarassist.R.id.home_bt_status_text, btBackColor);
    }

    /**
     * Runs directly on the caller's thread rather than through the handler. Clearing mIsInit makes
     * the next keep-connected request initialize again.
     */
    public void clearBTMode() {
        if (mBTMode == Mode_BLE) {
            leBluetooth.clearBT();
        } else {
            sppBluetooth.clearBT();
        }
        mIsInit = false;
    }

    public boolean isConnected() {
        return 1 == mBTState;
    }

    public void tryToKeepConnected() {
        Log.d(tag, "onBackToMyScreen");
        Message my_msg = btWorkingHandler.obtainMessage();
        my_msg.what = btWorkingHandler.MSG_KEEP_CONNECTED;
        btWorkingHandler.sendMessage(my_msg);
    }

    /**
     * Runs on the worker thread and does nothing while the adapter is off or missing. When not yet
     * initialized it posts an init message instead of calling initBTInThread directly, so init
     * runs after the current message finishes.
     */
    public void tryToKeepConnectedInThread() {
        if (!isBTPowerOn()) {
            return;
        }
        Log.d(tag, "tryToKeepConnected BT");
        if(mIsInit)
        {
            if (mBTMode == BluetoothModel.Mode_BLE) {
                leBluetooth.tryToKeepConnected();
            } else {
                sppBluetooth.tryToKeepConnected();
            }
        }
        else
        {
            initBTModel();
        }
    }

    private boolean isBTPowerOn() {
        // The default adapter is fetched once and cached. It stays null on devices without
        // Bluetooth, and then this check returns false.
        if (mBluetoothAdapter == null) {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        if (null != mBluetoothAdapter) {
            return mBluetoothAdapter.isEnabled() ;
        } else {
            return false;
        }
    }
    BluetoothAdapter mBluetoothAdapter = null;

    /**
     * The SPP and BLE callbacks forward to the same private methods, so state and received data
     * are handled the same way whichever transport is active.
     */
    SppBluetooth.SppBluetoothCallback mSppBluetoothCallback = new SppBluetooth.SppBluetoothCallback() {
        @Override
        public void onBTStateChange(int btState) {
            BluetoothModel.this.onBTStateChange(btState);
        }
        @Override
        public void onReceived(byte[] buffer, int size) {
            Log.d(tag, "Spp BT onRecv");
            BluetoothModel.this.onReceived(buffer, size);
        }
    };

    LeBluetooth.LeBluetoothCallback mLeBluetoothCallback = new LeBluetooth.LeBluetoothCallback() {
        @Override
        public void onReceived(byte[] buffer, int size) {
            Log.d(tag, "Le BT onRecv");
            BluetoothModel.this.onReceived(buffer, size);
        }
        @Override
        public void onBTStateChange(int btState) {
            BluetoothModel.this.onBTStateChange(btState);
        }
    };
}
