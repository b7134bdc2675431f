/*
 * Routes widget state from data producers to a UI layer, and user events from views back to
 * producers, through one shared instance. A producer passes a tag whose top byte names the
 * property kind and whose low 24 bits name the widget. The value is stored, then a Message
 * carrying the tag, plus the value itself for int, boolean and string data, is posted to a
 * Handler. The Handler calls the single registered refresh callback on its own thread. Toast
 * requests take the same Handler, while view events are forwarded straight to the single
 * ViewEventListener.
 */
package cn.obtezo.viewmodule;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import cn.obtezo.mediaplayer.module.viewdata.BaseViewData;
import cn.obtezo.mediaplayer.module.viewdata.TAG_Method;
import cn.obtezo.mediaplayer.module.viewdata.WidgetDataProperties;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Singleton bridge between data producers and the UI. Each setter stores the value in widgetdata
 * under the low 24 bits of the tag, then posts the full tag to the handler, which forwards it to
 * the registered IUIfreshCallback. The typed setViewProperty setters also keep the value under the
 * full tag, where the getViewXxxProperty getters read it.
 */
public class ViewModel  implements TAG_Method
{
	private static String TAG = "ViewModel";
	/**
	 * Gates most of the debug logging in this class.
	 */
	private Boolean DEBUG =true;
	/**
	 * Created lazily by getInstance; building it also builds the handler field, so the thread of
	 * the first getInstance call decides where UI callbacks run.
	 */
	private static ViewModel instance = null;
	/**
	 * Single slot, replaced by setOnViewEventListener, that receives what the onViewEvent methods
	 * forward.
	 */
	private ViewEventListener eventListener;
	/**
	 * Single slot, read on the handler thread each time a tag message is handled rather than when
	 * it is posted.
	 */
	private IUIfreshCallback mIUIfreshCallback;
	
	/**
	 * Keyed by the full tag, kind bits included, unlike widgetdata, which the setters key by the
	 * low 24 bits; for example tag 0x05000012 is stored here as 0x05000012 and in widgetdata as
	 * 0x12.
	 */
	private FlyDataViewProperties data = new FlyDataViewProperties();
	private WidgetDataProperties widgetdata = new WidgetDataProperties();
	
	/**
	 * Payload type codes stored under the "datatype" bundle key. DATA_NONE has to stay 0: tag-only
	 * messages never set that key, and Bundle.getInt returns 0 for a missing key, so the handler
	 * treats them as DATA_NONE.
	 */
	public final static int         DATA_NONE     = 0x0000;
	public final static int         DATA_STRING   = 0x0001;
	public final static int         DATA_INT      = 0x0002;
	public final static int         DATA_BOOL     = 0x0003;
	public final static int         DATA_OBJECT   = 0x0004;
	
	/**
	 * Codes for the event argument of onViewEvent; ViewModel forwards them to the listener without
	 * reading them.
	 */
	public final static int         EVENT_ONCLICK      = 0;
	public final static int         EVENT_ONLONGCLICK  = 1;
	public final static int         EVENT_ONDRAG       = 2;
	public final static int         EVENT_ONITEMCLICK  = 3;
	
	/**
	 * These values equal the literal keys that sendTagMessage writes and the handler reads, but
	 * the literals are what those methods use, so renaming a key means changing both places.
	 */
	public final static String KEY_BUNDLE_DATA_STRING = "data_string";
	public final static String KEY_BUNDLE_DATA_INT = "data_int";
	public final static String KEY_BUNDLE_DATA_BOOL = "data_bool";
	public final static String KEY_BUNDLE_DATA_OBJECT = "data_object";
	public final static String KEY_BUNDLE_DATA = "data";
	
	private Toast toast;
	/**
	 * Message.what for toast requests; tag messages leave what at its default 0, which is how the
	 * handler tells the two apart.
	 */
	public final static int MESSAGE_SHOW_TOAST = 0X0A;
	
