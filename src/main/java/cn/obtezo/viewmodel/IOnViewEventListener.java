/*
 * Callback that receives one ViewEvent, which carries a view tag and optional text.
 */
package cn.obtezo.viewmodel;

public interface IOnViewEventListener {
	void onViewEvent(ViewEvent event);
}
