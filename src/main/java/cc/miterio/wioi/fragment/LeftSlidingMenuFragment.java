/*
 * Builds the left menu from main_left_fragment and sends each tap down one of two paths: list rows
 * go through onMenuItem by position, and the fixed views go through onClick by view id. Both paths
 * first dismiss the popup held by PromptPopUtil. Most entries start an activity. The data-sync and
 * exit entries open a two-item AlertDialog instead, and the item chosen decides the next step. The
 * exit path stops three background services before it either logs out or quits.
 */
package cc.miterio.wioi.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cc.miterio.wioi.R;
import cc.miterio.wioi.activity.CreateGesturePasswordActivity;
import cc.miterio.wioi.activity.DataBeginBackupActivity;
import cc.miterio.wioi.activity.DataReductionActivity;
import cc.miterio.wioi.activity.HelpActivity;
import cc.miterio.wioi.activity.MainActivity;
import cc.miterio.wioi.activity.WioiBasedFragmentActivity;
import cc.miterio.wioi.adapter.HomePageAddPopAdapter;
import cc.miterio.wioi.adapter.LeftMenuAdapter;
import cc.miterio.wioi.application.AppManager;
import cc.miterio.wioi.application.MicroSmartApplication;
import cc.miterio.wioi.constants.Constant;
import cc.miterio.wioi.ir.service.ClockHintService;
import cc.miterio.wioi.mina.BridgeService;
import cc.miterio.wioi.mina.MinaService;
import cc.miterio.wioi.yun.activity.ShareWioiActivity;
import cc.miterio.wioi.util.PromptPopUtil;

/**
 * Left sliding menu of the home screen (layout main_left_fragment).
 * <ul>
 * <li>menu_list rows (LeftMenuAdapter): 0 home page, 1 add a device (the add-device popup),
 * 2 data sync (choose cloud backup or cloud restore);</li>
 * <li>headpassly: gesture password (CreateGesturePasswordActivity);</li>
 * <li>yunbackuply: cloud backup (DataBeginBackupActivity);</li>
 * <li>helply: the help centre (HelpActivity);</li>
 * <li>sharely: share WIOI (ShareWioiActivity);</li>
 * <li>exit_app: log out of the account or leave the app.</li>
 * </ul>
 */
public class LeftSlidingMenuFragment extends Fragment implements View.OnClickListener {

	private View mView;
	private ListView menu_list;
	private LeftMenuAdapter menuAdapter;

