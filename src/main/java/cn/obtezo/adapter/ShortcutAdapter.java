/*
 * Backs a grid of app shortcuts, binding each AppInfo to an icon and a name in a recycled row
 * whose holder caches the two child views. The item's appFlag picks how the row is filled. Flag 2
 * uses the drawable and name stored on the item. Flag 1 treats appName as a key that AppInfoUtil
 * resolves to an icon resource and a display name.
 */
package cn.obtezo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obtezo.entity.AppInfo;
import cn.obtezo.mazdacarassist.R;
import cn.obtezo.utils.AppInfoUtil;

import java.util.List;

public class ShortcutAdapter extends BaseAdapter {
	private List<AppInfo> mList = null;
	private Context mContext;
	private LayoutInflater inflater;

	public ShortcutAdapter(List<AppInfo> mList, Context mContext) {
		super();
		this.mList = mList;
		this.mContext = mContext;
		inflater = LayoutInflater.from(this.mContext);
	}

	public void setListItem(List<AppInfo> list) {
		mList = list;
	}

	@Override
	public int getCount() {
		// A null list counts as zero items.
		if (mList != null) {
			return mList.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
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
		if (null == convertView) {
			convertView = inflater.inflate(R.layout.app_info_item, null);
			viewHolder = new ViewHolder();
			viewHolder.appIcon = (ImageView) convertView
					.findViewById(R.id.app_icon);
			viewHolder.appName = (TextView) convertView
					.findViewById(R.id.app_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		AppInfo info = mList.get(position);
		// A null entry returns the row without binding, so a recycled row keeps its previous
		// contents.
		if (info == null) {
			return convertView;
		}
		// Any flag other than 1 or 2 also leaves the row's views unchanged.
		if (info.appFlag == 2) {
			viewHolder.appIcon.setImageDrawable(info.appIcon);
			viewHolder.appName.setText(info.appName);
		} else if (info.appFlag == 1) {
			viewHolder.appIcon.setImageResource(AppInfoUtil.getAppIconRes(info
					.appName));
			viewHolder.appName.setText(AppInfoUtil.getAppName(mContext,
					info.appName));
		}
		return convertView;
	}

	public static class ViewHolder {
		ImageView appIcon;
		TextView appName;
	}

}
