// Stand-in for the Baidu navigation HUD SDK's callback interfaces: link events and route guidance events.
package com.baidu.navisdk.hudsdk.client;

import com.baidu.navisdk.hudsdk.BNRemoteMessage;

public class HUDSDkEventCallback {

    public interface OnConnectCallback {
        void onStartLBSAuth();

        void onEndLBSAuth(int resultCode, String reason);

        void onConnected();

        void onReConnected();

        void onClose(int code, String reason);

        void onAuth(BNRemoteMessage.BNRGAuthSuccess authSuccess);
    }

    public interface OnRGInfoEventCallback {
        void onAssistant(BNRemoteMessage.BNRGAssistant assistant);

        void onCarInfo(BNRemoteMessage.BNRGCarInfo carInfo);

        void onNearByCamera(BNRemoteMessage.BNRGNearByCameraInfo info);

        void onCarFreeStatus(BNRemoteMessage.BNRGCarFreeStatus carFreeStatus);

        void onCarTunelInfo(BNRemoteMessage.BNRGCarTunelInfo carTunelInfo);

        void onCruiseEnd(BNRemoteMessage.BNRGCruiseEnd cruiseEnd);

        void onCruiseStart(BNRemoteMessage.BNRGCruiseStart cruiseStart);

        void onCurShapeIndexUpdate(BNRemoteMessage.BNRGCurShapeIndexUpdate curShapeIndexUpdate);

        void onCurrentRoad(BNRemoteMessage.BNRGCurrentRoad currentRoad);

        void onDestInfo(BNRemoteMessage.BNRGDestInfo destInfo);

        void onEnlargeRoad(BNRemoteMessage.BNEnlargeRoad enlargeRoad);

        void onGPSLost(BNRemoteMessage.BNRGGPSLost gpsLost);

        void onGPSNormal(BNRemoteMessage.BNRGGPSNormal gpsNormal);

        void onManeuver(BNRemoteMessage.BNRGManeuver maneuver);

        void onNaviEnd(BNRemoteMessage.BNRGNaviEnd naviEnd);

        void onNaviStart(BNRemoteMessage.BNRGNaviStart naviStart);

        void onNextRoad(BNRemoteMessage.BNRGNextRoad nextRoad);

        void onRemainInfo(BNRemoteMessage.BNRGRemainInfo remainInfo);

        void onRouteInfo(BNRemoteMessage.BNRGRouteInfo routeInfo);

        void onRoutePlanYawComplete(BNRemoteMessage.BNRGRPYawComplete yawComplete);

        void onRoutePlanYawing(BNRemoteMessage.BNRGRPYawing yawing);

        void onServiceArea(BNRemoteMessage.BNRGServiceArea serviceArea);
    }
}
