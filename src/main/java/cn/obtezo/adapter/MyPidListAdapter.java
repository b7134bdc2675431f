/*
 * Supplies list rows from a list of PID entries, one row per entry. getView inflates the row
 * layout only when the list offers no recycled view. It keeps that row's two text views in a
 * ViewHolder tag and reuses them on later calls. setListData swaps the backing list and asks the
 * list view to redraw, and getCount and getItem read whichever list is current.
 */
package cn.obtezo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.obtezo.entity.PID;
import cn.obtezo.mazdacarassist.R;

import java.util.List;

/**
 * Rows of the fast-detect list: each PID's name and its current reading.
 */
public class MyPidListAdapter extends BaseAdapter {
	private Context m_context;
	private List<PID> m_listData;

	public MyPidListAdapter(Context context, List<PID> data){
		m_context = context;
		m_listData = data;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means no recycled row is available, so the layout is inflated and its
		// views are looked up once; otherwise the holder saved in the tag is reused.
		if (null == convertView) {
			convertView = LayoutInflater.from(m_context).inflate(R.layout.pid_list_item_view, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.pid_item_name);
			holder.value = (TextView) convertView.findViewById(R.id.pid_item_value);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		PID pid = m_listData.get(position);
		holder.name.setText(pid.name);
		holder.value.setText(pid.value);
		return convertView;
	}

	/**
	 * The list reference is replaced, not copied; it must not be null, since getCount calls size
	 * on it.
	 */
	public void setListData(List<PID> data){
		m_listData = data;
		notifyDataSetChanged();
	}

	public int getCount() {
		return m_listData.size();
	}

	public Object getItem(int position) {
		return m_listData.get(position);
	}

	/**
	 * The row id is simply the position.
	 */
	public long getItemId(int id) {
		return id;
	}

	public static class ViewHolder{
		TextView name;
		TextView value;
	}
}
