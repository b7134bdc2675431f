/*
 * Decodes UTF-8 JSON messages that arrive as byte arrays on a background looper thread and turns
 * each into a typed message object, which goes either to a route-guidance listener or, for
 * link-control messages, to a master Handler. parseBinaryData queues the bytes. processData runs
 * on the dispatch thread, builds a JSONObject, and unPackedData reads the messageType inside
 * "data" to pick one unpacket method. init and unInit set and clear the listener and master
 * handler, which are shared by all unpacket methods. start must run before parseBinaryData, or
 * bytes are dropped silently, and stop tears the thread down.
 */
package com.baidu.navisdk.hudsdk.socket;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.baidu.navisdk.hudsdk.BNRemoteMessage;
import com.baidu.navisdk.hudsdk.client.HUDSDkEventCallback;
import com.baidu.navisdk.hudsdk.util.BitmapUtils;
import com.baidu.navisdk.hudsdk.util.LogUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used as a process-wide singleton through getInstance, so every socket reader feeds the same
 * dispatch thread and the same listener.
 */
public class SocketDataParser {
    /**
     * Created on the first getInstance call and kept afterwards.
     */
    private static SocketDataParser mInstance;
    /**
     * Receives guidance events (codes 100 to 121); while it is null those messages are still
     * parsed but delivered nowhere.
     */
    private HUDSDkEventCallback.OnRGInfoEventCallback mRGEventListener;
    /**
     * Receives link-level results such as auth, pong, exit and parse failures; each post is
     * skipped while it is null.
     */
    private Handler mMasterHandler;
    /**
     * Bound to the dispatch thread's looper; it is null before start and after stop, and
     * parseBinaryData drops input in both cases.
     */
    private Handler mMsgDispatchHandler;
    private HandlerThread mMsgDispatchThread;

    /**
     * Private so instances come only from getInstance.
     */
    private SocketDataParser() {

    }

    /**
     * Returns the shared instance, creating it on the first call.
     */
    public static SocketDataParser getInstance() {
        if (mInstance == null) {
            mInstance = new SocketDataParser();
        }
        return mInstance;
    }

    /**
     * Stores both targets. The unpacket methods read these fields when each message is handled, so
     * init may run before or after start.
     */
    public void init(HUDSDkEventCallback.OnRGInfoEventCallback rgEventListener, Handler masterHandler) {
        mRGEventListener = rgEventListener;
        mMasterHandler = masterHandler;
    }

    /**
     * Clears both targets; messages already queued are still parsed, but their results are not
     * delivered.
     */
    public void unInit() {
        mRGEventListener = null;
        mMasterHandler = null;
    }

    /**
     * Queues the array with what 0 for processData. The array reference itself goes into the
     * Message, so the caller should not refill the buffer before the dispatch thread has read it.
     */
    public void parseBinaryData(byte[] dataCache) {
        if (mMsgDispatchHandler != null) {
            mMsgDispatchHandler.sendMessage(mMsgDispatchHandler.obtainMessage(0, dataCache));
        }
    }

