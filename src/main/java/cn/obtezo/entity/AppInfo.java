package cn.obtezo.entity;

import android.content.Intent;
import android.graphics.drawable.Drawable;

/**
 * One shortcut app. appFlag: 1 built-in page, 2 installed app, 3 the add tile. Only name, package
 * and flag are stored (SharedPreferenceUtil); icon and intent are filled from the package manager.
 */
public class AppInfo {
	public String appName;
	public String packageName;
	public int appFlag;
	public Drawable appIcon;
	public Intent appIntent;
}