	/**
	 * Synchronized so concurrent first calls create only one instance. The first call should come
	 * from a thread with a Looper, usually the main thread, because constructing the instance
	 * constructs its Handler.
	 */
	public static synchronized ViewModel getInstance()
	{   
		if (instance == null)
	    {
			instance = new ViewModel();
	    }
	    return instance;
	}
   //传数据接口
	public interface ViewEventListener
	{
		public void onViewEvent(final int tag, final int event);
		public void onViewEvent(final int tag, final int event,final int data);
		public void onViewEvent(final int tag, final int event,final Boolean data);
		public void onViewEvent(final int tag, final int event,final String data);
		public void onViewEvent(final int tag, final int event,final Object data);
	}
	//封装存储数据类型的类
	public class FlyDataViewProperties
	{
		/**
		 * ConcurrentHashMap rejects null values, which is why the typed setters below skip null
		 * data; a null passed to them leaves any earlier value for that tag in place.
		 */
		private ConcurrentHashMap<Integer, Object> mPropertiesMap = new ConcurrentHashMap<Integer, Object>();
		
		private void setObjectProperty(final int tag, final Object data)
		{
			mPropertiesMap.put(tag, data);
		}
		
		private Object getObjectProperty(final int tag)
		{
			return mPropertiesMap.get(tag);
		}
		
		private void setStringProperty(final int tag, final String data)
		{
			if (data != null)
			{
				mPropertiesMap.put(tag, data);
			}
		}
		
		private String getStringProperty(final int tag)
		{
			if (mPropertiesMap.get(tag) instanceof String) 
			{
				return (String) mPropertiesMap.get(tag);
			}
			else
			{
				return null;
			}
		}
		
		private void setIntProperty(final int tag, final int data)
		{
			mPropertiesMap.put(tag, data);
		}
		
		private int getIntProperty(final int tag)
		{
			// Returns -1 both when the tag is absent and when it holds a non-Integer value, so a
			// stored -1 can't be told apart from a missing entry.
			if (mPropertiesMap.get(tag) instanceof Integer) 
			{
				return (Integer) mPropertiesMap.get(tag);
			}
			else
			{
				return -1;// 未找到
			}
		}
		
		private void setBoolProperty(final int tag, final Boolean data)
		{
			if(data != null)
			{
				mPropertiesMap.put(tag, data);
			}
		}
		
		private Boolean getBoolProperty(final int tag)
		{
			// Missing or non-Boolean entries read as false, so an unset flag looks the same as one
			// set to false.
			if (mPropertiesMap.get(tag) instanceof Boolean) 
			{
				return (Boolean) mPropertiesMap.get(tag);
			}
			else
			{
				return false;// 未找到
			}
		}
		
		private void setBitmapProperty(final int tag, final Bitmap data)
		{
			if (data != null)
			{
				mPropertiesMap.put(tag, data);
			}
		}
		
		private Bitmap getBitmapProperty(final int tag)
		{
			if (mPropertiesMap.get(tag) instanceof Bitmap) 
			{
				return (Bitmap) mPropertiesMap.get(tag);
			}
			else
			{
				return null;// 未找到
			}
		}
		
		private void setArrayListProperty(final int tag, final ArrayList<?> data)
		{
			if (data != null)
			{
				mPropertiesMap.put(tag, data);
			}
		}
		
		private ArrayList<?>  getArrayListProperty(final int tag)
		{
			if (mPropertiesMap.get(tag) instanceof ArrayList<?>) 
			{
				return (ArrayList<?>) mPropertiesMap.get(tag);
			}
			else
			{
				return null;// 未找到
			}
		}
	}
	
/**
 * 设置接口
 */
	public void setOnViewEventListener(final ViewEventListener eventListener)
	{
		if(DEBUG)
			Log.d(TAG,"[setOnViewEventListener]");
		this.eventListener = eventListener;
	}
/**
 * 设置接口
 */
	public void setIUIfreshCallback(final IUIfreshCallback callback)
	{
		// There is one slot; registering a new callback replaces the previous one.
		mIUIfreshCallback = callback;
	}
/**
 * 取消接口
 */
	public void unsetIUIfreshCallback(final IUIfreshCallback callback)
	{
		// Clears the slot only when the caller still owns it, so an older callback unregistering
		// late cannot remove a newer one.
		if(mIUIfreshCallback == callback)
			mIUIfreshCallback = null;
	}
	
/**
 * 设置widgetdata中要获取的数据类型之后，利用handler先后把对应的data值传过去
 */
	private void sendTagMessage(final int tag)
	{
		// No "datatype" key is set, so the handler reads 0 (DATA_NONE) and calls updateUI with the
		// tag alone.
		Message msg = new Message();
		Bundle data = new Bundle();
		data.putInt("tag", tag);
		msg.setData(data);
		handler.sendMessage(msg);
	}
	
