/*
 * Loads the device's brand and model record, or prepares a new one with a free number. Brand and
 * model are picked in ChoiceCompanyActivity and ChoiceModelActivity, which answer on
 * Constat.deviceAddActivity with type 2 or 3. save() writes the record to table 11, and that reply
 * arrives on the same action as flag 132. Each key in the grid indexes the keys and orders arrays
 * at the same position. A tap sends a learning packet for that key and opens IrLearnActivity.
 * Subclasses swap in their own arrays through keysId() and ordersId().
 */
package cn.by88990.smarthome.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.by88990.smarthome.R;
import cn.by88990.smarthome.app.AppManager;
import cn.by88990.smarthome.bo.Company;
import cn.by88990.smarthome.constat.Constat;
import cn.by88990.smarthome.core.DeviceLearningAction;
import cn.by88990.smarthome.core.TableManageAction;
import cn.by88990.smarthome.dao.CompanyDao;
import cn.by88990.smarthome.util.BroadcastUtil;
import cn.by88990.smarthome.util.CommunicateUtil;
import cn.by88990.smarthome.util.SkinSettingManager;
import cn.by88990.smarthome.util.StringUtil;
import cn.by88990.smarthome.util.ToastUtil;

import org.apache.mina.core.buffer.IoBuffer;

/**
 * 电视设置：选品牌、型号（厂商表11），或逐个按键学习红外码。空调、机顶盒的设置是它的子类。
 */
public class TvSetActivity extends Activity implements AdapterView.OnItemClickListener {
	private Context context;
	/**
	 * companyPos is the chosen brand's list position from the type 2 reply; it is passed on to
	 * model selection and stays 0 until a brand is picked.
	 */
	private int deviceInfoNo, deviceType, companyPos;
	private String[] keys, orders;
	private Company company;
	private TextView company_tv, model_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ir_set);
		context = this;
		AppManager.getAppManager().addActivity(this);
		Intent intent = getIntent();
		deviceInfoNo = intent.getIntExtra("deviceInfoNo", -1);
		deviceType = intent.getIntExtra("deviceType", -1);
		((TextView) findViewById(R.id.title_tv)).setText(intent.getStringExtra("deviceInfoName"));
		company_tv = (TextView) findViewById(R.id.company_tv);
		model_tv = (TextView) findViewById(R.id.model_tv);
		company = new CompanyDao(context).selCompanyByDeviceInfoNo(deviceInfoNo);
		if (company == null) {
			// The new record's number is reserved here, but nothing is written until save().
			company = new Company();
			company.setCompanyNo(StringUtil.getAvailableIndex(new CompanyDao(context).selAllCompanyNos()));
			company.setDeviceNo(deviceInfoNo);
		}
		company_tv.setText(company.getCompany());
		model_tv.setText(company.getModelCode());
		keys = getResources().getStringArray(keysId());
		// keys and orders must have the same length and order, because one grid position indexes
		// both.
		orders = getResources().getStringArray(ordersId());
		GridView keys_gv = (GridView) findViewById(R.id.keys_gv);
		keys_gv.setAdapter(new ArrayAdapter<String>(this, R.layout.airdevices_item, R.id.airDeviceTV, keys));
		keys_gv.setOnItemClickListener(this);
		// 品牌、型号选择界面和表操作的结果都答复到这里
		BroadcastUtil.recBroadcast(receiver, context, Constat.deviceAddActivity);
	}

	@Override
	protected void onResume() {
		super.onResume();
		new SkinSettingManager(this, (LinearLayout) findViewById(R.id.background_ll)).initSkins();
	}

	protected int keysId() {
		return R.array.tv_keys;
	}

	protected int ordersId() {
		return R.array.tv_orders;
	}

	public void choiceCompany(View v) {
		startActivity(new Intent(context, ChoiceCompanyActivity.class));
	}

	public void choiceModel(View v) {
		startActivity(new Intent(context, ChoiceModelActivity.class).putExtra("companyPos", companyPos));
	}

	/** 保存品牌和型号 */
	public void save(View v) {
		// Both brand and model are required. Picking a new brand clears the model, so a model must
		// be chosen again.
		if (company.getCompany() == null || company.getModelCode() == null) {
			ToastUtil.show(context, R.string.company_model_null_error, Toast.LENGTH_SHORT);
			return;
		}
		// The database is queried again: 1 updates an existing record, 0 adds a new one.
		boolean saved = new CompanyDao(context).selCompanyByDeviceInfoNo(deviceInfoNo) != null;
		new TableManageAction(context).tableManage(company, 11, saved ? 1 : 0, Constat.deviceAddActivity);
	}

	/** 学习这个按键 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Starts at 25 bytes and grows as deviceLearning writes. A non-zero return means no packet
		// was built, and nothing is sent.
		IoBuffer out = IoBuffer.allocate(25).setAutoExpand(true);
		if (new DeviceLearningAction(context).deviceLearning(deviceInfoNo, orders[position], out) != 0) {
			ToastUtil.showToast(context, R.string.irs_learnning_error);
			return;
		}
		// position() is the number of bytes written; flip() rewinds to 0 so get() copies exactly
		// those bytes.
		byte[] ls = new byte[out.position()];
		out.flip();
		out.get(ls);
		CommunicateUtil.send(ls);
		Intent intent = new Intent(context, IrLearnActivity.class);
		intent.putExtra("deviceType", deviceType);
		intent.putExtra("deviceInfoNo", deviceInfoNo);
		intent.putExtra("name", keys[position]);
		intent.putExtra("order", orders[position]);
		startActivity(intent);
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		public void onReceive(Context c, Intent intent) {
			int type = intent.getIntExtra("type", -1);
			if (type == 2) {
				companyPos = intent.getIntExtra("companyPos", 0);
				company.setCompany(intent.getStringExtra("companyName"));
				// The previous model belongs to the old brand, so it is cleared along with its
				// label.
				company.setModelCode(null);
				company_tv.setText(company.getCompany());
				model_tv.setText(null);
			} else if (type == 3) {
				company.setModelCode(intent.getStringExtra("modelName"));
				model_tv.setText(company.getModelCode());
			} else if (intent.getIntExtra("flag", -1) == 132) {
				int event = intent.getIntExtra("event", -1);
				if (event == 0) {
					ToastUtil.show(context, R.string.success, Toast.LENGTH_SHORT);
				} else if (event == 256) {
					ToastUtil.show(context, R.string.timeOut_error, Toast.LENGTH_LONG);
				} else {
					ToastUtil.show(context, context.getString(R.string.fail) + "[" + event + "]", Toast.LENGTH_LONG);
				}
			}
		}
	};

	public void back(View v) {
		finish();
	}

	@Override
	protected void onDestroy() {
		BroadcastUtil.unregisterBroadcast(receiver, context);
		AppManager.getAppManager().finishActivity(this);
		super.onDestroy();
	}
}
