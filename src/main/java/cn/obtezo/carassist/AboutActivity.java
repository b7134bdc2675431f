/*
 * Shows the about page with the phone app's version and an MCU version line, and routes taps to
 * closing, upgrade or version-check actions. Each resume registers the page with the shared
 * ViewModel, refreshes the app version text and asks the MCU upgrade model to check the version.
 * Tapping the MCU line starts an upgrade through one of two upgrade models, chosen by the upgrade
 * method the car's device module reports.
 */
package cn.obtezo.carassist;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.obtezo.mazdacarassist.R;
import cn.obtezo.model.carsystem.CarModel;
import cn.obtezo.model.mcuupgrade.McuUpgradeModel;
import cn.obtezo.model.mcuupgrade.McuUpgradeModelSimple;
import cn.obtezo.viewmodel.ViewModel;
import cn.obtezo.viewmodel.PageDefine;

public class AboutActivity extends MyActivity implements View.OnClickListener {
	ObtezoApplication app;
	Button btnBack;

	TextView tvMcuVersion;
	TextView tvAppVersion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = ObtezoApplication.getInstance();

		LayoutInflater inflater = LayoutInflater.from(this);
		ViewGroup v = (ViewGroup) inflater.inflate(R.layout.activity_about,
				null);
		mViewRoot = v;
		setContentView(v);

		btnBack = (Button) v.findViewById(R.id.about_back);
		btnBack.setOnClickListener(this);

		TextView tvAppVersionCheck = (TextView) v
				.findViewById(R.id.version_check);
		tvAppVersionCheck.setOnClickListener(this);

		tvMcuVersion = (TextView) v.findViewById(R.id.mcu_version);
		tvMcuVersion.setOnClickListener(this);
		// Looked up on the activity rather than on v, which works because setContentView has
		// already attached v.
		tvAppVersion = (TextView) findViewById(R.id.app_version);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ViewModel.getIns().onActivityResume(this, PageDefine.PAGE_ABOUT, this);

		// Kept as the shown version when the package lookup throws NameNotFoundException.
		String ver = "V1.0";
		try {
			ver = this.getPackageManager().getPackageInfo(this.getPackageName(),
					0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		tvAppVersion.setText("  手机APP版本:" + ver);

		McuUpgradeModel.getInstance().checkVersion();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.about_back:
			finish();
			break;
		case R.id.mcu_version:
			// Method 1 uses McuUpgradeModel and method 2 uses McuUpgradeModelSimple; any other
			// value does nothing.
			if (1 == CarModel.getInstance().devModule.getMCUUpgradeMethod()) {
				McuUpgradeModel.getInstance().startUpgrade();
			} else if (2 == CarModel.getInstance().devModule
					.getMCUUpgradeMethod()) {
				McuUpgradeModelSimple.getInstance().startUpgrade();
			}
			break;
		case R.id.version_check:
			Log.d("test", "on app check version");
			CarModel.getInstance().startVersionCheck(true);
			break;
		default:
			break;
		}
	}

}