	private void sendTagMessage(final int tag, final Object object,final int datatype)
	{
		Message msg = new Message();
		Bundle data = new Bundle();
		data.putInt("tag", tag);
		// Only int, boolean and string values are put into the bundle. For DATA_BOOL and DATA_INT
		// the object must be non-null, since putBoolean and putInt unbox it.
		switch (datatype) 
		{
			case DATA_NONE:
			{
				data.putInt("datatype", DATA_NONE);
				break;
			}
			case DATA_BOOL:
			{
				data.putBoolean("data_bool",(Boolean)object);
				data.putInt("datatype", DATA_BOOL);
				break;
			}
			case DATA_INT:
			{
				data.putInt("data_int", (Integer) object);
				data.putInt("datatype", DATA_INT);
				break;
			}
			case DATA_STRING:
			{
				data.putInt("datatype", DATA_STRING);
				data.putString("data_string", (String) object);
				break;
			}
			case DATA_OBJECT:
			{
				// Objects are not put into the bundle; sending DATA_NONE means the receiver gets
				// only the tag.
				data.putInt("datatype", DATA_NONE);
				break;
			}
			default:
			{
				data.putInt("datatype", DATA_NONE);
				break;
			}
		}
		
		msg.setData(data);
		handler.sendMessage(msg);
	}

	public void setSeekbarProcess(final int tag, final int process)
	{
		// The caller's tag is expected to hold only the widget id; the kind bits are ORed in for
		// the message so the UI learns which property changed. With tag 0x12, widgetdata is
		// written under 0x12 and the message carries 0x12 | TAG_PROCESS.
		widgetdata.setSeekbarProcess(tag & 0xFFFFFF, process);
		sendTagMessage(tag | TAG_PROCESS , process, ViewModel.DATA_INT);
	}
	
	public void setSeekbarMax(final int tag, final int max)
	{
		widgetdata.setSeekbarMax(tag & 0xFFFFFF, max);
		sendTagMessage(tag | TAG_MAX, max, ViewModel.DATA_INT);
	}

/**
 * 设置控件的显示状态GONE或VISIBLE
 */
	public void setVisibility(final int tag, final int visibility)
	{
		widgetdata.setVisibility(tag & 0xFFFFFF, visibility);
		sendTagMessage(tag | TAG_VISIBILITY, visibility, ViewModel.DATA_INT);
	}
	
	public void setIntState(final int tag, final int state)
	{
		widgetdata.setIntState(tag & 0xFFFFFF, state);
		sendTagMessage(tag | TAG_INTSTATE, state, ViewModel.DATA_INT);
	}
/**
 * 显示时间数字
 */	
	public void setIntText(final int tag, final int data)
	{
		widgetdata.setIntString(tag & 0xFFFFFF, data);
		sendTagMessage(tag | TAG_INTTIME, data, ViewModel.DATA_INT);
	}
	
/**
 * 设置控件的选择状态
 */	
	public void setSelected(final int tag, final Boolean select)
	{
		widgetdata.setSelected(tag & 0xFFFFFF, select);
		sendTagMessage(tag | TAG_SELECT, select, ViewModel.DATA_BOOL);
	}
	
/**
 * 设置控件的点击能力
 */
	public void setClickable(final int tag, final Boolean clickable)
	{
		widgetdata.setClickable(tag & 0xFFFFFF, clickable);
		sendTagMessage(tag | TAG_CLICKABLE, clickable, ViewModel.DATA_BOOL);
	}
	
	public void setEnabled(final int tag, final Boolean enabled)
	{
		widgetdata.setEnabled(tag & 0xFFFFFF, enabled);
		sendTagMessage(tag | TAG_ENABLE, enabled, ViewModel.DATA_BOOL);
	}
	
	public void setBoolState(final int tag, final Boolean boolstate)
	{
		widgetdata.setBoolState(tag & 0xFFFFFF, boolstate);
		sendTagMessage(tag | TAG_BOOLSTATE, boolstate, ViewModel.DATA_BOOL);
	}
	
	public void setText(final int tag, final String text)
	{
		widgetdata.setText(tag & 0xFFFFFF, text);
		sendTagMessage(tag | TAG_TEXT, text, ViewModel.DATA_STRING);
	}
	
	public void setArrayList(final int tag, final ArrayList<?> arraylist)
	{
		widgetdata.setArrayList(tag & 0xFFFFFF, arraylist);
		// Lists travel as tag-only messages; the list itself stays in widgetdata.
		sendTagMessage(tag | TAG_LIST);
	}
	
