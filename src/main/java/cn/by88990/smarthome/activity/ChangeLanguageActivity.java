/*
 * Lets the user pick one of four languages (device default, simplified Chinese, English,
 * Vietnamese) and saves the choice as "0" to "3" under key "language" in the SharedPreferences
 * file named by Constat.SaveWeather. It applies the choice by updating the Resources
 * configuration. onCreate reads the stored code into lgtype, registers the group listener, sizes
 * and labels the four buttons from the screen dimensions and the languagevalue array, and finally
 * checks the button matching lgtype. When a newly chosen code differs from lgtype, every activity
 * in AppManager is finished and GatewayLoginActivity is started so screens are rebuilt under the
 * new locale.
 */
package cn.by88990.smarthome.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.by88990.smarthome.R;
import cn.by88990.smarthome.app.AppManager;
import cn.by88990.smarthome.constat.Constat;
import cn.by88990.smarthome.util.PhoneTool;
import cn.by88990.smarthome.util.SkinSettingManager;

import java.util.Locale;

public class ChangeLanguageActivity extends Activity{  
	private TextView title_tv; 
	/**
	 * Configuration taken from getResources(); the listener edits its locale and pushes it back
	 * with updateConfiguration.
	 */
	private Configuration config;
	public  SharedPreferences  lgSettingPreference;
	private RadioGroup radiogroup;
	private RadioButton defaultrb,chineserb,englishrb,vietnameserb;

