/*
 * Keeps the pending view data for every widget in one map keyed by widget id, and creates the
 * right data class on first use. Each setter masks the id with 0xF00000. If that widget type
 * supports the property, the setter either updates the existing entry or creates a new one with
 * only that property marked; unsupported combinations are logged and nothing is stored. Each
 * masked type always maps to the same data class here, so the create branch runs only when the id
 * has no entry yet. getViewDataProperty hands a stored object back, and its restoreProperty writes
 * the marked values onto a view.
 */
package cn.obtezo.mediaplayer.module.viewdata;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds view data per widget id; bits 0xF00000 of the id give the widget type
 * (0x100000 text, 0x200000 button, 0x300000 image, 0x400000 seek bar,
 * 0x800000 list, 0xF00000 other).
 */
public class WidgetDataProperties {
    /**
     * Keys are full widget ids, not masked types, so ids 0x100001 and 0x100002 each get their own
     * TextViewData. Values are never null, because each put stores a newly created object.
     */
    private ConcurrentHashMap<Integer,Object> mDataMap = new ConcurrentHashMap<Integer, Object>();

    /**
     * Returns null when no setter has stored anything for widgetId, for example before the first
     * setVisibility or setText call for that id.
     */
    public BaseViewData getViewDataProperty(int widgetId){
        return (BaseViewData) mDataMap.get(widgetId);
    }

    public void setVisibility(int widgetId,int visibility){
        // Only bits 20 to 23 of the id decide the type, and higher bits are ignored. For example,
        // 0x1100003 & 0xF00000 is 0x100000, so that id is treated as a text widget.
        switch (0xF00000&widgetId){
            case 0x100000:
                if(mDataMap.get(widgetId) instanceof TextViewData){
                    ((TextViewData) mDataMap.get(widgetId)).setVisibility(visibility);
                }else {
                    // With no entry yet, the new TextViewData has only visibility marked, so
                    // restoring it later leaves the view's text untouched.
                    TextViewData textViewData = new TextViewData();
                    textViewData.setVisibility(visibility);
                    mDataMap.put(widgetId,textViewData);
                }
                break;
            case 0x200000:
                if(mDataMap.get(widgetId) instanceof ButtonViewData){
                    ((ButtonViewData) mDataMap.get(widgetId)).setVisibility(visibility);
                }else {
                    ButtonViewData buttonViewData = new ButtonViewData();
                    buttonViewData.setVisibility(visibility);
                    mDataMap.put(widgetId,buttonViewData);
                }
                break;
            case 0x300000:
                if(mDataMap.get(widgetId) instanceof ImageData){
                    ((ImageData) mDataMap.get(widgetId)).setVisibility(visibility);
                }else {
                    ImageData imageData = new ImageData();
                    imageData.setVisibility(visibility);
                    mDataMap.put(widgetId,imageData);
                }
                break;
            // Seek bar, list and other widgets have no stored visibility, so the call is logged
            // and the map is not changed.
            default:
                Log.d("zzz","控件无此属性值");
                break;
        }
    }