	public void setBitmap(final int tag, final Bitmap bitmap)
	{
		widgetdata.setBitmap(tag & 0xFFFFFF, bitmap);
		// Same tag-only path as setArrayList, since a Bitmap is not put into this bundle.
		sendTagMessage(tag | TAG_BITMAP);
	}
	
/**
 * 给当前模块赋值
 */
	public void setViewProperty(final int tag,final Object data)
	{
		if(DEBUG)
		Log.d(TAG,"setViewProperty() Object");
		widgetdata.setObject(tag & 0xFFFFFF, data);
		// The tag is posted as given, with no kind bits added, and under DATA_OBJECT the message
		// carries no value.
		sendTagMessage(tag ,  data,  ViewModel.DATA_OBJECT);
	}
/**
 * 设置文本数据
 */
	public void setViewProperty(final int tag,final String data)
	{
		// The top byte picks which widgetdata field receives the text. Any other kind is only
		// logged, yet the value is still stored in the map and posted below.
		switch (tag & 0xFF000000)	//根据tag的种类分别赋值给widgetdata中对应的参数
		{
			case TAG_TEXT: 
			{
				if(DEBUG)
					Log.d(TAG,"TAG_TEXT");
				widgetdata.setText(tag & 0xFFFFFF, data);
				break;
			}
			default:
			{
				Log.d("zzz",""+"\u5a0c\u2103\u6e41\u7039\u6c2b\u7b9f\u93c2\u89c4\u7876\u748b\u51aa\u6564\u59dd\ue61aag\u9428\u52ec\u669f\u93b9\ufffd"+Integer.toHexString(tag));
			}
		}
		this.data.setStringProperty(tag, data);
		sendTagMessage(tag,data,ViewModel.DATA_STRING);
	}
	
/**
 * 设置Int值（时间数字也以Int数据类型传过来）
 */
	public void setViewProperty(final int tag, final int data)
	{
		// For tag 0x05000012 the switch compares 0x05000000 and the widget id written is 0x12.
		// Kinds that match no case skip widgetdata but still reach the map and the UI.
		switch (tag & 0xFF000000)	//根据tag的种类分别赋值给widgetdata中对应的参数
		{
			case TAG_VISIBILITY:
			{
				if(DEBUG)
				Log.d(TAG,"TAG_VISIBILITY");
				widgetdata.setVisibility(tag & 0xFFFFFF, data);
				break;
			}
			case TAG_INTSTATE:
			{
				if(DEBUG)
					Log.d(TAG,"TAG_INTSTATE");
				widgetdata.setIntState(tag & 0xFFFFFF, data);
				break;
			}
			case TAG_MAX:
			{
				if(DEBUG)
					Log.d(TAG,"TAG_MAX");
				widgetdata.setSeekbarMax(tag & 0xFFFFFF, data);
				break;
			}
			case TAG_PROCESS:
			{
				if(DEBUG)
					Log.d(TAG,"TAG_PROCESS");
				widgetdata.setSeekbarProcess(tag & 0xFFFFFF, data);
				break;
			}
			case TAG_INTTIME:
			{
				if(DEBUG)
					Log.d(TAG,"TAG_INTTIME");
				widgetdata.setIntText(tag & 0xFFFFFF, data);
				break;
			}
			default:
			{
				Log.d("zzz",""+"\u5a0c\u2103\u6e41\u7039\u6c2b\u7b9f\u93c2\u89c4\u7876\u748b\u51aa\u6564\u59dd\ue61aag\u9428\u52ec\u669f\u93b9\ufffd"+Integer.toHexString(tag));
				break;
			}
		}
		this.data.setIntProperty(tag, data);
		sendTagMessage(tag, data, ViewModel.DATA_INT);
	}
	
/**
 * 设置控件的选中状态、可点击状态、使能状态、布尔状态
 */
	public void setViewProperty(final int tag, final Boolean value_bool)
	{
		// Logged whatever DEBUG holds, unlike the other traces.
		Log.d(TAG,"setViewProperty"+ " tag:"+Integer.toHexString(tag)+"value_bool:"+value_bool);
		switch (tag & 0xFF000000)
		{
			case TAG_SELECT:
			{
				if(DEBUG)
				Log.d(TAG,"TAG_SELECT");
				widgetdata.setSelected(tag & 0xFFFFFF, value_bool);
				break;
			}
			
			case TAG_CLICKABLE:
			{
				if(DEBUG)
				Log.d(TAG,"TAG_CLICKABLE");
				widgetdata.setClickable(tag & 0xFFFFFF, value_bool);
				break;
			}
			
			case TAG_ENABLE:
			{
				if(DEBUG)
				Log.d(TAG,"TAG_ENABLE");
				widgetdata.setEnabled(tag & 0xFFFFFF, value_bool);
				break;
			}
			case TAG_BOOLSTATE:
			{
				if(DEBUG)
					Log.d(TAG,"TAG_BOOLSTATE");
				widgetdata.setBoolState(tag & 0xFFFFFF, value_bool);
				break;
			}
			default:
			{
				Log.d("zzz",""+"\u5a0c\u2103\u6e41\u7039\u6c2b\u7b9f\u93c2\u89c4\u7876\u748b\u51aa\u6564\u59dd\ue61aag\u9428\u52ec\u669f\u93b9\ufffd"+Integer.toHexString(tag));
				break;
			}
		}
		data.setBoolProperty(tag, value_bool);
		sendTagMessage(tag, value_bool, ViewModel.DATA_BOOL);
	}
	
