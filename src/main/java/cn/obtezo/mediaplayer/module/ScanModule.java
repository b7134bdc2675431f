/*
 * Connects MediaScanner to the view model by taking the scanner's callbacks and writing the scan
 * state, the current path and the music count into ViewModel properties. When data changes, it
 * also refreshes the browser list and sends event 517 to the player module. Path and data-update
 * callbacks are throttled: if more than 100 ms have passed since the last direct update, the
 * callback applies at once; otherwise it replaces any pending message and is posted 150 ms later,
 * so the last value of a burst still arrives. Scan-state changes always reach the view after a 100
 * ms delay.
 */
package cn.obtezo.mediaplayer.module;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import cn.obtezo.mediaplayer.MediaApplication;
import cn.obtezo.mediaplayer.module.scanner.MediaScanner;
import cn.obtezo.viewmodule.ViewModel;

public class ScanModule implements MediaScanner.IScanUICallback {
    /**
     * Throttling timestamps: firstTime and secondTime serve setScanPath, the ones ending in 0
     * serve notifyUpdateData. Starting at 0 lets the first call through directly.
     */
    Long firstTime = 0L;
    Long secondTime = 0L;
    Long firstTime0 = 0L;
    Long secondTime0 = 0L;
    private static ScanModule instance;
    private ViewModel mViewModel;
    private MediaScanner mediaScanner;
    private ScanModule(Context context) {
        mViewModel = ViewModel.getInstance();
        mediaScanner = new MediaScanner(context,this);
    }
    /**
     * The scanner is created once, with this module as its UI callback.
     */
    public static synchronized ScanModule getInstance() {
        if (null == instance) {
            instance = new ScanModule(MediaApplication.getInstance().getContext());
        }
        return instance;
    }
    public void onViewEvent(int viewId, Bundle params) {
        mediaScanner.onViewEvent(viewId,params);
    }

    /**
     * Called by MusicPlayerServiceModule after the service connects.
     */
    public void oninputEvent() {
        mediaScanner.oninputEvent();
    }
    @Override
    public void setScanState(Boolean bflag) {
        // 扫描状态延迟100ms后更新到界面
        Message msg = new Message();
        msg.what = 1;
        Bundle b = new Bundle();
        b.putBoolean("isScanning",bflag);
        msg.setData(b);
        handler.sendMessageDelayed(msg,100);
    }

    @Override
    public void setScanMusicNum(int total) {
        mViewModel.setViewProperty(269484802,total+"");
    }

    /**
     * Built with the no-argument Handler, so it runs on the looper of the thread that first calls
     * getInstance. Message codes: 0 is a deferred path, 1 is the scan state, 2 is a deferred list
     * refresh.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    mViewModel.setViewProperty(269484803,msg.getData().getString("path"));
                    break;
                case 1:
                    mViewModel.setViewProperty(589366017,Boolean.valueOf(msg.getData().getBoolean("isScanning")));
                    break;
                case 2:
                    MediaBrowserListModule.getInstance().onBrowserListChanged();
                    // The deferred refresh does not carry isAddNewFile, so it always sends event
                    // 517.
                    MusicPlayerModule.getInstance().OnInputViewEvent(517, null);
                    break;
            }
        }
    };
    @Override
    public void setScanPath(String path) {
        // 限制界面更新频率：100ms内的重复更新改为延迟发送最后一次
        secondTime = SystemClock.elapsedRealtime();
        // Example: a call at 1000 ms updates directly and sets firstTime to 1000. A call at 1050
        // posts a message for 1200, and a call at 1080 replaces it. Since firstTime changes only
        // on direct updates, the next direct update comes at 1101 or later.
        if(secondTime - firstTime > 100) {
            mViewModel.setViewProperty(269484803,path);
            firstTime = secondTime;
        }else {
            handler.removeMessages(0);
            Message msg = new Message();
            msg.what = 0;
            Bundle b = new Bundle();
            b.putString("path",path);
            msg.setData(b);
            handler.sendMessageDelayed(msg,150);
        }
    }

    /**
     * 用于通知更新数据的接口
     * @param isAddNewFile
     */
    @Override
    public void notifyUpdateData(Boolean isAddNewFile) {
        // 限制界面更新频率：100ms内的重复更新改为延迟发送最后一次
        secondTime0 = SystemClock.elapsedRealtime();
        // Same throttling as setScanPath, using its own pair of timestamps and message code 2.
        if(secondTime0 - firstTime0 > 100) {
            MediaBrowserListModule.getInstance().onBrowserListChanged();
            if(isAddNewFile) {
                MusicPlayerModule.getInstance().OnInputViewEvent(517, null);
            }
            firstTime0 = secondTime0;
        }else {
            handler.removeMessages(2);
            Message msg = new Message();
            msg.what = 2;
            handler.sendMessageDelayed(msg,150);
        }
    }
}
