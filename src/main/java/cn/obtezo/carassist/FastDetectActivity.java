/*
 * Lists PIDs from the shared CarModel's OBD data, with a radio button that toggles a show-all flag
 * held by that same OBD data object. Every refresh calls showPid, then copies the PID list into a
 * new list for the adapter, so the adapter never holds the model's own list. The list is refreshed
 * on creation, after each toggle, and when the ViewModel delivers a bundle whose "id" is the PID
 * list view's id.
 */
package cn.obtezo.carassist;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import cn.obtezo.adapter.MyPidListAdapter;
import cn.obtezo.entity.PID;
import cn.obtezo.mazdacarassist.R;
import cn.obtezo.model.carsystem.CarModel;
import cn.obtezo.viewmodel.IUpdateUI;
import cn.obtezo.viewmodel.ViewModel;

import java.util.ArrayList;
import java.util.List;
import cn.obtezo.viewmodel.PageDefine;

public class FastDetectActivity extends MyActivity implements View.OnClickListener, IUpdateUI {

	ObtezoApplication app;
	ListView mPidView;
	List<PID> mPidDataList = new ArrayList<PID>();
	MyPidListAdapter mAdapterPidList;
	RadioButton vShowAll;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		app = ObtezoApplication.getInstance();
		
		super.setMyContentView(R.layout.activity_fast_detect);
		
		vShowAll = (RadioButton) mViewRoot.findViewById(R.id.display_all);
		vShowAll.setOnClickListener(this);
		mViewRoot.findViewById(R.id.err_query_back).setOnClickListener(this);
		// The checked state comes from the model rather than from saved instance state, so it
		// matches whatever the model last held.
		vShowAll.setChecked(CarModel.getInstance().devModule.getObdData().isShowAll());
		
		/* pid */
		mPidView = (ListView) mViewRoot.findViewById(R.id.fast_detect_car_listview_pid);
		mAdapterPidList=new MyPidListAdapter(this, mPidDataList);
		mPidView.setAdapter(mAdapterPidList);
		
		initData();
	}
	
	private void initData() {
		refreshPidList();
	}

	/* pid */
	private void refreshPidList() {
		
		// showPid is called before the list is read, so the copy taken below reflects its result.
		CarModel.getInstance().devModule.getObdData().showPid();
		// A fresh copy is passed to the adapter each time, so later changes the model makes to its
		// own list do not reach the adapter until the next refresh.
		List<PID> tList = new ArrayList<PID>();
		tList.addAll(CarModel.getInstance().devModule.getObdData().getPidDataList());
		mAdapterPidList.setListData(tList);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) 
		{
		case R.id.display_all:
			// A RadioButton stays checked when clicked again, so the state is read back from the
			// model after toggling, which lets the button act as an on/off switch.
			CarModel.getInstance().devModule.getObdData().onClkShowAll();
			vShowAll.setChecked(CarModel.getInstance().devModule.getObdData().isShowAll());
			refreshPidList();
			break;
		case R.id.err_query_back:
			// Unlike the error-query page, back from here jumps to the home page.
			ViewModel.getIns().jumpPage(PageDefine.PAGE_HOME);
			break;
		default:
			break;
		}
		
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		ViewModel.getIns().onActivityResume(this, PageDefine.PAGE_FAST_DECTECT, this);
	}

	@Override
	public void updateUI(Bundle bundle) 
	{
		super.updateUI(bundle);
		// A bundle without "id" yields -1, which matches no generated view id, so no refresh
		// happens.
		int id = bundle.getInt("id", -1);
		if (id == R.id.fast_detect_car_listview_pid) {
			Log.d("BT", "update fuck pid List");
			refreshPidList();
		}

	}
}
