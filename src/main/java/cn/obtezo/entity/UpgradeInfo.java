/*
 * Plain data holder whose fields are assigned directly by the code that parses the answer.
 */
package cn.obtezo.entity;

/**
 * Version info read from the upgrade server's JSON answer.
 */
public class UpgradeInfo {
	public int vcode;
	public String vname;
	public String date;
	public String updateContent;
	public String md5;
	public String downloadUrl;
}
