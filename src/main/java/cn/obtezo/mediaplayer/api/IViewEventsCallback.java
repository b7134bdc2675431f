/*
 * Four entry points, one per kind of UI interaction, each identified by an int tag and carrying a
 * Bundle.
 */
package cn.obtezo.mediaplayer.api;

import android.os.Bundle;

/**
 * 界面事件接口：data 中 "event" 为事件类型，"data" 为附带数据
 */
public interface IViewEventsCallback
{
	void onViewEvent(int tag, Bundle data);

	void onViewClick(int tag, Bundle data);

	void onViewLongClick(int tag, Bundle data);

	void onViewDrag(int tag, Bundle data);
}