    public void setText(int widgetId,String text){
        switch (0xF00000&widgetId){
            case 0x100000:
                if(mDataMap.get(widgetId) instanceof TextViewData){
                    ((TextViewData) mDataMap.get(widgetId)).setText(text);
                }else {
                    TextViewData textViewData = new TextViewData();
                    // A null text still creates an entry, but with no text marked, because
                    // TextViewData.setText ignores null. getText on that id then returns an empty
                    // string.
                    textViewData.setText(text);
                    mDataMap.put(widgetId,textViewData);
                }
                break;
            default:
                Log.d("zzz","控件无此属性值");
                break;
        }
    }
    /**
     * Stores an int for a text widget. restoreProperty writes it only to a TimeTextView, through
     * setTimeText.
     */
    public void setIntText(int widgetId,int intText){
        switch (0xF00000&widgetId){
            case 0x100000:
                if(mDataMap.get(widgetId) instanceof TextViewData){
                    ((TextViewData) mDataMap.get(widgetId)).setIntText(intText);
                }else {
                    TextViewData textViewData = new TextViewData();
                    textViewData.setIntText(intText);
                    mDataMap.put(widgetId,textViewData);
                }
                break;
            default:
                Log.d("zzz","控件无此属性值");
                break;
        }
    }
    /**
     * Returns null for ids that are not text widgets or have no entry yet. Returns an empty string
     * for a text entry whose text was never set, for example after only setVisibility(0x100001,
     * View.GONE).
     */
    public String getText(int widgetId){
        String text = null;
        switch (0xF00000&widgetId){
            case 0x100000:
                if(mDataMap.get(widgetId) instanceof TextViewData){
                    text = ((TextViewData) mDataMap.get(widgetId)).getText();
                }
                break;
            default:
                Log.d("zzz","控件无此属性值");
                break;
        }
        return text;
    }
    /**
     * Int state for a button widget, applied only to a TristateButton when restored.
     */
    public void setIntState(int widgetId,int state){
        switch (0xF00000&widgetId){
            case 0x200000:
                if(mDataMap.get(widgetId) instanceof ButtonViewData){
                    ((ButtonViewData) mDataMap.get(widgetId)).setIntState(state);
                }else {
                    ButtonViewData buttonViewData = new ButtonViewData();
                    buttonViewData.setIntState(state);
                    mDataMap.put(widgetId,buttonViewData);
                }
                break;
            default:
                Log.d("zzz","控件无此属性值");
                break;
        }
    }

    /**
     * Does the same as setIntText: the int goes into the text widget's int text and is marked for
     * restoring.
     */
    public void setIntString(int widgetId,int state){
        switch (0xF00000&widgetId){
            case 0x100000:
                if(mDataMap.get(widgetId) instanceof TextViewData){
                    ((TextViewData) mDataMap.get(widgetId)).setIntText(state);
                }else {
                    TextViewData textViewData = new TextViewData();
                    textViewData.setIntText(state);
                    mDataMap.put(widgetId,textViewData);
                }
                break;
            default:
                Log.d("zzz","控件无此属性值");
                break;
        }
    }



    /**
     * Selected and enabled are stored only for button ids, although every data class inherits
     * them. The same call on any other type is logged and ignored.
     */
    public void setSelected(int widgetId,Boolean selected){
        switch (0xF00000&widgetId){
            case 0x200000:
                if(mDataMap.get(widgetId) instanceof ButtonViewData){
                    ((ButtonViewData) mDataMap.get(widgetId)).setSelected(selected);
                }else {
                    ButtonViewData buttonViewData = new ButtonViewData();
                    buttonViewData.setSelected(selected);
                    mDataMap.put(widgetId,buttonViewData);
                }
                break;
            default:
                Log.d("zzz","控件无此属性值");
                break;
        }
    }

    /**
     * A null Boolean is stored and marked. restoreProperty then unboxes it for View.setEnabled,
     * which throws a NullPointerException.
     */
    public void setEnabled(int widgetId,Boolean enabled){
        switch (0xF00000&widgetId){
            case 0x200000:
                if(mDataMap.get(widgetId) instanceof ButtonViewData){
                    ((ButtonViewData) mDataMap.get(widgetId)).setEnabled(enabled);
                }else {
                    ButtonViewData buttonViewData = new ButtonViewData();
                    buttonViewData.setEnabled(enabled);
                    mDataMap.put(widgetId,buttonViewData);
                }
                break;
            default:
                Log.d("zzz","控件无此属性值");
                break;
        }
    }
    /**
     * Clickable is the one flag stored for both buttons and seek bars, and each type gets its own
     * data class under its own ids.
     */
    public void setClickable(int widgetId,Boolean clickable){
        switch (0xF00000&widgetId){
            case 0x200000:
                if(mDataMap.get(widgetId) instanceof ButtonViewData){
                    ((ButtonViewData) mDataMap.get(widgetId)).setClickable(clickable);
                }else {
                    ButtonViewData buttonViewData = new ButtonViewData();
                    buttonViewData.setClickable(clickable);
                    mDataMap.put(widgetId,buttonViewData);
                }
                break;
            case 0x400000:
                if(mDataMap.get(widgetId) instanceof SeekBarData){
                    ((SeekBarData) mDataMap.get(widgetId)).setClickable(clickable);
                }else {
                    SeekBarData seekBarData = new SeekBarData();
                    seekBarData.setClickable(clickable);
                    mDataMap.put(widgetId,seekBarData);
                }
                break;
            default:
                Log.d("zzz","控件无此属性值");
                break;
        }
    }

