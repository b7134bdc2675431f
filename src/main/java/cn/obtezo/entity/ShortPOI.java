/*
 * Plain data holder for a place: its display texts, its city, coordinates as double latitude and
 * longitude, and a flag marking the user's current position.
 */
package cn.obtezo.entity;

/**
 * A place kept by the navigation screens: search picks, history, favourites, home and office.
 */
public class ShortPOI {
	// Points without a POI (current position, map picks) have no id; callers compare ids with
	// equals, so it starts empty instead of null.
	public String id = "";
	public String title;
	public String address;
	public String cityName;
	public double latitude;
	public double longitude;
	public boolean isCurrentPosition;
}