    /**
     * Each call builds a new thread and handler; pair every start with stop.
     */
    public void start() {
        // 启动数据收发消息线程
        mMsgDispatchThread = new HandlerThread("data dispatch thread");
        mMsgDispatchThread.start();

        // Because this handler uses the dispatch looper, processData runs off the caller's thread
        // and handles messages one at a time in arrival order.
        mMsgDispatchHandler = new Handler(mMsgDispatchThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                processData(msg);
            }
        };
    }

    /**
     * Quitting the looper discards messages still pending. Nulling the fields makes later
     * parseBinaryData calls no-ops until start runs again.
     */
    public void stop() {
        if (null != mMsgDispatchThread) {
            mMsgDispatchThread.getLooper().quit();
            mMsgDispatchThread.quit();

        }
        mMsgDispatchThread = null;
        mMsgDispatchHandler = null;
    }

    /**
     * Decodes one queued payload. Only JSON and encoding failures are caught here. Both are
     * reported to the master handler as what 20483 with arg1 1024 and the exception as obj, and
     * the unpacket methods are skipped for that payload.
     */
    private void processData(Message msg) {
        byte[] msgbytes = (byte[]) msg.obj;
        try {
            // The charset is given by name, which is why UnsupportedEncodingException must be
            // caught even though UTF-8 is always present on Android.
            String jsonStr = new String(msgbytes, "utf-8");
            JSONObject js = new JSONObject(jsonStr);

            unPackedData(js);

        } catch (final JSONException e) {
            if (mMasterHandler != null) {
                Message fail = mMasterHandler.obtainMessage();
                // Both catch blocks post the same what and arg1, so the receiver can tell the two
                // causes apart only by the exception type in obj.
                fail.what = 20483;
                fail.arg1 = 1024;
                fail.obj = e;
                mMasterHandler.sendMessage(fail);
            }
        } catch (UnsupportedEncodingException e) {
            if (mMasterHandler != null) {
                Message fail = mMasterHandler.obtainMessage();
                fail.what = 20483;
                fail.arg1 = 1024;
                fail.obj = e;
                mMasterHandler.sendMessage(fail);
            }
        }
    }


    /**
     * Expects an envelope holding both a "data" object and an "error" object. getJSONObject throws
     * when either is missing, and processData turns that into the failure message.
     */
    private void unPackedData(JSONObject data) throws JSONException {
        if (data == null) {
            return;
        }

        JSONObject clientResponseJson = data.getJSONObject("data");
        JSONObject error = data.getJSONObject("error");

        if (clientResponseJson != null) {

            // messageType and messageData are required; a missing or non-numeric type throws
            // before any dispatch.
            int messageType = clientResponseJson.getInt("messageType");
            JSONObject messageData = clientResponseJson.getJSONObject("messageData");

            // Writes timing only when the sender stamped both fields. costTime is the current time
            // minus sendTime; for example, sent at 1000 ms and handled at 1250 ms gives 250.
            if(data.has("msgId") && data.has("sendTime")){
                LogUtil.e("testlog", "msgId = " + (data.getInt("msgId")) + ", msgType = " + messageType + ", costTime = " + (System.currentTimeMillis() - data.getLong("sendTime")));
                LogUtil.f("testlog", "msgId = " + (data.getInt("msgId")) + ", msgType = " + messageType + ", costTime = " + (System.currentTimeMillis() - data.getLong("sendTime"))+", msgJson = "+messageData.toString());
            } else {
                LogUtil.f("testlog", "msgType = " + messageType + ", msgJson = " + messageData.toString());
            }

            // Codes 12 to 14 are link control and go to the master handler. Codes 100 to 121 are
            // guidance events and go to the listener. Every other code falls to the default
            // branch.
            switch (messageType) {
                case 12:
                    unpacketAuth(messageData, error);
                    break;

                case 14:
                    unpacketPong(messageData);
                    break;

                case 13:
                    unpacketExit(messageData);
                    break;

                case 100:
                    unpacketManeuver(messageData);
                    break;

                case 101:
                    unpacketServiceArea(messageData);
                    break;

                case 102:
                    unpacketAssistant(messageData);
                    break;

                case 103:
                    unpacketRemainInfo(messageData);
                    break;

                case 104:
                    unpacketCurrentRoadName(messageData);
                    break;

                case 105:
                    unpacketNextRoadName(messageData);
                    break;

                case 106:
                    unpacketGpsLost();
                    break;

                case 107:
                    unpacketGpsNormal();
                    break;

                case 108:
                    unpacketStartNavi();
                    break;

                case 109:
                    unpacketEndNavi();
                    break;

                case 110:
                    unpacketCruiseStart();
                    break;

                case 111:
                    unpacketCruiseEnd();
                    break;

                case 112:
                    unpacketRPYawing();
                    break;

                case 113:
                    unpacketRPYawComplete();
                    break;

                case 114:
                    unpacketEnlargeRoad(messageData);
                    break;
                case 115:

                    unpacketDestInfo(messageData);
                    break;

                case 116:
                    unpacketCarPointInfo(messageData);
                    break;

                case 117:
                    unpacketCarFreeStatus(messageData);
                    break;

                case 118:
                    unpacketCarTunelInfo(messageData);
                    break;

                case 120:
                    unpacketRouteInfo(messageData);
                    break;

                case 119:
                    unpacketCurShapeIndexUpdate(messageData);
                    break;

                case 121:
                    unpacketNearByCamera(messageData);
                    break;

                // Unknown types reuse what 20483, but here 1024 travels as obj rather than arg1,
                // and no exception is attached.
                default:
                    if (mMasterHandler != null) {
                        mMasterHandler.sendMessage(mMasterHandler.obtainMessage(20483, Integer.valueOf(1024)));
                    }
                    break;
            }

        }
    }

    /**
     * Only errorCode 0 counts as success, and the reply fields are read only in that case and only
     * when a master handler is set. Both outcomes use what 20486 and differ by arg1: 32 for
     * success, 33 for failure.
     */
    private void unpacketAuth(JSONObject messageJson, JSONObject errorJson) throws JSONException {
        if (errorJson.getInt("errorCode") == 0) {
            if (mMasterHandler != null) {
                int serverType = messageJson.getInt("serverType");
                String serverVersion = messageJson.getString("serverVersion");
                String repMsg = messageJson.getString("repMsg");

                BNRemoteMessage.BNRGAuthSuccess authSuccess = new BNRemoteMessage.BNRGAuthSuccess();
                authSuccess.setServerType(serverType);
                authSuccess.setServerVersion(serverVersion);
                authSuccess.setAuthResMsg(repMsg);

                Message authSuccMsg = mMasterHandler.obtainMessage(20486, authSuccess);
                authSuccMsg.arg1 = 32;
                mMasterHandler.sendMessage(authSuccMsg);
            }
        } else {
            if (mMasterHandler != null) {
                // 验证失败
                BNRemoteMessage.BNRGAuthSuccess authFail = new BNRemoteMessage.BNRGAuthSuccess();
                // The failure message carries an empty BNRGAuthSuccess, so receivers must branch
                // on arg1 rather than on its fields.
                Message authFailMsg = mMasterHandler.obtainMessage(20486, authFail);
                authFailMsg.arg1 = 33;
                mMasterHandler.sendMessage(authFailMsg);
            }
        }
    }

    /**
     * Only the exact text End_Communication posts 20487; any other text is ignored, and a missing
     * "msg" key throws.
     */
    private void unpacketExit(JSONObject messageJson) throws JSONException {
        String msgCont = messageJson.getString("msg");

        if ("End_Communication".equals(msgCont)) {
            if (mMasterHandler != null) {
                // 收到服务器主动关闭链路
                mMasterHandler.sendMessage(mMasterHandler.obtainMessage(20487));
            }
        }
    }

    /**
     * The pong payload is not read; receiving the type alone posts 20485.
     */
    private void unpacketPong(JSONObject messageJson) throws JSONException {
        if (mMasterHandler != null) {
            mMasterHandler.sendMessage(mMasterHandler.obtainMessage(20485));
        }
    }

    /**
     * maneuverName, distance, nextRoadName and laneCount are required. The optional keys below are
     * set only when present, so absent ones keep the object's defaults.
     */
    private void unpacketManeuver(JSONObject messageJson) throws JSONException {
        BNRemoteMessage.BNRGManeuver maneuver = new BNRemoteMessage.BNRGManeuver();
        String maneuverName = messageJson.getString("maneuverName");
        int distance = messageJson.getInt("distance");
        String nextRoadName = messageJson.getString("nextRoadName");
        maneuver.setManeuverName(maneuverName);
        maneuver.setManeuverDistance(distance);
        maneuver.setNextRoadName(nextRoadName);
        if (messageJson.has("straight")) {
            boolean straight = messageJson.getBoolean("straight");
            maneuver.mIsStraight = straight;
        }

        if (messageJson.has("maneuverTips")) {
            String maneuverTips = messageJson.getString("maneuverTips");
            maneuver.mRGTips = maneuverTips;
        }

        if (messageJson.has("maneuverId")) {
            int maneuverId = messageJson.getInt("maneuverId");
            maneuver.mManeuverId = maneuverId;
        }

        if (messageJson.has("longitude")) {
            double longitude = messageJson.getDouble("longitude");
            maneuver.mLongitude = longitude;
        }

        if (messageJson.has("latitude")) {
            double latitude = messageJson.getDouble("latitude");
            maneuver.mLatitude = latitude;
        }

        // Only values 1 and 2 pass through; any other value, such as 5 or -1, is stored as 0.
        if (messageJson.has("ringFlag")) {
            int ringFlag = messageJson.getInt("ringFlag");
            //圆环标志
            if (ringFlag == 1) {
                maneuver.mRingFlag = 1;
            } else if (ringFlag == 2) {
                maneuver.mRingFlag = 2;
            } else {
                maneuver.mRingFlag = 0;
            }
        }

        // laneCount is required even when it is zero. The lane arrays are read only when it is
        // positive, so zero-lane messages may omit them. For example, laneCount 3 reads three ints
        // from each array.
        int laneCount = messageJson.getInt("laneCount");
        maneuver.mLaneCount = laneCount;
        if (laneCount > 0) {
            int laneTotalAddType = messageJson.getInt("laneTotalAddType");
            maneuver.mTotalLaneAddType = laneTotalAddType;

            int[] laneAdditionTypeArray = getIntArray(messageJson, "laneAdditionTypeArray", laneCount);
            int[] signArray = getIntArray(messageJson, "laneSignTypeArray", laneCount);
            maneuver.mLaneAddTypeArray = laneAdditionTypeArray;
            maneuver.mLaneSignArray = signArray;
        }

        // The object is delivered only after every required field has parsed; a throw above means
        // the listener sees nothing for this message.
        if (mRGEventListener != null) {
            mRGEventListener.onManeuver(maneuver);
        }
    }

    /**
     * Both keys are required; the name and distance are copied as received.
     */
    private void unpacketServiceArea(JSONObject messageJson) throws JSONException {
        String serviceArea = messageJson.getString("serviceArea");
        int distance = messageJson.getInt("distance");

        BNRemoteMessage.BNRGServiceArea serviceAreaData = new BNRemoteMessage.BNRGServiceArea();
        serviceAreaData.setServiceAreaName(serviceArea);
        serviceAreaData.setServiceAreaDistance(distance);

        if (mRGEventListener != null) {
            mRGEventListener.onServiceArea(serviceAreaData);
        }
    }

    /**
     * All four keys are required. limitedSpeed is stored in mSpeed and distance in mRemainDist.
     */
    private void unpacketAssistant(JSONObject messageJson) throws JSONException {
        int assistantType = messageJson.getInt("assistantType");
        int assistUpdateType = messageJson.getInt("assistUpdateType");
        int limitedSpeed = messageJson.getInt("limitedSpeed");
        int distance = messageJson.getInt("distance");

        BNRemoteMessage.BNRGAssistant assistant = new BNRemoteMessage.BNRGAssistant();
        assistant.mAssistType = assistantType;
        assistant.mUpdateType = assistUpdateType;
        assistant.mRemainDist = distance;
        assistant.mSpeed = limitedSpeed;

        if (mRGEventListener != null) {
            mRGEventListener.onAssistant(assistant);
        }
    }

    /**
     * Both values are copied unchanged, with no unit conversion.
     */
    private void unpacketRemainInfo(JSONObject messageJson) throws JSONException {
        int remainDistance = messageJson.getInt("remainDistance");
        int remainTime = messageJson.getInt("remainTime");

        BNRemoteMessage.BNRGRemainInfo remainInfo = new BNRemoteMessage.BNRGRemainInfo();
        remainInfo.setRemainDistance(remainDistance);
        remainInfo.setRemainTime(remainTime);

        if (mRGEventListener != null) {
            mRGEventListener.onRemainInfo(remainInfo);
        }
    }

    /**
     * Delivers the road the car is on now.
     */
    private void unpacketCurrentRoadName(JSONObject messageJson) throws JSONException {
        String currentRoadName = messageJson.getString("currentRoadName");

        BNRemoteMessage.BNRGCurrentRoad currentRoad = new BNRemoteMessage.BNRGCurrentRoad();
        currentRoad.setCurrentRoadName(currentRoadName);

        if (mRGEventListener != null) {
            mRGEventListener.onCurrentRoad(currentRoad);
        }
    }

    /**
     * Delivers the name of the road after the next maneuver.
     */
    private void unpacketNextRoadName(JSONObject messageJson) throws JSONException {
        String nextRoadName = messageJson.getString("nextRoadName");

        BNRemoteMessage.BNRGNextRoad nextRoad = new BNRemoteMessage.BNRGNextRoad();
        nextRoad.setNextRoadName(nextRoadName);

        if (mRGEventListener != null) {
            mRGEventListener.onNextRoad(nextRoad);
        }
    }

    /**
     * GPS lost and GPS normal carry no payload; messageData is not consulted, although
     * unPackedData still requires it.
     */
    private void unpacketGpsLost() throws JSONException {
        if (mRGEventListener != null) {
            mRGEventListener.onGPSLost(new BNRemoteMessage.BNRGGPSLost());
        }
    }

    private void unpacketGpsNormal() throws JSONException {
        if (mRGEventListener != null) {
            mRGEventListener.onGPSNormal(new BNRemoteMessage.BNRGGPSNormal());
        }
    }

    /**
     * The navigation start and end events are built fresh for each message and carry no fields.
     */
    private void unpacketStartNavi() throws JSONException {
        BNRemoteMessage.BNRGNaviStart naviStart = new BNRemoteMessage.BNRGNaviStart();
        if (mRGEventListener != null) {
            mRGEventListener.onNaviStart(naviStart);
        }
    }

    private void unpacketEndNavi() throws JSONException {
        if (mRGEventListener != null) {
            mRGEventListener.onNaviEnd(new BNRemoteMessage.BNRGNaviEnd());
        }
    }

    /**
     * The cruise start and end events likewise carry no fields.
     */
    private void unpacketCruiseStart() throws JSONException {
        if (mRGEventListener != null) {
            mRGEventListener.onCruiseStart(new BNRemoteMessage.BNRGCruiseStart());
        }
    }

    private void unpacketCruiseEnd() throws JSONException {
        if (mRGEventListener != null) {
            mRGEventListener.onCruiseEnd(new BNRemoteMessage.BNRGCruiseEnd());
        }
    }

    /**
     * Route-plan yawing and yaw-complete signals are forwarded without reading the payload.
     */
    private void unpacketRPYawing() throws JSONException {
        if (mRGEventListener != null) {
            //路线规划过程中开始
            mRGEventListener.onRoutePlanYawing(new BNRemoteMessage.BNRGRPYawing());
        }
    }

    private void unpacketRPYawComplete() throws JSONException {
        BNRemoteMessage.BNRGRPYawComplete yawComplete = new BNRemoteMessage.BNRGRPYawComplete();
        if (mRGEventListener != null) {
            mRGEventListener.onRoutePlanYawComplete(yawComplete);
        }
    }

    /**
     * Only show states 0 and 1 fill the detail fields. Any other state sends an object holding
     * just the type and the state.
     */
    private void unpacketEnlargeRoad(JSONObject messageJson) throws JSONException {
        BNRemoteMessage.BNEnlargeRoad enlargeRoad = new BNRemoteMessage.BNEnlargeRoad();
        int enlargeType = messageJson.getInt("enlargeType");
        int enlargeShowState = messageJson.getInt("enlargeShowState");
        enlargeRoad.setEnlargeRoadState(enlargeShowState);
        enlargeRoad.setEnlargeRoadType(enlargeType);
        if (enlargeShowState == 0 || enlargeShowState == 1) {
            // images are only sent with state 0
            if (enlargeShowState == 0) {
                // Starting from an empty string lets an absent key and an empty value both skip
                // image decoding.
                String enlargeBasicImage = "";
                if (messageJson.has("enlargeBasicImage")) {
                    enlargeBasicImage = messageJson.getString("enlargeBasicImage");
                }

                if (!"".equalsIgnoreCase(enlargeBasicImage)) {
                    // The image arrives as Base64 text, is decoded to bytes, and then becomes a
                    // Bitmap.
                    enlargeRoad.setBasicImage(BitmapUtils.bytes2Bimap(BitmapUtils.decodeBase64Str(enlargeBasicImage)));
                }

                String enlargeArrowImage = "";
                if (messageJson.has("enlargeArrowImage")) {
                    enlargeArrowImage = messageJson.getString("enlargeArrowImage");
                }

                if (!"".equalsIgnoreCase(enlargeArrowImage)) {
                    enlargeRoad.setArrowImage(BitmapUtils.bytes2Bimap(BitmapUtils.decodeBase64Str(enlargeArrowImage)));
                }
            }

            // For states 0 and 1, the road name, total distance and remaining distance are
            // required.
            String nextRoadName = messageJson.getString("nextRoadName");
            enlargeRoad.setRoadName(nextRoadName);
            int totalDist = messageJson.getInt("enlargeTotalDist");
            enlargeRoad.setTotalDist(totalDist);
            int remainDist = messageJson.getInt("enlargeRemainDist");
            enlargeRoad.setRemainDist(remainDist);

            // Only type 1 carries car placement, both the current and the previous position and
            // rotation, and all six keys are then required.
            if (enlargeType == 1) {
                int carPosX = messageJson.getInt("carPosX");
                enlargeRoad.setCarPosX(carPosX);
                int carPosY = messageJson.getInt("carPosY");
                enlargeRoad.setCarPosY(carPosY);
                int carPosRotate = messageJson.getInt("carPosRotate");
                enlargeRoad.setCarPosRotate(carPosRotate);
                int lastCarPosX = messageJson.getInt("lastCarPosX");
                enlargeRoad.setLastCarPosX(lastCarPosX);
                int lastCarPosY = messageJson.getInt("lastCarPosY");
                enlargeRoad.setLastCarPosY(lastCarPosY);
                int lastCarPosRotate = messageJson.getInt("lastCarPosRotate");
                enlargeRoad.setLastCarPosRotate(lastCarPosRotate);
            }
        }

        if (mRGEventListener != null) {
            mRGEventListener.onEnlargeRoad(enlargeRoad);
        }
    }

    /**
     * All four keys are required; speed is read as an int, while the angle and coordinates are
     * doubles.
     */
    private void unpacketCarPointInfo(JSONObject messageJson) throws JSONException {
        BNRemoteMessage.BNRGCarInfo carInfo = new BNRemoteMessage.BNRGCarInfo();
        carInfo.mLongitude = messageJson.getDouble("longitude");
        carInfo.mLatitude = messageJson.getDouble("latitude");
        carInfo.mCurSpeed = messageJson.getInt("speed");
        carInfo.mCarAngle = messageJson.getDouble("angle");

        if (mRGEventListener != null) {
            mRGEventListener.onCarInfo(carInfo);
        }
    }

    private void unpacketCarFreeStatus(JSONObject messageJson) throws JSONException {
        BNRemoteMessage.BNRGCarFreeStatus carFreeStatus = new BNRemoteMessage.BNRGCarFreeStatus();
        // isCarFree must be a JSON boolean or a boolean string, or getBoolean throws.
        carFreeStatus.mIsCarFree = messageJson.getBoolean("isCarFree");
        if (mRGEventListener != null) {
            mRGEventListener.onCarFreeStatus(carFreeStatus);
        }
    }

    /**
     * The JSON boolean is mapped to 1 for in a tunnel and 0 otherwise, because the target field is
     * numeric.
     */
    private void unpacketCarTunelInfo(JSONObject messageJson) throws JSONException {
        BNRemoteMessage.BNRGCarTunelInfo carTunelInfo = new BNRemoteMessage.BNRGCarTunelInfo();
        boolean isInTunnel = messageJson.getBoolean("isInTunnel");
        if (isInTunnel) {
            carTunelInfo.mIsInTunel = 1;
        } else {
            carTunelInfo.mIsInTunel = 0;
        }

        if (mRGEventListener != null) {
            mRGEventListener.onCarTunelInfo(carTunelInfo);
        }
    }

    /**
     * Coordinates, total distance and icon code are all required.
     */
    private void unpacketDestInfo(JSONObject messageJson) throws JSONException {
        BNRemoteMessage.BNRGDestInfo destInfo = new BNRemoteMessage.BNRGDestInfo();

        destInfo.mDestLongitude = messageJson.getDouble("longitude");
        destInfo.mDestLatitude = messageJson.getDouble("latitude");
        destInfo.mDestTotalDist = messageJson.getInt("destTotalDist");
        destInfo.mDestIcon = messageJson.getInt("destIcon");

        if (mRGEventListener != null) {
            mRGEventListener.onDestInfo(destInfo);
        }
    }

    /**
     * Builds three lists from the arrays "arRoutList", "timeLineList" and "restritInfoList". All
     * three keys are required and must match these spellings exactly. Empty arrays give empty
     * lists, and any bad element aborts the whole message.
     */
    private void unpacketRouteInfo(JSONObject messageJson) throws JSONException {
        BNRemoteMessage.BNRGRouteInfo routeInfo = new BNRemoteMessage.BNRGRouteInfo();
        routeInfo.mRouteId = messageJson.getInt("routeID");

        ArrayList<BNRemoteMessage.BNRGRouteInfo.ShapePoint> arRouteInfoList = new ArrayList<>();
        JSONArray arRouteList = messageJson.getJSONArray("arRoutList");
        int arRLenght = arRouteList.length();
        for (int i = 0; i < arRLenght; i++) {
            JSONObject arRL = arRouteList.getJSONObject(i);
            BNRemoteMessage.BNRGRouteInfo.ShapePoint shapePoint = new BNRemoteMessage.BNRGRouteInfo.ShapePoint();
            shapePoint.mLongitude = arRL.getDouble("longitude");
            shapePoint.mLatitude = arRL.getDouble("latitude");
            // Each point's routeType goes into mLastRouteType.
            shapePoint.mLastRouteType = arRL.getInt("routeType");
            shapePoint.mFromStartDist = arRL.getInt("fromStartDist");

            arRouteInfoList.add(shapePoint);
        }
        routeInfo.mARRouteInfoList = arRouteInfoList;

        ArrayList<BNRemoteMessage.BNRGRouteInfo.TimeLineInfo> timeLineInfoList = new ArrayList<>();
        JSONArray jsonArrayTimeLineList = messageJson.getJSONArray("timeLineList");
        int timeLLenght = jsonArrayTimeLineList.length();
        for (int i = 0; i < timeLLenght; i++) {
            JSONObject timeL = jsonArrayTimeLineList.getJSONObject(i);
            BNRemoteMessage.BNRGRouteInfo.TimeLineInfo timeL2 = new BNRemoteMessage.BNRGRouteInfo.TimeLineInfo();
            timeL2.mRouteType = timeL.getInt("routeType");
            // fromStartPointDistance and fromEndPointDistance map to mFromTimeStartDist and
            // mFromTimeEndDist.
            timeL2.mFromTimeStartDist = timeL.getInt("fromStartPointDistance");
            timeL2.mFromTimeEndDist = timeL.getInt("fromEndPointDistance");
            timeLineInfoList.add(timeL2);
        }
        routeInfo.mTimeLineInfoList = timeLineInfoList;

        ArrayList<BNRemoteMessage.BNRGRouteInfo.RestrictInfo> restrictInfoList = new ArrayList<>();
        JSONArray jsonArrayRestricList = messageJson.getJSONArray("restritInfoList");
        int restricLenght = jsonArrayRestricList.length();
        for (int i = 0; i < restricLenght; i++) {
            JSONObject restrict = jsonArrayRestricList.getJSONObject(i);
            BNRemoteMessage.BNRGRouteInfo.RestrictInfo restictInfo = new BNRemoteMessage.BNRGRouteInfo.RestrictInfo();
            restictInfo.mRestritType = restrict.getInt("restrictType");
            restictInfo.mLongitude = restrict.getDouble("longitude");
            restictInfo.mLatitude = restrict.getDouble("latitude");
            // The element's "distance" key fills mFromStartDist.
            restictInfo.mFromStartDist = restrict.getInt("distance");
            restrictInfoList.add(restictInfo);
        }
        routeInfo.mRestritInfoList = restrictInfoList;

        if (mRGEventListener != null) {
            mRGEventListener.onRouteInfo(routeInfo);
        }

    }

    /**
     * Both keys are required; distance is stored as mFromStartDist alongside the index.
     */
    private void unpacketCurShapeIndexUpdate(JSONObject messageJson) throws JSONException {
        BNRemoteMessage.BNRGCurShapeIndexUpdate curShapeIndexUpdate = new BNRemoteMessage.BNRGCurShapeIndexUpdate();
        curShapeIndexUpdate.mShapeIndex = messageJson.getInt("shapeIndex");
        curShapeIndexUpdate.mFromStartDist = messageJson.getInt("distance");
        if (mRGEventListener != null) {
            mRGEventListener.onCurShapeIndexUpdate(curShapeIndexUpdate);
        }
    }

    /**
     * Every camera needs a type and coordinates; the list may be empty.
     */
    private void unpacketNearByCamera(JSONObject messageJson) throws JSONException {
        BNRemoteMessage.BNRGNearByCameraInfo cameraInfo = new BNRemoteMessage.BNRGNearByCameraInfo();
        ArrayList<BNRemoteMessage.BNRGNearByCameraInfo.CameraInfo> cameraInfoList = new ArrayList<>();

        JSONArray cameralist = messageJson.getJSONArray("cameraList");
        int cLenth = cameralist.length();
        for (int i = 0; i < cLenth; i++) {
            JSONObject camera = cameralist.getJSONObject(i);
            BNRemoteMessage.BNRGNearByCameraInfo.CameraInfo cameraInfo2 = new BNRemoteMessage.BNRGNearByCameraInfo.CameraInfo();
            cameraInfo2.mCameraType = camera.getInt("cameraType");
            cameraInfo2.mLongitude = camera.getDouble("longitude");
            cameraInfo2.mLatitude = camera.getDouble("latitude");
            // distance is optional per camera; when absent, the field keeps its default.
            if (camera.has("distance")) {
                cameraInfo2.mFromStartDist = camera.getInt("distance");
            }
            cameraInfoList.add(cameraInfo2);
        }

        cameraInfo.mCameraInfoList = cameraInfoList;

        if (mRGEventListener != null) {
            mRGEventListener.onNearByCamera(cameraInfo);
        }
    }


    /**
     * Returns the first count ints of the named array. Extra elements are ignored, and a shorter
     * array throws. For example, count 3 with a four-element array returns the first three, while
     * a two-element array throws "laneSignTypeArray has 2 values, expected 3".
     */
    private int[] getIntArray(JSONObject messageJson, String name, int count) throws JSONException {
        JSONArray jsonArray = messageJson.getJSONArray(name);
        if (count > jsonArray.length()) {
            throw new JSONException(name + " has " + jsonArray.length() + " values, expected " + count);
        }
        int[] result = new int[count];
        for (int i = 0; i < count; i++) {
            // Each element must be numeric, or getInt throws and the whole maneuver message is
            // dropped.
            result[i] = jsonArray.getInt(i);
        }

        return result;
    }

}
