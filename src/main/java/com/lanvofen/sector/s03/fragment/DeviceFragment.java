/*
 * Shows and edits the settings of the paired band on one screen. On resume it fills the views from
 * Settings.bracelet(), then asks the band for its current values. The band library answers through
 * the public methods named in addCallbacks, which save each value and refresh the matching switch
 * or text on the UI thread. Row taps either open another screen or send a command through the
 * command sender and save the same value locally. Connection changes arrive as EventBus events and
 * Bluetooth state broadcasts; what onCreate registers, onDestroy undoes.
 */
package com.lanvofen.sector.s03.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.mltcode.blecorelib.bean.Alarm;
import com.android.mltcode.blecorelib.bean.DisplayItem;
import com.android.mltcode.blecorelib.bean.DrinkWater;
import com.android.mltcode.blecorelib.bean.EvenMessage;
import com.android.mltcode.blecorelib.bean.Longsit;
import com.android.mltcode.blecorelib.bean.MsgSwith;
import com.android.mltcode.blecorelib.bean.NotRemind;
import com.android.mltcode.blecorelib.bean.TimeStyleItem;
import com.android.mltcode.blecorelib.manager.BraceletManager;
import com.android.mltcode.blecorelib.mode.BatteryMode;
import com.android.mltcode.blecorelib.mode.ClockMode;
import com.android.mltcode.blecorelib.mode.ResetMode;
import com.android.mltcode.blecorelib.mode.SportsUnitMode;
import com.android.mltcode.blecorelib.mode.SwithMode;
import com.android.mltcode.blecorelib.mode.SyncStatusMode;
import com.android.mltcode.blecorelib.ota.SoftwareManager;
import com.android.mltcode.blecorelib.utils.DebugLogger;
import com.lanvano.health.android.BaseFragment;
import com.lanvano.health.android.activity.AlldayHeartActivity;
import com.lanvano.health.android.activity.CameraActivity;
import com.lanvano.health.android.activity.ClockActivity;
import com.lanvano.health.android.activity.ContactsActivity;
import com.lanvano.health.android.activity.CountryListActivity;
import com.lanvano.health.android.activity.DisplaySortActivity;
import com.lanvano.health.android.activity.LongsitActivity;
import com.lanvano.health.android.activity.NotremindActivity;
import com.lanvano.health.android.activity.TimeStyleActivity;
import com.lanvano.health.android.activity.WatchfaceActivity;
import com.lanvano.health.android.database.BloodORowItem;
import com.lanvano.health.android.database.BloodPRowItem;
import com.lanvano.health.android.database.ClockRowItem;
import com.lanvano.health.android.database.HeartrateRowItem;
import com.lanvano.health.android.database.ProtocolModelItem;
import com.lanvano.health.android.database.RunningRowItem;
import com.lanvano.health.android.database.Settings;
import com.lanvano.health.android.database.SleepRowItem;
import com.lanvano.health.android.database.SportsRowItem;
import com.lanvano.health.android.database.StepRowItem;
import com.lanvano.health.android.entity.DeviceModelBean;
import com.lanvano.health.android.entity.DeviceSortBean;
import com.lanvano.health.android.entity.UserBean;
import com.lanvano.health.android.network.NetWorkManager;
import com.lanvano.health.android.utils.ContextUtil;
import com.lanvano.health.android.utils.DialogUtil;
import com.lanvano.health.android.utils.ToastUtils;
import com.lanvano.health.android.view.CustomDialog;
import com.lanvofen.sector.s03.App;
import com.lanvofen.sector.s03.HomeActivity;
import com.lanvofen.sector.s03.R;
import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.ServerError;
import com.weigan.loopview.LoopView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * Implements OnClickListener so the single onClick below serves every row wired up in
 * onCreateView.
 */
public class DeviceFragment extends BaseFragment implements OnClickListener{

