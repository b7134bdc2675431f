/*
 * Shows up to three looks, each with an optional text, background and text color read from layout
 * attributes, and reports clicks to the shared ViewModel under an integer tag built from the
 * view's string tag. The constructor fills the per-state arrays and the state count, and setState
 * then applies the set attributes of the chosen state. performClick sends the current state as a
 * boolean when there are two states, or as an index when there are three. restoreProperty reuses
 * bound ButtonViewData or fetches it from the ViewModel by that integer tag.
 */
package cn.obtezo.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Button;

import cn.obtezo.mediaplayer.module.viewdata.ButtonViewData;
import cn.obtezo.myview.SkinResource;
import cn.obtezo.viewmodule.ViewModel;

public class TristateButton extends Button {

	/**
	 * -1 means no state has been applied yet, so the first in-range setState call always takes
	 * effect.
	 */
	private int state = -1;
	/**
	 * Stays 0 when no attribute is set, which makes every setState call return early.
	 */
	private int stateCount = 0;
	private final int STATA_COUNT = 3;

	private String[] texts = new String[STATA_COUNT];
	private int backgroundIds[] = new int[STATA_COUNT];

	private int textColors[] = new int[STATA_COUNT];
	/**
	 * Records which colors were given, since textColors uses -1 for missing ones and -1 is also a
	 * valid opaque white color int.
	 */
	private boolean hasTextColors[] = new boolean[STATA_COUNT];

	/**
	 * The constructor reads TypedArray indices 0-2 as texts, 3-5 as backgrounds and 6-8 as text
	 * colors, in the order these names are listed.
	 */
	private final String[] names = new String[] { "text1", "text2", "text3",
			"background1", "background2", "background3", "textColor1",
			"textColor2", "textColor3" };

	// 点击事件相关
	int tag;
	String tagString;

	public TristateButton(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.buttonStyle);
	}

	public TristateButton(Context context) {
		this(context, null);
	}

	public TristateButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Runs first, so tag is already set before any click or restoreProperty can use it.
		initTag();
		// 皮肤上下文不可用时使用自身上下文
		Context c = SkinResource.getSkinContext();
		if(c == null) c = context;
		TypedArray a = c.obtainStyledAttributes(attrs,
				SkinResource.getSkinStyleableIdByName(names));
		int array[] = { a.getResourceId(0, -1), a.getResourceId(1, -1),
				a.getResourceId(2, -1) };

		// Texts assign stateCount directly, and the later groups can only raise it through
		// Math.max; for example, setting only text1 and text2 gives 2.
		for (int i = 0; i < array.length; i++) {
			if (array[i] != -1) {
				texts[i] = c.getResources().getString(array[i]);
				stateCount = i + 1;
			} else
				texts[i] = null;
		}

		backgroundIds[0] = a.getResourceId(3, -1);
		backgroundIds[1] = a.getResourceId(4, -1);
		backgroundIds[2] = a.getResourceId(5, -1);

		// stateCount is the highest index set in any group plus one. For example, texts 1-3 plus
		// only textColor1 gives 3.
		for (int i = 0; i < backgroundIds.length; i++) {
			if (backgroundIds[i] != -1) {
				stateCount = Math.max(stateCount, i + 1);
			}
		}

		int array1[] = { a.getResourceId(6, -1), a.getResourceId(7, -1),
				a.getResourceId(8, -1) };
		for (int i = 0; i < array1.length; i++) {
			if (array1[i] != -1) {
				textColors[i] = c.getResources().getColor(array1[i]);
				hasTextColors[i] = true;
				stateCount = Math.max(stateCount, i + 1);
			} else
				textColors[i] = -1;
		}

		a.recycle();

	}

	public void setState(int i) {
		// Out-of-range indices are ignored; for example, with stateCount 2, a call with 2 does
		// nothing.
		if (i < 0 || i > (getStateCount() - 1))
			return;

		// Repeating the current index is skipped, so text or colors changed elsewhere are not
		// overwritten.
		if (getState() == i)
			return;

		state = i;

		// Only attributes defined for this state are applied, and unset ones keep what the
		// previous state showed.
		if (texts[i] != null)
			setText(texts[i]);

		if (hasTextColors[i])
			setTextColor(textColors[i]);

		if (backgroundIds[i] != -1) {
			setBackgroundResource(backgroundIds[i]);
		}
	}

	/**
	 * true maps to state 0, matching performClick, which reports state 0 as true in the two-state
	 * case.
	 */
	public void setState(boolean onOff) {
		if (onOff)
			setState(0);
		else
			setState(1);
	}

	public int getState() {
		return state;
	}

	public int getStateCount() {
		return stateCount;
	}

	@Override
	public boolean performClick() {

		// Sends the event before the superclass runs click listeners; any count other than 2 or 3
		// sends nothing.
		if (getStateCount() == 2)
			ViewModel.getInstance().onViewEvent(tag, 0, getState() == 0);
		else if (getStateCount() == 3)
			ViewModel.getInstance().onViewEvent(tag, 0, getState());

		return super.performClick();
	}

	private void initTag() {
		// The tag must be a String or null at this point.
		tagString = (String) getTag();

		// Integer.toHexString(33) is "21", so a tag "0a" becomes "210a", which is parsed below as
		// 0x210a = 8458.
		String result = Integer.toHexString(33) + tagString;
		setTag(result);
		
		// 十六进制中的数据（字符串）转为一个整形 
		// Integer.parseInt("ffff", 16) 输出为 65535
		try {
			tag = Integer.parseInt(result, 16);
		} catch (NumberFormatException e){
			// A null tag (which gives "21null"), a non-hex tag or a value too large for int ends
			// here with -1.
			tag = -1;
		}
	}

	public ButtonViewData getData() {
		return data;
	}

	public void setData(ButtonViewData data) {
		// Null is ignored, so once data is attached this method cannot detach it.
		if (data != null)
			this.data = data;
	}

	private ButtonViewData data = null;

	public final boolean isDataAttach() {
		return data != null;
	}

	public void restoreProperty() {
		if (isDataAttach()) // 已绑定数据时直接恢复
		{
			data.restoreProperty(TristateButton.this);
		} else // 否则从 ViewModel 获取数据
		{
			// The lookup uses the integer tag; a null result leaves the button unbound, so a later
			// call will try again.
			data = (ButtonViewData) ViewModel.getInstance().getViewDataProperty(
					tag);
			if (isDataAttach()) {
				data.restoreProperty(this);
			}
		}
	}

}
