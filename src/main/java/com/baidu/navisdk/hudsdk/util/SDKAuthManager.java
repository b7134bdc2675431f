/*
 * Gates the HUD SDK on a key check through LBSAuthManager, using one lazily created instance that
 * records whether authentication failed. The failure flag can be written twice: once from the
 * return code of the authenticate call, and again by the internal listener when the result
 * callback arrives. That listener also forwards each result to the app's listener. isAuthFailed
 * reports false until a check has marked failure, so it means little before authenticate(listener)
 * has been called.
 */
package com.baidu.navisdk.hudsdk.util;

import android.content.Context;

import com.baidu.lbsapi.auth.navisdkhud.LBSAuthManager;
import com.baidu.lbsapi.auth.navisdkhud.LBSAuthManagerListener;
import com.baidu.navisdk.hudsdk.HUDModuleManager;

import java.util.Hashtable;

public class SDKAuthManager {
    private static final String TAG = SDKAuthManager.class.getSimpleName();

    private LBSAuthManager mAuthManager;

    /**
     * 鉴权状态-成功
     */
    private static final int AUTH_STATUS_SUCC = 0;

    /**
     * LBS Open Platform Service
     */
    private static final String LBS_SERVICE_HUD_SDK = "lbs_navi_hudsdk";

    /**
     * SDKAuthManager的单例
     */
    private static SDKAuthManager sInstance;

    /**
     * 标识鉴权是否失败
     */
    private boolean mIsAuthFailed = false;

    private SDKAuthManager(Context context) {
        mAuthManager = LBSAuthManager.getInstance(context);
    }

    /**
     * The instance is built on the first call from HUDModuleManager.getContext(), so that context
     * must be ready before anything first asks for this manager.
     */
    public static SDKAuthManager getInstance() {
        if (null == sInstance) {
            synchronized (SDKAuthManager.class) {
                if (null == sInstance) {
                    sInstance = new SDKAuthManager(
                            HUDModuleManager.getContext());
                }
            }
        }
        return sInstance;
    }

    /**
     * APP的鉴权监听器
     */
    private LBSAuthManagerListener mAppAuthListener;

    /**
     * Passed to every LBSAuthManager request; any status other than 0 marks failure, so status 232
     * sets the flag to true and is logged with its description before the app listener is called.
     */
    private LBSAuthManagerListener mAuthManagerListener =
            new LBSAuthManagerListener() {

                @Override
                public void onAuthResult(int status, String message) {
                    String result = "onAuthResult: status: " + status + "/"
                            + getAuthStatusDesc(status) + ", msg: " + message;
                    LogUtil.e(TAG, result);

                    // 设置标识
                    mIsAuthFailed = (status != AUTH_STATUS_SUCC);

                    // 回调给调用的APP
                    if (null != mAppAuthListener) {
                        mAppAuthListener.onAuthResult(status, message);
                    }
                }
            };

    /**
     * 发起鉴权，结果回调给APP的监听器
     *
     * @param listener APP的鉴权监听器
     */
    public void authenticate(LBSAuthManagerListener listener) {
        // Only one app listener is kept, so a later call replaces the earlier one. With null,
        // results are only logged and stored in the flag.
        mAppAuthListener = listener;
        authenticate();
    }

    /**
     * 校验Key
     */
    private void authenticate() {

        Hashtable<String, String> extraParams = new Hashtable<>();
        int code =
                mAuthManager
                        .authenticate(false, LBS_SERVICE_HUD_SDK, extraParams,
                                mAuthManagerListener);
        LogUtil.e(TAG, "authenticate: code " + code);
        // Codes 0 and 601 clear the flag, and any code not listed sets it at once, before any
        // callback arrives.
        switch (code) {
            case AUTH_STATUS_SUCC:
                mIsAuthFailed = false;
                break;
            case 601:
                mIsAuthFailed = false;
                break;
            case 602:
                // 保持原有标识
                break;
            default:
                mIsAuthFailed = true;
                break;
        }
    }

    /**
     * 判断是否鉴权失败
     */
    public boolean isAuthFailed() {
        return mIsAuthFailed;
    }

    /**
     * 获取鉴权状态的说明
     */
    private String getAuthStatusDesc(int status) {
        String text;
        switch (status) {
            case 0:
                text = "通过校验";
                break;
            case 2:
                text = "参数错误";
                break;
            case 5:
                text = "ak不存在";
                break;
            case 101:
                text = "该服务已经被开发者禁用";
                break;
            case 102:
                text = "mcode签名值不正确";
                break;
            case 210:
            case 233:
                text = "无请求权限";
                break;
            case 231:
                text = "用户uid，ak不存在";
                break;
            case 232:
                text = "用户、ak被封禁";
                break;
            default:
                // Used only for log text: 204 gives the no-permission text, 320 the quota text,
                // and 400 the unknown-code text.
                if (status >= 202 && status <= 205) {
                    text = "无请求权限";
                } else if (status >= 301 && status <= 355) {
                    text = "配额不存在";
                } else {
                    text = "未知状态码";
                }
                break;
        }
        return text;
    }

}
