/*
 * Plain data holder whose public fields are filled and read directly, one field per column of the
 * table row.
 */
package cn.obtezo.entity;

/**
 * One row of the DICT_OBD table (OBDDAO).
 */
public class MyObdItemData {
	public int m_id;
	public String m_strCode;
	public String m_strChineseName;
	public String m_strEnglishName;
	public String m_strCategory;
	public String m_strDiscription;
	public String m_strType;
	public String m_strCarName;
}
