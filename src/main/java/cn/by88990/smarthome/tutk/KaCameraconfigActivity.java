/*
 * First screen of a step-by-step guide that shows one hint and opens the next step. Each subclass
 * changes only `guide()` and `next()`, so one layout serves every step. Moving on does not close
 * the current step, so back returns through the steps in order.
 */
package cn.by88990.smarthome.tutk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.by88990.smarthome.R;
import cn.by88990.smarthome.app.AppManager;
import cn.by88990.smarthome.util.SkinSettingManager;

/**
 * 初始化摄像头第一步：给摄像头通电。下一步KaconfigsActivity让它打开配置热点，再到AddKaWifiActivity连接热点。
 */
public class KaCameraconfigActivity extends Activity implements View.OnClickListener {

	/** 本步的提示 */
	protected int guide() {
		return R.string.ka_guide_power;
	}

	/** 下一步 */
	protected Class<?> next() {
		return KaconfigsActivity.class;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.kacameraconfig);
		((TextView) findViewById(R.id.title_tv)).setText(R.string.New_Camera);
		((TextView) findViewById(R.id.guide_tv)).setText(guide());
		findViewById(R.id.right_tv).setVisibility(View.INVISIBLE);
		findViewById(R.id.back_iv).setOnClickListener(this);
		findViewById(R.id.nexttype).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		new SkinSettingManager(this, (LinearLayout) findViewById(R.id.background_ll)).initSkins();
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.nexttype) {
			// The next screen is started without finishing this one, so the step stays on the back
			// stack.
			startActivity(new Intent(this, next()));
		} else {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
	}
}
