/*
 * Shows the contact page from its own inflated layout, registers it with the shared ViewModel as
 * PAGE_CONTACT_US on each resume, and closes when the back button is tapped.
 */
package cn.obtezo.carassist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.obtezo.mazdacarassist.R;
import cn.obtezo.viewmodel.ViewModel;
import cn.obtezo.viewmodel.PageDefine;

public class ContactUsActivity extends MyActivity implements View.OnClickListener {
	ObtezoApplication app;
	Button btnBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = ObtezoApplication.getInstance();

		LayoutInflater inflater = LayoutInflater.from(this);
		ViewGroup v = (ViewGroup) inflater
				.inflate(R.layout.activity_contact_us, null);
		setContentView(v);

		// The back button uses the about_back id, which is the id onClick checks.
		btnBack = (Button) v.findViewById(R.id.about_back);
		btnBack.setOnClickListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		ViewModel.getIns().onActivityResume(this,
				PageDefine.PAGE_CONTACT_US, this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.about_back) {
			finish();
		}
	}

}
