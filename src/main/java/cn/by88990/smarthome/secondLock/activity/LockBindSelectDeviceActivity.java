/*
 * Lets the user pick one device action or scene to bind to a door lock, and on confirm passes the
 * chosen device number, order code and value to a static listener. The device list starts from the
 * lock-bind query, and the type popup can switch it to other device groups or to scenes. Tapping a
 * row, a switch, a dial or a slider records the choice in bindObject_map, which both list adapters
 * read. Each path that adds a choice clears the map first, so it holds at most one binding. Online
 * checks and database queries run on worker threads, and their results are posted back to
 * mHandler.
 */
package cn.by88990.smarthome.secondLock.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.by88990.smarthome.R;
import cn.by88990.smarthome.activity.BaseActivity;
import cn.by88990.smarthome.adapter.DeviceTypeAdapter;
import cn.by88990.smarthome.adapter.LockBindSelecetDeviceActionAdapter;
import cn.by88990.smarthome.adapter.SceneBindAdapter;
import cn.by88990.smarthome.app.AppManager;
import cn.by88990.smarthome.bo.BindObject;
import cn.by88990.smarthome.bo.DeviceInfo;
import cn.by88990.smarthome.bo.DeviceItem;
import cn.by88990.smarthome.bo.Scene;
import cn.by88990.smarthome.constat.Constat;
import cn.by88990.smarthome.core.BoYunAction;
import cn.by88990.smarthome.core.DcAction;
import cn.by88990.smarthome.core.DeviceAction;
import cn.by88990.smarthome.core.LockBindAction;
import cn.by88990.smarthome.core.SceneBindAction;
import cn.by88990.smarthome.custom.view.MyDialog;
import cn.by88990.smarthome.dao.DeviceInfoDao;
import cn.by88990.smarthome.dao.SceneDao;
import cn.by88990.smarthome.util.BroadcastUtil;
import cn.by88990.smarthome.util.LogUtil;
import cn.by88990.smarthome.util.PopupWindowUtil;
import cn.by88990.smarthome.util.SkinSettingManager;
import cn.by88990.smarthome.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 门锁左键快速绑定  选择上报按钮策略
 */
