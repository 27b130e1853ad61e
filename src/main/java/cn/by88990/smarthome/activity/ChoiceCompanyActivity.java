/*
 * Lists brand names from air_company_en and answers type 2 with the picked name and its position
 * as companyPos, the extra name that ChoiceModelActivity reads.
 */
package cn.by88990.smarthome.activity;

import android.content.Intent;
import android.widget.ListAdapter;

import cn.by88990.smarthome.R;
import cn.by88990.smarthome.adapter.DeviceTypeAdapter;

/**
 * 选择品牌（air_company_en）：广播type 2，companyName，companyPos
 */
public class ChoiceCompanyActivity extends ChoiceBaseActivity {

	@Override
	protected int titleId() {
		return R.string.company;
	}

	@Override
	protected ListAdapter adapter() {
		return new DeviceTypeAdapter(this, getResources().getStringArray(R.array.air_company_en));
	}

	@Override
	protected void choice(Intent intent, int position) {
		intent.putExtra("type", 2);
		// The position lines up with the name because the adapter was built from this same array.
		intent.putExtra("companyName", getResources().getStringArray(R.array.air_company_en)[position]);
		intent.putExtra("companyPos", position);
	}
}