	private final String TAG = "DeviceFragment";
	private final int REQUEST_TIME_STYLE = 1;
	/**
	 * Request code passed with the city list screen started from the weather row.
	 */
	private final int REQUEST_WEATHER_CITY = 2;
	private ImageView ivWatch;
	private Button unbindBtn;
	private TextView tvConnStatus;
	private TextView tvTarget;
	private TextView tvMacAdrress;
	private TextView tvOtaVersion;
	private CheckBox switchHandup;
	private CheckBox switchLongsit;
	private CheckBox switchNotremind;
	private CheckBox switchDrink;
	private TextView tvBandName;
	/**
	 * Overlay made visible by initViewStatus while no band is connected and hidden again by
	 * onBonded.
	 */
	private View vMask;
	private TextView tvUiVersion;
	private TextView tvBattery;
	private ImageView ivBattery;
	/**
	 * Runtime permissions that hasCompletePhoneAuth checks and requstPermissions asks for.
	 */
	private String[] authComArr = { Manifest.permission.CAMERA };
	int dviceSeq = 0;
	private final int MIN_STEP = 1000;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mReceiver handles both actions: the custom action toggles the update dot on the OTA row,
		// and Bluetooth state changes redraw the connection status.
		IntentFilter ifilter = new IntentFilter();
		ifilter.addAction("com.lanvofen.sector.androd.update");
		ifilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		ContextUtil.registerAppReceiver(getActivity(), mReceiver, ifilter);
		// The EventBus registration and the band callbacks are made here rather than in
		// onCreateView, so they last for the whole fragment and are removed together in onDestroy.
		EventBus.getDefault().register(this);
		addCallbacks();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_device_settings, null);

		ivWatch = (ImageView) view.findViewById(R.id.iv_watch);
		tvConnStatus = (TextView) view.findViewById(R.id.connect_status_tv);
		tvTarget = (TextView) view.findViewById(R.id.target_tv);
		tvMacAdrress = (TextView) view.findViewById(R.id.mac_version);
		tvOtaVersion = (TextView) view.findViewById(R.id.ota_version);
		switchHandup = (CheckBox) view.findViewById(R.id.handup_switch);
		switchLongsit = (CheckBox) view.findViewById(R.id.longsit_switch);
		switchNotremind = (CheckBox) view.findViewById(R.id.notremind_switch);
		switchDrink = (CheckBox) view.findViewById(R.id.drink_switch);
		tvBandName = (TextView) view.findViewById(R.id.band_name_tv);
		vMask = view.findViewById(R.id.mask_v);
		tvUiVersion = (TextView) view.findViewById(R.id.ui_version_tv);
		tvBattery = (TextView) view.findViewById(R.id.battery_tv);
		ivBattery = (ImageView) view.findViewById(R.id.battery_iv);
		
		view.findViewById(R.id.handup_rl).setOnClickListener(this);
		view.findViewById(R.id.longsit_rl).setOnClickListener(this);
		view.findViewById(R.id.notremind_rl).setOnClickListener(this);
		view.findViewById(R.id.watchface_rl).setOnClickListener(this);
		view.findViewById(R.id.contact_rl).setOnClickListener(this);
		view.findViewById(R.id.alram_rl).setOnClickListener(this);
		view.findViewById(R.id.camera_rl).setOnClickListener(this);
		view.findViewById(R.id.findwatch_rl).setOnClickListener(this);
		view.findViewById(R.id.heart_rl).setOnClickListener(this);
		view.findViewById(R.id.bp_rl).setOnClickListener(this);
		view.findViewById(R.id.bo_rl).setOnClickListener(this);
		view.findViewById(R.id.temp_rl).setOnClickListener(this);
		view.findViewById(R.id.target_rl).setOnClickListener(this);
		view.findViewById(R.id.ota_rl).setOnClickListener(this);
		view.findViewById(R.id.factory_rl).setOnClickListener(this);
		view.findViewById(R.id.drink_rl).setOnClickListener(this);
		unbindBtn = (Button) view.findViewById(R.id.unbind_rl);
		unbindBtn.setOnClickListener(this);
		view.findViewById(R.id.weather_rl).setOnClickListener(this);
		view.findViewById(R.id.ll_device).setOnClickListener(this);
		view.findViewById(R.id.ui_update_rl).setOnClickListener(this);
		view.findViewById(R.id.display_rl).setOnClickListener(this);
		view.findViewById(R.id.time_rl).setOnClickListener(this);
		view.findViewById(R.id.drink_water_rl).setOnClickListener(this);
		// These two rows also have the short-tap handler in onClick, which toggles their switch
		// instead of opening a screen.
		view.findViewById(R.id.longsit_rl).setOnLongClickListener(openReminder);
		view.findViewById(R.id.notremind_rl).setOnLongClickListener(openReminder);


		// Runs each time the view is built, but on API 23 and above it only asks when a permission
		// is still missing, and below API 23 it does nothing.
		requstPermissions();
		tvBandName.setText("SECTOR S-03");
		return view;
	}
	/**
	 * Returns false at the first permission in authComArr that is not granted and true only when
	 * all are granted; an empty array would give true.
	 */
	private boolean hasCompletePhoneAuth() {
		PackageManager pm = getActivity().getPackageManager();
		for (String auth : authComArr) {
			int permision = pm.checkPermission(auth, getActivity().getPackageName());
			if (permision != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	private void requstPermissions() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (!hasCompletePhoneAuth()) {
				requestPermissions(authComArr, 1);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Order matters: saved values are shown first, then the connection state, and last the
		// band is queried; its answers come back through the callbacks and overwrite what initData
		// showed.
		initData();
		initViewStatus();
		readAllStatus();
	}

	private void initData() {
		// Falls back to a target of 5000 when none has been saved.
		tvTarget.setText(String.valueOf(Settings.bracelet().getInt("key_target", 5000)));
		// Switch states are stored as SwithMode ordinals, so the box is checked only when the
		// stored int equals ON's ordinal, and an unset key counts as OFF.
		switchHandup.setChecked(Settings.bracelet().getInt("key_handup", SwithMode.OFF.ordinal()) == SwithMode.ON.ordinal());
		Longsit longsit = (Longsit) Settings.bracelet().getObject("key_longsit");
		// A null object means nothing has been saved yet, which leaves the switch unchecked.
		switchLongsit.setChecked(longsit != null && longsit.getMode() == SwithMode.ON);
		NotRemind notRemind = (NotRemind) Settings.bracelet().getObject("key_notremind");
		switchNotremind.setChecked(notRemind != null && notRemind.getOpened() == SwithMode.ON);
		switchDrink.setChecked(Settings.bracelet().getInt("key_dink_water_alarm", SwithMode.OFF.ordinal()) == SwithMode.ON.ordinal());
		if (SoftwareManager.getManager().isNeedUpdate()) {
			Drawable mDrawableRight = getActivity().getResources().getDrawable(R.drawable.ic_red_circle, null);
			// setCompoundDrawables draws using the drawable's own bounds, so they must be set
			// first or the dot would not show at its intended size.
			mDrawableRight.setBounds(1, 1, 30, 30);
			tvOtaVersion.setCompoundDrawables(null, null, mDrawableRight, null);
		} else {
			tvOtaVersion.setCompoundDrawables(null, null, null, null);
		}

		ivWatch.setImageResource(R.mipmap.ic_device_band);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only removes the band library callbacks; the connection to the band is left as it is.
		unbindService();
		EventBus.getDefault().unregister(this);
		getActivity().unregisterReceiver(mReceiver);
	}

	@Override
	public void onClick(View v) {
		// Handled before the connection check so a band can be unbound while it is not connected.
		if (v.getId() == R.id.unbind_rl) {
			showUnbindDialog();
			return;
		}
		// The device header does something only when no MAC is saved and nothing is connected; in
		// every other case the tap is consumed and ignored.
		if (v.getId() == R.id.ll_device) {
			String mac = Settings.bracelet().getString("key_latst_connected_mac", "");
			if (TextUtils.isEmpty(mac) && !BraceletManager.getManager().isConnected()) {
				BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
				if (mBluetoothAdapter == null) {
					return;
				}
				// When Bluetooth is off it is switched on and the tap ends there; a later tap
				// reaches the call below, which casts the host activity, so this fragment must be
				// hosted by HomeActivity.
				if (!mBluetoothAdapter.isEnabled()) {
					mBluetoothAdapter.enable();
					return;
				}
				((HomeActivity) getActivity()).requstLocationPermissions2();
			}
			return;
		}
		// Every remaining row needs a connected band and shows a toast otherwise.
		if (!BraceletManager.getManager().isConnected()) {
			ToastUtils.showShort(getActivity(), R.string.please_connect_device);
			return;
		}
		switch (v.getId()) {
			case R.id.alram_rl:
				startActivity(new Intent(getActivity(), ClockActivity.class));
				break;
			case R.id.watchface_rl:
				startActivity(new Intent(getActivity(), WatchfaceActivity.class));
				break;
			case R.id.contact_rl:
				startActivity(new Intent(getActivity(), ContactsActivity.class));
				break;
			case R.id.display_rl:
				startActivity(new Intent(getActivity(), DisplaySortActivity.class));
				break;
			case R.id.time_rl:
				startActivity(new Intent(getActivity(), TimeStyleActivity.class));
				break;
			case R.id.weather_rl:
				Intent intent = new Intent(getActivity(), CountryListActivity.class);
				startActivityForResult(intent, REQUEST_WEATHER_CITY);

				break;
			case R.id.target_rl:
				if (BraceletManager.getManager().getCmdSender() != null) {
					showTargetDialog();
				}
				break;
			case R.id.findwatch_rl:
				if (BraceletManager.getManager().getCmdSender() != null) {
					showFindBandDilog();
					// The find command is sent after the dialog is shown; the dialog's button only
					// closes it and sends nothing.
					BraceletManager.getManager().getCmdSender().findDevice();
				}
				break;
			case R.id.factory_rl:
				if (BraceletManager.getManager().getCmdSender() != null) {
					showResetFactory();
				}

				break;
			case R.id.ota_rl:
				// A false return means no update dialog was shown, and the user is told the
				// software is already current.
				if (!App.getAPP().showUpdateOtaDialog(getActivity(), false)) {
					ToastUtils.showShort(getActivity(), R.string.setting_softversion_new);
				}
				break;
			case R.id.camera_rl:
				startActivity(new Intent(getActivity(), CameraActivity.class));
				break;
			// Turning this on sends the band one full clock list: the saved GENERAL alarms
			// followed by eight fixed drink alarms at 8:00, 9:00, 11:30, 13:00, 15:00, 17:00,
			// 19:00 and 21:00. Turning it off sends only the switch and no clock list.
			case R.id.drink_rl:
				if (BraceletManager.getManager().getCmdSender() != null) {
					// The new state is the inverse of the current box, and the box is flipped at
					// once rather than waiting for the band's reply.
					boolean isDrink = !switchDrink.isChecked();
					SwithMode opened = isDrink ? SwithMode.ON : SwithMode.OFF;
					switchDrink.setChecked(isDrink);
					if (isDrink) {
						List<Alarm> clockList = new ArrayList<>();
						List<ClockRowItem> cs = DataSupport.findAll(ClockRowItem.class);
						if (cs != null && cs.size() > 0) {
							for (Iterator<ClockRowItem> it = cs.iterator(); it.hasNext();) {
								ClockRowItem alarm = it.next();
								// Only GENERAL rows are carried over; the iterator's remove drops
								// the others from the fetched list, not from the database.
								if (alarm.getType() != ClockMode.GENERAL.ordinal()) {
									it.remove();
									continue;
								}
								Log.e("ClockRowItem", "id:" + alarm.getId() + "===" + alarm.getHour() + ":" + alarm.getMinute());
								Alarm mAlarm = new Alarm();
								mAlarm.setHour(alarm.getHour());
								mAlarm.setMunite(alarm.getMinute());
								// Stored ints are used as ordinals, so each saved opened and type
								// value must be a valid SwithMode or ClockMode index or the array
								// lookup throws.
								mAlarm.setOpened(SwithMode.values()[alarm.getOpened()]);
								mAlarm.setType(ClockMode.values()[alarm.getType()]);
								mAlarm.setRepeat(alarm.getRepeat());
								clockList.add(mAlarm);
							}
						}
						// Each fixed drink alarm is ON, of type DRINK, with repeat value 0x7f; the
						// seven blocks that follow differ only in hour and minute.
						Alarm alarm = new Alarm();
						alarm.setHour(8);
						alarm.setMunite(0);
						alarm.setOpened(SwithMode.ON);
						alarm.setType(ClockMode.DRINK);
						alarm.setRepeat(0x7f);
						clockList.add(alarm);

						Alarm alarm1 = new Alarm();
						alarm1.setHour(9);
						alarm1.setMunite(0);
						alarm1.setOpened(SwithMode.ON);
						alarm1.setType(ClockMode.DRINK);
						alarm1.setRepeat(0x7f);
						clockList.add(alarm1);

						Alarm alarm2 = new Alarm();
						alarm2.setHour(11);
						alarm2.setMunite(30);
						alarm2.setOpened(SwithMode.ON);
						alarm2.setType(ClockMode.DRINK);
						alarm2.setRepeat(0x7f);
						clockList.add(alarm2);

						Alarm alarm3 = new Alarm();
						alarm3.setHour(13);
						alarm3.setMunite(0);
						alarm3.setOpened(SwithMode.ON);
						alarm3.setType(ClockMode.DRINK);
						alarm3.setRepeat(0x7f);
						clockList.add(alarm3);

						Alarm alarm4 = new Alarm();
						alarm4.setHour(15);
						alarm4.setMunite(0);
						alarm4.setOpened(SwithMode.ON);
						alarm4.setType(ClockMode.DRINK);
						alarm4.setRepeat(0x7f);
						clockList.add(alarm4);

						Alarm alarm5 = new Alarm();
						alarm5.setHour(17);
						alarm5.setMunite(0);
						alarm5.setOpened(SwithMode.ON);
						alarm5.setType(ClockMode.DRINK);
						alarm5.setRepeat(0x7f);
						clockList.add(alarm5);

						Alarm alarm6 = new Alarm();
						alarm6.setHour(19);
						alarm6.setMunite(0);
						alarm6.setOpened(SwithMode.ON);
						alarm6.setType(ClockMode.DRINK);
						alarm6.setRepeat(0x7f);
						clockList.add(alarm6);

						Alarm alarm7 = new Alarm();
						alarm7.setHour(21);
						alarm7.setMunite(0);
						alarm7.setOpened(SwithMode.ON);
						alarm7.setType(ClockMode.DRINK);
						alarm7.setRepeat(0x7f);
						clockList.add(alarm7);

						if (BraceletManager.getManager().getCmdSender() != null) {
							BraceletManager.getManager().getCmdSender().setClock(clockList);
						}
					}
					// Sent and saved in both directions, so the stored ordinal matches what
					// onDrinkWaterAlarmReceiver would later write.
					BraceletManager.getManager().getCmdSender().setDrinkWaterAlarm(opened);
					Settings.bracelet().putInt("key_dink_water_alarm", opened.ordinal());
				}
				break;
			case R.id.drink_water_rl:
				// Opens the same screen as the long-sit long tap, with startType 1 added.
				Intent intent2 = new Intent(getActivity(), LongsitActivity.class);
				intent2.putExtra("startType", 1);
				startActivity(intent2);
				break;
			case R.id.handup_rl:
				if (BraceletManager.getManager().getCmdSender() != null) {
					boolean isHandup = !switchHandup.isChecked();
					SwithMode mode = isHandup ? SwithMode.ON : SwithMode.OFF;
					switchHandup.setChecked(isHandup);
					// The same mode is sent for both gesture parameters, and both the hand-up and
					// wrist keys are saved with it.
					BraceletManager.getManager().getCmdSender().setGestureEnable(mode, mode);
					Settings.bracelet().putInt("key_handup", mode.ordinal());
					Settings.bracelet().putInt("key_wrist", mode.ordinal());

				}
				break;
			case R.id.longsit_rl:
				if (BraceletManager.getManager().getCmdSender() != null) {
					boolean isLongsit = !switchLongsit.isChecked();
					SwithMode mode = isLongsit ? SwithMode.ON : SwithMode.OFF;
					switchLongsit.setChecked(isLongsit);
					// Either toggle sends a fixed schedule of 9:00 to 18:00, duration 60 and
					// repeat 0x7f, replacing whatever schedule the band had; the saved object is
					// the same one that is sent.
					Longsit longsit = new Longsit();
					longsit.setStartHour(9);
					longsit.setStartMin(0);
					longsit.setEndHour(18);
					longsit.setEndMin(0);
					longsit.setDuration(60);
					longsit.setRepeat(0x7f);
					longsit.setMode(mode);
					BraceletManager.getManager().getCmdSender().setLongsit(longsit);
					Settings.bracelet().putObject("key_longsit", longsit);
				}
				break;
			case R.id.notremind_rl:
				if (BraceletManager.getManager().getCmdSender() != null) {
					boolean isNotremind = !switchNotremind.isChecked();
					SwithMode mode = isNotremind ? SwithMode.ON : SwithMode.OFF;
					switchNotremind.setChecked(isNotremind);

					// The do-not-disturb window sent here always covers 0:00 to 23:59; only its
					// opened state follows the toggle.
					NotRemind notRemind = new NotRemind();
					notRemind.setOpened(mode);
					notRemind.setStartHour(0);
					notRemind.setStartMin(0);
					notRemind.setEndHour(23);
					notRemind.setEndMin(59);
					BraceletManager.getManager().getCmdSender().setNotRemind(notRemind);
					Settings.bracelet().putObject("key_notremind", notRemind);
				}
				break;
			case R.id.heart_rl:
				// The four measurement rows open one screen and tell it what to show through
				// AllDayDetectType: 0 for heart, 1 for bp, 2 for bo and 3 for temp.
				Intent intent3 = new Intent(getActivity(), AlldayHeartActivity.class);
				intent3.putExtra("AllDayDetectType", 0);
				startActivity(intent3);
				break;
			case R.id.bp_rl:
				Intent intent4 = new Intent(getActivity(), AlldayHeartActivity.class);
				intent4.putExtra("AllDayDetectType", 1);
				startActivity(intent4);
				break;
			case R.id.bo_rl:
				Intent intent5 = new Intent(getActivity(), AlldayHeartActivity.class);
				intent5.putExtra("AllDayDetectType", 2);
				startActivity(intent5);
				break;
			case R.id.temp_rl:
				Intent intent6 = new Intent(getActivity(), AlldayHeartActivity.class);
				intent6.putExtra("AllDayDetectType", 3);
				startActivity(intent6);
				break;
		}
	}

	/** The long-sit and do-not-disturb screens open on a long tap of their switch rows. */
	private final View.OnLongClickListener openReminder = v -> {
		// Checks only the connection, not the command sender, since it just opens a screen.
		if (BraceletManager.getManager().isConnected()) {
			startActivity(new Intent(getActivity(), v.getId() == R.id.longsit_rl ? LongsitActivity.class : NotremindActivity.class));
		} else {
			ToastUtils.showShort(getActivity(), R.string.please_connect_device);
		}
		return true;
	};

	/**
	 * Whether the connected device's firmware is at least the version the matching device model lists for WeChat sports.
	 */
	private boolean isSupportWechatSports() {
		// With no saved name the empty string matches only a model whose bloothname is also empty.
		String deviceName = Settings.bracelet().getString("key_latst_connected_name", "");
		DeviceModelBean model = null;
		List<DeviceSortBean> list1 = UserBean.getInstance().deviceSortList;
		if (list1 != null) {
			for (DeviceSortBean deviceSortBean : list1) {
				// The inner break ends the scan of one sort's models and the outer check ends the
				// outer loop, so the first matching model in list order wins; a null list or no
				// match returns false.
				for (DeviceModelBean deviceModelBean : deviceSortBean.list) {
					if (deviceName.equals(deviceModelBean.bloothname)) {
						model = deviceModelBean;
						break;
					}
				}
				if (model != null) {
					break;
				}
			}
			if (model == null) {
				return false;
			}
		} else {
			return false;
		}
		int setVersion = 0;
		try {
			// A missing or non-numeric version leaves setVersion at 0, since parseInt throws
			// NumberFormatException for null too; then any firmware reported by SoftwareManager
			// passes.
			setVersion = Integer.parseInt(model.suportwechatversion);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		SoftwareManager.SoftwareInfo softwareInfo = SoftwareManager.getManager().getDeviceSoftwareInfo();
		if (softwareInfo != null) {
			// The three firmware parts are joined as digits and read as one number. For example,
			// main 1, major 2 and minor 3 give "123", so 123 compared with a listed 120 returns
			// true. Without software info the method returns false.
			int devicefwVersion = Integer.parseInt(
					String.format("%d%d%d", softwareInfo.getMain(), softwareInfo.getMajor(), softwareInfo.getMinor()));
			if (devicefwVersion >= setVersion) {
				return true;
			}
		}
		return false;
	}

	private void showUnbindDialog() {
		View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_message, null);
		final CustomDialog unbindDialog = new CustomDialog(getActivity());
		unbindDialog.setContentView(contentView);
		contentView.findViewById(R.id.dialog_title_layout).setVisibility(View.VISIBLE);
		final TextView title = (TextView) contentView.findViewById(R.id.dialog_title);
		final TextView message = (TextView) contentView.findViewById(R.id.dialog_msg);
		title.setText(R.string.sure_unbind_band);
		message.setText(R.string.unbind_band_tips);

		Button cancelbtn = (Button) contentView.findViewById(R.id.dialog_cancel_btn);
		cancelbtn.setText(R.string.cancel);
		cancelbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				unbindDialog.dismiss();
			}
		});

		Button okBtn = (Button) contentView.findViewById(R.id.dialog_ok_btn);
		okBtn.setText(R.string.confirm);
		okBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The server request reads the saved MAC, so it is made before the local unbind
				// clears it; the band is released on the phone whether the request succeeds or not.
				requestUnbind();
				resetUnbindStatus();
				unbindDialog.dismiss();
				unbindUpdateUi();
			}
		});
		// The dialog closes only through its two buttons.
		unbindDialog.setCanceledOnTouchOutside(false);
		unbindDialog.show();
	}

	/**
	 * Also used by initConnStatus when no MAC is saved, so the device info rows stay blank while
	 * nothing is bound.
	 */
	private void unbindUpdateUi() {
		unbindBtn.setVisibility(View.GONE);
		tvOtaVersion.setCompoundDrawables(null, null, null, null);
		tvMacAdrress.setText("");
		tvOtaVersion.setText("");
		tvUiVersion.setText("");
	}

	private void showResetFactory() {
		View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_message, null);
		final CustomDialog resetDialog = new CustomDialog(getActivity());
		resetDialog.setContentView(contentView);
		contentView.findViewById(R.id.dialog_title_layout).setVisibility(View.VISIBLE);
		final TextView title = (TextView) contentView.findViewById(R.id.dialog_title);
		final TextView message = (TextView) contentView.findViewById(R.id.dialog_msg);
		title.setText(R.string.sure_reset_factory);
		message.setText(R.string.reset_factory_tips);

		Button cancelbtn = (Button) contentView.findViewById(R.id.dialog_cancel_btn);
		cancelbtn.setText(R.string.cancel);
		cancelbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				resetDialog.dismiss();
			}
		});

		Button okBtn = (Button) contentView.findViewById(R.id.dialog_ok_btn);
		okBtn.setText(R.string.confirm);
		okBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// After the reset command all local history tables and every bracelet setting are
				// wiped, and readAllStatus asks the band again so its callbacks can refill the
				// settings. The wipe also clears the saved MAC.
				BraceletManager.getManager().getCmdSender().setReset(ResetMode.FACTORY);
				clearHistoryData();
				ToastUtils.showSuccShort(getActivity(), R.string.reset_factory);
				readAllStatus();
				resetDialog.dismiss();
			}
		});
		resetDialog.setCanceledOnTouchOutside(false);
		resetDialog.show();
	}

	private void showFindBandDilog() {
		View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_message, null);
		final CustomDialog findBandDialog = new CustomDialog(getActivity());
		findBandDialog.setContentView(contentView);
		// Only a message and one OK button remain visible: the title, the cancel button and the
		// view with id view are hidden.
		contentView.findViewById(R.id.dialog_title_layout).setVisibility(View.GONE);
		final TextView message = (TextView) contentView.findViewById(R.id.dialog_msg);
		message.setText(R.string.band_vibrate_10s);

		Button cancelbtn = (Button) contentView.findViewById(R.id.dialog_cancel_btn);
		cancelbtn.setVisibility(View.GONE);
		contentView.findViewById(R.id.view).setVisibility(View.GONE);

		Button okBtn = (Button) contentView.findViewById(R.id.dialog_ok_btn);
		okBtn.setText(R.string.dialog_hd);
		okBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				findBandDialog.dismiss();
			}
		});
		findBandDialog.setCanceledOnTouchOutside(false);
		findBandDialog.show();
	}

	private void requestUnbind() {
		// The MAC is read and the settings entry keyed by that MAC string is removed before the
		// network check, so this local step runs even offline.
		String mac = Settings.bracelet().getString("key_latst_connected_mac", "");
		Settings.bracelet().remove(mac);
		if (!ContextUtil.isNetworkAvailable(getActivity())) {
			return;
		}

		if (TextUtils.isEmpty(mac)) {
			DebugLogger.e(TAG, "unbind device mac is null");
			return;
		}

		// The server identifies the band by the serial that UserBean maps to the MAC, so an
		// unknown MAC stops here with only a log line.
		String deviceId = UserBean.getInstance().getBandDeviceSN(mac);
		if (TextUtils.isEmpty(deviceId)) {
			DebugLogger.e(TAG, "unbind device sn is null");
			return;
		}
		NetWorkManager.getInstance().unbindDevice(UserBean.getInstance().userid, deviceId, new RequestCallback() {
			@Override
			public void onSuccess(Object result) {
				try {
					JSONObject json = new JSONObject((String) result);
					DebugLogger.i(TAG, json.toString());
					String retCode = json.optString("retCode");
					// On retCode "0" the user details are fetched again; other codes and
					// unparsable replies change nothing.
					if ("0".equals(retCode)) {
						App.getAPP().getUserDetailInfo();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFail(ServerError error) {
			}
		});

	}

	private void resetUnbindStatus() {
		// Starts as true so the link is dropped when no band is connected or there is no command
		// sender; when the unbind command is sent, disconnect runs only if it returns false.
		boolean hasFailed = true;
		if (BraceletManager.getManager().isConnected() && BraceletManager.getManager().getCmdSender() != null) {
			hasFailed = !BraceletManager.getManager().getCmdSender().unbindDevice(true);
		}
		if (hasFailed) {
			BraceletManager.getManager().disconnect();
		}
		// Clearing the saved name and MAC makes initConnStatus treat the phone as having no band,
		// so the status shows the bind prompt from now on.
		Settings.bracelet().putString("key_latst_connected_name", "");
		Settings.bracelet().putString("key_latst_connected_mac", "");
		SoftwareManager.reSet();
		ToastUtils.showSuccShort(getActivity(), R.string.unbind_succ);
		tvConnStatus.setText(R.string.click_bind_device);
		tvBattery.setText("--");
	}

	/**
	 * Deletes nine local tables and then clears every bracelet setting, including the target,
	 * switches and saved MAC.
	 */
	private void clearHistoryData() {
		DataSupport.deleteAll(SportsRowItem.class);
		DataSupport.deleteAll(HeartrateRowItem.class);
		DataSupport.deleteAll(StepRowItem.class);
		DataSupport.deleteAll(SleepRowItem.class);
		DataSupport.deleteAll(BloodORowItem.class);
		DataSupport.deleteAll(BloodPRowItem.class);
		DataSupport.deleteAll(ClockRowItem.class);
		DataSupport.deleteAll(RunningRowItem.class);
		DataSupport.deleteAll(ProtocolModelItem.class);
		Settings.bracelet().clear();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The mask is only ever shown here; hiding it is left to onBonded.
	 */
	private void initViewStatus() {
		boolean isConnected = BraceletManager.getManager().isConnected();
		DebugLogger.d("initViewStatus", "connected:" + isConnected);
		initConnStatus(isConnected);
		if (!isConnected) {
			vMask.setVisibility(View.VISIBLE);
		} else {
			tvMacAdrress.setText(BraceletManager.getManager().getDeviceAddress());
			tvOtaVersion.setText(Settings.bracelet().getString("key_soft_version", ""));
			tvUiVersion.setText(Settings.bracelet().getString("key_ui_version", ""));
		}
	}

	/**
	 * Three states: connected; disconnected with a saved MAC, shown as connecting with the unbind
	 * button visible; or no saved MAC, shown as the bind prompt with the device info cleared.
	 */
	private void initConnStatus(boolean isConnect) {
		if (!isConnect) {
			String mac = Settings.bracelet().getString("key_latst_connected_mac", "");
			if (TextUtils.isEmpty(mac)) {
				tvConnStatus.setText(R.string.click_bind_device);
				unbindUpdateUi();
			} else {
				tvConnStatus.setText(R.string.connecting1);
				unbindBtn.setVisibility(View.VISIBLE);
			}
		} else {
			tvConnStatus.setText(R.string.connected);
			unbindBtn.setVisibility(View.VISIBLE);
		}
	}

	private void unbindService() {
		removeCalbacks();
	}

	/**
	 * Seven reads are sent and their answers arrive later through the registered callbacks;
	 * nothing is sent without a command sender.
	 */
	private void readAllStatus() {
		if (BraceletManager.getManager().getCmdSender() != null) {
			BraceletManager.getManager().getCmdSender().readAllDayHeartrate();
			BraceletManager.getManager().getCmdSender().readAllDayBP();
			BraceletManager.getManager().getCmdSender().readLongsit();
			BraceletManager.getManager().getCmdSender().readGestureEnable();
			BraceletManager.getManager().getCmdSender().readNotRemind();
			BraceletManager.getManager().getCmdSender().readSportTarget();
			BraceletManager.getManager().getCmdSender().readBattery();
		}
	}

	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			DebugLogger.d(TAG, "action = " + action);
			// Read for every broadcast but used only for the custom update action; a missing extra
			// counts as false.
			boolean isUpdate = intent.getBooleanExtra("isUpdate", false);
			if ("com.lanvofen.sector.androd.update".equals(action)) {
				if (isUpdate) {
					Drawable mDrawableRight = getActivity().getResources().getDrawable(R.drawable.ic_red_circle, null);
					mDrawableRight.setBounds(1, 1, 30, 30);
					tvOtaVersion.setCompoundDrawables(null, null, mDrawableRight, null);
				} else {
					tvOtaVersion.setCompoundDrawables(null, null, null, null);
				}
			} else {
				// 蓝牙相关

				if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
					// A missing state reads as 0, which matches neither test below, so only the
					// final on and off states redraw the status and transitional states are
					// ignored.
					int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
					if (state == BluetoothAdapter.STATE_ON || state == BluetoothAdapter.STATE_OFF) {
						BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
						// A live band link wins over the adapter state; with the adapter on but no
						// link the status shows connecting, and otherwise it shows disconnected.
						if (BraceletManager.getManager().isConnected()) {
							tvConnStatus.setText(R.string.connected);
							unbindBtn.setVisibility(View.VISIBLE);
						} else if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
							tvConnStatus.setText(R.string.connecting1);
						} else {
							tvConnStatus.setText(R.string.disconnected);
						}
					}
				}
			}
		}
	};

	/**
	 * Each string names a public method of this class, all twenty of them; renaming one of those
	 * methods means changing its string here and in removeCalbacks.
	 */
	private void addCallbacks() {
		BraceletManager.getManager().addCallback("onBonded", this);
		BraceletManager.getManager().addCallback("onClockReceived", this);
		BraceletManager.getManager().addCallback("onLongsitReceived", this);
		BraceletManager.getManager().addCallback("onNoticeWaysReceived", this);
		BraceletManager.getManager().addCallback("onGestureSwitchReceived", this);
		BraceletManager.getManager().addCallback("onDisplayItemsReceived", this);
		BraceletManager.getManager().addCallback("onTimeStyleReceived", this);
		BraceletManager.getManager().addCallback("onNotRemindReceied", this);
		BraceletManager.getManager().addCallback("onHeartrateAlarmReceived", this);
		BraceletManager.getManager().addCallback("onTargetReceived", this);
		BraceletManager.getManager().addCallback("onMessageSwitchReceived", this);
		BraceletManager.getManager().addCallback("onSyncStatusReceived", this);
		BraceletManager.getManager().addCallback("onSportsUnitReceived", this);
		BraceletManager.getManager().addCallback("onDrinkWaterAlarmReceiver", this);
		BraceletManager.getManager().addCallback("onAlldayHeartrateReceived", this);
		BraceletManager.getManager().addCallback("onDrinkWaterReceived", this);
		BraceletManager.getManager().addCallback("onAlldayBpReceived", this);
		BraceletManager.getManager().addCallback("onAlldayBoReceived", this);
		BraceletManager.getManager().addCallback("onAlldayTempReceived", this);
		BraceletManager.getManager().addCallback("onBatteryReceived", this);
	}

	/**
	 * Mirrors addCallbacks name for name, so every callback added in onCreate is removed in
	 * onDestroy.
	 */
	private void removeCalbacks() {
		BraceletManager.getManager().removeCallback("onBonded", this);
		BraceletManager.getManager().removeCallback("onClockReceived", this);
		BraceletManager.getManager().removeCallback("onLongsitReceived", this);
		BraceletManager.getManager().removeCallback("onNoticeWaysReceived", this);
		BraceletManager.getManager().removeCallback("onGestureSwitchReceived", this);
		BraceletManager.getManager().removeCallback("onDisplayItemsReceived", this);
		BraceletManager.getManager().removeCallback("onTimeStyleReceived", this);
		BraceletManager.getManager().removeCallback("onNotRemindReceied", this);
		BraceletManager.getManager().removeCallback("onHeartrateAlarmReceived", this);
		BraceletManager.getManager().removeCallback("onTargetReceived", this);
		BraceletManager.getManager().removeCallback("onMessageSwitchReceived", this);
		BraceletManager.getManager().removeCallback("onSyncStatusReceived", this);
		BraceletManager.getManager().removeCallback("onSportsUnitReceived", this);
		BraceletManager.getManager().removeCallback("onDrinkWaterAlarmReceiver", this);
		BraceletManager.getManager().removeCallback("onAlldayHeartrateReceived", this);
		BraceletManager.getManager().removeCallback("onDrinkWaterReceived", this);
		BraceletManager.getManager().removeCallback("onAlldayBpReceived", this);
		BraceletManager.getManager().removeCallback("onAlldayBoReceived", this);
		BraceletManager.getManager().removeCallback("onAlldayTempReceived", this);
		BraceletManager.getManager().removeCallback("onBatteryReceived", this);
	}

	/**
	 * UI work is posted through runOnUiThread, which runs it at once when already on the main
	 * thread, as it is from onDeviceBonded. It also closes any progress dialog open through
	 * DialogUtil.
	 */
	public void onBonded() {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				initViewStatus();
				tvMacAdrress.setText(BraceletManager.getManager().getDeviceAddress());
				DialogUtil.closeProgress();
				vMask.setVisibility(View.GONE);

				tvConnStatus.setText(R.string.connected);
				unbindBtn.setVisibility(View.VISIBLE);
				tvOtaVersion.setText(Settings.bracelet().getString("key_soft_version", ""));
			}
		});

	}

	/**
	 * Replaces every stored ClockRowItem with the band's list; a failed delete is only logged and
	 * the new rows are still saved, which this local clock table is later built from by the drink
	 * toggle.
	 */
	public void onClockReceived(List<Alarm> clockList) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					DataSupport.deleteAll(ClockRowItem.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
				for (Alarm alarm : clockList) {
					ClockRowItem clockItem = new ClockRowItem();
					clockItem.initClock(alarm);
					clockItem.save();
				}
			}
		});

	}

	/**
	 * A duration of 0 is saved as 120. For example, (ON, 0) stores ON's ordinal and 120, while
	 * (OFF, 30) stores 30. The bp, bo and temp handlers below follow the same rule.
	 */
	public void onAlldayHeartrateReceived(SwithMode mode, int duration) {
		Settings.bracelet().putInt("key_alldayheartrate_switch", mode.ordinal());
		if (duration == 0) {
			Settings.bracelet().putInt("key_alldayheartrate_duration", 120);
		} else {
			Settings.bracelet().putInt("key_alldayheartrate_duration", duration);
		}

	}

	public void onAlldayBpReceived(SwithMode mode, int duration) {
		Settings.bracelet().putInt("key_alldaybp_switch", mode.ordinal());
		if (duration == 0) {
			Settings.bracelet().putInt("key_alldaybp_duration", 120);
		} else {
			Settings.bracelet().putInt("key_alldaybp_duration", duration);
		}
	}

	/**
	 * The setting is written on the calling thread, and only the switch update is posted to the UI
	 * thread.
	 */
	public void onLongsitReceived(Longsit longsit) {
		Settings.bracelet().putObject("key_longsit", longsit);
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				switchLongsit.setChecked(longsit.getMode() == SwithMode.ON);
			}
		});
	}

	public void onNotRemindReceied(NotRemind notRemind) {
		Settings.bracelet().putObject("key_notremind", notRemind);
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				switchNotremind.setChecked(notRemind.getOpened() == SwithMode.ON);
			}
		});
	}

	/**
	 * Keeps the saved target and the text in step, so showTargetDialog opens on the value the band
	 * reported.
	 */
	public void onTargetReceived(int target) {
		Settings.bracelet().putInt("key_target", target);
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				tvTarget.setText(String.valueOf(target));
			}
		});
	}

	/**
	 * Both gesture values are saved, but only hand-up drives the visible switch.
	 */
	public void onGestureSwitchReceived(SwithMode handUpEnable, SwithMode wristMode) {
		Settings.bracelet().putInt("key_handup", handUpEnable.ordinal());
		Settings.bracelet().putInt("key_wrist", wristMode.ordinal());
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				switchHandup.setChecked(handUpEnable == SwithMode.ON);
			}
		});

	}

	public void onAlldayBoReceived(SwithMode mode, int duration) {
		Settings.bracelet().putInt("key_alldaybo_switch", mode.ordinal());
		if (duration == 0) {
			Settings.bracelet().putInt("key_alldaybo_duration", 120);
		} else {
			Settings.bracelet().putInt("key_alldaybo_duration", duration);
		}
	}

	public void onAlldayTempReceived(SwithMode mode, int duration) {
		Settings.bracelet().putInt("key_alldaytemp_switch", mode.ordinal());
		if (duration == 0) {
			Settings.bracelet().putInt("key_alldaytemp_duration", 120);
		} else {
			Settings.bracelet().putInt("key_alldaytemp_duration", duration);
		}
	}

	public void onDrinkWaterReceived(DrinkWater drinkWater) {
		Settings.bracelet().putObject("key_drinkwater", drinkWater);
	}

	/**
	 * Stored as SwithMode ordinals under the vibrate and screen keys; no view changes here.
	 */
	public void onNoticeWaysReceived(SwithMode vibrate, SwithMode lightup) {
		Settings.bracelet().putInt("key_vibrate", vibrate.ordinal());
		Settings.bracelet().putInt("key_screen", lightup.ordinal());
	}

	public void onDisplayItemsReceived(List<DisplayItem> items) {
		Settings.bracelet().putObject("key_display", items);
	}

	public void onTimeStyleReceived(List<TimeStyleItem> items) {
		Settings.bracelet().putObject("key_time_style", items);
	}

	public void onHeartrateAlarmReceived(final SwithMode mode, int leve) {
		Settings.bracelet().putInt("key_heartratealarm_switch", mode.ordinal());
		Settings.bracelet().putInt("key_heartratealarm_value", leve);
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
			}
		});

	}

	public void onMessageSwitchReceived(List<MsgSwith> list) {
		Settings.bracelet().putObject("key_msg_switch", list);
	}

	public void onSyncStatusReceived(final SyncStatusMode mode) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
			}
		});

	}

	/**
	 * The unit is stored as its SportsUnitMode ordinal under key_gy_zhi_switch.
	 */
	public void onSportsUnitReceived(final SportsUnitMode mode) {
		Settings.bracelet().putInt("key_gy_zhi_switch", mode.ordinal());
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
			}
		});

	}

	/**
	 * Saves the same key the drink row writes, so initData and this callback agree on the switch
	 * state.
	 */
	public void onDrinkWaterAlarmReceiver(final SwithMode opened) {
		Settings.bracelet().putInt("key_dink_water_alarm", opened.ordinal());
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				boolean checked = opened == SwithMode.ON ? true : false;
				switchDrink.setChecked(checked);
			}
		});

	}

	private void showTargetDialog() {
		View targetView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_height_weight_view, null);
		Button okBtn = (Button) targetView.findViewById(R.id.dialog_ok_btn);
		Button cancelBtn = (Button) targetView.findViewById(R.id.dialog_cancel_btn);
		TextView titleTv = (TextView) targetView.findViewById(R.id.dialog_title);
		titleTv.setText(getString(R.string.setting_target));
		final LoopView loopView = (LoopView) targetView.findViewById(R.id.loopView);

		final AlertDialog builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT).setView(targetView).create();
		ArrayList<String> list = new ArrayList<String>();

		// Builds 30 items, 1000 through 30000 in steps of 1000, so index i stands for 1000 + 1000
		// * i.
		for (int i = 1000; i <= 30000; i += 1000) {
			list.add(String.valueOf(i));
		}
		loopView.setNotLoop();
		loopView.setItems(list);
		try {
			// Maps the shown target back to its index. For example, 5000 gives (5000 - 1000) /
			// 1000 = 4, which is "5000". Text that does not parse is caught and leaves the picker
			// at its default position.
			loopView.setCurrentPosition((Integer.parseInt(tvTarget.getText().toString()) - 1000) / 1000);
		} catch (Exception e) {
			e.printStackTrace();
		}
		okBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The inverse of the mapping above; index 29, for example, gives 30000.
				int target = 1000 + 1000 * loopView.getSelectedItem();
				tvTarget.setText(String.valueOf(target));
				builder.dismiss();
				// The text changes and the dialog closes in any case, but the band and the saved
				// target are updated only when a command sender exists.
				if (BraceletManager.getManager().getCmdSender() != null) {
					BraceletManager.getManager().getCmdSender().setSportTarget(target);
					Settings.bracelet().putInt("key_target", target);
				}
			}
		});
		cancelBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				builder.dismiss();
			}
		});
		builder.show();
	}

	public void onBatteryReceived(BatteryMode batterymode, final int bAttery) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Battery level to icon: below 10 gives battery_0, 10-19 battery_1, 20-29
				// battery_2, 30-49 battery_3, 50-69 battery_4, 70-79 battery_5, 80-89 battery_6,
				// and 90 or more battery_7. For example, 55 shows battery_4 and the text "55%".
				if (bAttery < 10) {
					ivBattery.setImageResource(R.mipmap.battery_0);
				} else if (bAttery >= 10 && bAttery < 20) {
					ivBattery.setImageResource(R.mipmap.battery_1);
				} else if (bAttery >= 20 && bAttery < 30) {
					ivBattery.setImageResource(R.mipmap.battery_2);
				} else if (bAttery >= 30 && bAttery < 50) {
					ivBattery.setImageResource(R.mipmap.battery_3);
				} else if (bAttery >= 50 && bAttery < 70) {
					ivBattery.setImageResource(R.mipmap.battery_4);
				} else if (bAttery >= 70 && bAttery < 80) {
					ivBattery.setImageResource(R.mipmap.battery_5);
				} else if (bAttery >= 80 && bAttery < 90) {
					ivBattery.setImageResource(R.mipmap.battery_6);
				} else {
					ivBattery.setImageResource(R.mipmap.battery_7);
				}

				tvBattery.setText(String.valueOf(bAttery) + "%");
			}
		});

	}

	/**
	 * Disconnect, link loss, error and not-supported events all redraw the status the same way,
	 * which still reads connecting while a MAC is saved.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onDeviceDisconnected(EvenMessage.BLEConnect.Disconnected disconnected) {
		initConnStatus(false);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onLinklossOccur(EvenMessage.BLEConnect.LinkLoss disconnected) {
		initConnStatus(false);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onError(EvenMessage.BLEConnect.Error disconnected) {
		initConnStatus(false);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onDeviceNotSupported(EvenMessage.BLEConnect.NotSupported disconnected) {
		initConnStatus(false);
	}

	/** The band library reports the bind by this event, not through the "onBonded" callback. */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onDeviceBonded(EvenMessage.BLEConnect.Bonded bonded) {
		onBonded();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onDeviceConnected(EvenMessage.BLEConnect.Connected connected) {
		// The connected state is shown only once a command sender exists; otherwise the event is
		// logged and the status is left unchanged.
		if (BraceletManager.getManager().getCmdSender() != null) {
			initConnStatus(true);
		} else {
			DebugLogger.e("onConnectionStateChange", "cmdsender is null");
		}
	}

}
