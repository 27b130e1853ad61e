/*
 * The editor and the list share the reminds list and the remind field: load rereads all reminders,
 * rebuilds the rows and resets the editor to a new reminder, and tapping a row loads that reminder
 * into the editor. save checks the name and days, inserts or updates, then schedules the alarm;
 * delete removes the row and cancels the alarm. Alarms are keyed by the reminder id used as the
 * PendingIntent request code, so scheduling again replaces the earlier alarm and cancel finds it.
 */
package cn.by88990.smarthome.healthy;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.by88990.smarthome.R;
import cn.by88990.smarthome.healthy.bo.HealthRemind;
import cn.by88990.smarthome.healthy.dao.HealthremindDao;
import cn.by88990.smarthome.util.LogUtil;
import cn.by88990.smarthome.util.SkinSettingManager;
import cn.by88990.smarthome.util.ToastUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 健康提醒：上面编辑一个提醒（名称、时间 HH:mm、重复的星期 1 星期一 ... 7 星期日，存成 "1,3,5"），
 * 下面列出所有提醒，点一个编辑它。保存后提醒在它下一次的时间响铃（CallAlarm），删除后不再响。
 */
public class HealthtixingActivity extends Activity implements AdapterView.OnItemClickListener {
	private static final String TAG = "HealthtixingActivity";
	private HealthremindDao healthremindDao;
	private List<HealthRemind> reminds;
	/** 正在编辑的提醒，null 为新提醒 */
	private HealthRemind remind;
	private EditText remindName_et;
	private TimePicker remindTime_tp;
	private LinearLayout remindDays_ll;
	private View remindDelete_btn;
	private ListView remind_lv;
	private String[] weekDays;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.health_remind);
		healthremindDao = new HealthremindDao(this);
		((TextView) findViewById(R.id.title_tv)).setText(R.string.health_remind);
		remindName_et = (EditText) findViewById(R.id.remindName_et);
		remindTime_tp = (TimePicker) findViewById(R.id.remindTime_tp);
		remindTime_tp.setIs24HourView(true);
		remindDays_ll = (LinearLayout) findViewById(R.id.remindDays_ll);
		weekDays = getResources().getStringArray(R.array.health_week);
		// One checkbox per weekday string, in array order; child i stands for day i+1, which edit
		// and save both rely on.
		for (String day : weekDays) {
			CheckBox day_cb = new CheckBox(this);
			day_cb.setText(day);
			remindDays_ll.addView(day_cb);
		}
		remindDelete_btn = findViewById(R.id.remindDelete_btn);
		remindDelete_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				delete();
			}
		});
		findViewById(R.id.right_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
		remind_lv = (ListView) findViewById(R.id.remind_lv);
		remind_lv.setOnItemClickListener(this);
		load();
	}

	@Override
	protected void onResume() {
		super.onResume();
		new SkinSettingManager(this, (LinearLayout) findViewById(R.id.background_ll)).initSkins();
	}

	private void load() {
		reminds = healthremindDao.selAllHealthremind();
		List<String> rows = new ArrayList<String>();
		for (HealthRemind r : reminds) {
			StringBuilder days = new StringBuilder();
			// Each stored day number indexes weekDays at day-1, so "1,3" shows the first and third
			// names.
			for (String day : r.getAlarmRepeat().split(",")) {
				days.append(' ').append(weekDays[Integer.parseInt(day) - 1]);
			}
			rows.add(r.getAlarmTime() + "  " + r.getName() + " " + days);
		}
		remind_lv.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
		edit(null);
	}

	/** 在上面编辑一个提醒，null 为新提醒 */
	private void edit(HealthRemind r) {
		remind = r;
		remindName_et.setText(r == null ? "" : r.getName());
		// Empty for a new reminder, so every box is cleared.
		List<String> days = Arrays.asList(r == null ? new String[0] : r.getAlarmRepeat().split(","));
		for (int i = 0; i < remindDays_ll.getChildCount(); i++) {
			((CheckBox) remindDays_ll.getChildAt(i)).setChecked(days.contains(String.valueOf(i + 1)));
		}
		// For a new reminder the picker keeps whatever time it last showed.
		if (r != null) {
			String[] time = r.getAlarmTime().split(":");
			remindTime_tp.setHour(Integer.parseInt(time[0]));
			remindTime_tp.setMinute(Integer.parseInt(time[1]));
		}
		remindDelete_btn.setVisibility(r == null ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		edit(reminds.get(position));
	}

	private void save() {
		String name = remindName_et.getText().toString().trim();
		StringBuilder days = new StringBuilder();
		for (int i = 0; i < remindDays_ll.getChildCount(); i++) {
			if (((CheckBox) remindDays_ll.getChildAt(i)).isChecked()) {
				// A comma goes only between days: checking Monday, Wednesday and Friday gives
				// "1,3,5".
				days.append(days.length() == 0 ? "" : ",").append(i + 1);
			}
		}
		if (name.length() == 0) {
			ToastUtil.showToast(this, R.string.remind_name_null_error);
		} else if (days.length() == 0) {
			ToastUtil.showToast(this, R.string.remind_day_null_error);
		} else {
			// remind is null for a new reminder; otherwise the reminder being edited is changed in
			// place.
			HealthRemind r = remind == null ? new HealthRemind() : remind;
			r.setName(name);
			// Locale.US keeps ASCII digits, and zero padding gives a form like "07:05", which edit
			// and setAlarm split on ':'.
			r.setAlarmTime(String.format(Locale.US, "%02d:%02d", remindTime_tp.getHour(), remindTime_tp.getMinute()));
			r.setAlarmRepeat(days.toString());
			if (remind == null) {
				// The insert's return value becomes the reminder id, which is also the alarm
				// request code and the notification id.
				r.setId((int) healthremindDao.insHealthremind(r));
			} else {
				healthremindDao.updHealthremind(r);
			}
			// Scheduling with the same id replaces any earlier alarm for this reminder.
			setAlarm(this, r);
			load();
		}
	}

	private void delete() {
		// The delete button is visible only while an existing reminder is in the editor, so remind
		// is not null here; the alarm is then cancelled through a PendingIntent built the same way
		// with the same request code.
		healthremindDao.delHealthremind(remind.getId());
		((AlarmManager) getSystemService(ALARM_SERVICE)).cancel(alarmIntent(this, remind));
		load();
	}

	public void back(View v) {
		finish();
	}

	/** 响铃时发给 CallAlarm 的广播，请求码为提醒的 id（同 MainActivity.setalarm） */
	private static PendingIntent alarmIntent(Context context, HealthRemind remind) {
		Intent intent = new Intent(context, CallAlarm.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("remind", remind);
		intent.putExtras(bundle);
		// The request code is the reminder id, so each reminder has its own pending broadcast;
		// FLAG_CANCEL_CURRENT replaces one that carries an older copy of the reminder.
		return PendingIntent.getBroadcast(context, remind.getId(), intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	/**
	 * 安排提醒下一次响铃：重复的星期里此刻之后最近的一次 HH:mm
	 *
	 * @return 响铃的时间（毫秒）
	 */
	public static long setAlarm(Context context, HealthRemind remind) {
		String[] time = remind.getAlarmTime().split(":");
		Calendar c = Calendar.getInstance();
		// Starts from today at the chosen hour and minute, with seconds and milliseconds zeroed.
		c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time[0]));
		c.set(Calendar.MINUTE, Integer.parseInt(time[1]));
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		List<String> days = Arrays.asList(remind.getAlarmRepeat().split(","));
		int nowDay = Contants.getNowWeek();
		long at = c.getTimeInMillis();
		// Tries today and the next seven days; d = 7 covers a reminder whose only day is today but
		// whose time has passed. Example: today Wednesday (3), days "1", 08:00 set at 10:00: d = 5
		// gives day (3+5-1)%7+1 = 1, so it rings next Monday.
		for (int d = 0; d <= 7; d++) {
			at = c.getTimeInMillis() + Contants.getDifferMillis(d);
			// The expression wraps the weekday into 1 to 7: nowDay 7 with d 1 gives 1.
			if (days.contains(String.valueOf((nowDay + d - 1) % 7 + 1)) && Contants.differSetTimeAndNowTime(at)) {
				break;
			}
		}
		LogUtil.d(TAG, "setAlarm()-" + remind.getId() + " at " + at);
		((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, at, alarmIntent(context, remind));
		// Returns the same time the alarm was set for.
		return at;
	}
}
