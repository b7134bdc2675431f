package cn.obtezo.mediaplayer;

import java.util.HashMap;

/**
 * Read-only view over a string property map that supplies defaults for absent keys.
 */
public class ObtezoProperty
{
	private HashMap<String, String> mPropertiesMap = new HashMap<String, String>();
	
	/**
	 * Keeps the caller's map itself, so later changes to it show up here.
	 */
	public ObtezoProperty(HashMap<String, String> otherMap)
	{
		this.mPropertiesMap = otherMap;
	}
	
	/**
	 * A missing key gives "", but a key mapped to null returns null.
	 */
	public String getStringValue(String key)
	{
		if(!mPropertiesMap.containsKey(key))
		{
			return "";
		}
		return mPropertiesMap.get(key);
	}
	
	/**
	 * Only the exact lowercase "true" gives true; "TRUE", other text, null or a missing key all
	 * give false.
	 */
	public boolean getBoolenValue(String key)
	{
		if(!mPropertiesMap.containsKey(key))
		{
			return false;
		}
		
		String value = mPropertiesMap.get(key);
		if("true".equals(value))
		{
			return true;
		}
		
		if("false".equals(value))
		{
			return false;
		}
		
		return false;
		
	}
	
}
