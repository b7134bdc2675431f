/*
 * Wraps one private preferences file, with a getter and setter pair per setting and JSON text for
 * lists and saved places. Every setter writes through the shared editor and commits at once, so
 * each call is a synchronous write. Plain getters return a fixed default when a key was never
 * written, and JSON readers return null when nothing is stored or the text cannot be parsed. Each
 * writer and its reader use the same key names, so a change on one side must be matched on the
 * other.
 */
package cn.obtezo.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import cn.obtezo.entity.AppInfo;
import cn.obtezo.entity.RouteLine;
import cn.obtezo.entity.ShortPOI;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SharedPreferenceUtil {
	private static final String fileName = "hudnavi";
	/**
	 * Both stay null when the constructor gets a null context, and every accessor then fails on
	 * first use.
	 */
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;

	public SharedPreferenceUtil(Context ctx){
		if(ctx==null){
			Log.d("navi", "sharePreference ERRRRRRRRRRRRRRRRRRRRRRRR");
			return ;
		}
		sp = ctx.getSharedPreferences(fileName,Context.MODE_PRIVATE);
		// One editor is kept for the object's lifetime and shared by all setters.
		editor = sp.edit();
	}
	/**
	 * Code that writes through the raw editor must commit itself, as the setters here do.
	 */
	public SharedPreferences.Editor getEditor(){
		return editor;
	}
	public SharedPreferences getSp(){
		return sp;
	}

	public void setServiceMCUVersion(int v){
		editor.putInt("servicemcuversion", v);
		editor.commit();
	}
	public int getServiceMCUVersion(){
		return sp.getInt("servicemcuversion", 0);
	}
	
	public void setPasswd(String passwd){
		editor.putString("passwd", passwd);
		editor.commit();
	}
	public String getPasswd(){
		return sp.getString("passwd", "");
	}
	
	public void setId(long id){
		editor.putLong("id", id);
		editor.commit();
	}
	public long getId(){
		return sp.getLong("id", 0);
	}
	
	public void setCityName(String cityName) {
		editor.putString("CityName", cityName);
		editor.commit();
		
	}
	public String getCityName() {
		return sp.getString("CityName", "");
	}
	
	public void setDayNightMode(int mode) {
		editor.putInt("DayNightMode", mode);
		editor.commit();
	}
	public int getDayNightMode() {
		return sp.getInt("DayNightMode", 0);
	}

	public boolean getTrafficVoice() {
		// Defaults to true, unlike the other flags here, which default to false.
		return sp.getBoolean("TrafficVoice", true);
	}
	public void setTrafficVoice(boolean on) {
		editor.putBoolean("TrafficVoice", on);
		editor.commit();
	}
	
	public boolean getKeepScreenOn() {
		return sp.getBoolean("KeepScreenOn", false);
	}
	public void setKeepScreenOn(boolean on) {
		editor.putBoolean("KeepScreenOn", on);
		editor.commit();
	}

	public boolean getAvoidJam() {
		return sp.getBoolean("AvoidJam", false);
	}
	public void setAvoidJam(boolean on) {
		editor.putBoolean("AvoidJam", on);
		editor.commit();
	}
	// 设置 最小费用
	public boolean getSaveMoney() {
		return sp.getBoolean("SaveMoney", false);
	}
	public void setSaveMoney(boolean on) {
		editor.putBoolean("SaveMoney", on);
		editor.commit();
	}
	// 不走高速
	public boolean getNoExpressWay() {
		return sp.getBoolean("NoExpressWay", false);
	}
	public void setNoExpressWay(boolean on) {
		editor.putBoolean("NoExpressWay", on);
		editor.commit();
	}
	//高速优先
	public boolean getHighWayFirst() {
		return sp.getBoolean("HighWayFirst", false);
	}
	public void setHighWayFirst(boolean on) {
		editor.putBoolean("HighWayFirst", on);
		editor.commit();
	}
	
	
	/**
	 * A null list leaves the stored value unchanged, and null elements are skipped, so the stored
	 * array can be shorter than the list.
	 */
	public void setHistoryPOIs(List<ShortPOI> list) {
		if (list == null) return ;
		
		JSONArray poiArray = new JSONArray();
		for (int i = 0; i < list.size(); i++) {
			ShortPOI poi = list.get(i);
			if (poi == null) continue;
			
			JSONObject obj = new JSONObject();
			// If a put throws, the partly filled object is still appended.
			try {
				obj.put("id", poi.id);
				obj.put("title", poi.title);
				obj.put("address", poi.address);
				obj.put("latitude", poi.latitude);
				obj.put("longitude", poi.longitude);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			poiArray.put(obj);
		}
		// The whole history is one string, so each call replaces it entirely.
		String jsonStr = poiArray.toString();
		editor.putString("HistoryPOIs", jsonStr);
		editor.commit();
	}
	public List<ShortPOI> getHistoryPOIs() {
		List<ShortPOI> list = new ArrayList<ShortPOI>();
		String jsonStr = sp.getString("HistoryPOIs", null);
		Log.d("navi", "getHistoryPOIs:"+jsonStr);
		// Null means never saved; a saved empty list comes back as an empty list, not null.
		if (jsonStr == null) return null;
		
		try {
			JSONArray poiArray = new JSONArray(jsonStr);
			for (int i = 0; i < poiArray.length(); i++) {
				JSONObject obj = poiArray.getJSONObject(i);
				ShortPOI poi = new ShortPOI();
				// Any missing key throws JSONException, which discards the whole list.
				// JSONObject.put with a null value leaves the key out, so one POI saved with a
				// null id, title or address makes this method return null.
				poi.id = obj.getString("id");
				poi.title = obj.getString("title");
				poi.address = obj.getString("address");
				poi.latitude = obj.getDouble("latitude");
				poi.longitude = obj.getDouble("longitude");
				
				list.add(poi);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		
		return list;
	}

	/**
	 * Each element must have non-null startPoint and endPoint, since their fields are read
	 * directly.
	 */
	public void setLinesRecords(List<RouteLine> lines) {
		if (lines == null) return ;
		
		JSONArray poiArray = new JSONArray();
		for (int i = 0; i < lines.size(); i++) {
			RouteLine line = lines.get(i);
			if (line == null) continue;

			JSONObject obj = new JSONObject();
			try {
				// For a point marked as the current position, only the flag and a fixed title are
				// stored, not the id or coordinates.
				if (line.startPoint.isCurrentPosition) {
					obj.put("s_cur", true);
					obj.put("s_title", "我的位置");
				} else {
					obj.put("s_cur", false);
					obj.put("s_id", line.startPoint.id);
					obj.put("s_title", line.startPoint.title);
					obj.put("s_lat", line.startPoint.latitude);
					obj.put("s_lon", line.startPoint.longitude);
				}

				if (line.endPoint.isCurrentPosition) {
					obj.put("e_cur", true);
					obj.put("e_title", "我的位置");
				} else {
					obj.put("e_cur", false);
					obj.put("e_id", line.endPoint.id);
					obj.put("e_title", line.endPoint.title);
					obj.put("e_lat", line.endPoint.latitude);
					obj.put("e_lon", line.endPoint.longitude);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			poiArray.put(obj);
		}

		String jsonStr = poiArray.toString();
		editor.putString("HistoryLines", jsonStr);
		editor.commit();
	}
	public List<RouteLine> getLinesRecords() {
        List<RouteLine> lines = new ArrayList<RouteLine>();
        // Example: an entry with s_cur true and e_cur false gives a start point with only flag and
        // title set, and an end point with id and coordinates.
        String jsonStr = sp.getString("HistoryLines", null);
        Log.d("navi", "getLinesRecords:"+jsonStr);
        if (jsonStr == null) return null;

        try {
        	JSONArray poiArray = new JSONArray(jsonStr);
        	for (int i = 0; i < poiArray.length(); i++) {
        		JSONObject obj = poiArray.getJSONObject(i);
        		RouteLine line = new RouteLine();
                line.startPoint = new ShortPOI();
                line.endPoint = new ShortPOI();

                line.startPoint.isCurrentPosition = obj.getBoolean("s_cur");
                line.startPoint.title = obj.getString("s_title");
                // Id and coordinates are read only for fixed points, matching what setLinesRecords
                // writes.
                if (!line.startPoint.isCurrentPosition) {
                    line.startPoint.id = obj.getString("s_id");
                    line.startPoint.latitude = obj.getDouble("s_lat");
                    line.startPoint.longitude = obj.getDouble("s_lon");
                }

                line.endPoint.isCurrentPosition = obj.getBoolean("e_cur");
                line.endPoint.title = obj.getString("e_title");
                if (!line.endPoint.isCurrentPosition) {
	                line.endPoint.id = obj.getString("e_id");
	                line.endPoint.latitude = obj.getDouble("e_lat");
	                line.endPoint.longitude = obj.getDouble("e_lon");
                }

                lines.add(line);
        	}
        } catch (JSONException e) {
        	e.printStackTrace();
        	return null;
        }

        return lines;
    }

	/**
	 * Only name, package and flag are stored; icon and launch intent are not kept and can be
	 * refilled with AppInfoUtil.setAppInfo.
	 */
	public void setAppInfoList(List<AppInfo> list) {
		if (list == null) return ;
		
		JSONArray appArray = new JSONArray();
		for (int i = 0; i < list.size(); i++) {
			AppInfo appInfo = list.get(i);
			if (appInfo == null) continue;
			
			JSONObject obj = new JSONObject();
			try {
				obj.put("name", appInfo.appName);
				obj.put("pkg", appInfo.packageName);
				obj.put("flag", appInfo.appFlag);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			appArray.put(obj);
		}
		String jsonStr = appArray.toString();
		Log.i("navi", "AppInfos set:"+jsonStr);
		editor.putString("AppInfoLst", jsonStr);
		editor.commit();
	}
	public List<AppInfo> getAppInfoList() {
		String jsonStr = sp.getString("AppInfoLst", null);
		if (jsonStr == null) return null;
		Log.i("navi", "AppInfos get:"+jsonStr);
		
		try {
			JSONArray appArray = new JSONArray(jsonStr);
			// Created lazily, so a stored empty array returns null just like a missing key.
			List<AppInfo> list = null;
			for (int i = 0; i < appArray.length(); i++) {
				JSONObject obj = appArray.getJSONObject(i);
				if(list==null){
					list = new ArrayList<AppInfo>();
				}
				AppInfo appInfo = new AppInfo();
				appInfo.appName = obj.getString("name");
				appInfo.packageName = obj.getString("pkg");
				// A missing field throws and drops the whole list, returning null.
				appInfo.appFlag = obj.getInt("flag");
				list.add(appInfo);
			}
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * setOfficeAddress writes the same layout under another key, and both address readers parse it
	 * the same way.
	 */
	public void setHomeAddress(ShortPOI poi) {
		if(poi == null) return ;
		
		JSONObject obj = new JSONObject();
		try {
			obj.put("id", poi.id);
			obj.put("title", poi.title);
			obj.put("address", poi.address);
			obj.put("latitude", poi.latitude);
			obj.put("longitude", poi.longitude);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String json = obj.toString();
		editor.putString("HomeAddress", json);
		editor.commit();
	}
	
	public void setOfficeAddress(ShortPOI poi) {
		if(poi == null) return ;
		
		JSONObject obj = new JSONObject();
		try {
			obj.put("id", poi.id);
			obj.put("title", poi.title);
			obj.put("address", poi.address);
			obj.put("latitude", poi.latitude);
			obj.put("longitude", poi.longitude);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String json = obj.toString();
		editor.putString("OfficeAddress", json);
		editor.commit();
	}
	
	public ShortPOI getHomeAddress() {
		// An empty string marks an unset address; a parse failure or missing field also gives
		// null.
		String json = sp.getString("HomeAddress", "");
		if (json.equals("")) return null;
		ShortPOI poi = null;
		try {
			JSONObject obj = new JSONObject(json);
			poi = new ShortPOI();
			poi.id = obj.getString("id");
			poi.title = obj.getString("title");
			poi.address = obj.getString("address");
			poi.latitude = obj.getDouble("latitude");
			poi.longitude = obj.getDouble("longitude");
		} catch (JSONException e) {
			e.printStackTrace();
			poi = null;
		}
		return poi;
	}
	
	public ShortPOI getOfficeAddress() {
		String json = sp.getString("OfficeAddress", "");
		if (json.equals("")) return null;
		ShortPOI poi = null;
		try {
			JSONObject obj = new JSONObject(json);
			poi = new ShortPOI();
			poi.id = obj.getString("id");
			poi.title = obj.getString("title");
			poi.address = obj.getString("address");
			poi.latitude = obj.getDouble("latitude");
			poi.longitude = obj.getDouble("longitude");
		} catch (JSONException e) {
			e.printStackTrace();
			poi = null;
		}
		return poi;
	}
	
}
