/*
 * Displays the adjustwarm layout as a screen, with no logic beyond the superclass lifecycle calls.
 */
package cn.by88990.smarthome.rgb;

import android.app.Activity;
import android.os.Bundle;

import cn.by88990.smarthome.R;

public class Adjustwarm extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.adjustwarm);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
}
