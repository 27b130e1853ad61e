/*
 * Shows a form for adding or editing one lock user, held as a Member. It sends the change to the
 * gateway through TableOperate and, once the gateway confirms, copies it into the local MemberDao
 * table. onCreate supplies a blank Member when the intent carries none. initValue copies its
 * fields into an old* set and a new* set, and the icon, birthday and height popups write only the
 * new* fields. saveMember validates them, picks a free memberNo off the UI thread for an add, then
 * calls tableManage. Replies come back through onResult on a worker thread and go to proTmResult
 * or proReadTable, with isEdit, isDelete and secondDone carrying the mode between these calls.
 */
package cn.by88990.smarthome.secondLock.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.by88990.smarthome.R;
import cn.by88990.smarthome.app.AppManager;
import cn.by88990.smarthome.app.BoYunApplication;
import cn.by88990.smarthome.constat.Constat;
import cn.by88990.smarthome.control.TableOperate;
import cn.by88990.smarthome.custom.view.MyDialog;
import cn.by88990.smarthome.healthy.bo.Member;
import cn.by88990.smarthome.healthy.dao.MemberDao;
import cn.by88990.smarthome.util.BroadcastUtil;
import cn.by88990.smarthome.util.DateUtil;
import cn.by88990.smarthome.util.HealthDataUtil;
import cn.by88990.smarthome.util.LogUtil;
import cn.by88990.smarthome.util.NetUtil;
import cn.by88990.smarthome.util.PhoneTool;
import cn.by88990.smarthome.util.PopupWindowUtil;
import cn.by88990.smarthome.util.ScreenInfo;
import cn.by88990.smarthome.util.SkinSettingManager;
import cn.by88990.smarthome.util.StringUtil;
import cn.by88990.smarthome.util.ToastUtil;
import cn.by88990.smarthome.util.VibratorUtil;
import cn.by88990.smarthome.wheel.callout.NumericWheelAdapter;
import cn.by88990.smarthome.wheel.callout.OnWheelChangedListener;
import cn.by88990.smarthome.wheel.callout.WheelView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AddLockUserActivity extends Activity implements OnClickListener {
	private static final String TAG = "HomeMemberEditActivity";

	/**
	 * IDs of the containers that get the skin in onResume; the layout array is rebuilt from them
	 * on every resume.
	 */
	private int[] layouts = new int[] {R.id.background_ll };
	private LinearLayout[] layout;
	
    private RadioButton man,woman;
	private SkinSettingManager mSettingManager;
	private boolean isEdit = false;
	/**
	 * Set once proReadTable has retried an add with a freshly picked memberNo, so a second reply
	 * of the same kind ends in a failure toast instead of another retry.
	 */
	private boolean secondDone = false;
	private int oldUserImg = 1, atmospherecbw, atmospherecbh;
	private int phonewidth, phoneheight;
	private String oldUserName = "";
	private int oldSex = 0;
	/**
	 * In the old* and new* date and height fields, -1 marks a value not chosen yet; saveMember
	 * refuses to send while any new* one is still -1.
	 */
	private int oldYear = -1;
	private int oldMonth = -1;
	private int oldDay = -1;
	private int oldHeight = -1;
	/**
	 * yyyy-MM-dd text rebuilt by getTimeStr while the birthday wheels move; it is copied into
	 * birthday_tv only when the popup is confirmed.
	 */
	private String newBirthday;
	private int newUserImg, newSex, newYear, newMonth, newDay, newHeight;
	private String newUserName;

	private EditText name_tv;

	private TextView birthday_tv;
	private TextView height_tv;

	private ImageButton del_member_btn;
	private Button save_member_btn;
	private ImageView img_no;

	private ScreenInfo screenInfo;
	/**
	 * Stays -1 unless the intent carried a non-empty whatpop string; any other value makes doback
	 * broadcast it back.
	 */
	private int whatpop = -1;
	private Dialog progDialog;
	private Handler mHandler;
	private Context acontext;
	private String[] sexs;
	private String sexString, roleString;
	private WheelView heightbai, heightshi, heightge;
	private Member member;
	/**
	 * Tells proTmResult whether a successful reply belongs to a delete or to a save.
	 */
	private boolean isDelete = false;
	private MemberDao memberDao;
	private PopupWindow popupWindow;
	private RadioGroup healthusergroup,roleusergroup;
	/**
	 * Static, so every instance shares it; proTmResult calls it with 0 after each successful add,
	 * edit or delete.
	 */
	public static onAddHomeMemberCompletedListener addHomeMemberCompletedListener;
	public interface onAddHomeMemberCompletedListener {
		public void addHomeMember(int flag);
	}
	/**
	 * Each reply is handled on a new plain Thread, so proTmResult and proReadTable run off the UI
	 * thread and reach the UI only through the mHandler-based helpers. Flag 132 goes to
	 * proTmResult, flag 10002 to proReadTable, and any other flag is only logged.
	 */
	private TableOperate tableOperate = new TableOperate(this) {
		@Override
		public void onResult(String actionType, int flag, int result) {
			LogUtil.i(TAG, "onResult()-actionType["+actionType+"],flag["+flag+"],result["+result+"]");
			new Thread() {
				public void run() {
					if (flag == 132) {
						proTmResult(result);
					} else if (flag == 10002) {
						LogUtil.d(TAG, "onResult()-数据同步结果");
						proReadTable(result);
					}

				};
			}.start();
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		sexs = getResources()
				.getStringArray(R.array.health_mumber_sex);
		setContentView(R.layout.lockuserinfo);
		acontext = this;
		screenInfo = new ScreenInfo(this);
		Intent intent = getIntent();
		member = (Member) intent.getSerializableExtra("member");
		man=(RadioButton) findViewById(R.id.man);
		woman=(RadioButton) findViewById(R.id.woman);
		
		//调整多选框的大小
		phonewidth = PhoneTool.getViewWandH(this)[0];
		phoneheight = PhoneTool.getViewWandH(this)[1];
		// Scales the radio-button drawable to the screen height against a 1920 reference; a height
		// of 1280 gives 60 by 40.
		atmospherecbw = (phoneheight * 90)/1920;
		atmospherecbh = (phoneheight * 60)/1920;
		
		//设置选中状态下多选框图片
		Drawable mandrawable = getResources().getDrawable(R.drawable.lockselect);
		mandrawable.setBounds(0, 0, atmospherecbw, atmospherecbh);
		man.setCompoundDrawables(mandrawable, null, null, null);
		
		Drawable womandrawable = getResources().getDrawable(R.drawable.lockselect);
		womandrawable.setBounds(0, 0, atmospherecbw, atmospherecbh);
		woman.setCompoundDrawables(womandrawable, null, null, null);
		// A missing member means adding. memberNo -1 is what initValue and saveMember read as a
		// new record, and the -1 date and height force the user to pick both.
		if (member == null) {
			member = new Member();
			member.setName("");
			member.setMemberNo(-1);
			member.setImgNo(1);
			member.setRole(1);
			member.setSex(0);
			member.setBirthDay(-1);
			member.setBirthMonth(-1);
			member.setBirthYear(-1);
			member.setHeight(-1);
		}
		String whatpopstring = intent.getStringExtra("whatpop");
		if (whatpopstring != null && !"".equals(whatpopstring)) {
			whatpop = Integer.parseInt(whatpopstring);
		}

		// init finds the views that addclick attaches listeners to, so it must run first.
		init();
		initObj();
		addclick();
	}

	@Override
	protected void onResume() {
		  layout = new LinearLayout[layouts.length];
		  for (int i = 0; i < layouts.length; i++) {
			  layout[i] = (LinearLayout) findViewById(layouts[i]);
			  mSettingManager = new SkinSettingManager(this, layout[i]);
			  mSettingManager.initSkins();
		  }
		  super.onResume();
	}

	//初始化资源
	 
	private void init() {
		
	
		((TextView) findViewById(R.id.title_tv))
				.setText(R.string.tianjiachengyuan);
		img_no = (ImageView) findViewById(R.id.img_no);
		name_tv = (EditText) findViewById(R.id.name_tv);
		birthday_tv = (TextView) findViewById(R.id.birthday_tv);
		height_tv = (TextView) findViewById(R.id.height_tv);
		del_member_btn = (ImageButton) findViewById(R.id.del_member_btn);
		save_member_btn = (Button) findViewById(R.id.save_member_btn);
		initValue();
		// 编辑时单选框显示成员的性别（0 男，1 女）
		woman.setChecked(oldSex == 1);
			
		
	}

	/**
	 * Copies every member field into two sets. The old* set is the snapshot saveMember compares
	 * against to spot an unchanged edit; the new* set holds the working values that the popups
	 * overwrite.
	 */
	private void initValue() {
		oldUserImg = member.getImgNo();
		oldUserName = member.getName();
		oldSex = member.getSex();

		oldHeight = member.getHeight();
		oldYear = member.getBirthYear();
		oldMonth = member.getBirthMonth();
		oldDay = member.getBirthDay();

		newUserImg = member.getImgNo();
		newUserName = member.getName();
		newSex = member.getSex();
		newHeight = member.getHeight();
		newYear = member.getBirthYear();
		newMonth = member.getBirthMonth();
		newDay = member.getBirthDay();

		if (member.getMemberNo() != -1) { // 更新成员记录时
			isEdit = true;
			del_member_btn.setVisibility(View.VISIBLE);
			img_no.setImageResource(HealthDataUtil
					.getMemberBigIcon(oldUserImg));


			name_tv.setText(oldUserName);
		
			// The stored date is shown as yyyy-MM-dd, which chooseBirthDay later parses back by
			// fixed positions.
			birthday_tv.setText(getTimeStr(oldYear, oldMonth, oldDay));
			height_tv.setText(oldHeight + "cm");
		} else {
			del_member_btn.setVisibility(View.INVISIBLE);
			isEdit = false;
			img_no.setImageResource(HealthDataUtil
					.getMemberBigIcon(oldUserImg));

	

			// Empty fields make chooseBirthDay start from today's date.
			name_tv.setText("");
			birthday_tv.setText("");
			height_tv.setText("");
		}
	}

	//初始化监听
                                                                  
	private void addclick() {
		img_no.setOnClickListener(this);

		birthday_tv.setOnClickListener(this);
		height_tv.setOnClickListener(this);
		save_member_btn.setOnClickListener(this);
		del_member_btn.setOnClickListener(this);
	}

	private void initObj() {
		mHandler = new Handler();
		progDialog = MyDialog.getMyDialog(acontext);
		memberDao = new MemberDao(acontext);
	}

	// 从列表选择成员头像
	public void socketImageonClick(View v) {
		// The tapped view's tag must hold an integer string. It becomes newUserImg at once, but
		// reaches the member only when saveMember runs.
		String tag = (String) v.getTag();
		newUserImg = Integer.valueOf(tag);
		if (img_no != null) {
			img_no.setImageDrawable(getResources().getDrawable(
					HealthDataUtil.getMemberBigIcon(newUserImg)));
			img_no.destroyDrawingCache();
		}
	}

	public void back(View view) {
		doback();
	}

	private void doback() {

		// When the screen was opened with a whatpop value, the value is sent back by local
		// broadcast before closing.
		if (whatpop != -1) {
			Intent intent = new Intent();
			intent.setAction(Constat.historyRecord_action);
			intent.putExtra("type", "addnumber");
			intent.putExtra("whatpop", String.valueOf(whatpop));
			LocalBroadcastManager.getInstance(acontext).sendBroadcast(intent);
		}
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The progress dialog is dismissed here too, since a reply may still be pending when the
		// screen goes away.
		BroadcastUtil.unregisterBroadcast(receiver, acontext);
		MyDialog.dismiss(progDialog);
		AppManager.getAppManager().finishActivity(this);
		progDialog = null;
		// tableOperate is released and nulled so no later reply is routed to this destroyed
		// screen.
		if (tableOperate != null) {
			tableOperate.mFinish();
			tableOperate = null;
		}


		member = null;
		memberDao = null;
		System.gc();
	}
	
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only flag -3 acts, and it closes the screen; event is read just for the log.
			int flag = intent.getIntExtra("flag", -1);
			int event = intent.getIntExtra("event", -1);
			LogUtil.i(TAG, "onReceive()-报警信息界面收到广播flag["+flag+"],event["+event+"]");
			if (flag == -3) {
				finish();
			}
		}
	};
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.img_no:
			View userinfoimageview = LayoutInflater.from(this).inflate(
					R.layout.socket_icon_list, null);
			// A full-screen popup lists the icons, and socketImageonClick handles a pick.
			popupWindow = null;
			popupWindow = new PopupWindow(userinfoimageview, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			PopupWindowUtil.initPopup(popupWindow, getResources().getDrawable(
					R.color.transparent), 0x02);
			ImageView selectIcon_cancel = (ImageView) userinfoimageview
					.findViewById(R.id.selectIcon_cancel);
			selectIcon_cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
				}
			});
			popupWindow.showAtLocation(userinfoimageview, Gravity.BOTTOM, 0, 0);
			break;

	
	
		case R.id.del_member_btn:
			// Set before the request so proTmResult treats the reply as a delete; saveMember sets
			// it back to false.
			isDelete = true;
			tableOperate.tableManage(Integer.valueOf(member.getMemberNo()),
					18, 2,
					Constat.memberEditActivity);
			break;

		case R.id.birthday_tv:
			chooseBirthDay();
			break;
		case R.id.height_tv:
			View userheightview = LayoutInflater.from(this).inflate(
					R.layout.userheight_pop, null);
			popupWindow = null;
			popupWindow = new PopupWindow(userheightview, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			PopupWindowUtil.initPopup(popupWindow, getResources().getDrawable(
					R.color.transparent), 0x02);
			popupWindow.showAtLocation(userheightview, Gravity.BOTTOM, 0, 0);
			popupWindow.setOutsideTouchable(false);
			heightbai = (WheelView) userheightview.findViewById(R.id.heightbai);
			heightbai.setCyclic(true);
			heightbai.setAdapter(new NumericWheelAdapter(0, 9));
			heightbai.setVisibleItems(3);
			heightbai.TEXT_SIZE = (PhoneTool.getViewHeight(this) * 3) / 100;
		
			heightshi = (WheelView) userheightview.findViewById(R.id.heightshi);
			heightshi.setCyclic(true);
			heightshi.setAdapter(new NumericWheelAdapter(0, 9));
			heightshi.setVisibleItems(3);
			heightshi.TEXT_SIZE = (PhoneTool.getViewHeight(this) * 3) / 100;
			heightge = (WheelView) userheightview.findViewById(R.id.heightge);
			heightge.setCyclic(true);
			heightge.setAdapter(new NumericWheelAdapter(0, 9));
			heightge.setVisibleItems(3);
			heightge.TEXT_SIZE = (PhoneTool.getViewHeight(this) * 3) / 100;
			
			userheightview.findViewById(R.id.setsexConfirm).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Three 0–9 wheels give hundreds, tens and ones, so 1, 7, 5 gives 175
							// cm. All zeros gives 0, which saveMember rejects separately from the
							// unset -1.
							newHeight = heightbai.getCurrentItem() * 100
									+ heightshi.getCurrentItem() * 10
									+ heightge.getCurrentItem();
							height_tv.setText(newHeight + "cm");
							PopupWindowUtil.disPopup(popupWindow);
						}
					});
			userheightview.findViewById(R.id.sex_pop_cancel)
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							PopupWindowUtil.disPopup(popupWindow);
						}
					});
			break;
		case R.id.save_member_btn:
			
			saveMember();
			break;

		default:
			break;
		}
	}

	

	/**
	 * Builds the year, month and day wheels, positions them from birthday_tv or from today, and
	 * keeps newYear, newMonth, newDay and newBirthday in step with every wheel move. Cancel leaves
	 * birthday_tv unchanged, but the new* date fields keep whatever the wheels were moved to.
	 */
	private void chooseBirthDay() {
		View view = LayoutInflater.from(acontext).inflate(
				R.layout.editbirthday_pop, null);
		popupWindow = null;
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		PopupWindowUtil.initPopup(popupWindow, getResources().getDrawable(
				R.color.transparent), 0x02);
		popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
		popupWindow.setOutsideTouchable(false);
		ImageView setBirthdayConfirm = (ImageView) view
				.findViewById(R.id.setBirthdayConfirm);
		setBirthdayConfirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				birthday_tv.setText(newBirthday);
				birthday_tv.setTextColor(getResources().getColor(R.color.black));
				popupWindow.dismiss();
			}
		});
		ImageView birthday_pop_cancel = (ImageView) view
				.findViewById(R.id.birthday_pop_cancel);
		birthday_pop_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		((TextView) view.findViewById(R.id.birthday_pop_title))
				.setText(R.string.set_birthday);
		final WheelView day_wv = (WheelView) view.findViewById(R.id.day_wv);
		day_wv.setVisibleItems(3);
		day_wv.setCyclic(true);
		day_wv.setLabel(getResources().getString(R.string.day));
		// Days start out ranging over the current month's length and are replaced as soon as the
		// year or month wheel moves.
		day_wv.setAdapter(new NumericWheelAdapter(1, Calendar.getInstance()
				.getActualMaximum(Calendar.DATE), "%02d"));
		day_wv.TEXT_SIZE = (screenInfo.getHeight() * 3) / 100;
		final WheelView month_wv = (WheelView) view
				.findViewById(R.id.mongth_wv);
		month_wv.setVisibleItems(3);
		month_wv.setCyclic(true);
		month_wv.setLabel(getResources().getString(R.string.month));
		month_wv.setAdapter(new NumericWheelAdapter(1, 12, "%02d"));
		month_wv.TEXT_SIZE = (screenInfo.getHeight() * 3) / 100;
		final WheelView year_wv = (WheelView) view.findViewById(R.id.year_wv);
		year_wv.setVisibleItems(3);
		year_wv.setLabel(getResources().getString(R.string.year));
		year_wv.setCyclic(false);
		// Wheel index i stands for year 1900 + i, so the listeners add 1900; index 90 is 1990.
		year_wv.setAdapter(new NumericWheelAdapter(1900, DateUtil.getYear()
				+ 1900));
		// Default used when no wheel has moved; the code below overwrites it from birthday_tv or
		// today.
		newBirthday = getTimeStr(DateUtil.getYear() + 1900, 1, 1);
		year_wv.TEXT_SIZE = (screenInfo.getHeight() * 3) / 100;

		year_wv.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				newYear = newValue + 1900;
				newMonth = month_wv.getCurrentItem() + 1;
				// Changing the year or month rebuilds the day range as 1 to DateUtil.getDay(year,
				// month) and resets the day to 01, so a day picked earlier does not carry over.
				day_wv.setAdapter(new NumericWheelAdapter(1, DateUtil.getDay(
						newValue + 1900, newMonth), "%02d"));
				day_wv.setCurrentItem(0);
				newDay = day_wv.getCurrentItem() + 1;
				newBirthday = getTimeStr(newYear, newMonth, newDay);
			}
		});
		month_wv.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				newMonth = newValue + 1;
				newYear = year_wv.getCurrentItem() + 1900;
				day_wv.setAdapter(new NumericWheelAdapter(1, DateUtil.getDay(
						newYear, newValue + 1), "%02d"));
				day_wv.setCurrentItem(0);
				newDay = day_wv.getCurrentItem() + 1;
				newBirthday = getTimeStr(newYear, newMonth, newDay);
			}
		});
		day_wv.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				newDay = newValue + 1;
				newMonth = month_wv.getCurrentItem() + 1;
				newYear = year_wv.getCurrentItem() + 1900;
				newBirthday = getTimeStr(newYear, newMonth, newDay);
			}
		});

		// Positions come from fixed substrings, so the text must be yyyy-MM-dd as getTimeStr
		// writes it; 1990-05-07 selects year index 90, month index 4 and day index 6.
		String birthdays = birthday_tv.getText().toString().trim();
		if (birthdays == null || birthdays.length() == 0) {
			Date date = new Date();
			newBirthday = new SimpleDateFormat("yyyy-MM-dd").format(date);
			year_wv.setCurrentItem(Integer.valueOf(newBirthday
					.substring(0, 4)) - 1900);
			month_wv.setCurrentItem(Integer.valueOf(newBirthday
					.substring(5, 7)) - 1);
			day_wv.setCurrentItem(Integer
					.valueOf(newBirthday.substring(8, 10)) - 1);
		} else {
			// 赋值给newBirthday
			newBirthday = birthdays;
			year_wv.setCurrentItem(Integer.valueOf(birthdays.substring(0, 4)) - 1900);
			month_wv.setCurrentItem(Integer.valueOf(birthdays.substring(5, 7)) - 1);
			day_wv.setCurrentItem(Integer.valueOf(birthdays.substring(8, 10)) - 1);
		}
	}

	/**
	 * Pads month and day to two digits but leaves the year as is; (1990, 5, 7) gives 1990-05-07.
	 */
	private String getTimeStr(int year, int month, int day) {
		String mon = month + "";
		String d = day + "";
		if (month < 10) {
			mon = "0" + month;
		}
		if (day < 10) {
			d = "0" + day;
		}
		String ret = year + "-" + mon + "-" + d;

		return ret;
	}

	private void saveMember() {
		// When NetUtil.checkNet returns -1, nothing is validated or sent.
		if (NetUtil.checkNet(acontext) == -1) {
			ToastUtil.show(acontext, R.string.net_error, Toast.LENGTH_LONG);
		} else {
			// 性别取所选的单选框（0 男，1 女）
			newSex = woman.isChecked() ? 1 : 0;
			String name = name_tv.getText().toString();
			if (name != null) {
				name = name.trim();
			}
			int len;
			try {
				// Length is counted in GBK bytes, so the limit of 16 allows 16 ASCII characters or
				// 8 two-byte ones; if that encoding fails, the platform default charset is used.
				len = name.getBytes("GBK").length;
			} catch (Exception e) {
				len = name.getBytes().length;
			}
			if (name == null || name.equals("")) {
				ToastUtil.showToast(acontext,
						R.string.member_name_null_error);
			} else if (len > 16) {
				ToastUtil.showToast(acontext,
						R.string.member_name_tooLong_error);
			} else if (StringUtil.checkInvalidChars(name) != 0) {
				ToastUtil.showToast(acontext,
						R.string.member_name_illegal_error);
			} else if (newYear == -1 || newMonth == -1 || newDay == -1) {
				ToastUtil.showToast(acontext,
						R.string.health_birthday_error);
			} else if (newHeight == -1) {
				ToastUtil.showToast(acontext,
						R.string.health_height_error);
			} else if (newHeight == 0) {
				ToastUtil.showToast(acontext,
						R.string.health_height_zero);
			} else if (member.getMemberNo() != -1
					&& oldUserName != null && oldUserName.equals(name)
					&& (oldUserImg == newUserImg) && (oldSex == newSex)
					&& oldHeight == newHeight && oldDay == newDay
					&& oldMonth == newMonth && oldYear == newYear) {
				ToastUtil.showToast(acontext,
						R.string.health_height_notchanged);
			} else {
				// The member object is updated before the request, so the object sent and the one
				// proTmResult later stores both hold the new values.
				member.setName(name);
				member.setBirthDay(newDay);
				member.setBirthMonth(newMonth);
				member.setBirthYear(newYear);
				member.setHeight(newHeight);
				member.setImgNo(newUserImg);
				member.setSex(newSex);
				// Resets the flags so the coming replies are read as a fresh add or edit, not as a
				// retry or a delete.
				secondDone = false;
				isDelete = false;

				new AsyncTask<Void, Void, Integer>() {
					@Override
					protected Integer doInBackground(Void... arg0) {
						int result = 0;
						if (!isEdit) {// 新增时，为新成员自动设定一个memberNo
							List<Integer> memberNoList = memberDao
									.selAllMemberNos();
							int memberNo = StringUtil
									.getAvailableIndex(memberNoList);
							member.setMemberNo(memberNo);
						}
						return result;
					}

					@Override
					protected void onPostExecute(Integer result) {
						// Runs on the UI thread once the memberNo is chosen; the third argument is
						// 1 when editing and 0 when adding.
						VibratorUtil.setVirbrator(acontext);
						MyDialog.show(acontext, progDialog);
						tableOperate.tableManage(member,
								18,
								isEdit ? 1
										: 0,
								Constat.memberEditActivity);

					}
				}.execute();
			}
		}
	}

	/**
	 * Runs on the onResult worker thread. On 0, the confirmed change is applied to the local
	 * table, then the listener is notified and the screen closes. On 250, the local row is removed
	 * and the screen closes. 256 and every other code only show a toast, the latter in hex, so 17
	 * shows as [0x11].
	 */
	private void proTmResult(int result) {
		MyDialog.dismiss(progDialog, mHandler);
		if (result == 0) {
			if (isDelete) {
				// 删除成功
				SharedPreferences sharedPreferences = this.getSharedPreferences(
						"SELECTEDMEMBER"
								+ BoYunApplication.getInstance().getGateway()
										.getUdpGatewayId(), MODE_PRIVATE);
				if (member.getMemberNo() == sharedPreferences.getInt("MEMBERNO", -1)) {
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putInt("MEMBERNO", -1);
					editor.commit();
				}
				memberDao.delMember(member.getMemberNo(), BoYunApplication.getInstance().getGateway().getUdpGatewayId());


			} else {
				if (isEdit) {
					memberDao.updMember(member);
				}else{
					memberDao.insMember(member);
				}
			}
			if(addHomeMemberCompletedListener != null) addHomeMemberCompletedListener.addHomeMember(0);
			mFinish();
		} else if (result == 250) {
			memberDao.delMember(member.getMemberNo());
			MyDialog.dismiss(progDialog, mHandler);
			mFinish();
		} else if (result == 256) {// 超时
			ToastUtil.show(acontext, mHandler, R.string.timeOut_error,
					Toast.LENGTH_LONG);
		} else {
			String t = acontext.getString(R.string.fail)+"[0x"+Integer.toHexString(result)+"]";
			ToastUtil.show(acontext, mHandler, t,
					Toast.LENGTH_LONG);
		}
	}

	/**
	 * Only 10 and 255 get their own handling. On an add, 255 first checks the 100-member cap, then
	 * retries once with a newly picked memberNo; a second 255 ends in a failure toast. On an edit,
	 * 255 takes no action.
	 */
	private void proReadTable(int result) {
		switch (result) {
		case 10:
			LogUtil.e(TAG, "receive()-数据同步超时");
			MyDialog.dismiss(progDialog, mHandler);
			ToastUtil.show(acontext, mHandler, R.string.timeOut_error,Toast.LENGTH_LONG);
			break;
		case 255:
			if (!isEdit) {
				if (memberDao.selMemberNum() >= 100) {
					MyDialog.dismiss(progDialog, mHandler);
					ToastUtil.show(acontext, mHandler, R.string.floor_max_error,Toast.LENGTH_LONG);
					mFinish();
				} else if (secondDone == false) {
					secondDone = true;
					List<Integer> memberNos = memberDao.selAllMemberNos();
					int no = StringUtil.getAvailableIndex(memberNos);
					member.setMemberNo(no);
					tableOperate.tableManage(member,
							18,
							0, Constat.memberEditActivity);
				} else {
					MyDialog.dismiss(progDialog, mHandler);
					ToastUtil.show(acontext, mHandler, R.string.fail,
							Toast.LENGTH_LONG);
				}
			}
			break;
		default:
			MyDialog.dismiss(progDialog, mHandler);
			ToastUtil.show(acontext, mHandler, R.string.fail,
					Toast.LENGTH_LONG);
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			doback();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}

	/**
	 * Closes the screen after a finished request or when the member limit is hit.
	 */
	private void mFinish() {
		finish();
	}
}
