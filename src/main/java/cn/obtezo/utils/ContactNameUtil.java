/*
 * Finds a caller's name through the contacts provider's phone lookup.
 */
package cn.obtezo.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

public class ContactNameUtil {
	/**
	 * Display name of the contact with this phone number (matched the way the phone app matches
	 * callers), or null when there is none.
	 */
	public String getContackNameByPhone(Context ctx, String phoneNumber) {
		// Uri.encode keeps characters such as + and # from breaking the lookup path.
		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
		Cursor cursor = ctx.getContentResolver().query(uri,
				new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME }, null, null, null);
		// A null cursor means the query did not run; it is treated as no match.
		if (cursor == null)
			return null;
		String name = null;
		// Only the first row is used when several contacts share the number.
		if (cursor.moveToFirst())
			name = cursor.getString(0);
		cursor.close();
		return name;
	}
}