	private String[] languagevalue;
	/**
	 * Language code read once in onCreate, defaulting to "0" when never saved; the listener
	 * compares each new choice against it to decide whether to restart.
	 */
	private String  lgtype;
	/**
	 * Consulted only for the Vietnamese option, which is applied only if the platform reports a
	 * locale whose language is "vi".
	 */
	private Locale[] availableLocales; 
	private int w,h;
	private LinearLayout[] layout;
	private SkinSettingManager mSettingManager;
	private int[] layouts = { R.id.background_ll };
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.changelanguage_layout);
		config = getResources().getConfiguration(); 
		title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setText(R.string.language_set);
		availableLocales = Locale.getAvailableLocales();
		radiogroup = (RadioGroup) findViewById(R.id.radiogroup);

		lgSettingPreference = getSharedPreferences(Constat.SaveWeather,Activity.MODE_PRIVATE);
		lgtype = lgSettingPreference.getString("language", "0");
		// Registered before the four buttons are looked up. This works because the listener first
		// runs when a button is checked at the end of onCreate, by which point all four fields are
		// set.
		radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
				SharedPreferences.Editor editor;
				// Each branch follows the same steps: set the locale, commit the code so it is
				// stored before any restart, update resources, then restart only if the code
				// changed. The initial check in onCreate also lands here, but since the code then
				// equals lgtype it only rewrites the same value.
				if(arg1==defaultrb.getId()){
					defaultrb.setChecked(true);
					config.locale = Locale.getDefault();
					editor= lgSettingPreference.edit();
					editor.putString("language", "0");
					editor.commit();
					getResources().updateConfiguration(config,getResources().getDisplayMetrics()); 
					if (!lgtype.equals("0")) {
						ChangeLanguageActivity.this.finish();
				                // Clears the tracked activity stack before launching the login
				                // screen so no screen built with the old strings remains.
				                AppManager.getAppManager().finishAllActivity();
						Intent intent = new Intent(ChangeLanguageActivity.this,GatewayLoginActivity.class);
						startActivity(intent);
					}
				}else if(arg1==chineserb.getId()){
					chineserb.setChecked(true);
					config.locale = Locale.SIMPLIFIED_CHINESE;
					editor= lgSettingPreference.edit();
					editor.putString("language", "1");
					editor.commit();
					getResources().updateConfiguration(config,getResources().getDisplayMetrics());
					if (!lgtype.equals("1")) {
						ChangeLanguageActivity.this.finish();
				                AppManager.getAppManager().finishAllActivity();
						Intent intent = new Intent(ChangeLanguageActivity.this,GatewayLoginActivity.class);
						startActivity(intent);
					}
				}else if(arg1==englishrb.getId()){
					englishrb.setChecked(true);
					config.locale = Locale.ENGLISH;
					editor= lgSettingPreference.edit();
					editor.putString("language", "2");
					editor.commit();
					getResources().updateConfiguration(config,getResources().getDisplayMetrics());
					if (!lgtype.equals("2")) {
						ChangeLanguageActivity.this.finish();
				                AppManager.getAppManager().finishAllActivity();
						Intent intent = new Intent(ChangeLanguageActivity.this,GatewayLoginActivity.class);
						startActivity(intent);
					} 
				}else if(arg1== vietnameserb.getId()){
					// Takes the first available locale with language "vi"; if none exists, l stays
					// null and nothing is saved, applied or restarted.
					Locale l=null;
					for(int i=0;i<availableLocales.length;i++){
						if(availableLocales[i].getLanguage().equals("vi")){
							l=availableLocales[i];
							break;
						}
					}
					if(l!=null){
					vietnameserb.setChecked(true);
					config.locale =l;
					editor= lgSettingPreference.edit(); 
					editor.putString("language", "3");
					editor.commit();
					getResources().updateConfiguration(config,getResources().getDisplayMetrics());
					if (!lgtype.equals("3")) {
						ChangeLanguageActivity.this.finish();
				                AppManager.getAppManager().finishAllActivity();
						Intent intent = new Intent(ChangeLanguageActivity.this,GatewayLoginActivity.class);
						startActivity(intent);
					}
					}
				}
			}
		});
		// Labels for the four buttons, read by index 0 to 3 below, so the array must hold at least
		// four entries in that order.
		languagevalue = getResources().getStringArray(R.array.languagevalue);
		findViewById(R.id.right_tv).setVisibility(View.INVISIBLE);

		
		w = PhoneTool.getViewWandH(this)[0];
		h = PhoneTool.getViewWandH(this)[1];
		// Sizes scale from a 640-wide, 1136-tall reference. With w at 1080 the check icon is
		// 1080*40/640 = 67 pixels square and the bottom margin 1080*30/640 = 50; with h at 1920
		// each row is 1920*90/1136 = 152 pixels tall.
		int  p=w*40/640;
		// One LayoutParams object is shared by all four buttons, so changing it affects every row.
		RadioGroup.LayoutParams radiobuttonly = new RadioGroup.LayoutParams(w,h*90/1136 );
		radiobuttonly.bottomMargin=w*30/640;
		// A separate drawable is loaded per button, each sized to p by p; setCompoundDrawables
		// draws with these bounds, unlike the intrinsic-size variant.
		Drawable defaultdrawable=getResources().getDrawable(R.drawable.language_check);
		defaultdrawable.setBounds(0, 0, p,p);
		defaultrb=  (RadioButton) findViewById(R.id.defaultrb);
		defaultrb.setLayoutParams(radiobuttonly);
		defaultrb.setText(languagevalue[0]);// 默认
		defaultrb.setPadding(w*30/640, 0, w*40/640, 0);
		defaultrb.setCompoundDrawables(null, null, defaultdrawable, null); // 设置右边的图

		
		Drawable chinesedrawable=getResources().getDrawable(R.drawable.language_check);
		chinesedrawable.setBounds(0, 0, p,p);
		chineserb=  (RadioButton) findViewById(R.id.chineserb);
		chineserb.setLayoutParams(radiobuttonly);
		chineserb.setText(languagevalue[1]);// 中文
		chineserb.setPadding(w*30/640, 0, w*40/640, 0);
		chineserb.setCompoundDrawables(null, null, chinesedrawable, null); // 设置右边的图

		Drawable englishdrawable=getResources().getDrawable(R.drawable.language_check);
		englishdrawable.setBounds(0, 0, p,p);
		englishrb=  (RadioButton) findViewById(R.id.englishrb);
		englishrb.setLayoutParams(radiobuttonly);
		englishrb.setText(languagevalue[2]);//英文
		englishrb.setPadding(w*30/640, 0, w*40/640, 0);
		englishrb.setCompoundDrawables(null, null, englishdrawable, null); // 设置右边的图

		Drawable vietnamesedrawable=getResources().getDrawable(R.drawable.language_check);
		vietnamesedrawable.setBounds(0, 0, p,p);
		vietnameserb=  (RadioButton) findViewById(R.id.vietnameserb);
		vietnameserb.setLayoutParams(radiobuttonly);
		vietnameserb.setText(languagevalue[3]);//越南语
		vietnameserb.setPadding(w*30/640, 0, w*40/640, 0);
		vietnameserb.setCompoundDrawables(null, null, vietnamesedrawable, null); // 设置右边的图

		// Pre-selects the saved language; an unrecognised stored code leaves all four unchecked.
		if(lgtype.equals("0")){
			defaultrb.setChecked(true);
		}else if(lgtype.equals("1")){
			chineserb.setChecked(true);
		}else if(lgtype.equals("2")){
			englishrb.setChecked(true);
		}else if(lgtype.equals("3")){
			vietnameserb.setChecked(true);
		}
	} 

	@Override
	protected void onResume() {
		// Re-run on every resume so the background picks up the current skin.
		layout = new LinearLayout[layouts.length];
		for (int i = 0; i < layouts.length; i++) {
			layout[i] = (LinearLayout) findViewById(layouts[i]);
			mSettingManager = new SkinSettingManager(this, layout[i]);
			mSettingManager.initSkins();
		}

		super.onResume();
	}
	public void back(View view) {
		finish();
	}





	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes this screen from AppManager's list once it is destroyed.
		AppManager.getAppManager().finishActivity(this);
	}
}
