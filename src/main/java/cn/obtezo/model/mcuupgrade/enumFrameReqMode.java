/*
 * Frame request kinds of the MCU upgrade; reordering the constants changes the byte sent.
 */
package cn.obtezo.model.mcuupgrade;

// the ordinal is the mode byte of a 37 31 / 37 33 frame request
public enum enumFrameReqMode {
	enumFrameReqModeNormal,
	enumFrameReqModeLost
}
