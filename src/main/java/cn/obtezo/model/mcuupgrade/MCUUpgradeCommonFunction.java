/*
 * Small byte helpers for the MCU upgrade code.
 */
package cn.obtezo.model.mcuupgrade;

public class MCUUpgradeCommonFunction {

	public static int getUnsignedByte(byte b) {
		// Masking turns 0xFF into 255 instead of -1.
		return b & 0xff;
	}

	// 8 ASCII digits (YYYYMMDD) to int, -1 when any byte is not a digit
	public static int transVersionToInt(byte[] version) {
		if (version == null || version.length < 8) {
			return -1;
		}
		int value = 0;
		for (int i = 0; i < 8; i++) {
			if (version[i] < '0' || version[i] > '9') {
				return -1;
			}
			// Builds the decimal value digit by digit, e.g. "12345678" gives 12345678; eight
			// digits stay below 99999999, so int cannot overflow.
			value = value * 10 + (version[i] - '0');
		}
		return value;
	}
}
