/*
 * Callback contract for guidance from the map engines: turn steps, remaining distance, speed
 * limits, road names, cameras, lane arrays and each engine's navigating flag.
 */
package cn.obtezo.model.carassist;

/**
 * Navigation guidance the map engines report; MessageClient forwards it to CarAssistService.
 */
public interface INaviInfo {
	void onStepInfo(int icontype, int distance);

	void onLineInfo(int distance);

	void onLimitSpeed(int curSpeed, int limitSpeed);

	void onNextRoadName(String nextRoadName);

	void onCameraDistance(int distance, int display, int cameratype);

	void onLaneInfo(int[] buf);

	void onLaneInfoEx(int[] buf);

	void onBaiduNavigating(boolean isNavi);

	void onAmapNavigating(boolean isNavi);

	void onAutoamapNavigating(boolean isNavi);
}
