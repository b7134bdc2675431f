/*
 * Builds the rows of a call-log list: each CallLog entry becomes a row with a call-type icon
 * level, a name and a number. Each row also has a call button that dials the number the row shows
 * at that moment. setListItem only swaps the list reference and does not tell the list view to
 * redraw.
 */
package cn.obtezo.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.CallLog.Calls;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obtezo.mazdacarassist.R;
import cn.obtezo.phone.CallLog;

import java.util.List;

public class CallLogAdapter extends BaseAdapter {
	
	private List<CallLog> mList = null;
	private Context mContext;
	private LayoutInflater inflater;

	public CallLogAdapter(List<CallLog> mList, Context mContext) {
		this.mList = mList;
		this.mContext = mContext;
		inflater = LayoutInflater.from(mContext);
	}
	public void setListItem(List<CallLog> data) {
		this.mList = data;
	}

	public int getCount() {
		if (mList != null)
			return mList.size();
		else
			return 0;
	}

	public Object getItem(int position) {
		// A missing list or a position at or past the end returns null instead of throwing.
		if ((mList == null) || (position >= mList.size()))
			return null;
		else
			return mList.get(position);
	}

	public long getItemId(int id) {
		return id;
	}

	public View getView(final int position, View v, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated only when no recycled view is offered. Its holder caches the child
		// views, and the call-button listener is attached once, so a recycled row keeps its
		// listener.
		if (null == v) {
			v = inflater.inflate(R.layout.phone_calllog_item, null);
			holder = new ViewHolder();
			holder.calllogType = (ImageView) v.findViewById(R.id.calllog_type);
			holder.name = (TextView) v.findViewById(R.id.result_name);
			holder.number = (TextView) v.findViewById(R.id.result_address);
			v.findViewById(R.id.phone_calllog_call).setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					// The number is read from the row's text view at click time. After recycling,
					// the call goes to the number the row now shows, not the one it was built for.
					onClkCall(holder.number.getText().toString());
				}
			});
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		int callType = mList.get(position).getType();
		int level = 0;
		// The call type becomes the image level: incoming gives 1, missed gives 2, and any other
		// type, such as outgoing, stays 0.
		switch (callType) {
		case Calls.INCOMING_TYPE:
			level = 1;
			break;
		case Calls.MISSED_TYPE:
			level = 2;
			break;
		}
		holder.calllogType.setImageLevel(level);
		String name = mList.get(position).getName();
		String number = mList.get(position).getNumber();
		// A name equal to the number means no contact name was found, so the placeholder text is
		// shown.
		if (!name.equals(number)) {
			holder.name.setText(name);
		} else
			holder.name.setText("\u672a\u77e5");
		holder.number.setText(number);
		return v;
	}
	protected void onClkCall(final String number) {
		final String Dstnumber=number;
		// Null numbers and numbers under three characters are ignored: "12" does nothing, while
		// "123" starts a call. ACTION_CALL dials at once rather than opening the dialer.
		if(Dstnumber==null)return;
		if(Dstnumber.length()<3)return;
		Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+Dstnumber));
		mContext.startActivity(callIntent);
	}
	public static class ViewHolder {
		ImageView calllogType;
		TextView name;
		TextView number;
	}
}
