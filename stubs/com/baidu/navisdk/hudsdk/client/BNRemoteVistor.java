// Stand-in for the Baidu navigation HUD SDK's client: after the key check, a TCP link to the navigation app on this machine (one UTF-8 JSON frame per line), frames handed to SocketDataParser.
package com.baidu.navisdk.hudsdk.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.baidu.lbsapi.auth.navisdkhud.LBSAuthManagerListener;
import com.baidu.navisdk.hudsdk.BNRemoteMessage;
import com.baidu.navisdk.hudsdk.HUDModuleManager;
import com.baidu.navisdk.hudsdk.socket.SocketDataParser;
import com.baidu.navisdk.hudsdk.util.SDKAuthManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.json.JSONException;
import org.json.JSONObject;

public class BNRemoteVistor {
    private static final String TAG = "BNRemoteVistor";

    /** Where open("") connects; "host:port" given to open() overrides both. */
    private static final String sHost = "127.0.0.1";
    private static final int sPort = 8765;

    private static BNRemoteVistor sInstance;

    private String mPackageName;
    private String mVersionName;
    private HUDSDkEventCallback.OnConnectCallback mConnectCallback;
    private boolean mShowLog;
    private volatile Socket mSocket;
    private boolean mOpening;
    private boolean mWasConnected;

    /** Receives SocketDataParser's auth, pong, exit and failure reports. */
    private final Handler mMasterHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            HUDSDkEventCallback.OnConnectCallback cb = mConnectCallback;
            switch (msg.what) {
                case 20486:
                    if (msg.arg1 == 32) {
                        if (cb != null) cb.onAuth((BNRemoteMessage.BNRGAuthSuccess) msg.obj);
                    } else {
                        shutLink(33, "Auth Failed");
                    }
                    break;
                case 20487:
                    shutLink(0, "End_Communication");
                    break;
                case 20483:
                    log("bad frame: " + msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    public static synchronized BNRemoteVistor getInstance() {
        if (sInstance == null) {
            sInstance = new BNRemoteVistor();
        }
        return sInstance;
    }

    public void init(Context appCtx, String packageName, String versionName,
            HUDSDkEventCallback.OnRGInfoEventCallback rgCallback,
            HUDSDkEventCallback.OnConnectCallback connectCallback) {
        HUDModuleManager.setContext(appCtx);
        mPackageName = packageName;
        mVersionName = versionName;
        mConnectCallback = connectCallback;
        SocketDataParser.getInstance().init(rgCallback, mMasterHandler);
    }

    public void setShowLog(boolean show) {
        mShowLog = show;
    }

    /** Runs the key check, then connects on a thread of its own; does nothing while linked or linking. */
    public synchronized void open(final String address) {
        if (mSocket != null || mOpening) return;
        mOpening = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                link(address);
            }
        }, "BNRemoteVistor").start();
    }

    public boolean isConnect() {
        Socket s = mSocket;
        return s != null && s.isConnected() && !s.isClosed();
    }

    /** Tells the navigation app the link ends, then closes it. */
    public void close(int code, String reason) {
        try {
            JSONObject data = new JSONObject().put("msg", "End_Communication").put("code", code).put("reason", reason);
            send(frame(13, data));
        } catch (JSONException e) {
            log(e.toString());
        }
        shutLink(code, reason);
    }

    public void unInit() {
        SocketDataParser.getInstance().unInit();
        mConnectCallback = null;
    }

    private void link(String address) {
        HUDSDkEventCallback.OnConnectCallback cb = mConnectCallback;
        if (cb != null) cb.onStartLBSAuth();
        SDKAuthManager.getInstance().authenticate(new LBSAuthManagerListener() {
            @Override
            public void onAuthResult(int status, String message) {
                HUDSDkEventCallback.OnConnectCallback cb = mConnectCallback;
                if (cb != null) cb.onEndLBSAuth(status, message);
            }
        });
        if (SDKAuthManager.getInstance().isAuthFailed()) {
            synchronized (this) {
                mOpening = false;
            }
            return;
        }
        connect(address);
    }

    /** What runs once the key check has passed: the link itself. */
    void connect(String address) {
        HUDSDkEventCallback.OnConnectCallback cb;
        String host = sHost;
        int port = sPort;
        if (address != null && !address.isEmpty()) {
            int colon = address.lastIndexOf(':');
            host = colon < 0 ? address : address.substring(0, colon);
            if (colon >= 0) port = Integer.parseInt(address.substring(colon + 1));
        }
        Socket socket = new Socket();
        BufferedReader in;
        try {
            socket.connect(new InetSocketAddress(host, port), 3000);
            in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
        } catch (IOException e) {
            log("connect " + host + ":" + port + " failed: " + e);
            closeQuietly(socket);
            synchronized (this) {
                mOpening = false;
            }
            return;
        }
        boolean reconnected;
        synchronized (this) {
            mSocket = socket;
            mOpening = false;
            reconnected = mWasConnected;
            mWasConnected = true;
        }
        SocketDataParser.getInstance().start();
        try {
            send(frame(12, new JSONObject().put("packageName", mPackageName).put("versionName", mVersionName)));
        } catch (JSONException e) {
            log(e.toString());
        }
        cb = mConnectCallback;
        if (cb != null) {
            if (reconnected) cb.onReConnected();
            else cb.onConnected();
        }

        try {
            String line;
            while ((line = in.readLine()) != null) {
                if (!line.isEmpty()) SocketDataParser.getInstance().parseBinaryData(line.getBytes("UTF-8"));
            }
        } catch (IOException e) {
            log("read: " + e);
        }
        if (mSocket == socket) shutLink(-1, "Connection Lost");
    }

    private static String frame(int type, JSONObject data) throws JSONException {
        return new JSONObject()
                .put("data", new JSONObject().put("messageType", type).put("messageData", data))
                .put("error", new JSONObject().put("errorCode", 0)).toString();
    }

    private void send(String line) {
        Socket s = mSocket;
        if (s == null) return;
        try {
            OutputStream out = s.getOutputStream();
            out.write((line + "\n").getBytes("UTF-8"));
            out.flush();
        } catch (IOException e) {
            log("send: " + e);
        }
    }

    /** Closes the link once and reports it. */
    private void shutLink(int code, String reason) {
        Socket s;
        synchronized (this) {
            s = mSocket;
            mSocket = null;
        }
        if (s == null) return;
        closeQuietly(s);
        SocketDataParser.getInstance().stop();
        HUDSDkEventCallback.OnConnectCallback cb = mConnectCallback;
        if (cb != null) cb.onClose(code, reason);
    }

    private static void closeQuietly(Socket s) {
        try {
            s.close();
        } catch (IOException e) {
            // already closed
        }
    }

    private void log(String msg) {
        if (mShowLog) Log.d(TAG, msg);
    }
}
