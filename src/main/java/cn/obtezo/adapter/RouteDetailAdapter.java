/*
 * Supplies a list view with one row per route step, each showing an icon chosen from the step's
 * numeric icon type plus the step's name and info text. Rows are inflated once and then recycled.
 * A holder attached as the view tag caches the three child views, so later binds skip the lookups.
 * The backing list can be swapped with setListItem, but the caller must then notify the adapter,
 * since nothing here does.
 */
package cn.obtezo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obtezo.entity.RouteDetailItem;
import cn.obtezo.mazdacarassist.R;

import java.util.List;

public class RouteDetailAdapter extends BaseAdapter {
	private List<RouteDetailItem> mList = null;
	private Context mContext;
	private LayoutInflater inflater;

	public RouteDetailAdapter(List<RouteDetailItem> mList, Context mContext) {
		super();
		this.mList = mList;
		this.mContext = mContext;
		inflater = LayoutInflater.from(this.mContext);
	}

	/**
	 * Only replaces the reference; notifyDataSetChanged must follow for the list to redraw.
	 */
	public void setListItem(List<RouteDetailItem> list) {
		mList = list;
	}

	@Override
	public int getCount() {
		// A null list reads as empty, so the list view shows no rows.
		if (mList != null) {
			return mList.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a null list or for a position at or past the end.
		if (mList != null && position < mList.size()) {
			return mList.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A null convertView means no recycled row is available, so one is inflated and its
		// children are cached in a holder; otherwise the holder stored in the tag is reused.
		if (null == convertView) {
			convertView = inflater.inflate(R.layout.route_detail_item, null);
			viewHolder = new ViewHolder();
			viewHolder.roadClass = (ImageView) convertView
					.findViewById(R.id.road_class);
			viewHolder.roadName = (TextView) convertView
					.findViewById(R.id.road_name);
			viewHolder.roadInfo = (TextView) convertView
					.findViewById(R.id.road_info);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Every field is rebound on each call because a recycled row still shows the previous
		// item's data.
		int roadClass = getIconTypeRes(mList.get(position).getIconType());
		viewHolder.roadClass.setImageResource(roadClass);
		viewHolder.roadName.setText(mList.get(position).getRouteName());
		viewHolder.roadInfo.setText(mList.get(position).getRouteInfo());

		return convertView;
	}

	/**
	 * 根据导航图标类型，获取对应的图标资源，未知类型为直行
	 */
	private int getIconTypeRes(int iconType) {
		int res = R.drawable.ic_map_staight;
		// For example, iconType 11 yields ic_map_enter_roundabout and 14 yields ic_map_tollgate,
		// while 1, 9 or 10 keep the initial value.
		switch (iconType) {
		case 11:
			res = R.drawable.ic_map_enter_roundabout;
			break;
		case 12:
			res = R.drawable.ic_map_out_roundabout;
			break;
		case 14:
			res = R.drawable.ic_map_tollgate;
			break;
		case 13:
			res = R.drawable.ic_map_service_area;
			break;
		case 2:
			res = R.drawable.ic_map_left;
			break;
		case 3:
			res = R.drawable.ic_map_right;
			break;
		case 4:
			res = R.drawable.ic_map_leftfront;
			break;
		case 5:
			res = R.drawable.ic_map_rightfront;
			break;
		case 6:
			res = R.drawable.ic_map_leftback;
			break;
		case 7:
			res = R.drawable.ic_map_rightback;
			break;
		case 8:
			res = R.drawable.ic_map_turnaround;
			break;
		}
		return res;
	}

	public static class ViewHolder {
		ImageView roadClass;
		TextView roadName;
		TextView roadInfo;
	}

}
