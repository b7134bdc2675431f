/*
 * Builds the rows of a contact list, each showing a name and a number, and highlights one selected
 * row. setSelectedPos stores the position and forces a rebind. getView then gives the row at that
 * position the pressed colour and gives every other row the selector background. A name equal to
 * its number, or a null name or number, shows the placeholder text. setContactListItem swaps the
 * list without notifying the view.
 */
package cn.obtezo.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.obtezo.mazdacarassist.R;
import cn.obtezo.phone.Contact;

import java.util.List;

public class ContactsAdapter extends BaseAdapter {
	public static final int TYPE_CALLLOG = 0;
	public static final int TYPE_CONTACT = 1;
	private List<Contact> mContactList = null;
	private Context mContext;
	private LayoutInflater inflater;
	/**
	 * A value of -1 matches no position, so no row is highlighted until setSelectedPos is called.
	 */
	int selectedPos = -1;

	public ContactsAdapter(List<Contact> mContactList, Context mContext) {
		this.mContactList = mContactList;
		this.mContext = mContext;
		inflater = LayoutInflater.from(mContext);
	}

	public void setContactListItem(List<Contact> mContactList) {
		this.mContactList = mContactList;
	}

	public List<Contact> getList() {
		return mContactList;
	}

	public int getCount() {
		if (mContactList != null)
			return mContactList.size();
		else
			return 0;
	}

	public Object getItem(int position) {
		if ((mContactList == null) || (position >= mContactList.size()))
			return null;
		else
			return mContactList.get(position);
	}

	public long getItemId(int id) {
		return id;
	}

	public View getView(int position, View v, ViewGroup parent) {
		ViewHolder holder;
		if (null == v) {
			v = inflater.inflate(R.layout.phone_contact_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) v.findViewById(R.id.result_name);
			holder.number = (TextView) v.findViewById(R.id.result_address);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}

		// Both branches set the background because a recycled row may still carry the highlight
		// from the position it showed before. Without the else branch, that old highlight would
		// remain.
		if (position == selectedPos) {
			Log.d("contact", "position == selectedPos:" + position);
			v.setBackgroundColor(mContext.getResources().getColor(
					R.color.item_pressed));
		} else {
			v.setBackgroundResource(R.drawable.listitem_selector);
		}
		String name = mContactList.get(position).getName();
		String number = mContactList.get(position).getNumber();
		// A null in either field shows the placeholder instead of comparing the two values, so
		// equals is never called on a null name.
		if (name == null || null == number)
			holder.name.setText("\u672a\u77e5");
		else {
			// A name equal to the number means no contact name is known, so the placeholder is
			// shown, as in the call log.
			if (!name.equals(number)) {
				holder.name.setText(name);
			} else
				holder.name.setText("\u672a\u77e5");
		}
		// The number is set on every path, including the placeholder path, so a recycled row never
		// keeps an old number.
		holder.number.setText(number);
		return v;
	}

	/**
	 * Notifying a change makes every visible row rebind, so the highlight moves to the new position
	 * right away.
	 */
	public void setSelectedPos(int pos) {
		Log.d("contact", "setSelectedPos:" + pos);
		selectedPos = pos;
		notifyDataSetChanged();
	}

	public static class ViewHolder {
		TextView name;
		TextView number;
	}
}
