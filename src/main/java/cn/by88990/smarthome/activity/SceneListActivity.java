/*
 * Shows the user's scenes in a list, opens an editor to add or change one, and deletes one after a
 * confirm popup. onCreate registers the broadcast receiver, then asks for table 14 on a background
 * thread; a version-sync reply in the receiver either rereads tables 5 and 6 or refreshes the list
 * from SceneDao. Deletion first counts the scene's bindings, then sends a table operation whose
 * result arrives in tableOperate with flag 132. The field scene holds the row last clicked or
 * long-clicked and is shared by the popup and the result handler, and mHandler message 1 triggers
 * a list refresh.
 */
package cn.by88990.smarthome.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.by88990.smarthome.R;
import cn.by88990.smarthome.adapter.SceneManageAdapter;
import cn.by88990.smarthome.app.BoYunApplication;
import cn.by88990.smarthome.bo.Scene;
import cn.by88990.smarthome.bo.SceneBind;
import cn.by88990.smarthome.bo.Version;
import cn.by88990.smarthome.constat.Constat;
import cn.by88990.smarthome.control.TableOperate;
import cn.by88990.smarthome.core.ReadTables;
import cn.by88990.smarthome.custom.view.MyDialog;
import cn.by88990.smarthome.dao.SceneBindDao;
import cn.by88990.smarthome.dao.SceneDao;
import cn.by88990.smarthome.dao.VersionDao;
import cn.by88990.smarthome.ui.PopupCommon;
import cn.by88990.smarthome.util.BroadcastUtil;
import cn.by88990.smarthome.util.DealResultUtil;
import cn.by88990.smarthome.util.LogUtil;
import cn.by88990.smarthome.util.NetUtil;
import cn.by88990.smarthome.util.PhoneTool;
import cn.by88990.smarthome.util.SkinSettingManager;
import cn.by88990.smarthome.util.ToastUtil;
import cn.by88990.smarthome.util.VibratorUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**场景列表.
 * cn.by88990.smarthome.activity
 */
public class SceneListActivity extends Activity implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener{

	/**
	 * One LinearLayout per id in layouts, filled in onResume so the skin can be applied to each.
	 */
	private LinearLayout[]layout;
	private int[] layouts={
			R.id.background_ll,
			};
	private static final String TAG="SceneListActivity";
	private Context context;
	private SkinSettingManager mSettingManager;
	private ReadTables readTables;
	private Dialog progDialog;
	private SceneDao sceneDao;//场景
	private VersionDao versionDao;//版本
	
