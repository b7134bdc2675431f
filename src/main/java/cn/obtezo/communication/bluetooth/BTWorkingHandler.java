/*
 * Runs Bluetooth work on the looper it is given, turning each message code into an init, connect,
 * disconnect, keep-connected or send call on the BluetoothModel passed to the constructor. Because
 * a looper handles one message at a time and each send sleeps afterwards, queued packets go out
 * one by one with a fixed gap. msgBuffCount tracks how many queued packets are still waiting to be
 * sent.
 */
package cn.obtezo.communication.bluetooth;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.obtezo.model.carsystem.CarModel;
import cn.obtezo.model.mcuupgrade.McuUpgradeModel;

import java.util.Arrays;

public class BTWorkingHandler extends Handler {

    public static final String KEY_BT_MSG = "KEY_BT_MSG";
    public static final int MSG_SEND_BT = 1;
    public static final int MSG_INIT_BT = 2;
    public static final int MSG_CONNECT_BT = 3;
    public static final int MSG_DISCONNECT_BT = 4;
    public static final int MSG_KEEP_CONNECTED = 5;
    public static final int BT_MSG_SEND_DELAY_TIME = 80;
    public static final int BT_MSG_SEND_UPGRADE_FILE_DELAY_TIME = 71;

    BluetoothModel btModel = null;
    /**
     * Raised by BluetoothModel.sendMessage on the caller's thread for each packet it queues, and
     * lowered here after each packet goes out, so it counts packets queued but not yet sent.
     */
    public int msgBuffCount = 0;

    public BTWorkingHandler(Looper looper , BluetoothModel btModel) {
        super(looper);
        this.btModel = btModel;
    }

    @Override
    public void handleMessage(Message msg) {
        int msgID = msg.what;
        switch(msgID){
            case MSG_SEND_BT:{ // send message
                Bundle bundle = msg.getData();
                byte[] message = bundle.getByteArray(KEY_BT_MSG);
                // The packet is at most 20 bytes, because BluetoothModel.sendMessage splits data
                // before queuing it.
                btModel.sendMessageInThread(message);
                // Sleeping here blocks the looper, so the next queued packet waits 71 ms while the
                // upgrade frame thread runs and 80 ms otherwise.
                try {
                    if(McuUpgradeModel.getInstance().isThreadFrameSendRun) {
                        Thread.sleep(BT_MSG_SEND_UPGRADE_FILE_DELAY_TIME);
                    } else {
                        Thread.sleep(BT_MSG_SEND_DELAY_TIME);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Only upgrade method 1 drops the whole count when the final upgrade frame is
                // sent, so stale counts from that transfer do not linger.
                if(1 == CarModel.getInstance().devModule.getMCUUpgradeMethod()) {
                    // the last upgrade frame has gone out, so the send buffer is empty
                    if (Arrays.equals(message, McuUpgradeModel.getInstance().lastMsg)) {
                        msgBuffCount = 0;
                    }
                }


                // The guard stops the count going below zero, including right after the reset
                // above.
                if (msgBuffCount > 0) {
                    msgBuffCount -= 1;
                }
                break;
            }
            case MSG_INIT_BT:{ // init model
                btModel.initBTInThread();
                break;
            }
            case MSG_CONNECT_BT:{ // connect model
                btModel.connectBTInThread();
                break;
            }
            case MSG_DISCONNECT_BT:{ // Disconnect model
                btModel.diconnectBTInThread();
                break;
            }
            case MSG_KEEP_CONNECTED:{
                btModel.tryToKeepConnectedInThread();
                break;
            }
            default:
                break;
        }

    }
}