	public void setViewProperty(final int tag, final Bitmap data)
	{
		switch (tag & 0xFF000000)
		{
			case TAG_BITMAP: 
			{
				if(DEBUG)
					Log.d(TAG,"TAG_BITMAP");
				widgetdata.setBitmap(tag & 0xFFFFFF, data);
				break;
			}
			default:
			{
				Log.d("zzz",""+"\u5a0c\u2103\u6e41\u7039\u6c2b\u7b9f\u93c2\u89c4\u7876\u748b\u51aa\u6564\u59dd\ue61aag\u9428\u52ec\u669f\u93b9\ufffd"+Integer.toHexString(tag));
				break;
			}
		}
		this.data.setBitmapProperty(tag, data);
		// Only the tag is posted; the image can be read back with getViewBitmapProperty using the
		// same full tag.
		sendTagMessage(tag);
	}
	
/**
 * 设置列表数据
 */
	public void setViewProperty(final int tag, final ArrayList<?> data)
	{
		switch (tag & 0xFF000000)
		{
			case TAG_LIST: 
			{
				if(DEBUG)
					Log.d(TAG,"TAG_LIST");
				widgetdata.setArrayList(tag & 0xFFFFFF, data);
				break;
			}
			default:
			{
				Log.d("zzz",""+"\u5a0c\u2103\u6e41\u7039\u6c2b\u7b9f\u93c2\u89c4\u7876\u748b\u51aa\u6564\u59dd\ue61aag\u9428\u52ec\u669f\u93b9\ufffd"+Integer.toHexString(tag));
				break;
			}
		}
		this.data.setArrayListProperty(tag, data);
		// As with bitmaps, the list is not put into the message and is read back by full tag
		// through getViewArrayListProperty.
		sendTagMessage(tag);
	}
	
	public void setViewProperty(final int tag)
	{
		// Stores nothing and only triggers updateUI(tag) for values already stored.
		sendTagMessage(tag);
	}
	
/**
 * 判断后返回结构体
 */
	public BaseViewData getViewDataProperty(final int tag)
	{
		// Reads from widgetdata; the getters below read the full-tag map instead.
		return widgetdata.getViewDataProperty(tag);
	}
	
	public Object getViewObjectProperty(final int tag)
	{
		return data.getObjectProperty(tag);
	}
	
	public int getViewIntProperty(final int tag)
	{
		return data.getIntProperty(tag);
	}

	public Boolean getViewBoolProperty(final int tag)
	{
		return data.getBoolProperty(tag);
	}
	
	public String getViewStringProperty(final int tag)
	{
		return data.getStringProperty(tag);
	}
	
	public Bitmap getViewBitmapProperty(final int tag)
	{
		return data.getBitmapProperty(tag);
	}
	
	public ArrayList<?> getViewArrayListProperty(final int tag)
	{
		return data.getArrayListProperty(tag);
	}
/**
 * 传数据接口
 */
	public void onViewEvent(final int tag, final int event)
	{
		if(DEBUG)
			Log.d(TAG,"[onViewEvent] "+" tag:"+Integer.toHexString(tag)+" event:"+event);
		// Unlike the setters, events are delivered synchronously on the caller's thread, not
		// through the handler. With no listener registered they are dropped, not queued.
		if(eventListener != null)
		{
			eventListener.onViewEvent(tag, event);
		}
	}
	
