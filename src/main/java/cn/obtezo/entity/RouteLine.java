/*
 * Pairs a start point and an end point; both stay null until assigned.
 */
package cn.obtezo.entity;

/**
 * One planned route in the route history.
 */
public class RouteLine {
	public ShortPOI startPoint;
	public ShortPOI endPoint;
}
