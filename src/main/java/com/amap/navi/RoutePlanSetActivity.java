/*
 * Sets up the route preference screen with four route-option radio buttons and a header back
 * button, all using this activity as their click listener. Each resume registers the page with the
 * shared ViewModel and calls updateView once for each option, and the back key returns RESULT_OK
 * to the caller.
 */
package com.amap.navi;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import cn.obtezo.carassist.MyActivity;
import cn.obtezo.mazdacarassist.R;
import cn.obtezo.viewmodel.ViewModel;
import cn.obtezo.viewmodel.PageDefine;

public class RoutePlanSetActivity extends MyActivity implements View.OnClickListener {
	ViewGroup mViewRoot;
	RadioButton vAvoidJam;
	RadioButton vSaveMoney;
	RadioButton vNoExpressWay;
	RadioButton vHighWayFirst;
	boolean testRadio = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setMyContentView(R.layout.activity_routeplan_set);
		init(savedInstanceState);
	}

	private void init(Bundle bundle) {
		// Copies the base class's root view into this class's own mViewRoot field, which the
		// lookups below use.
		mViewRoot = super.mViewRoot;
		mViewRoot.findViewById(R.id.header_back).setOnClickListener(this);

		vAvoidJam = (RadioButton) mViewRoot.findViewById(R.id.avoid_jam);
		vSaveMoney = (RadioButton) mViewRoot.findViewById(R.id.save_money);
		vNoExpressWay = (RadioButton) mViewRoot.findViewById(R.id.no_express_way);
		vHighWayFirst = (RadioButton) mViewRoot.findViewById(R.id.high_way_first);

		vAvoidJam.setOnClickListener(this);
		vSaveMoney.setOnClickListener(this);
		vNoExpressWay.setOnClickListener(this);
		vHighWayFirst.setOnClickListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back reports RESULT_OK before finishing, and the key event is still passed on to the
			// superclass.
			this.setResult(RESULT_OK);
			finish();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registers this activity with the ViewModel as the PAGE_PLAN_SET page on every resume,
		// before the option views are updated.
		ViewModel.getIns().onActivityResume(this, PageDefine.PAGE_PLAN_SET, this);
		updateView(R.id.avoid_jam);
		updateView(R.id.save_money);
		updateView(R.id.no_express_way);
		updateView(R.id.high_way_first);
	}

	@Override
	public void onClick(View v) {
	}

	public void updateView(int viewId) {

	}
}