	public LeftSlidingMenuFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to container
		// itself. mView must be set here, before setClick runs, since setClick looks ids up inside
		// it.
		mView = inflater.inflate(R.layout.main_left_fragment, container, false);
		menu_list = (ListView) mView.findViewById(R.id.menu_list);
		menuAdapter = new LeftMenuAdapter(getActivity());
		menu_list.setAdapter(menuAdapter);
		// The row position alone picks the action, so the row order in LeftMenuAdapter must match
		// cases 0 to 2 of onMenuItem.
		menu_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onMenuItem(position);
			}
		});
		setClick(R.id.leftusericon);
		setClick(R.id.headpassly);
		setClick(R.id.yunbackuply);
		setClick(R.id.helply);
		setClick(R.id.sharely);
		setClick(R.id.exit_app);
		return mView;
	}

	/**
	 * An id absent from the inflated layout is skipped rather than causing a NullPointerException.
	 */
	private void setClick(int id) {
		View v = mView.findViewById(id);
		if (v != null) {
			v.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		// The popup is dismissed before any branch runs, so it goes away even when the id matches
		// no branch.
		PromptPopUtil.getInstance().dismissPop();
		int id = v.getId();
		if (id == R.id.leftusericon) {
			WioiBasedFragmentActivity.showContent();
		} else if (id == R.id.headpassly) {
			Intent intent = new Intent(getActivity(), CreateGesturePasswordActivity.class);
			// Tags the launch with the caller's class name under the key "activity".
			intent.putExtra("activity", "LeftSlidingMenuFragment");
			startActivity(intent);
		} else if (id == R.id.yunbackuply) {
			startActivity(new Intent(getActivity(), DataBeginBackupActivity.class));
		} else if (id == R.id.helply) {
			startActivity(new Intent(getActivity(), HelpActivity.class));
		} else if (id == R.id.sharely) {
			startActivity(new Intent(getActivity(), ShareWioiActivity.class));
		} else if (id == R.id.exit_app) {
			showExitDialog();
		}
	}

	private void onMenuItem(int position) {
		PromptPopUtil.getInstance().dismissPop();
		FragmentActivity activity = getActivity();
		switch (position) {
		case 0: // 首页
			// Inside a WioiBasedFragmentActivity, row 0 switches to the home tab through
			// onTabSelcted; any other host falls back to showContent.
			if (activity instanceof WioiBasedFragmentActivity) {
				((WioiBasedFragmentActivity) activity).onTabSelcted();
			} else {
				WioiBasedFragmentActivity.showContent();
			}
			break;
		case 1: // 添加新设备
			WioiBasedFragmentActivity.showContent();
			// The popup anchor is the title's right button, else the title bar, else this
			// fragment's root view, so homePageAddDevicePop always gets a non-null view.
			View anchor = activity.findViewById(R.id.ivTitleBtnRight);
			if (anchor == null) {
				anchor = activity.findViewById(R.id.mBasedTitle);
			}
			if (anchor == null) {
				anchor = mView;
			}
			PromptPopUtil.getInstance().homePageAddDevicePop(activity, new HomePageAddPopAdapter(activity), anchor);
			break;
		case 2: // 数据同步
			showDataSyncDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * Data sync offers both directions: to the cloud (backup) and from the cloud (restore).
	 */
	private void showDataSyncDialog() {
		String[] items = { getString(R.string.dataSyncToService), getString(R.string.dataSyncToClient) };
		new AlertDialog.Builder(getActivity()).setTitle(R.string.dataSync_string)
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is the index of the tapped item: 0 (dataSyncToService) backs up,
						// and any other index restores.
						if (which == 0) {
							startActivity(new Intent(getActivity(), DataBeginBackupActivity.class));
						} else {
							startActivity(new Intent(getActivity(), DataReductionActivity.class));
						}
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}

	/**
	 * Item 0 logs out (auto login off, services stopped, back to the login screen); item 1 leaves
	 * the app (services stopped, every screen finished through AppManager).
	 */
	private void showExitDialog() {
		String[] items = { getString(R.string.exit_account), getString(R.string.exit_app) };
		new AlertDialog.Builder(getActivity()).setTitle(R.string.exit)
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						FragmentActivity activity = getActivity();
						// The dialog can outlive the fragment's attachment; getActivity() then
						// returns null and the choice is dropped.
						if (activity == null) {
							return;
						}
						// The services are stopped before the branch, so both log out and quit
						// stop them.
						stopServices(activity);
						if (which == 0) {
							SharedPreferences sp = activity.getSharedPreferences(Constant.FILE_NAME,
									Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = sp.edit();
							// Written as a String, so this key must be read back with getString;
							// getBoolean on it would throw ClassCastException.
							editor.putString("isAutoLogin", "false");
							// commit writes synchronously, so the flag is stored before
							// MainActivity starts.
							editor.commit();
							Intent intent = new Intent(activity, MainActivity.class);
							// If MainActivity is already in the task, CLEAR_TOP finishes the
							// activities above it instead of stacking a new copy.
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						} else {
							// The exit flag is set before finishAllActivity closes the screens.
							MicroSmartApplication.getInstance().setExitApp(true);
							AppManager.getInstance().finishAllActivity();
						}
						// Runs in both branches and finishes the host activity.
						activity.finish();
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}

	/**
	 * stopService on a service that is not running just returns false, so all three can be stopped
	 * without checking.
	 */
	private void stopServices(Context context) {
		context.stopService(new Intent(context, MinaService.class));
		context.stopService(new Intent(context, BridgeService.class));
		context.stopService(new Intent(context, ClockHintService.class));
	}
}
