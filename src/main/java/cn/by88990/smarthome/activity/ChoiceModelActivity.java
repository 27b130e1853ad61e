/*
 * Shows the models of one brand and answers type 3 with the picked model name.
 */
package cn.by88990.smarthome.activity;

import android.content.Intent;
import android.content.res.TypedArray;
import android.widget.ListAdapter;

import cn.by88990.smarthome.R;
import cn.by88990.smarthome.adapter.DeviceTypeAdapter;

/**
 * 选择品牌companyPos下的型号（air_models中的第companyPos个数组）：广播type 3，modelName
 */
public class ChoiceModelActivity extends ChoiceBaseActivity {
	private String[] models;

	@Override
	protected int titleId() {
		return R.string.model;
	}

	@Override
	protected ListAdapter adapter() {
		// air_models is an array of array resources; the companyPos extra, 0 if absent, picks one
		// of them. For example, companyPos 2 loads the third brand's string array.
		TypedArray arrays = getResources().obtainTypedArray(R.array.air_models);
		models = getResources().getStringArray(arrays.getResourceId(getIntent().getIntExtra("companyPos", 0), 0));
		// Recycled once the resource id has been read, as TypedArray requires.
		arrays.recycle();
		return new DeviceTypeAdapter(this, models);
	}

	@Override
	protected void choice(Intent intent, int position) {
		intent.putExtra("type", 3);
		intent.putExtra("modelName", models[position]);
	}
}
