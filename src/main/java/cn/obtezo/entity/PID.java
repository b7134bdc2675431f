/*
 * Plain mutable pair of strings; both stay null until the caller sets them.
 */
package cn.obtezo.entity;

/**
 * One live value of the fast-detect list: its name and its current reading.
 */
public class PID {
	public String name;
	public String value;
}
