/*
 * Plain data holder for one shortcut entry; name and package start as empty strings, while icon
 * and intent stay null until someone looks them up.
 */
package cn.obtezo.entity;

import android.content.Intent;
import android.graphics.drawable.Drawable;

/**
 * One shortcut app. appFlag: 1 built-in page, 2 installed app, 3 the add tile. Only name, package
 * and flag are stored (SharedPreferenceUtil), so name and package are never null: JSON drops a null
 * value, and the stored list would not read back. Icon and intent are filled from the package manager.
 */
public class AppInfo {
	public String appName = "";
	public String packageName = "";
	public int appFlag;
	public Drawable appIcon;
	public Intent appIntent;
}
