/*
 * Builds the launcher's app list: a fixed set of built-in entries described by three parallel
 * arrays, followed by packages read from the PackageManager. Built-in entries carry flag 1 and a
 * shared package name, while installed ones carry flag 2 with their label, icon and launch intent.
 * Each lookup by name finds the index in mAppNames and reads the same index in the icon or string
 * array, so the arrays must stay in the same order. setAppInfo refills label, icon and intent for
 * an entry whose package name is already set.
 */
package cn.obtezo.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import cn.obtezo.entity.AppInfo;
import cn.obtezo.mazdacarassist.R;
import cn.obtezo.model.carsystem.CarModel;

import java.util.ArrayList;
import java.util.List;

public class AppInfoUtil {
	/**
	 * Order matters: getAppList handles the last name separately and adds it only when car control
	 * is supported.
	 */
	static String[] mAppNames={"music", "meter","phone", "settings", "condition", "control"};
	static int[] mAppIconRes={
		R.drawable.home_music_ic,
		R.drawable.ic_car_meter,
		R.drawable.ic_phone,
		R.drawable.ic_settings,
		R.drawable.ic_car_condition,
		R.drawable.ic_car_control
	};
	static int[] mAppNameStrId={
		cn.obtezo.mediaplayer.R.string.music,
		R.string.car_meter,
		cn.obtezo.mediaplayer.R.string.phone,
		cn.obtezo.mediaplayer.R.string.setting,
		R.string.car_dectector,
		R.string.car_control
	};
	
	/**
	 * Returns 0 for a name not in mAppNames; the second loop bound keeps a shorter icon array from
	 * being overrun.
	 */
	public static int getAppIconRes(String name){
		for(int i=0;i<mAppNames.length&&i<mAppIconRes.length;i++){
			if(mAppNames[i].equals(name)){
				return mAppIconRes[i];
			}
		}
		return 0;
	}
	/**
	 * Returns null for an unknown name; the text is resolved through ctx on each call.
	 */
	public static String getAppName(Context ctx,String name){
		for(int i=0;i<mAppNames.length&&i<mAppNameStrId.length;i++){
			if(mAppNames[i].equals(name)){
				return ctx.getResources().getString(mAppNameStrId[i]);
			}
		}
		return null;
	}
	/**
	 * name must not be null, since equals is called on it; an unknown name gives null.
	 */
	public static AppInfo getAppInfoByName(String name){
		for(int i=0;i<mAppNames.length;i++){
			if(name.equals(mAppNames[i])){
				AppInfo appInfo = new AppInfo();
				appInfo.appName = name;
				appInfo.packageName = "cn.obtezo";
				appInfo.appFlag = 1;
				return appInfo;
			}
		}
		return null;
	}
	
	public static synchronized List<AppInfo> getAppList(Context ctx){
		List<AppInfo> appList = new ArrayList<AppInfo>();
		// Stops one short of the end so the last built-in entry is left to the support check
		// below.
		for(int i=0;i<mAppNames.length-1;i++){
			AppInfo ai = getAppInfoByName(mAppNames[i]);
			if(ai!=null){
				appList.add(ai);
			}
		}
		if(CarModel.getInstance().controlModule.isCarControlSupport()){
			AppInfo ai = getAppInfoByName(mAppNames[mAppNames.length-1]);
			if(ai!=null){
				appList.add(ai);
			}
		}
		PackageManager pm = ctx.getPackageManager();
		List<PackageInfo> packageInfos = pm.getInstalledPackages(0);
		for(PackageInfo pkginfo:packageInfos){
			// Every non-system package is listed, but a system package only when it matches one of
			// three fixed names.
			if((pkginfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0){//非系统
				Log.i("app", "3th party app pckName:" + pkginfo.packageName);
				AppInfo appInfo = new AppInfo();
				appInfo.appName = pkginfo.applicationInfo.loadLabel(pm).toString();
				appInfo.packageName =pkginfo.packageName;
				appInfo.appIcon = pkginfo.applicationInfo.loadIcon(pm);
				appInfo.appFlag = 2;
				// getLaunchIntentForPackage gives null for a package without a launcher activity,
				// so appIntent can be null.
				appInfo.appIntent = pm.getLaunchIntentForPackage(pkginfo.packageName);
				appList.add(appInfo);
			}else{
				Log.i("app", "system app pckName:" + pkginfo.packageName);
				if(pkginfo.packageName.equals("com.baidu.BaiduMap")||
						pkginfo.packageName.equals("com.baidu.navi")||
						pkginfo.packageName.equals("com.tencent.mm")){
					AppInfo appInfo = new AppInfo();
					appInfo.appName = pkginfo.applicationInfo.loadLabel(pm).toString();
					appInfo.packageName =pkginfo.packageName;
					appInfo.appIcon = pkginfo.applicationInfo.loadIcon(pm);
					appInfo.appFlag = 2;
					appInfo.appIntent = pm.getLaunchIntentForPackage(pkginfo.packageName);
					appList.add(appInfo);
				}
			}
		}
		
		
		return appList;
	}
	
	public static boolean setAppInfo(PackageManager pm,AppInfo appInfo){
    	try {
    		if(appInfo==null||pm==null){
    			return false;
    		}
    		PackageInfo pkg = pm.getPackageInfo(appInfo.packageName, 0);
    		if(pkg!=null){
    			appInfo.appName = pkg.applicationInfo.loadLabel(pm).toString();
    			appInfo.packageName =pkg.packageName;
    			appInfo.appIcon = pkg.applicationInfo.loadIcon(pm);
    			appInfo.appIntent = pm.getLaunchIntentForPackage(pkg.packageName);
    		}
			// Also returns true when getPackageInfo gave null and nothing was filled; false only
			// for a null argument or an unknown package.
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}  
	}
}
