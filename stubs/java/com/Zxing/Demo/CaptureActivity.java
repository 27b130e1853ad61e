package com.Zxing.Demo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.by88990.smarthome.R;

/**
 * Stand-in for the QR scanner screen (com.Zxing.Demo.CaptureActivity). Scanning needs a camera:
 * here the code on the label is typed in place of the picture, and OK returns it as the scanner
 * does, RESULT_OK with the code in the extra "id". Back returns RESULT_CANCELED.
 */
public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final EditText code = new EditText(this);
		code.setHint(R.string.capture_code_hint);
		code.setSingleLine(true);
		Button ok = new Button(this);
		ok.setText(android.R.string.ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String id = code.getText().toString().trim();
				if (id.length() > 0) {
					setResult(RESULT_OK, new Intent().putExtra("id", id));
					finish();
				}
			}
		});
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.addView(code);
		root.addView(ok);
		setContentView(root);
	}
}
