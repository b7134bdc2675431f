/*
 * Receives view events from ViewModel, registering itself as the listener when constructed. Each
 * event's code and any int, Boolean or String payload are packed into a Bundle under "event" and
 * "data". The Bundle is then forwarded synchronously, by the id's second byte, to a module
 * singleton or back to ViewModel.setViewProperty.
 */
package cn.obtezo.mediaplayer.module;

import android.content.Context;
import android.os.Bundle;

import cn.obtezo.myview.Flog;
import cn.obtezo.viewmodule.ViewModel;

public class MediaMessageModule implements ViewModel.ViewEventListener {
	private final static String TAG = "MediaMessageModule";
	private Context mContext;

	public MediaMessageModule(Context context) {
		mContext = context;
		ViewModel.getInstance().setOnViewEventListener(this);
	}

	@Override
	public void onViewEvent(int id, int event, Object data) {
	}

	@Override
	public void onViewEvent(int id, int event, int data) {
		Bundle bundle = new Bundle();
		bundle.putInt("event", event);
		bundle.putInt("data", data);

		dispatchMsg(id, bundle);
	}

	@Override
	public void onViewEvent(int id, int event, Boolean data) {
		Flog.d("MediaMessageModule-->onViewEvent() tag:"
				+ Integer.toHexString(id));

		Bundle bundle = new Bundle();
		bundle.putInt("event", event);
		// putBoolean takes a primitive, so a null Boolean throws NullPointerException during
		// unboxing.
		bundle.putBoolean("data", data);
		dispatchMsg(id, bundle);

	}

	@Override
	public void onViewEvent(int id, int event, String data) {
		Bundle bundle = new Bundle();
		bundle.putInt("event", event);
		bundle.putString("data", data);

		dispatchMsg(id, bundle);
	}

	@Override
	public void onViewEvent(int id, int event) {
		Bundle bundle = new Bundle();
		// Events without a payload carry only "event", so receivers that read "data" get the
		// Bundle default.
		bundle.putInt("event", event);

		dispatchMsg(id, bundle);
	}

	private void dispatchMsg(final int id, final Bundle bundle) {
		long start_time = System.currentTimeMillis();
		Flog.d("MediaMessageModule tag:" + Integer.toHexString(id));
		// Routing uses bits 8 to 15: id 0x0203 & 0xff00 = 0x0200 goes to MediaBrowserListModule,
		// and unmatched values are only logged. The timing covers just the synchronous call, not
		// work a module posts to another thread.
		switch (id & 0xff00) {
		case 0x0400:
			ViewModel.getInstance().setViewProperty(id);
			break;
		case 0x0100:
			MusicPlayerModule.getInstance().onViewEvent(id, bundle);
			break;
		case 0x0200:
			MediaBrowserListModule.getInstance().onViewEvent(id, bundle);
			break;
		case 0x0300:
			ScanModule.getInstance().onViewEvent(id, bundle);
			break;
		default:
			Flog.i("MediaMsgHandler receive a not defined page");
			break;
		}

		Flog.d("MediaMessageModule execute method time(ms):"
				+ (System.currentTimeMillis() - start_time) + "  tag:"
				+ Integer.toHexString(id));
	}
}
