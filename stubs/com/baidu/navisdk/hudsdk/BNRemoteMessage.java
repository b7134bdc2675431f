// Stand-in for the Baidu navigation HUD SDK's message types: plain holders of what SocketDataParser reads from the navigation app.
package com.baidu.navisdk.hudsdk;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class BNRemoteMessage {

    public static class BNRGAuthSuccess {
        private int mServerType;
        private String mServerVersion;
        private String mAuthResMsg;

        public void setServerType(int serverType) { mServerType = serverType; }
        public void setServerVersion(String serverVersion) { mServerVersion = serverVersion; }
        public String getServerVersion() { return mServerVersion; }
        public void setAuthResMsg(String authResMsg) { mAuthResMsg = authResMsg; }
    }

    public static class BNRGManeuver {
        private String mManeuverName;
        private int mManeuverDistance;
        private String mNextRoadName;
        public boolean mIsStraight;
        public String mRGTips;
        public int mManeuverId;
        public double mLongitude;
        public double mLatitude;
        public int mRingFlag;
        public int mLaneCount;
        public int mTotalLaneAddType;
        public int[] mLaneAddTypeArray;
        public int[] mLaneSignArray;

        public void setManeuverName(String name) { mManeuverName = name; }
        public String getManeuverName() { return mManeuverName; }
        public void setManeuverDistance(int distance) { mManeuverDistance = distance; }
        public int getManeuverDistance() { return mManeuverDistance; }
        public void setNextRoadName(String name) { mNextRoadName = name; }
        public String getNextRoadName() { return mNextRoadName; }
    }

    public static class BNRGServiceArea {
        private String mServiceAreaName;
        private int mServiceAreaDistance;

        public void setServiceAreaName(String name) { mServiceAreaName = name; }
        public String getServiceAreaName() { return mServiceAreaName; }
        public void setServiceAreaDistance(int distance) { mServiceAreaDistance = distance; }
        public int getServiceAreaDistance() { return mServiceAreaDistance; }
    }

    public static class BNRGAssistant {
        public int mAssistType;
        public int mUpdateType;
        public int mRemainDist;
        public int mSpeed;

        public int getAssistantType() { return mAssistType; }
        public int getAssistUpdateType() { return mUpdateType; }
        public int getAssistantDistance() { return mRemainDist; }
        public int getAssistantLimitedSpeed() { return mSpeed; }
    }

    public static class BNRGRemainInfo {
        private int mRemainDistance;
        private int mRemainTime;

        public void setRemainDistance(int distance) { mRemainDistance = distance; }
        public int getRemainDistance() { return mRemainDistance; }
        public void setRemainTime(int time) { mRemainTime = time; }
        public int getRemainTime() { return mRemainTime; }
    }

    public static class BNRGCurrentRoad {
        private String mCurrentRoadName;

        public void setCurrentRoadName(String name) { mCurrentRoadName = name; }
        public String getCurrentRoadName() { return mCurrentRoadName; }
    }

    public static class BNRGNextRoad {
        private String mNextRoadName;

        public void setNextRoadName(String name) { mNextRoadName = name; }
        public String getNextRoadName() { return mNextRoadName; }
    }

    public static class BNRGGPSLost {
    }

    public static class BNRGGPSNormal {
    }

    public static class BNRGNaviStart {
    }

    public static class BNRGNaviEnd {
    }

    public static class BNRGCruiseStart {
    }

    public static class BNRGCruiseEnd {
    }

    public static class BNRGRPYawing {
    }

    public static class BNRGRPYawComplete {
    }

    public static class BNEnlargeRoad {
        private int mState;
        private int mType;
        private Bitmap mBasicImage;
        private Bitmap mArrowImage;
        private String mRoadName;
        private int mTotalDist;
        private int mRemainDist;
        private int mCarPosX;
        private int mCarPosY;
        private int mCarPosRotate;
        private int mLastCarPosX;
        private int mLastCarPosY;
        private int mLastCarPosRotate;

        public void setEnlargeRoadState(int state) { mState = state; }
        public void setEnlargeRoadType(int type) { mType = type; }
        public void setBasicImage(Bitmap image) { mBasicImage = image; }
        public void setArrowImage(Bitmap image) { mArrowImage = image; }
        public void setRoadName(String name) { mRoadName = name; }
        public void setTotalDist(int dist) { mTotalDist = dist; }
        public void setRemainDist(int dist) { mRemainDist = dist; }
        public void setCarPosX(int x) { mCarPosX = x; }
        public void setCarPosY(int y) { mCarPosY = y; }
        public void setCarPosRotate(int rotate) { mCarPosRotate = rotate; }
        public void setLastCarPosX(int x) { mLastCarPosX = x; }
        public void setLastCarPosY(int y) { mLastCarPosY = y; }
        public void setLastCarPosRotate(int rotate) { mLastCarPosRotate = rotate; }
    }

    public static class BNRGCarInfo {
        public double mLongitude;
        public double mLatitude;
        public int mCurSpeed;
        public double mCarAngle;
    }

    public static class BNRGCarFreeStatus {
        public boolean mIsCarFree;
    }

    public static class BNRGCarTunelInfo {
        public int mIsInTunel;
    }

    public static class BNRGDestInfo {
        public double mDestLongitude;
        public double mDestLatitude;
        public int mDestTotalDist;
        public int mDestIcon;
    }

    public static class BNRGRouteInfo {
        public int mRouteId;
        public ArrayList<ShapePoint> mARRouteInfoList;
        public ArrayList<TimeLineInfo> mTimeLineInfoList;
        public ArrayList<RestrictInfo> mRestritInfoList;

        public static class ShapePoint {
            public double mLongitude;
            public double mLatitude;
            public int mLastRouteType;
            public int mFromStartDist;
        }

        public static class TimeLineInfo {
            public int mRouteType;
            public int mFromTimeStartDist;
            public int mFromTimeEndDist;
        }

        public static class RestrictInfo {
            public int mRestritType;
            public double mLongitude;
            public double mLatitude;
            public int mFromStartDist;
        }
    }

    public static class BNRGCurShapeIndexUpdate {
        public int mShapeIndex;
        public int mFromStartDist;
    }

    public static class BNRGNearByCameraInfo {
        public ArrayList<CameraInfo> mCameraInfoList;

        public ArrayList<CameraInfo> getNearByCameraInfoList() { return mCameraInfoList; }

        public static class CameraInfo {
            public int mCameraType;
            public double mLongitude;
            public double mLatitude;
            public int mFromStartDist;
        }
    }
}
