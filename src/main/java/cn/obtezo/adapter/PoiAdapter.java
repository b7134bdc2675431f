/*
 * Builds the rows of AMap POI search results, showing each item's title, snippet and a one-based
 * index. The voice flag, fixed at construction, decides whether the index area is visible in each
 * inflated row. setSeletItem records a position together with a view. When getView later binds
 * that position, it paints the item area of the recorded view white, not the row being returned.
 */
package cn.obtezo.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.obtezo.mazdacarassist.R;

import com.amap.api.services.core.PoiItem;

import java.util.List;

public class PoiAdapter extends BaseAdapter {
	private List<PoiItem> mList = null;
	private Context mContext;
	private LayoutInflater inflater;
	private boolean mIsvoice = false;
	/**
	 * A value of -1 matches no position, so nothing is painted until setSeletItem is called.
	 */
	private int seletitem = -1;
	private View viewitem = null;

	public PoiAdapter(List<PoiItem> mList, Context mContext, boolean isvoice) {
		this.mList = mList;
		this.mContext = mContext;
		inflater = LayoutInflater.from(mContext);
		mIsvoice = isvoice;
	}

	public void setListItem(List<PoiItem> mList) {
		this.mList = mList;
	}

	public int getCount() {
		if (mList != null)
			return mList.size();
		else
			return 0;
	}

	public Object getItem(int position) {
		if ((mList == null) || (position >= mList.size()))
			return null;
		else
			return mList.get(position);
	}

	public long getItemId(int id) {
		return id ;
	}

	public View getView(int position, View v, ViewGroup parent) {
		ViewHolder holder;
		if (null == v) {
			v = inflater.inflate(R.layout.poi_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) v.findViewById(R.id.result_name);
			holder.address = (TextView) v.findViewById(R.id.result_address);
			holder.itemid = (TextView) v.findViewById(R.id.tv_apmitem_number);
			// Visibility is set only when a row is inflated. That is enough, because mIsvoice
			// never changes after construction.
			if (mIsvoice)
				v.findViewById(R.id.ll_tv_ampitem_number).setVisibility(
						View.VISIBLE);
			else
				v.findViewById(R.id.ll_tv_ampitem_number).setVisibility(
						View.GONE);

			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		// The white background goes on the view given to setSeletItem, which may differ from v.
		// Rows painted earlier are not reset here.
		if (position == seletitem) {
			viewitem.findViewById(R.id.ll_amplist_item)
					.setBackgroundColor(Color.WHITE);
		}
		holder.name.setText(mList.get(position).getTitle());
		holder.address.setText(mList.get(position).getSnippet());
		// For example, position 0 shows "1" and position 4 shows "5".
		holder.itemid.setText(position + 1 + "");
		return v;
	}
	/**
	 * Only stores both values without notifying the view. The painting happens on the next getView
	 * call for num.
	 */
	public void setSeletItem(int num,View v) {
		seletitem = num;
		viewitem = v;
	}

	public static class ViewHolder {
		TextView name;
		TextView address;
		TextView itemid;
	}
}
