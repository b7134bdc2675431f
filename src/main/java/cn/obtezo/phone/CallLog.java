/*
 * Plain mutable record of one call; every value is stored exactly as given, and the date is kept
 * as a string.
 */
package cn.obtezo.phone;

/**
 * One call log entry; type is a CallLog.Calls type.
 */
public class CallLog {
	private int id;
	private String number;
	private String name;
	private int type;
	private String date;

	public void setId(int id) {
		this.id = id;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