public class LockBindSelectDeviceActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	/**
	 * Set to null by releaseResource; posted runnables check this to skip work after the screen is
	 * released.
	 */
	private Context context;
	private PopupWindow popupWindow;
	private MyReceiver receiver;
	private LockBindSelecetDeviceActionAdapter selecetDeviceActionAdapter;
	private DcAction dcAction;
	private Dialog progDialog;
	private SkinSettingManager mSettingManager;
	private int[] layouts = { R.id.background_ll };
	private LinearLayout[] layout;
	/**
	 * Keyed by device number (or scene number); the same map instance is handed to whichever
	 * adapter is showing so it can mark the selected row.
	 */
	private Map<Integer, BindObject> bindObject_map;//保存绑定信息和添加到列表中值
	private String TAG = "SelectDeviceActionActivity";
	/**
	 * Position chosen last in the type popup, -1 before any choice; 4 means the scene list is
	 * showing, which decides whether the device adapter must be reattached.
	 */
	private int cDeviceType = -1; // 当前点的设备类型
	/**
	 * The fields order, value and bindedNo hold the last selection and are what confirmEvent
	 * reports, so each selection path sets them together.
	 */
	private String order;//绑定值
	private int value, deviceInfoNo;//该值是用来要控制的设备的绑定值

	/**
	 * Last device or scene number selected; reported as the first argument to the listener.
	 */
	private int bindedNo;//被控的设备编号
	private Handler mHandler = new Handler();
	private SceneBindAction sceneBindAction;
	private SceneBindAdapter sceneAdapter;
	private int action = 0x0010;
	private int endPoint = 1;
	private int callbackId = 0;
	private String deviceAddress;//设备地址
	private SparseArray<float[]> hslArray;
	private LockBindAction bindAction;
	private DeviceItem lock;// 门锁

	/**
	 * Static, so it is shared by every instance and must be set before this screen's confirm
	 * button is pressed, or the choice is dropped.
	 */
	private static OnLockBindSelectListener lockBindSelectListener;

	public interface OnLockBindSelectListener {
		void lockBindSelect(int deviceInfoNo, String order, int value);
	}

	public static void setLockBindSelectListener(
			OnLockBindSelectListener lockBindSelectListener) {
		LockBindSelectDeviceActivity.lockBindSelectListener = lockBindSelectListener;
	}

	/**
	 * Registers the receiver, resets the selection, reads the lock from the intent, then builds
	 * the title, the type label and the first device list.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.hm_device_remote_seldevice_layout);
		LogUtil.d(TAG, "onCreate()");
		context = this;
		// A new instance always has a null receiver here, so normally only the registration below
		// runs.
		if (receiver != null) {
			BroadcastUtil.unregisterBroadcast(receiver, context);
			receiver = null;
		}
		receiver = new MyReceiver();
		BroadcastUtil.recBroadcast(receiver, context,
				Constat.selectdeviceaction_action);

		cDeviceType = -1;
		if (bindObject_map != null) {
			bindObject_map.clear();
		} else {
			bindObject_map = new HashMap<Integer, BindObject>();
		}
		// The lock extra supplies the address and endpoint for LockBindAction; without it
		// deviceAddress stays null and endPoint stays 1.
		Intent intent = getIntent();
		 lock = (DeviceItem) getIntent().getSerializableExtra("lock");
		 if (lock != null) {
		 deviceAddress = lock.getExtAddr();
		 endPoint = lock.getEndPoint();
		 deviceInfoNo = lock.getDeviceNo();
		 }
		progDialog = MyDialog.getMyDialog(context);
		// The intent's deviceInfoNo extra, -1 when absent, replaces the number taken from the
		// lock.
		deviceInfoNo = intent.getIntExtra("deviceInfoNo", -1);
		bindAction = new LockBindAction(this, deviceAddress, endPoint);
		initObj();
		initTitleView();

		TextView type_tv = (TextView) findViewById(R.id.selDeviceType_btn);
		type_tv.setText(context.getResources().getStringArray(
				R.array.deviceTypesForLockBind)[0]);
		// The type label shows entry 0 of the type array, matching initList, which loads the
		// lock-bind device list.
		initList();

		// 隐藏延时时间栏
		LinearLayout delayTime_ll = (LinearLayout) findViewById(R.id.delayTime_ll);
		delayTime_ll.setVisibility(View.GONE);
	}

	/**
     * 初始化设备动作
     */
    private void initObj() {
        dcAction = new DcAction(context);
        progDialog = MyDialog.getMyDialog(context);
    }

	/**
	 * Handles row taps for both the device list and the scene list; the row's content description
	 * carries "number|position#type", parsed by parseTag.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		String des = (String) view.getContentDescription();

		int[] desArr = parseTag(des);
		int no = desArr[0];
		int pos = desArr[1];
		int type = desArr[2];
		LogUtil.d(TAG, "onItemClick()-des= " + des + ",no=" + no + ",pos="
				+ pos + ",type=" + type);
		// Tapping a row already in the map deselects it, and the adapter that owns that row type
		// is told to redraw.
		if (bindObject_map.containsKey(no)) { // 已经包含则取消该项绑定
			bindObject_map.remove(no);
			if (type == 13) { // 情景模式
				sceneAdapter.setBindObjectMap(bindObject_map);
				sceneAdapter.notifyDataSetChanged();
			} else { // 除了情景模式以外的模式
				selecetDeviceActionAdapter.setBindObjectMap(bindObject_map);
				selecetDeviceActionAdapter.notifyDataSetChanged();
			}
		} else { // 还没绑定过
			bindedNo = no;
			// For types 31 and 32 the map is cleared and nothing is added; only type 13 (scene)
			// stores a binding, with the fixed order "020000".
			if (type == 31 || type == 32 || type == 13) { // 13-情景模式
				// 删除已经绑定项，添加新的绑定项
				bindObject_map.clear();
				switch (type) {
				case 13:
					
					BindObject bindObject = new BindObject();
					bindObject.setDeviceInfoNo(no);
					bindObject.setPosition(position);
					order = "020000";
					bindObject.setOrder(order);
					bindObject_map.put(no, bindObject);
					sceneAdapter.setBindObjectMap(bindObject_map);
					sceneAdapter.notifyDataSetChanged();
					break;
				}
			} else if (type == 272) {
                bindedNo = no;
                new Intent();
			} else {
				// Other row types are chosen through switchAction, turn or the dimming slider
				// rather than by tapping the row.
				bindObject_map.remove(no);
				selecetDeviceActionAdapter.setBindObjectMap(bindObject_map);
				selecetDeviceActionAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Requires a selection in the map; with an empty or released map it only shows a toast and the
	 * screen stays open.
	 */
	public void confirmEvent(View v) {
		if (bindObject_map == null || bindObject_map.size() == 0) {
			LogUtil.e(TAG, "confirmEvent()-没有选择设备动作");
			ToastUtil.showToast(context, R.string.not_select_device_action);
		} else {
			if (lockBindSelectListener != null) lockBindSelectListener.lockBindSelect(bindedNo, order, value);
			finish();
		}
	}

	/**
	 * Builds and shows a popup listing the device-type names; choosing one reloads the main list
	 * on a worker thread and then closes the popup.
	 */
	public void selDeviceTypeEvent(View v) {
		String[] deviceTypes = getAllTypes();
		View selDeviceType_view = LayoutInflater.from(context).inflate(
				R.layout.devicetype_lv, null);
		ListView selDeviceType_lv = (ListView) selDeviceType_view
				.findViewById(R.id.type_lv);
		selDeviceType_lv.setVisibility(View.VISIBLE);
		selDeviceType_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				final String deviceType = deviceTypes[position];
				// 修改“选择不同设备”按钮中的内容
				Button selDeviceType_btn = (Button) findViewById(R.id.selDeviceType_btn);
				selDeviceType_btn.setText(deviceType);

				final Handler handler = mHandler;
				final Context appContext = context;
				// Database queries run off the main thread; every adapter attach or refresh is
				// posted to the handler so it runs on the main thread.
				new Thread() {
					@Override
					public void run() {
						if (bindObject_map == null) {
							bindObject_map = new HashMap<Integer, BindObject>();
						}
						// Position 4 swaps the main list to a new SceneBindAdapter over all of the
						// user's scenes, sharing the same selection map.
						if (position == 4) { // 情景模式
							cDeviceType = position;
							final ListView sceneListView = (ListView) findViewById(R.id.deviceList_lv);
							sceneListView.setOnItemClickListener(LockBindSelectDeviceActivity.this);
							final List<Scene> scenes = new SceneDao(appContext).selAllSceneByUser();
							sceneAdapter = null;
							sceneAdapter = new SceneBindAdapter(appContext, scenes,
									bindObject_map);
							handler.post(new Runnable() {
								public void run() {
									sceneListView.setAdapter(sceneAdapter);
								}
							});
						} else {
							List<DeviceInfo> deviceInfos = new ArrayList<DeviceInfo>();
							DeviceInfoDao deviceInfoDao = new DeviceInfoDao(appContext);
							int[] types;
							// Positions other than 4 select device groups by type code, for
							// example position 1 queries types 1 and 3; a position with no case
							// leaves the list empty.
							switch (position) {
                            case 0:
                                deviceInfos = deviceInfoDao.selAllDeviceInfoForRemote();
                                break;
                            case 1:
                                types = new int[] { 1, 3 };
                                deviceInfos = deviceInfoDao.selAllDevicesByDeviceTypes(types);
                                break;
                            case 2:
                                types = new int[] { 0, 2 };
                                deviceInfos = deviceInfoDao.selAllDevicesByDeviceTypes(types);
                                break;
                            case 3:
                                deviceInfos = deviceInfoDao.selAllDevicesByDeviceType(32);
                                break;
                            case 5:
                                types = new int[] { 8, 34 };
                                deviceInfos = deviceInfoDao.selAllDevicesByDeviceTypes(types);
                                break;
                            case 6:
                                deviceInfos = deviceInfoDao.selAllDevicesByDeviceType(70);
                                break;
                            case 7:
                                deviceInfos = deviceInfoDao.selAllDevicesByDeviceType(71);
                                break;
                            case 8:
    							types = new int[] {4, 100};
    							deviceInfos = deviceInfoDao.selAllDevicesByDeviceTypes(types);
    							break;
							}
							// Coming back from the scene list the device adapter must be set on
							// the ListView again, because the scene adapter replaced it.
							if (cDeviceType == 4) { // 上一次是点击情景
								ListView devcesListView = (ListView) findViewById(R.id.deviceList_lv);
								if (selecetDeviceActionAdapter == null) {
									selecetDeviceActionAdapter = new LockBindSelecetDeviceActionAdapter(
											appContext,
											new DimingListener(), deviceInfos,
											bindObject_map);
								} else {
									selecetDeviceActionAdapter.setData(deviceInfos,
											bindObject_map);
								}
								handler.post(new Runnable() {
									@Override
									public void run() {
										devcesListView
												.setAdapter(selecetDeviceActionAdapter);
									}
								});
							} else if (position != cDeviceType) {
								// When the same non-scene type is chosen again nothing is
								// reloaded; otherwise the existing adapter gets the new rows.
								final List<DeviceInfo> shownInfos = deviceInfos;
								handler.post(new Runnable() {
									public void run() {
										if (selecetDeviceActionAdapter == null) {
											return;
										}
										selecetDeviceActionAdapter.setData(shownInfos,
												bindObject_map);
										selecetDeviceActionAdapter
												.notifyDataSetChanged();
									}
								});
							}
							LogUtil.d(TAG, "onItemClick()-deviceInfos="
									+ deviceInfos);
						}
						// cDeviceType is updated here, after the list work above, so the checks
						// above compare against the previous choice.
						handler.post(new Runnable() {
							public void run() {
								PopupWindowUtil.disPopup(popupWindow);
								cDeviceType = position;
							}
						});
					}
				}.start();
			}
		});
		DeviceTypeAdapter deviceTypeAdapter = new DeviceTypeAdapter(this,
				deviceTypes);// 绑定适配器
		selDeviceType_lv.setAdapter(deviceTypeAdapter);

		// 设置pop页面的大小
		int typeSize = deviceTypes.length;
		int[] temp = Constat.getScreenPixels(this);
		// Popup width is a fixed share of screen width: on a 1080-pixel-wide screen, 1080 * 149 /
		// 489 = 329 pixels.
		int W = temp[0] * 149 / 489;
		// Height allows 40 dp per row plus 6 dp, capped at 10 rows: 9 types give 366 dp, 12 types
		// give 406 dp.
		typeSize = typeSize > 10 ? 10 : typeSize;
		int H = Constat.dip2px(this, typeSize * 40 + 6);
		// Any popup still showing from an earlier tap is dismissed before a new one replaces the
		// field.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			popupWindow = null;
			System.gc();
		}
		popupWindow = new PopupWindow(selDeviceType_view, W, H);
		PopupWindowUtil.initPopup(popupWindow, context.getResources()
				.getDrawable(R.color.nc_black_b));
		// 设置好参数之后再show
		popupWindow.showAsDropDown(v, 0, 0);
		selDeviceType_view.destroyDrawingCache();
		System.gc();
	}



	/**
	 * Handles a switch button in a device row; its tag is "number|position#type", and the new
	 * action is applied only if the device reports online.
	 */
	public void switchAction(View v) {
		String tag = (String) v.getTag();
		LogUtil.d(TAG, "switchAction()-tag[" + tag + "]");
		int[] tagArr = parseTag(tag);
		deviceInfoNo = tagArr[0];
		final int pos = tagArr[1];
		final Handler handler = mHandler;
		final Context appContext = context;
		new Thread() {
			public void run() {
				final int onLineFlag = new BoYunAction().isDeviceOnline(
						deviceInfoNo, appContext);
				// isDeviceOnline returns 0 when online; 1 shows the offline toast, 2 shows the
				// not-found toast, and other codes show nothing.
				if (onLineFlag != 0) { // 设备不在线
					handler.post(new Runnable() {
						public void run() {
							if (context == null) {
								return;
							}
							if (onLineFlag == 1) {
								ToastUtil.showToast(context,
										R.string.device_offLine_error);
								LogUtil.e(TAG, "设备不在线deviceInfoNo="
										+ deviceInfoNo);
							} else if (onLineFlag == 2) {
								ToastUtil.showToast(context,
										R.string.device_notFound_error);
								LogUtil.e(TAG, "找不到该设备deviceInfoNo="
										+ deviceInfoNo);
							}
						}
					});
				} else { // 设备在线
					handler.post(new Runnable() {
						public void run() {
							if (bindObject_map == null) {
								return;
							}
							int position;
							BindObject bindObject;
							// First tap on a device replaces any other selection with the device's
							// default order and value from DeviceAction.getOrderAndValue.
							if (!bindObject_map.containsKey(deviceInfoNo)) {
								bindObject_map.clear();

								String[] orderAndValue = DeviceAction
										.getOrderAndValue(context, deviceInfoNo);
								order = orderAndValue[0];
								value = Integer.valueOf(orderAndValue[1]);
								position = Integer.valueOf(pos);
								bindObject = new BindObject();
							} else {
								bindObject = bindObject_map.get(deviceInfoNo);
								position = bindObject.getPosition();

								// On a repeat tap the shared order field is used, taking the
								// stored binding's order only when the field is still null.
								if (order == null) {
									order = bindObject.getOrder();
								}
								// 在两个相对的动作之间切换
								if (order.equals("010007")) {
									order = "010008";
									value = 0;
								} else if (order.equals("010008")) {
									order = "010007";
									value = 1;
								} else if (order.equals("010012")) {
									order = "010007";
									value = 1;
								} else if (order.equals("010017")) {
									order = "010018";
									value = 1;
								} else if (order.equals("010018")) {
									order = "010017";
									value = 0;
								} else if (order.equals("020002")) {
									order = "020003";
									value = 1;
								} else if (order.equals("020003")) {
									order = "020002";
									value = 0;
								} else if (order.equals("010021")) {
									order = "010022";
									value = 1;
								} else if (order.equals("010022")) {
									order = "010021";
									value = 0;
								} else if (order.equals("010024")) {
									order = "010025";
									value = 1;
								} else if (order.equals("010025")) {
									order = "010024";
									value = 0;
								}
							}

							// The updated binding is put back under the device number, so the map
							// still holds one entry.
							bindedNo = deviceInfoNo;
							bindObject.setValue(value);
							bindObject.setOrder(order);
							bindObject.setPosition(position);
							bindObject.setDeviceInfoNo(deviceInfoNo);
							LogUtil.d(TAG, "onItemClick()-bindObject=" + bindObject);
							bindObject_map.put(bindedNo, bindObject);
							selecetDeviceActionAdapter
									.setBindObjectMap(bindObject_map);
							selecetDeviceActionAdapter.notifyDataSetChanged();
						}
					});

				}
			}
		}.start();
	}

	/**
	 * Handles the dial (turn) checkbox in a device row; selecting sets order "010012" with value
	 * 2, and tapping again clears the selection.
	 */
	public void turn(View v) {
		String tag = (String) v.getTag();
		LogUtil.d(TAG, "turn()-tag[" + tag + "]");
		int[] tagArr = parseTag(tag);
		final int no = tagArr[0];
		deviceInfoNo = no;
		final int pos = tagArr[1];
		final Handler handler = mHandler;
		final Context appContext = context;
		new Thread() {
			public void run() {
				final int onLineFlag = new BoYunAction().isDeviceOnline(no,
						appContext);
				if (onLineFlag != 0) { // 设备不在线
					handler.post(new Runnable() {
						public void run() {
							if (context == null) {
								return;
							}
							// If the device is offline the checkbox is unchecked and greyed so it
							// does not look selected.
							CheckBox c = (CheckBox) v;
							c.setChecked(false);
							c.setTextColor(0xffa7a7a7);
							if (onLineFlag == 1) {
								ToastUtil.showToast(context,
										R.string.device_offLine_error);
								LogUtil.e(TAG, "设备不在线deviceInfoNo=" + no);
							} else if (onLineFlag == 2) {
								ToastUtil.showToast(context,
										R.string.device_notFound_error);
								LogUtil.e(TAG, "找不到该设备deviceInfoNo=" + no);
							}
						}
					});
				} else { // 设备在线
					handler.post(new Runnable() {
						public void run() {
							if (bindObject_map == null) {
								return;
							}
							boolean isSelTurn = false;
							BindObject bindObject;
							// A device not yet in the map replaces any other selection and keeps
							// the row position from the tag.
							if (!bindObject_map.containsKey(no)) {
								bindObject_map.clear();
								bindObject = new BindObject();
								int po = Integer.valueOf(pos);
								bindObject.setPosition(po);
							} else {
								bindObject = bindObject_map.get(no);
								// A second tap after the dial was chosen empties the map, which
								// deselects the dial for this device.
								if (bindObject.getOrder().equals("010012")) { // 上次选中过了转盘
									isSelTurn = true;
									bindObject_map.clear();
								}
							}
							// Reached for a fresh selection, or for a device whose stored order is
							// not the dial code, which is then switched to the dial.
							if (!isSelTurn) {
								bindedNo = no;
								order = "010012";
								value = 2;
								bindObject.setOrder(order);
								bindObject.setValue(value);
								bindObject.setDeviceInfoNo(no);
								bindObject_map.put(no, bindObject);
							}
							selecetDeviceActionAdapter
									.setBindObjectMap(bindObject_map);
							selecetDeviceActionAdapter.notifyDataSetChanged();
							LogUtil.d(TAG, "end turn()");
						}
					});
				}
			}
		}.start();
	}

	/**
	 * Releases resources first, then hides the keyboard using the delay-time field, which stays in
	 * the layout even though onCreate hides its row.
	 */
	public void back(View v) {
		// 释放资源
		releaseResource();
		// 关闭软键盘
		EditText delayTime_et = (EditText) findViewById(R.id.delayTime_et);
		InputMethodManager imm = (InputMethodManager) delayTime_et.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(delayTime_et.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		finish();
	}

	/**
	 * 初始化title
	 */
	private void initTitleView() {
		TextView title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setText(R.string.select_device_action);
	}

	/**
	 * 初始化设备列表
	 */
	private void initList() {
		// Loads devices for lock binding on the main thread and creates the device adapter that
		// switchAction, turn and the dimming listener later refresh.
		DeviceInfoDao deviceInfoDao = new DeviceInfoDao(context);
		List<DeviceInfo> deviceInfos = new ArrayList<DeviceInfo>();
		deviceInfos = deviceInfoDao.selAllDeviceInfoForLockBind();
		ListView deviceList_lv = (ListView) findViewById(R.id.deviceList_lv);
		deviceList_lv.setVisibility(View.VISIBLE);
		deviceList_lv.setOnItemClickListener(this);
		selecetDeviceActionAdapter = new LockBindSelecetDeviceActionAdapter(
				context, new DimingListener(), deviceInfos, bindObject_map);
		deviceList_lv.setAdapter(selecetDeviceActionAdapter);
	}

	/**
	 * 解析标签tag
	 * 
	 * @param tag
	 * @return
	 */
	private int[] parseTag(String tag) {
		// Splits "no|pos#type" into three ints: "12|3#13" gives {12, 3, 13}; a tag without both
		// separators or with non-numeric parts throws.
		int splite = tag.indexOf("|");
		int splite2 = tag.indexOf("#");
		String no = tag.substring(0, splite);
		String posStr = tag.substring(splite + 1, splite2);
		String typeStr = tag.substring(splite2 + 1);
		int deviceInfoNo = Integer.valueOf(no);
		int pos = Integer.valueOf(posStr);
		int type = Integer.valueOf(typeStr);
		int[] tagArr = { deviceInfoNo, pos, type };
		return tagArr;
	}

	private String[] getAllTypes() {
		String[] deviceTypes = context.getResources().getStringArray(
				R.array.deviceTypesForLockBind);
		return deviceTypes;
	}

	/**
	 * Unregisters the receiver, closes the popup and dialog, and nulls shared fields; queued
	 * runnables then return early because context or bindObject_map is null.
	 */
	private void releaseResource() {
		// 取消广播
		BroadcastUtil.unregisterBroadcast(receiver, context);

		// 释放资源
		if (bindObject_map != null) {
			bindObject_map.clear();
			bindObject_map = null;
		}

		if (popupWindow != null) {
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			popupWindow = null;
		}
		if (progDialog != null) {
			if (progDialog.isShowing()) {
				progDialog.dismiss();
			}
			progDialog = null;
		}
		selecetDeviceActionAdapter = null;
		sceneAdapter = null;
		receiver = null;
		// Both back and onDestroy call this method, so it can run twice for one screen.
		context = null;
		TAG = null;
		mHandler = null;
		if (bindAction != null) {
			bindAction = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 设置皮肤
		layout = new LinearLayout[layouts.length];
		// Applies the current skin to each layout listed in layouts every time the screen resumes.
		for (int i = 0; i < layouts.length; i++) {
			layout[i] = (LinearLayout) findViewById(layouts[i]);
			mSettingManager = new SkinSettingManager(this, layout[i]);
			mSettingManager.initSkins();
		}
	}
	@Override
	protected void onStop() {

	    super.onStop();

	}
	/**
	 * Removes the screen from AppManager, finishes any scene-bind action and releases resources.
	 */
	protected void onDestroy() {
		super.onDestroy();
		// 移除activity
		AppManager.getAppManager().finishActivity(this);
		LogUtil.d(TAG, "onDestroy()");
		if (sceneBindAction != null) {
			sceneBindAction.mFinish();
		}
		releaseResource();
	}

	/**
	 * Listens on Constat.selectdeviceaction_action and reacts to the "flag" and "event" extras.
	 */
	private class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			int flag = intent.getIntExtra("flag", -1);
			int event = intent.getIntExtra("event", -1);
			LogUtil.i(TAG, "onReceive()-flag[" + flag + "],event[" + event
					+ "]");
			// Flag 119 is only logged.
			if (flag == 119) {
				LogUtil.d(TAG, "onReceive()-选择了RGB灯");
			} else if (flag == 143) {
				// Flag 143 closes the progress dialog; with event 0 it notifies scene management
				// and scene editing, then closes this screen.
				MyDialog.dismiss(progDialog);
				if (event == 0) {
					BroadcastUtil.sendBroadcast(context, 1, 118,
							Constat.scenemanage_action);
					BroadcastUtil.sendBroadcast(context, -3,
							Constat.sceneEdit_action);
					finish();
				}
			} else if (flag == -3) {
				// Flag -3 releases resources and closes the screen.
				releaseResource();
				finish();
			}
		}
	}

	/**
	 * 调光
	 */
	public class DimingListener implements SeekBar.OnSeekBarChangeListener {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		/**
		 * When the user lifts a finger from a dimming slider, the slider's progress becomes the
		 * bound value with order "010001" if the device is online.
		 */
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			String tag1 = (String) seekBar.getContentDescription();
			int[] tagArr = parseTag(tag1);
			final int turnNo = tagArr[0];
			final int switchTurnPos = tagArr[1];
			// The slider's tag holds the percentage TextView that is cleared and greyed when the
			// device turns out to be offline.
			final TextView percent_tv = (TextView) seekBar.getTag();
			final Handler handler = mHandler;
			final Context appContext = context;
			new Thread() {
				public void run() {
					final int turnOnLineFlag = new BoYunAction()
							.isDeviceOnline(turnNo, appContext);
					if (turnOnLineFlag != 0) { // 设备不在线
						handler.post(new Runnable() {
							public void run() {
								if (context == null) {
									return;
								}
								seekBar.setProgress(0);
								percent_tv.setText("");
								percent_tv.setTextColor(0xffa7a7a7);
								if (turnOnLineFlag == 1) {
									ToastUtil.showToast(context,
											R.string.device_offLine_error);
									LogUtil.e(TAG, "设备不在线deviceInfoNo="
											+ turnNo);
								} else if (turnOnLineFlag == 2) {
									ToastUtil.showToast(context,
											R.string.device_notFound_error);
									LogUtil.e(TAG, "找不到该设备deviceInfoNo="
											+ turnNo);
								}
							}
						});
					} else { // 设备在线
						handler.post(new Runnable() {
							public void run() {
								if (bindObject_map == null) {
									return;
								}
								BindObject bindObject;
								// A new device replaces the other selection; for the same device
								// the old object is reused after the map is emptied.
								if (!bindObject_map.containsKey(turnNo)) {
									bindObject_map.clear();
									bindObject = new BindObject();
									int po = Integer.valueOf(switchTurnPos);
									bindObject.setPosition(po);
								} else {
									bindObject = bindObject_map.get(turnNo);
									bindObject_map.clear();
								}
								// The value is read from the slider when this runnable runs, so a
								// slider moved again meanwhile reports its newer progress.
								order = "010001";
								value = seekBar.getProgress();
								bindedNo = turnNo;
								bindObject.setOrder(order);
								bindObject.setValue(seekBar.getProgress());
								bindObject.setDeviceInfoNo(turnNo);
								bindObject_map.put(turnNo, bindObject);
								selecetDeviceActionAdapter
										.setBindObjectMap(bindObject_map);
								selecetDeviceActionAdapter
										.notifyDataSetChanged();
								LogUtil.d(TAG, "end turn()");
							}
						});
					}
				}
			}.start();
		}
	}

}
