/*
 * Favourites screen that lists the user's saved POIs from NaviModel, each row showing name and
 * address. Tapping a row offers to route to that POI or to delete it. The add button opens
 * PoiSearchActivity with request code 4, and the chosen POI is added on return. Each change
 * rebuilds the backing list of maps in place and notifies the adapter. Back and the header back
 * button both finish with RESULT_OK.
 */
package cn.obtezo.carassist;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import cn.obtezo.entity.ShortPOI;
import cn.obtezo.mazdacarassist.R;
import cn.obtezo.viewmodel.ViewModel;

import com.amap.api.services.core.PoiItem;
import com.amap.navi.NaviModel;
import com.amap.navi.PoiSearchActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import cn.obtezo.viewmodel.PageDefine;

public class MyFavorActivity extends MyActivity implements View.OnClickListener
{
	
	private ProgressDialog mProgressDialog = null;
	/**
	 * A field of this class, separate from MyActivity's; every lookup in this class uses this one.
	 */
	ViewGroup mViewRoot ;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Inflated and set directly rather than through setMyContentView.
		mViewRoot = (ViewGroup)LayoutInflater.from(this).inflate(R.layout.activity_myfavor, null);
		setContentView(mViewRoot);

		init(savedInstanceState);
	}

	private void init(Bundle bundle)
	{
		mViewRoot.findViewById(R.id.header_back).setOnClickListener(this);
		mViewRoot.findViewById(R.id.favor_add).setOnClickListener(this);

		initMyFavorPOIs();
	}
	@Override
	protected void onResume() {
		super.onResume();
		ViewModel.getIns().onActivityResume(this,PageDefine.PAGE_MY_FAVOR,this);
	}
	private void initMyFavorPOIs()
	{
		ListView lstv = (ListView) mViewRoot.findViewById(R.id.favor_pois);
		// The adapter keeps this list instance, so refreshMyfavorView clears and refills it
		// instead of replacing it.
		favorPOIData = new ArrayList<Map<String, Object>>();

		List<ShortPOI> lstMyFavorPOI = NaviModel.getInstance().getMyFavorPOIs();
		// A null list from NaviModel leaves the screen with an empty list.
		if(lstMyFavorPOI != null){
			for (ShortPOI shortPOI : lstMyFavorPOI)
			{
				Log.d("navi", "normal result item:" + shortPOI.title);
				Map<String, Object> item = new HashMap<String, Object>();
				item.put("name", shortPOI.title);

				item.put("address", shortPOI.address);

				favorPOIData.add(item);
			}
		}
		favorPOIsAdapter = new SimpleAdapter(this, favorPOIData,
				R.layout.myfavor_item, new String[]
				{
					"name", "address"
				}, new int[]
				{
					R.id.result_name, R.id.result_address
				});
		lstv.setAdapter(favorPOIsAdapter);

		lstv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// pos is looked up in the model's current list, which the adapter's rows mirror in
				// the same order.
				List<ShortPOI> lstMyFavorPOI = NaviModel.getInstance().getMyFavorPOIs();
				Log.d("navi", "onItemClick:" + pos);
				if(lstMyFavorPOI == null){
					Log.d("navi", "lstMyFavorPOI ===null" );
					return;
				}
				if(pos > lstMyFavorPOI.size()){
					Log.d("navi", "lstMyFavorPOI size < pos");
				}
				ShortPOI item = lstMyFavorPOI.get(pos);
				showOptionAlert(item);

			}

		});

	}
	public void showOptionAlert(final ShortPOI shortPOI){
		if(shortPOI == null){
		    return;
		}
		// Index 0 makes the POI the route end point and requests route calculation; index 1
		// deletes it from the model and rebuilds the list.
		String[] strOptions = {"导航到这里","从收藏夹删除"};
		new AlertDialog.Builder(this).setTitle(shortPOI.title).setItems(strOptions,  new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface paramDialogInterface, int paramInt)
			{
				Log.d("ui", "OnClick option:" + paramInt);
				switch (paramInt)
				{
					case 0:
					    NaviModel.getInstance().setEndPoint(shortPOI);
						NaviModel.getInstance().requestCalculateRoute(MyFavorActivity.this,false);
					    break;
					case 1:
						NaviModel.getInstance().deleteMyFavorItem(shortPOI);
						refreshMyfavorView();
						break;
					default:
						break;
				}
			}
		}).setNegativeButton("取消", null).show();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// The result is set and finish is called, but the key is still passed on to super.
			setResult(Activity.RESULT_OK);
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	

	public void onClick(View v)
	{
		int id = v.getId();
		if (id == R.id.favor_add)
		{
			Intent intent = new Intent(this, PoiSearchActivity.class);

			// The same code 4 goes out as an extra and as the request code; onActivityResult
			// matches on it.
			intent.putExtra("requestCode", 4);
			startActivityForResult(intent, 4);
		}
		else if (id == R.id.header_back)
		{
			setResult(Activity.RESULT_OK);
			this.finish();
		}
	}

    ArrayList<Map<String, Object>> favorPOIData = null;
    SimpleAdapter favorPOIsAdapter;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
			case 4:
			{
				// Only result code 0 with data is accepted. The "PoiItem" extra is copied into a
				// ShortPOI, with its snippet used as the address and its point used for latitude
				// and longitude.
				if (resultCode == 0 && data != null)
				{
					Bundle localBundle = data.getExtras();
					PoiItem localPoiItem = (PoiItem) localBundle.getParcelable("PoiItem");
					
					ShortPOI pos = new ShortPOI();
					pos.id = localPoiItem.getPoiId();
					pos.title = localPoiItem.getTitle();
					pos.address = localPoiItem.getSnippet();
					pos.latitude = localPoiItem.getLatLonPoint().getLatitude();
					pos.longitude = localPoiItem.getLatLonPoint().getLongitude();
					
					NaviModel.getInstance().addMyFavorPOI(pos);
					refreshMyfavorView();
					break;
				}
				break;
			}
			default:
				break;
		}
		
	}
	private void refreshMyfavorView(){
		// Cleared in place so the adapter, which holds the same list, sees the rebuilt rows after
		// notifyDataSetChanged.
		if(favorPOIData != null)
		    favorPOIData.clear();
		List<ShortPOI> lstMyFavorPOI = NaviModel.getInstance().getMyFavorPOIs();
		if(lstMyFavorPOI != null){
			for (ShortPOI shortPOI : lstMyFavorPOI)
			{
				Log.d("navi", "normal result item:" + shortPOI.title);
				Map<String, Object> item = new HashMap<String, Object>();
				item.put("name", shortPOI.title);

				item.put("address", shortPOI.address);

				favorPOIData.add(item);
			}
		}
		favorPOIsAdapter.notifyDataSetChanged();
	}
	@Override
	protected void onPause()
	{
		super.onPause();
		// Closes any showing progress dialog so it does not outlive the visible screen.
		dismissProgressDialog();
	}

	private void showProgressDialog(String info)
	{
		// The dialog is built once, and its message is set only then, so later calls show the
		// first message again.
		if (mProgressDialog == null)
		{
			mProgressDialog = new ProgressDialog(this);
			// 设置进度条风格，风格为圆形，旋转的
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// 设置ProgressDialog 提示信息
			mProgressDialog.setMessage(info);
			// 设置ProgressDialog 的进度条是否不明确
			mProgressDialog.setIndeterminate(false);
			// 设置ProgressDialog 是否可以按退回按键取消
			mProgressDialog.setCancelable(true);

		}
		if (mProgressDialog != null)
		{
			// 让ProgressDialog显示
			mProgressDialog.show();
		}

	}

	private void dismissProgressDialog()
	{
		if (mProgressDialog != null && mProgressDialog.isShowing())
		{
			// 关闭ProgressDialog
			mProgressDialog.dismiss();
		}

	}
}