	public void onViewEvent(final int tag, final int event, final int data)
	{
		if(DEBUG)
			Log.d(TAG,"[onViewEvent] "+" tag:"+ Integer.toHexString(tag)+" event:"+event +" data:"+data);
		if(eventListener != null)
		{
			eventListener.onViewEvent(tag, event,data);
		}
	}
	
	public void onViewEvent(final int tag, final int event, final String data)
	{
		if(DEBUG)
			Log.d(TAG,"[onViewEvent] "+" tag:"+ Integer.toHexString(tag)+" event:"+event +" data:"+data);
		if(eventListener != null)
		{
			eventListener.onViewEvent(tag, event,data);
		}
	}
	
	public void onViewEvent(final int tag, final int event, final Boolean data)
	{
		if(DEBUG)
			Log.d(TAG,"[onViewEvent] "+" tag:"+ Integer.toHexString(tag)+" event:"+event +" data:"+data);
		if(eventListener != null)
		{
			eventListener.onViewEvent(tag, event,data);
		}
	}
	
	public void onViewEvent(final int tag, final int event, final Object data)
	{
		if(DEBUG)
			Log.d(TAG,"[onViewEvent] "+" tag:"+ Integer.toHexString(tag)+" event:"+event +" data:"+data);
		if(eventListener != null)
		{
			eventListener.onViewEvent(tag, event,data);
		}
	}
/**
 * Toast
 */
	private void Toastshow(Context context, String toaststring , int time)
	{
		if(toast!=null)
		{
			// Cancelling the earlier toast makes rapid requests replace each other instead of
			// queueing one after another.
			toast.cancel();
			toast = null;
		}
		toast = Toast.makeText(context,toaststring, time);
		toast.show();
	}
	
	public void showToast(Context context,String string,int time)
	{
		Message msg = new Message();
		msg.what = MESSAGE_SHOW_TOAST;
		Bundle data = new Bundle();
		data.putInt("toasttime", time);
		data.putString("toaststring", string);
		msg.setData(data);
		// The Context rides in msg.obj because a Bundle cannot hold it; time becomes the duration
		// argument of Toast.makeText.
		msg.obj = context;
		handler.sendMessage(msg);
	}
	
	
	
	
	/**
	 * new Handler() binds to the Looper of the thread that constructs ViewModel and throws if that
	 * thread has none. All refresh callbacks and toasts run on that thread, so producers may call
	 * the setters from background threads.
	 */
	private Handler handler=new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if(msg.what == MESSAGE_SHOW_TOAST)
			{
				if(DEBUG)
					Log.d(TAG,"[handleMessage]showToast");
				Toastshow((Context)msg.obj,msg.getData().getString("toaststring"),msg.getData().getInt("toasttime"));
			}
			else
			{
				if(DEBUG)
					Log.d(TAG,"[handleMessage]  tag:"+ Integer.toHexString(msg.getData().getInt("tag")));
				// Messages posted before any callback is registered are delivered if one is set
				// before they are handled; otherwise they are discarded.
				if(mIUIfreshCallback != null)
				{
					// The datatype picks which updateUI overload receives the payload; a code with
					// no case here is ignored.
					switch (msg.getData().getInt("datatype"))
					{
						case DATA_NONE:
						{
							mIUIfreshCallback.updateUI(msg.getData().getInt("tag"));
							break;
						}
						case DATA_BOOL:
						{
							mIUIfreshCallback.updateUI(msg.getData().getInt("tag"), msg.getData().getBoolean("data_bool"));
							if(DEBUG)
								Log.d(TAG,"[handleMessage]  data_bool"+ msg.getData().getBoolean("data_bool"));
							break;
						}
						case DATA_INT:
						{
							mIUIfreshCallback.updateUI(msg.getData().getInt("tag"), msg.getData().getInt("data_int"));
							if(DEBUG)
								Log.d(TAG,"[handleMessage]  data_int"+ msg.getData().getInt("data_int"));
							break;
						}
						case DATA_STRING:
						{
							mIUIfreshCallback.updateUI(msg.getData().getInt("tag"),  msg.getData().getString("data_string"));
							if(DEBUG)
								Log.d(TAG,"[handleMessage]  data_string"+msg.getData().getString("data_string"));
							break;
						}
						default:
						{
							break;
						}
					}
				}
			}
		}
	};

}
