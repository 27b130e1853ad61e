/*
 * Builds a centred edit popup from the editpopup layout, with an edit box and confirm and cancel
 * buttons, and hands the button presses to the subclass's confirm and cancle. Each show method
 * dismisses any popup still showing and inflates a fresh view. It then wires the two handlers,
 * sizes the window against the screen and shows it. The handlers only call the abstract methods
 * and never close the popup, so closing it is left to dismiss(). The shared fields popup,
 * content_tv_edit and thisuid always refer to the most recent show call.
 */
package cn.by88990.smarthome.ui;

import android.app.Activity;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.by88990.smarthome.R;
import cn.by88990.smarthome.app.BoYunApplication;
import cn.by88990.smarthome.util.PhoneTool;
import cn.by88990.smarthome.util.PopupWindowUtil;

/**
 * 用于编辑POPUP
 * 
 * @category 用于带按键的popup编辑
 * @category 新建popup，包含标题，编辑框，确定、取消按钮
 *
 */
public abstract class EditPopupCommon {
	/**
	 * Holds the last window created by a show method; it is replaced on every show and is what
	 * dismiss() acts on.
	 */
	PopupWindow popup;
	private Activity context;
	private TextView title_tv;
	private EditText content_tv_edit;

	/** 确认键，子类实现 */
	public abstract void confirm(String content,String uid);

	/** 取消键，子类实现 */
	public abstract void cancle();

	public EditPopupCommon(Activity context) {
		this.context = context;
	}
	/**
	 * Last text read when confirm was pressed.
	 */
	private String newpsw;
	/**
	 * Uid passed to the latest showPopup call; the confirm handler reads it at click time.
	 */
	private String thisuid;
	
	
	public void showPopup(String uid){
		//如果当前检查是否能够显示
		if (popup != null && popup.isShowing()) {// 如果当前编辑popup POPUP正在使用
			// Closed before the field is overwritten, so the older window does not stay on screen
			// unreachable.
			popup.dismiss();
		}
		thisuid=uid;
		View view = LayoutInflater.from(context).inflate(R.layout.editpopup,
				null);
		content_tv_edit = (EditText) view.findViewById(R.id.content_tv_edit);
		//如果此popup为密码修改，则将输入框格式设置为password
		if (!thisuid.equals("")) {
			content_tv_edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		view.findViewById(R.id.cancle_tv).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						cancle();
					}
				});

		view.findViewById(R.id.confirm_tv).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The text is read at click time, so it holds whatever the user typed.
						newpsw = content_tv_edit.getText().toString();
						confirm(newpsw, thisuid);
					}
				});
		//设置大小
		int []pxs = PhoneTool.obtainResolution(context);
		// Scales the layout size to the screen, with multiplication before the integer division.
		// On a 1080x1920 screen, 1080*599/640 truncates to 1010 and 1920*383/1136 truncates to
		// 647.
		int width = pxs[0] * 599 / 640;
		int height = pxs[1] * 383 / 1136;
		
		popup = new PopupWindow(view, width,height);
		
		PopupWindowUtil.initPopup(popup,
				context.getResources().getDrawable(R.drawable.tra_bg),
				1);
		popup.showAtLocation(view, Gravity.CENTER, 0,0);
	}
	/**
	 * 显示带编辑框和按键的popup
	 * 
	 * @param tip
	 *            显示的标题
	 */
	public void showEditPopup(String tip) {
		// 如果当前检查是否能够显示
		if (popup != null && popup.isShowing()) {// 如果当前编辑popup POPUP正在使用
			popup.dismiss();
		}
		View view = LayoutInflater.from(context).inflate(R.layout.editpopup,null);
		content_tv_edit = (EditText) view.findViewById(R.id.content_tv_edit);
		// Unlike showPopup(String), this variant sets the title text.
		title_tv = (TextView) view.findViewById(R.id.title_tv);
		
		title_tv.setText(tip);

		view.findViewById(R.id.cancle_tv).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				cancle();
			}
		});

		view.findViewById(R.id.confirm_tv).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						newpsw = content_tv_edit.getText().toString();
						// No uid is kept for this variant, so confirm always receives an empty
						// uid.
						confirm(newpsw,"");
					}
				});
		// 设置大小
		int[] pxs = PhoneTool.obtainResolution(context);
		int width = pxs[0] * 599 / 640;
		int height = pxs[1] * 383 / 1136;

		popup = new PopupWindow(view, width, height);

		PopupWindowUtil.initPopup(popup,context.getResources().getDrawable(R.drawable.tra_bg),1);
		popup.showAtLocation(view, Gravity.CENTER, 0, 0);
	}

	/**
	 * 显示带编辑框和按键的popup
	 * 
	 * @param tip
	 *            显示的标题
	 */
	public void showPopup(String uid, String tip) {
		// 如果当前检查是否能够显示
		if (popup != null && popup.isShowing()) {// 如果当前编辑popup POPUP正在使用
			popup.dismiss();
		}
		thisuid=uid;
		View view = LayoutInflater.from(context).inflate(R.layout.editpopup, null);
		content_tv_edit = (EditText) view.findViewById(R.id.content_tv_edit);

		//如果此popup为密码修改，则将输入框格式设置为password
		if (!thisuid.equals("")) {
			// This variant masks a numeric password, whereas the one-argument showPopup masks
			// text.
			content_tv_edit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		}else{
			// With an empty uid, the box is prefilled with the gateway's name, but only when that
			// name is non-null and non-empty.
			String name = BoYunApplication.getInstance().getGateway().getMyName();
			if (name!=null&&!name.equals("")) {
				content_tv_edit.setText(name);
			}
		}
		title_tv = (TextView) view.findViewById(R.id.title_tv);
		
		title_tv.setText(tip);

		view.findViewById(R.id.cancle_tv).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						cancle();
					}
				});

		view.findViewById(R.id.confirm_tv).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						newpsw = content_tv_edit.getText().toString();
						confirm(newpsw, thisuid);
					}

				});
		// 设置大小
		int[] pxs = PhoneTool.obtainResolution(context);
		int width = pxs[0] * 599 / 640;
		int height = pxs[1] * 383 / 1136;

		popup = new PopupWindow(view, width, height);

		PopupWindowUtil.initPopup(popup,context.getResources().getDrawable(R.drawable.tra_bg),1);
		popup.showAtLocation(view, Gravity.CENTER, 0,0);
	}

	/**
	 * Closes the current window through PopupWindowUtil; it is the only close path this class
	 * offers.
	 */
	public void dismiss() {
		PopupWindowUtil.disPopup(popup);
	}
}
