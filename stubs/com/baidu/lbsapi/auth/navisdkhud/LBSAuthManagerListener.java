// Stand-in for the Baidu LBS key check's result listener.
package com.baidu.lbsapi.auth.navisdkhud;

public interface LBSAuthManagerListener {
    void onAuthResult(int status, String message);
}
