/*
 * Shows the about screen with this app's version name read from the package manager. It registers
 * with AppManager on create, removes itself on destroy, and reapplies the chosen skin to its
 * background on each resume.
 */
package cn.by88990.smarthome.activity;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.by88990.smarthome.R;
import cn.by88990.smarthome.app.AppManager;
import cn.by88990.smarthome.util.SkinSettingManager;

/**
 * 关于：应用的版本
 */
public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this screen with the app-wide activity list; onDestroy removes it again, so
		// the two calls must stay paired.
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.about);
		((TextView) findViewById(R.id.title_tv)).setText(R.string.about);
		String version;
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// If the lookup fails, an empty version is formatted into the text and the screen
			// still opens.
			version = "";
		}
		((TextView) findViewById(R.id.version_tv)).setText(getString(R.string.app_version, version));
	}

	@Override
	protected void onResume() {
		super.onResume();
		new SkinSettingManager(this, (LinearLayout) findViewById(R.id.background_ll)).initSkins();
	}

	public void back(View v) {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
	}
}
