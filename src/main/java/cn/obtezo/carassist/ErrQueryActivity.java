/*
 * Shows a searchable list of OBD items read through the OBD DAO. Shortly after creation it queries
 * with an empty pattern, and on Enter it queries again with the trimmed, upper-cased input. The
 * cancel button clears the input and repeats the empty-pattern load. Each query replaces
 * listOBDData and hands the new list to the adapter. Both the back button and the hardware back
 * key jump to the car condition page, and onPause finishes the activity.
 */
package cn.obtezo.carassist;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import cn.obtezo.adapter.MyObdListAdapter;
import cn.obtezo.database.DAOFactory;
import cn.obtezo.database.OBDDAO;
import cn.obtezo.mazdacarassist.R;
import cn.obtezo.viewmodel.IUpdateUI;
import cn.obtezo.viewmodel.ViewModel;

import java.util.ArrayList;
import java.util.List;
import cn.obtezo.viewmodel.PageDefine;

public class ErrQueryActivity extends MyActivity implements View.OnClickListener, IUpdateUI {

	ObtezoApplication app;
	Button btnBack;
	ListView listViewOBD;
	/**
	 * Replaced wholesale by every query instead of being changed in place, so the adapter must be
	 * given each new reference through setListData.
	 */
	List<String> listOBDData = new ArrayList<String>();
	MyObdListAdapter listAdapterOBD;
	EditText vOBDSearchInput;
	/**
	 * Holds the last search text after trimming and upper-casing; the cancel button clears the
	 * field but leaves this value as it was.
	 */
	String m_strSearchInput = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		super.setMyContentView(R.layout.activity_err_query);
		app = ObtezoApplication.getInstance();
		btnBack = (Button) mViewRoot.findViewById(R.id.err_query_back);
		btnBack.setOnClickListener(this);
		listViewOBD = (ListView) mViewRoot.findViewById(R.id.obd_search_listview_obd);
		listAdapterOBD=new MyObdListAdapter(this, listOBDData);
		listViewOBD.setAdapter(listAdapterOBD);
		// The first load is posted 50 ms later on this thread's looper, so onCreate returns and
		// the screen can lay out before the DAO query runs.
		new Handler().postDelayed(loadOBDDataRunnable, 50);
		vOBDSearchInput = (EditText) mViewRoot.findViewById(R.id.obd_search_et_input);
		vOBDSearchInput.setOnKeyListener(onKeyListener);
		mViewRoot.findViewById(R.id.obd_search_bt_cancel_search).setOnClickListener(this);;
	}
	
	/**
	 * If the factory has no OBD DAO, the list and adapter are left as they are; otherwise the
	 * empty pattern is queried and its result replaces the list.
	 */
	private void loadOBDData() {
		OBDDAO obdDao = DAOFactory.getInstance().getOBDDao();
		if (obdDao == null)
			return;
		listOBDData = obdDao.getObdItemLike("");
		listAdapterOBD.setListData(listOBDData);
	}
	
	Runnable loadOBDDataRunnable = new Runnable() {
		
		@Override
		public void run() {
			loadOBDData();
			
		}
	};
	
	View.OnKeyListener onKeyListener = new View.OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Only Enter key-down runs a search; Enter key-up falls through into default and
			// returns false, as every other key does.
			switch (keyCode) {
			case KeyEvent.KEYCODE_ENTER:
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					// 得到editText内容
					m_strSearchInput = vOBDSearchInput.getText().toString()
							.trim();
					// toUpperCase
					String temp = "";
					char tempChar;
					// Upper-cases one character at a time and leaves non-lowercase characters
					// unchanged, e.g. "p0a1b" becomes "P0A1B".
					for (int i = 0; i < m_strSearchInput.length(); i++) {
						tempChar = m_strSearchInput.charAt(i);
						if (Character.isLowerCase(tempChar))
							temp += Character.toUpperCase(tempChar);
						else
							temp += tempChar;
					}
					
					m_strSearchInput = temp;
					// 关闭输入法
					closeInputMethod();
					// search
					OBDDAO obdDao = DAOFactory.getInstance().getOBDDao();
					// The keyboard is already hidden at this point; without a DAO the event is
					// reported as not consumed and the list is left unchanged.
					if (obdDao == null)
						return false;
					listOBDData = obdDao.getObdItemLike(m_strSearchInput);
					listAdapterOBD.setListData(listOBDData);
					return true;
				}

			default:
				return false;
			}
		}
	};

	private void closeInputMethod() {
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the soft keyboard using the decor view's window token, and only when the input
		// method manager reports it is active.
		if (imm.isActive()) {
            imm.hideSoftInputFromWindow(getWindow().peekDecorView()
                    .getWindowToken(), 0);
        }

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) 
		{
		case R.id.err_query_back:
			ViewModel.getIns().jumpPage(PageDefine.PAGE_CAR_CONDITION);
			break;
		// Clears the search field and reloads with the empty pattern through the same delayed
		// runnable used at startup.
		case R.id.obd_search_bt_cancel_search:
			vOBDSearchInput.setText("");
			closeInputMethod();
			new Handler().postDelayed(loadOBDDataRunnable, 50);
			break;
		default:
			break;
		}
		
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Registers with the ViewModel as the error-query page, with this activity as the UI
		// update target.
		ViewModel.getIns().onActivityResume(this, PageDefine.PAGE_ERR_QUERY, this);
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		// Finishing on every pause means leaving this page destroys it, so a later visit creates
		// it again and reloads the list.
		this.finish();
	}
	
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) 
	{
		switch (keyCode)
		{
		// The back key is handled on key-up and consumed after the jump; all other keys go to the
		// superclass.
		case KeyEvent.KEYCODE_BACK:
			ViewModel.getIns().jumpPage(PageDefine.PAGE_CAR_CONDITION);
			return true;
		default:
			break;
		}
		return super.onKeyUp(keyCode, event);
	}
}
