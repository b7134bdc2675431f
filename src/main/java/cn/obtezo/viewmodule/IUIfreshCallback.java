/*
 * Callback for refreshing a view by tag, with no value or with an int, String or Boolean value.
 */
package cn.obtezo.viewmodule;

public interface IUIfreshCallback {
	void updateUI(int tag);

	void updateUI(int tag, int param);

	void updateUI(int tag, String param);

	void updateUI(int tag, Boolean param);
}