	private SceneManageAdapter sceneManageAdapter;
	private DeleteDialog deleteDialog;
	private Scene scene;
	//通知状态栏后用于广播在通知状态栏上所需暗码
	private String STATUS_BAR_COVER_CLICK_ACTION="status_bar_cover_click_action";
	/**
	 * Replaced by the DAO's list on every RefreshListTask run; onPostExecute hands this reference
	 * to the adapter.
	 */
	private List<Scene>listscene=new ArrayList<Scene>();
	/**
	 * Receives delete results (flag 132) and sync results (flag 10002); only these two flags are
	 * acted on.
	 */
	private TableOperate tableOperate =new TableOperate(this){
		@Override
		public void onResult(String actionType, int flag, int result) {
			LogUtil.i(TAG, "onResult()-"
					+ "actionType["+actionType+"],"
					+ "flag["+flag+"],"
					+ "result["+result+"]");
			if (flag==132) {
				// proTmResult queries the DAO on this new thread and reaches the UI only through
				// mHandler-based toast and dismiss calls.
				new Thread(){
					@Override
					public void run() {
						proTmResult(result);
					}
				}.start();
			}else if (flag==10002) {//数据同步结果(删除楼层不需要读表，刷新)
				LogUtil.d(TAG,"onResult()-数据同步结果(删除楼层不需要读表，刷新)");
				MyDialog.dismiss(progDialog);
				// The refresh goes through mHandler so RefreshListTask is started from the main
				// thread.
				mHandler.sendEmptyMessage(1);
			}
		}
		
	};
	public void readTables(){
		// The progress dialog stays up until the receiver or tableOperate dismisses it after the
		// sync reply.
		MyDialog.show(context, progDialog);
		new Thread(){
			public void run() {
				int[] tableNos={14};
				// Marks a 3-second window around the read request. The receiver handles a
				// version-sync reply only while this message is pending. Nothing in mHandler acts
				// on what==10, so the message serves only as a timer.
				mHandler.sendEmptyMessageDelayed(10, 3000);
				readTables.read(tableNos,Constat.devicemanage_action,2);//通知読表
			};
		}.start();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manage_common_list);
		context=this;
		// Registered before readTables() so the reply to the read cannot arrive unheard;
		// unregistered in onDestroy.
		BroadcastUtil.recBroadcast(receiver, context, Constat.devicemanage_action);
		initObj();
		initBar();
		readTables();
	}

	private void initObj() {
		deleteDialog=new DeleteDialog(this);
		progDialog=MyDialog.getMyDialog(context);
		sceneDao=new SceneDao(context);
		readTables =new ReadTables(context);
		versionDao=new VersionDao(context);
	}

	private void initBar() {
		((TextView)findViewById(R.id.title_tv)).setText(R.string.scene);
		TextView right_tv=(TextView)findViewById(R.id.right_tv);
		right_tv.setBackgroundResource(R.drawable.add);
		right_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				LogUtil.d(TAG, "initBar()");
				startActivity(new Intent(context, SceneEditActivity.class));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Skin is reapplied on each resume; mSettingManager ends up holding the manager of the
		// last layout.
		layout = new LinearLayout[layouts.length];
		for (int i = 0; i < layouts.length; i++) {
			layout[i]=(LinearLayout)this.findViewById(layouts[i]);
			mSettingManager = new SkinSettingManager(this,layout[i]);
			mSettingManager.initSkins();
		}
		BoYunApplication.getInstance().setActivityFlag(110);
		// While the progress dialog is showing, a sync is in progress and its reply triggers the
		// refresh instead, so the list is not loaded twice.
		if (!progDialog.isShowing()) {
			new RefreshListTask().execute();
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// The Scene comes from the row view's tag rather than from the position, and is kept in
		// scene for later use.
		scene = (Scene) arg1.getTag(R.id.tag_scene);
		LogUtil.d(TAG, "onItemClick()-scene="+scene);
		Intent intent = new Intent(context, SceneEditActivity.class);
		intent.putExtra("scene", scene);
		startActivity(intent);
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
			int arg2, long arg3) {
		// Stores the scene that DeleteDialog.confirm and proTmResult later act on; returning true
		// consumes the event so onItemClick does not also fire.
		scene = (Scene) arg1.getTag(R.id.tag_scene);
		LogUtil.d(TAG, "onItemLongClick()-scene="+scene);
		String title=context.getString(R.string.delete);
		String message = String.format(context.getString(R.string.scene_delete_confirm), scene.getSceneName());
		deleteDialog.showPopup(title, message);
		return true;
	}
	
	//刷新列表
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Any other what, including the timer message 10, is ignored.
			if (msg.what==1) {
				new RefreshListTask().execute();
			}
		}
	};
	//返回
	public void back(View v){
		this.finish();
	}
	
	/**处理删除场景的结果
	 * @param result
	 */
	private void proTmResult(int result){
		// 0 and 250 both count as success: the local row is deleted and the list reloaded. 256 is
		// a timeout, and any other code is shown after the fail text, e.g. result 3 gives the fail
		// text followed by "[3]".
		if (result==0
				||result==250) {
			sceneDao.delSceneBySceneNo(scene.getSceneNo());
			mHandler.sendEmptyMessage(1);
			ToastUtil.show(context, mHandler, R.string.delete_success, 0);
		}else if (result==256) {
			ToastUtil.show(context, mHandler, R.string.timeOut_error, 1);
		}else {
			String t=context.getString(R.string.delete_fail)+"["+result+"]";
			ToastUtil.show(context, mHandler, t, 1);
		}
		MyDialog.dismiss(progDialog,mHandler);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering here stops replies that arrive after destruction from touching the
		// released dialogs and fields.
		BroadcastUtil.unregisterBroadcast(receiver, context);
		MyDialog.dismiss(progDialog);
		progDialog=null;
		if (deleteDialog!=null) {
			deleteDialog.dismiss();
			deleteDialog=null;
		}
		scene=null;
		if (readTables!=null) {
			readTables.mFinish();
		}
	}
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 过滤场景相关消息
			int flag = intent.getIntExtra("flag", -1);
			int event = intent.getIntExtra("event", -1);
			byte[] buf = intent.getByteArrayExtra("receData");
			LogUtil.i(TAG, "onReceive()-报警信息界面收到广播"
					+ "flag["+flag+"],"
					+ "event["+event+"]");
			// A flag 132 broadcast dismisses progress, shows a toast chosen by event, then reloads
			// the list whatever the outcome; event 263 formats the message with 10.
			if (flag == 132) {
				MyDialog.dismiss(progDialog);
				if (event == 0) {
					ToastUtil.show(context, R.string.success, 1);
				}else if (event==256) {
					ToastUtil.show(context, R.string.timeOut_error, 1);
				}else if (event==263) {//超出范围
					String text=context.getString(R.string.floor_max_error);
					text=String.format(text, 10);
					ToastUtil.show(context,text,1);
				}else {//fail
					ToastUtil.show(context, context.getString(R.string.fail)+"["+event+"]", 1);
				}
				new RefreshListTask().execute();
			} else if (flag == -3) {
				// Flag -3 closes the screen.
				finish();
			} else if (buf!=null && mHandler.hasMessages(10) && 10002==flag) {//数据同步
				// Removing the timer consumes the window, so a second sync reply arriving within
				// the same 3 seconds is not handled again.
				mHandler.removeMessages(10);
				//封装版本号数据
				//定义版本号
				HashMap<Integer, Integer>tableVersion_map =new HashMap<Integer, Integer>();
				// Only tables 5 and 6 are requested from the reply buffer, each starting at 0
				// before DealResultUtil fills it from buf.
				tableVersion_map.put(5, 0);
				tableVersion_map.put(6, 0);
				HashMap<Integer, Integer>resultMap =DealResultUtil.progressVersionBuf(tableVersion_map,buf);
				int nowSceneVersion=-1;
				Version sceneVersion=versionDao.selVersionByTableNo(5);
				if (sceneVersion!=null) {
					nowSceneVersion=sceneVersion.getTableVersion();
				}
				int newSceneVersion=-1;
				// resultMap may be null or lack key 5, and either case leaves -1.
				if (resultMap!=null&&resultMap.get(5)!=null) {
					newSceneVersion=resultMap.get(5);
				}
				int nowSceneBindVersion=-1;
				Version sceneBindVersion=versionDao.selVersionByTableNo(6);
				if (sceneBindVersion!=null) {
					nowSceneBindVersion=sceneBindVersion.getTableVersion();
				}
				int newSceneBindVersion=-1;
				if (resultMap!=null&&resultMap.get(6)!=null) {
					newSceneBindVersion=resultMap.get(6);
				}
				// Tables 5 and 6 are reread when either local version differs from the reported
				// one. A version missing locally or in the reply counts as -1, so if both sides
				// are missing there is no reread. Without a reread the local rows are shown at once.
				if (nowSceneVersion!=newSceneVersion
						||nowSceneBindVersion!=newSceneBindVersion) {
					int[]tableNos={5,6};
					// The dialog stays shown during this reread; its own reply is a later
					// broadcast.
					readTables.read(tableNos, Constat.devicemanage_action, 1);
				} else {//版本相同：直接刷新
					MyDialog.dismiss(progDialog);
					new RefreshListTask().execute();
				}
			} else if (10002==flag&&buf==null) {
				//直接刷新
				MyDialog.dismiss(progDialog);
				// A sync reply without a payload skips the version check and reloads at once.
				new RefreshListTask().execute();
			}
		}
	};

	/**
	 * Confirm popup for deleting the scene held in the outer scene field.
	 */
	private class DeleteDialog extends PopupCommon {
		public DeleteDialog(Activity context) {
			super(context);
		}

		@Override
		public void cancle() {
			deleteDialog.dismiss();
		}

		@Override
		public void confirm() {
			// 删除场景
			if (scene!=null) {
				// With no network a toast is shown and the popup stays open.
				if (NetUtil.checkNet(context)==-1) {
					ToastUtil.show(context, R.string.network_error, 1);
				}else {
					new AsyncTask<Void, Void, Integer>() {
						@Override
						protected Integer doInBackground(Void... params) {
							// The bindings count runs off the main thread; any binding found for
							// this scene with the given string blocks deletion.
							List<SceneBind> sceneBinds = new SceneBindDao(context).selAllSceneBindBySceneNo(scene.getSceneNo(),
									"010011");
							int size = 0;
							if (sceneBinds != null && sceneBinds.size() > 0) {
								size = sceneBinds.size();
							}
							sceneBinds.clear();
							return size;
						}
						@Override
						protected void onPostExecute(Integer result) {
							if (result>0) {// 有关联的绑定，不能删除
								String str = context.getResources().getString(R.string.scene_remove_error);
								String  sFinal = String.format(str,scene.getSceneName());
								ToastUtil.show(context, sFinal,1);
							} else {
								// No bindings: the popup closes, the phone vibrates, progress
								// shows, and the delete request goes out for scene number, 5, 2;
								// the answer comes back to onResult with flag 132.
								deleteDialog.dismiss();
								VibratorUtil.setVirbrator(context);
								MyDialog.show(context,progDialog);
								tableOperate.tableManage(Integer.valueOf(scene.getSceneNo()), 5, 2,Constat.scenemanage_action);
							}
						}
					}.execute();
				}
			}
		}
	}
	
	private class RefreshListTask extends AsyncTask<Void, Void, List<Scene>> {
		@Override
		protected List<Scene> doInBackground(Void... params) {
			if (listscene != null) {
				listscene.clear();
			} else {
				listscene = new ArrayList<Scene>();
			}
			// The cleared list is discarded and replaced by the DAO's result, which is what the
			// adapter receives.
			listscene=new SceneDao(context).selAllSceneByUser();
			return listscene;
		}

		@Override
		protected void onPostExecute(List<Scene> result) {
			// This broadcast is sent on every refresh, whether or not any scene was found.
			Intent intent=new Intent();
			intent.setAction(STATUS_BAR_COVER_CLICK_ACTION);
			intent.putExtra("result", "noscene");
			context.sendBroadcast(intent);
			// The adapter and item listeners are set up only on the first refresh; later refreshes
			// just pass the new list.
			if (sceneManageAdapter == null) {
				ListView listview=(ListView)findViewById(R.id.listview);
				final int[]resolution =PhoneTool.obtainResolution(context);
				// Divider scales from a 1136-pixel reference height, e.g. a 1920-pixel screen
				// gives 1920*18/1136 = 30 after integer division.
				final int heigth=resolution[1]*18/1136;
				listview.setDividerHeight(heigth);
				listview.setOnItemClickListener(SceneListActivity.this);
				listview.setOnItemLongClickListener(SceneListActivity.this);
				sceneManageAdapter = new SceneManageAdapter(SceneListActivity.this, listscene);
				listview.setAdapter(sceneManageAdapter);
			} else {
				sceneManageAdapter.refresh(listscene);
			}
		}
	}
}
