/*
 * Plain bean with private fields and matching getters and setters. Both strings stay null and
 * iconType stays 0 until they are set, and nothing here checks their values.
 */
package cn.obtezo.entity;

/**
 * One row of a route's step list: road name, distance text and turn icon type.
 */
public class RouteDetailItem {
	private String routeName;
	private String routeInfo;
	private int iconType;

	public String getRouteName() {
		return routeName;
	}

	public void setRouteName(String routeName) {
		this.routeName = routeName;
	}

	public String getRouteInfo() {
		return routeInfo;
	}

	public void setRouteInfo(String routeInfo) {
		this.routeInfo = routeInfo;
	}

	public int getIconType() {
		return iconType;
	}

	public void setIconType(int iconType) {
		this.iconType = iconType;
	}
}
