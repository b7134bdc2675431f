/*
 * Lists OBD item names and handles taps on them. A tap looks the name up through the OBD DAO, puts
 * the stored names, category and description into the shared ViewModel under the description
 * page's view ids, and then switches to that page. Each row's title view carries its current
 * position as a tag, and the click handler reads it to find the tapped name. The adapter keeps the
 * caller's list itself, and setListData notifies the view after replacing it.
 */
package cn.obtezo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.obtezo.database.DAOFactory;
import cn.obtezo.database.OBDDAO;
import cn.obtezo.entity.MyObdItemData;
import cn.obtezo.mazdacarassist.R;
import cn.obtezo.viewmodel.ViewModel;

import java.util.List;
import cn.obtezo.viewmodel.PageDefine;

public class MyObdListAdapter extends BaseAdapter {
	private static final String TAG = "MyObdListAdapter";
	private Context m_context;
	
	private List<String> m_listData;
	public MyObdListAdapter(Context context, List<String> data){
		m_context = context;
		m_listData = data;
	}

	
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (null == convertView) {
			convertView = LayoutInflater.from(m_context).inflate(R.layout.obd_list_item_view, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.obd_list_item_title);
			convertView.setTag(holder);
			// The listener is attached once per inflated row. It resolves the item through the
			// title's tag at click time, so it follows the row when the row is reused for another
			// position.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				
				public void onClick(View v) {
					// For example, a row last bound at position 3 has tag 3, so a tap reads
					// m_listData.get(3).
					String strItemName = m_listData.get(Integer.parseInt(holder.title.getTag().toString()));
					OBDDAO dao = DAOFactory.getInstance().getOBDDao();
					// If no DAO is available, or no data is stored for the name, the tap does
					// nothing.
					if (null == dao) {
						return;
					}
					MyObdItemData data = dao.getObdItemData(strItemName);
					if (null != data) {
						// All description fields are stored before jumpPage, so they are already
						// in the ViewModel when the page switches.
						ViewModel.getIns().setViewProperty(R.id.obd_discription_title, strItemName);
						ViewModel.getIns().setViewProperty(R.id.obd_discription_text_chinese_name, data.m_strChineseName);
						ViewModel.getIns().setViewProperty(R.id.obd_discription_text_english_name, data.m_strEnglishName);
						ViewModel.getIns().setViewProperty(R.id.obd_discription_text_text_obd_explain, data.m_strCategory);
						ViewModel.getIns().setViewProperty(R.id.obd_discription_text_obd_about, data.m_strDiscription);
						// OBD description page
						ViewModel.getIns().jumpPage(PageDefine.PAGE_OBD_DISCRIPTION);
					}
				}
			});
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String title = m_listData.get(position);
		// A null entry skips both the text and the tag, so a recycled row keeps its earlier text
		// and position.
		if (null != title) {
			holder.title.setText(title);
			holder.title.setTag(position);
		}
		return convertView;
	}

	public void setListData(List<String> data){
		// A different previous list object is emptied before being replaced, so any caller still
		// holding it sees it empty.
		if (m_listData != data) {
			m_listData.clear();
		}
		m_listData = data;
		notifyDataSetChanged();
	}
	
	public int getCount() {
		return m_listData.size();
	}

	public Object getItem(int position) {
		return m_listData.get(position);
	}

	public long getItemId(int id) {
		return id;
	}
	
	public static class ViewHolder{
		TextView title;
	}

}