    /**
     * When restored, the boolean state is written to a TristateButton after any int state.
     */
    public void setBoolState(int widgetId,Boolean state){
        switch (0xF00000&widgetId){
            case 0x200000:
                if(mDataMap.get(widgetId) instanceof ButtonViewData){
                    ((ButtonViewData) mDataMap.get(widgetId)).setBoolState(state);
                }else {
                    ButtonViewData buttonViewData = new ButtonViewData();
                    buttonViewData.setBoolState(state);
                    mDataMap.put(widgetId,buttonViewData);
                }
                break;
            default:
                Log.d("zzz","控件无此属性值");
                break;
        }
    }

    /**
     * Progress and max go into the same SeekBarData entry and can be set in any order; the order
     * of setter calls does not change the order in which they are written to the view.
     */
    public void setSeekbarProcess(int widgetId,int process){
        switch (0xF00000&widgetId){
            case 0x400000:
                if(mDataMap.get(widgetId) instanceof SeekBarData){
                    ((SeekBarData) mDataMap.get(widgetId)).setProcess(process);
                }else {
                    SeekBarData seekBarData = new SeekBarData();
                    seekBarData.setProcess(process);
                    mDataMap.put(widgetId,seekBarData);
                }
                break;
            default:
                Log.d("zzz","控件无此属性值");
                break;
        }
    }
    public void setSeekbarMax(int widgetId,int max){
        switch (0xF00000&widgetId){
            case 0x400000:
                if(mDataMap.get(widgetId) instanceof SeekBarData){
                    ((SeekBarData) mDataMap.get(widgetId)).setMax(max);
                }else {
                    SeekBarData seekBarData = new SeekBarData();
                    seekBarData.setMax(max);
                    mDataMap.put(widgetId,seekBarData);
                }
                break;
            default:
                Log.d("zzz","控件无此属性值");
                break;
        }
    }
    /**
     * The list reference is stored as given. ListViewData does not write it to the view when
     * restored, so readers use getArray.
     */
    public void setArrayList(int widgetId,ArrayList<?> arrayList){
        switch (0xF00000&widgetId){
            case 0x800000:
                if(mDataMap.get(widgetId) instanceof ListViewData){
                    ((ListViewData) mDataMap.get(widgetId)).setArrayList(arrayList);
                }else {
                    ListViewData listViewData = new ListViewData();
                    listViewData.setArrayList(arrayList);
                    mDataMap.put(widgetId,listViewData);
                }
                break;
            default:
                Log.d("zzz","控件无此属性值");
                break;
        }
    }

    /**
     * A null bitmap is still marked, so restoring writes null to the ImageView.
     */
    public void setBitmap(int widgetId,Bitmap bitmap){
        switch (0xF00000&widgetId){
            case 0x300000:
                if(mDataMap.get(widgetId) instanceof ImageData){
                    ((ImageData) mDataMap.get(widgetId)).setBitmap(bitmap);
                }else {
                    ImageData imageData = new ImageData();
                    imageData.setBitmap(bitmap);
                    mDataMap.put(widgetId,imageData);
                }
                break;
            default:
                Log.d("zzz","控件无此属性值");
                break;
        }
    }

    /**
     * Only ids whose type bits are 0xF00000 store an object. Any other id is dropped without the
     * log line that the other setters write.
     */
    public void setObject(int widgetId,Object object){
        switch (0xF00000&widgetId){
            case 0xF00000:
                if(mDataMap.get(widgetId) instanceof OtherViewData){
                    ((OtherViewData) mDataMap.get(widgetId)).setObject(object);
                }else {
                    OtherViewData otherViewData = new OtherViewData();
                    otherViewData.setObject(object);
                    mDataMap.put(widgetId,otherViewData);
                }
                break;
            default:
                break;
        }
    }

}
