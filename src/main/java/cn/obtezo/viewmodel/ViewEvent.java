/*
 * The tag and type are fixed at construction. The optional text starts as null and can be set
 * afterwards through setString.
 */
package cn.obtezo.viewmodel;

/**
 * A view event: tag is the view id, eventType 1 click, 5 touch down, 4 touch up.
 */
public class ViewEvent {
	private int tag;
	private int eventType;
	private String string = null;

	public ViewEvent(int tag, int eventType) {
		this.tag = tag;
		this.eventType = eventType;
	}

	public int getTag() {
		return tag;
	}

	public void setString(String string) {
		this.string = string;
	}

	public String getString() {
		return string;
	}
}
