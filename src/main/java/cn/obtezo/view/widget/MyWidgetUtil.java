/*
 * Shared by the widgets in this package. Each widget calls initDoubleTag from its constructor with
 * its own int[] and type bits, then uses tag[0] when talking to ViewModel.
 */
package cn.obtezo.view.widget;

import android.view.View;

public class MyWidgetUtil {

	/**
	 * Reads the view's android:tag, "id" or "id,id2" in hex, into tag[0] and tag[1]. An id
	 * without widget type bits (0xF00000), e.g. "0108", gets typeBits, so "0108" with 0x200000
	 * becomes 0x200108; "800201" stays as it is. The view's tag is then set to the hex of
	 * tag[0], as findViewWithTag looks for it. A tag that is not hex leaves both at -1.
	 */
	public static void initDoubleTag(View v, int[] tag, String[] tagString, int typeBits) {
		// With no tag the array is left untouched and keeps the caller's initial values.
		if (v.getTag() == null) {
			return;
		}
		String[] parts = v.getTag().toString().split(",");
		// Parts beyond the array's length are ignored: "a,b,c" with two slots reads only a and b.
		for (int i = 0; i < parts.length && i < tag.length; i++) {
			try {
				tag[i] = Integer.parseInt(parts[i].trim(), 16);
			} catch (NumberFormatException e) {
				// A bad part marks only its own slot -1; the other parts are still parsed.
				tag[i] = -1;
			}
		}
		if (tag[0] == -1) {
			return;
		}
		if ((tag[0] & 0xF00000) == 0) {
			tag[0] |= typeBits;
		}
		// toHexString drops leading zeros, and the mask keeps 24 bits, so 0x200108 is written back
		// as "200108".
		v.setTag(Integer.toHexString(tag[0] & 0xFFFFFF));
		if (tagString != null) {
			for (int i = 0; i < tag.length && i < tagString.length; i++) {
				// These are not masked or padded, so a slot left at -1 becomes "ffffffff".
				tagString[i] = Integer.toHexString(tag[i]);
			}
		}
	}
}
