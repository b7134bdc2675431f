/*
 * Lists the fault codes reported in the car's OBD data and offers a confirmed command to clear
 * them. The list starts empty and is filled shortly after creation. It is then replaced with a
 * fresh copy whenever the ViewModel delivers an update tagged with the list view's id. The page is
 * finished as soon as it pauses, so it is rebuilt from scratch each time it is opened.
 */
package cn.obtezo.carassist;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import cn.obtezo.adapter.MyObdListAdapter;
import cn.obtezo.database.DAOFactory;
import cn.obtezo.mazdacarassist.R;
import cn.obtezo.model.carsystem.CarModel;
import cn.obtezo.prototol.codec.ToureDevCodec;
import cn.obtezo.viewmodel.ViewModel;

import java.util.ArrayList;
import java.util.List;
import cn.obtezo.viewmodel.PageDefine;

public class ErrDectectSystemActivity extends MyActivity implements
		View.OnClickListener {
	ObtezoApplication app;

	MyObdListAdapter listAdapterOBD;
	ListView listViewOBD;

	List<String> listOBDData = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setMyContentView(R.layout.activity_err_detect_system);
		app = ObtezoApplication.getInstance();
		listViewOBD = (ListView) mViewRoot
				.findViewById(R.id.obd_search_listview_obd);
		listAdapterOBD = new MyObdListAdapter(this, listOBDData);
		listViewOBD.setAdapter(listAdapterOBD);
		mViewRoot.findViewById(R.id.err_detected_clear_err).setOnClickListener(this);

		// 延迟加载数据
		new Handler().postDelayed(loadOBDDataRunnable, 50);
	}

	Runnable loadOBDDataRunnable = new Runnable() {
		@Override
		public void run() {
			loadOBDData();
		}
	};

	private void loadOBDData() {
		// Without an OBD DAO the list stays empty until an update arrives through updateUI.
		if (DAOFactory.getInstance().getOBDDao() == null) {
			return;
		}

		Log.d("ing", "loadOBDData detectedErrOBD");

		listAdapterOBD.setListData(CarModel.getInstance().devModule.getObdData()
				.getDectectedErrObdList());
	}

	@Override
	protected void onResume() {
		super.onResume();
		ViewModel.getIns().onActivityResume(this,
				PageDefine.PAGE_CAR_ERR_DETECT, this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		finish();
	}

	@Override
	public void updateUI(Bundle bundle) {
		super.updateUI(bundle);
		int id = bundle.getInt("id", -1);
		if (id == R.id.obd_search_listview_obd) {
			// Copying into a new list gives the adapter its own snapshot, so later changes to the
			// device module's list do not alter the rows until the next update.
			List<String> tmp = new ArrayList<String>();
			tmp.addAll(CarModel.getInstance().devModule.getObdData()
					.getDectectedErrObdList());

			Log.d("ing", "refresh detected err data size:" + tmp.size());

			listAdapterOBD.setListData(tmp);
			listAdapterOBD.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.err_detected_clear_err) {
			// The clear command is sent only after the user confirms with the positive button; the
			// negative button just closes the dialog.
			new AlertDialog.Builder(this)
					.setTitle("提示")
					.setMessage(
							"确认删除故障码，删除后不可恢复。建议修车师傅执行该操作！")
					.setPositiveButton("是",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// 清除故障码
									new ToureDevCodec().sendClearErr();
								}
							}).setNegativeButton("否", null).show();

		}
	}

}
