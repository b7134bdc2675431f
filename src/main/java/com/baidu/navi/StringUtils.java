/*
 * Builds the distance part of Chinese guidance text into a caller's StringBuffer.
 */
package com.baidu.navi;

/**
 * Distance texts for the guidance hints.
 */
public class StringUtils {

	public enum UnitLangEnum {
		ZH
	}

	/**
	 * Appends the distance: below 1000 m in metres ("300米"), from there in kilometres with one
	 * decimal when needed ("1.5公里", "2公里").
	 */
	public static void formatDistance(int meters, UnitLangEnum lang, StringBuffer sb) {
		// Examples: 999 gives "999米", 1050 gives "1公里", 1550 gives "1.5公里", and 2990 gives "2.9公里"
		// because the tenths are cut off, not rounded.
		if (meters < 1000) {
			sb.append(meters).append("米");
		} else if (meters % 1000 < 100) {
			sb.append(meters / 1000).append("公里");
		} else {
			sb.append(meters / 1000).append('.').append(meters % 1000 / 100).append("公里");
		}
	}
}
