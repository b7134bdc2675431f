/*
 * Looks resources up by name in one static skin context, searching that context's own package.
 * Every getter returns 0 or null before initSkinResource runs or when the name is unknown.
 */
package cn.obtezo.myview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Resources looked up by name in the skin context (the context given to initSkinResource).
 * A name that is not found gives 0 or null.
 */
public class SkinResource {
	/**
	 * Shared by all callers and replaced by each initSkinResource call.
	 */
	private static Context mSkinContext = null;

	public static void initSkinResource(Context context) {
		mSkinContext = context;
	}

	public static Context getSkinContext() {
		return mSkinContext;
	}

	public static int getSkinResourceId(String name, String type) {
		if (mSkinContext == null) {
			return 0;
		}
		// getIdentifier returns 0 for an unknown name; the getters below turn that 0 into null.
		return mSkinContext.getResources().getIdentifier(name, type,
				mSkinContext.getPackageName());
	}

	public static String getSkinStringByName(String name) {
		int id = getSkinResourceId(name, "string");
		return id == 0 ? null : mSkinContext.getResources().getString(id);
	}

	public static int getSkinDrawableIdByName(String name) {
		return getSkinResourceId(name, "drawable");
	}

	public static Drawable getSkinDrawableByName(String name) {
		int id = getSkinDrawableIdByName(name);
		return id == 0 ? null : mSkinContext.getResources().getDrawable(id);
	}

	public static ColorStateList getSkinColorStateList(String name) {
		int id = getSkinResourceId(name, "color");
		return id == 0 ? null : mSkinContext.getResources().getColorStateList(id);
	}

	public static View getSkinLayoutViewByName(String name) {
		int id = getSkinResourceId(name, "layout");
		// Inflated without a parent, so the root element's layout params are not applied until the
		// caller adds the view.
		return id == 0 ? null : LayoutInflater.from(mSkinContext).inflate(id, null);
	}

	/**
	 * Attr ids in the order of the names, for obtainStyledAttributes.
	 */
	public static int[] getSkinStyleableIdByName(String[] names) {
		// An unknown name leaves 0 in its slot, so positions stay aligned with names.
		int[] ids = new int[names.length];
		for (int i = 0; i < names.length; i++) {
			ids[i] = getSkinResourceId(names[i], "attr");
		}
		return ids;
	}
}
