/*
 * Drives a Bluetooth session with one device, named by the MAC address in the DeviceInfo extra,
 * and turns each step into a numeric state that updateState shows as text and an image on a
 * tappable device button. Connection messages arrive on the handler, adapter and bond changes
 * arrive on the broadcast receiver, and device reports arrive through the AirStateListener
 * callbacks. The handler, the receiver and the callbacks all write the shared state field. When
 * the device reports its status, ownership is checked against the user's projects and the device's
 * challenge goes to the server. The decrypted reply either gives a rate frame that is written back
 * to the device or selects one of the shared tipsDialog messages. Requests go out through OkHttp's
 * enqueue, results move to the main thread with runOnUiThread, and a five-minute timeout message
 * drops an idle connection.
 */
package com.sollator.zqxy.ui;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.ble.core.BluetoothManager;
import app.ble.core.protocol.AirStateListener;
import app.ble.core.protocol.BluetoothCommand;
import app.ble.core.protocol.BluetoothUtil;
import app.ble.core.protocol.ByteUtil;
import app.drawable.AppConfig;
import app.drawable.ColorRes;
import app.drawable.DrawableRes;
import app.drawable.ImageRes;
import app.drawable.LayoutRes;
import app.drawable.StringResIds;
import app.drawable.ViewIds;
import app.util.AppUtils;
import app.data.response.DeviceInfo;
import app.main.core.model.DeviceItem;
import app.main.core.model.DeviceListResponse;
import app.drawable.model.ProjectItem;
import app.drawable.model.ProjectListResponse;
import app.model.UserInfo;
import app.data.response.AreaCodeResponse;
import app.data.response.BathStatusInfo;
import app.util.AesUtil;
import app.util.LoadingHelper;
import app.util.Md5Util;

import com.google.gson.Gson;
import com.sollator.zqxy.widget.AnimType;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Screen for a single device. The fields below keep the device's last reported identity between
 * onDeviceStatus and requestDownRate, along with the view references set by initViews.
 */
public class AirUsingActivity
  extends BaseActivity
  implements AirStateListener
{
  /**
   * Activity-level states 31 to 42, kept apart from BluetoothManager's own connection states.
   * State 0 is the start value and the value after the idle timeout, and it matches no case in
   * updateState or in the tap listener. The tap listener also has no case for STATE_POWERED_ON,
   * STATE_CONNECTING or STATE_PAIRING, so a tap in those states does nothing.
   */
  private static final int STATE_DEVICE_UNAVAILABLE = 31;
  private static final int STATE_DEVICE_UNCONFIGURED = 32;
  private static final int STATE_CONNECT_FAILED = 33;
  private static final int STATE_CONNECTED = 34;
  private static final int STATE_POWERED_ON = 35;
  private static final int STATE_WAITING_SPLIT = 36;
  private static final int STATE_CONNECTING = 37;
  private static final int STATE_RETRY_CONNECT = 38;
  private static final int STATE_READING_DATA = 39;
  private static final int STATE_READING_DATA_DONE = 40;
  private static final int STATE_PAIRING = 41;
  private static final int STATE_PAIR_FAILED = 42;
  /**
   * Current activity state. The receiver, the handler and the AirStateListener callbacks write it,
   * and the tap listener reads it to choose its action. Writers call updateState(state) afterwards
   * to redraw, except the idle timeout.
   */
  private int state = 0;
  /**
   * Bond failures since the last time STATE_CONNECTED was drawn; BOND_NONE adds one and
   * updateState resets it to 0.
   */
  private int bondRetryCount = 0;
  private DeviceInfo deviceInfo;
  private UserInfo userInfo;
  private List<String> projectIds;
  private BluetoothManager btManager = null;
  private BluetoothAdapter btAdapter;
  private SharedPreferences adminPrefs;
  /**
   * Set to 1 each time a tap sends the power-on command.
   */
  private int startPending;
  private int normalImageRes;
  private int selectImageRes;
  /**
   * Animation drawable for STATE_POWERED_ON; 0 means none, and updateState then shows a static
   * image instead.
   */
  private int animationRes = 0;
  /**
   * Device class and sub-class from the last onDeviceStatus; requestDownRate encodes both into the
   * MacType form field.
   */
  private int macType;
  private int macSubType;
  /**
   * Project that owns the device, from the last status report; 0 makes checkOwnership show a
   * device-changed dialog.
   */
  private int ownerPrjId;
  private byte[] payload1;
  /**
   * Kept from the last status report for the down-rate request.
   */
  private byte[] challenge;
  /**
   * Last parsed down-rate reply. onDownRateFailed reads the order number from it, so a reply must
   * have set it before a failed connect result arrives.
   */
  private BathStatusInfo statusInfo;
  /**
   * Protocol tag from the device's status report, forwarded to the server as is; empty until the
   * first report.
   */
  private String protocolType = "";
  TextView deviceNameText,cardTimeText;
  private TextView projectNameText;
  LinearLayout cardLayout1, cardLayout2;
  Button buyButton;
  private ProgressBar progressBar;
  private ImageView deviceStateImg;
  private TextView connectStateText;
  /**
   * Listens for adapter power changes and bond changes while registered; initViews registers it,
   * and onDestroy or onNewIntent unregisters it.
   */
  private BroadcastReceiver bluetoothReceiver = new BroadcastReceiver()
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED))
      {
          // A missing extra yields 0, which matches neither case; the transitional turning-on and
          // turning-off states are ignored as well.
          int blueState= intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
          switch (blueState){
            case BluetoothAdapter.STATE_OFF:
              AirUsingActivity.this.showBluetoothDialog();
              // Errors from disconnect are swallowed so the state below is always set when the
              // adapter turns off.
              try
              {
                if ((AirUsingActivity.this.btManager != null) && (AirUsingActivity.this.btManager.getState() == BluetoothManager.STATE_CONNECTED)) {
                  AirUsingActivity.this.btManager.disconnect();
                }
              }
              catch (Exception ignored) {}
              AirUsingActivity.this.state = STATE_DEVICE_UNAVAILABLE;
              AirUsingActivity.this.updateState(AirUsingActivity.this.state);
              break;
            case BluetoothAdapter.STATE_ON:
              // Whatever the shared tipsDialog is showing, such as the Bluetooth prompt, is closed
              // once the adapter is back on.
              if(AirUsingActivity.this.tipsDialog!=null && AirUsingActivity.this.tipsDialog.isShowing()){
                AirUsingActivity.this.tipsDialog.dismiss();
              }
              // No automatic reconnect here: STATE_DEVICE_UNCONFIGURED waits for a tap on the
              // device image, and that tap connects.
              AirUsingActivity.this.state = STATE_DEVICE_UNCONFIGURED;
              AirUsingActivity.this.updateState(AirUsingActivity.this.state);
          }
      }
      else if (intent.getAction().equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED))
      {
        // When bonding finishes with BOND_BONDED, the bonded device from the intent goes straight
        // to the manager's connect.
        BluetoothDevice device = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        switch (device.getBondState())
        {
          case BluetoothDevice.BOND_BONDING:
            Log.e("AirUsingActivity", "BOND_BONDING");
            break;
          case BluetoothDevice.BOND_BONDED:
            Log.e("AirUsingActivity", "BOND_BONDED");
            AirUsingActivity.this.btManager.connect(device);
            break;
          case BluetoothDevice.BOND_NONE:
            // A bond that falls back to none counts as a failure; STATE_CONNECT_FAILED makes the
            // next tap retry the connection with the spinner shown.
            AirUsingActivity.this.bondRetryCount += 1;
            AirUsingActivity.this.showConnectFailDialog();
            AirUsingActivity.this.state = STATE_CONNECT_FAILED;
            AirUsingActivity.this.updateState(AirUsingActivity.this.state);
        }
      }
    }
  };
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    // Order matters here. The user and the DeviceInfo extra load before initViews and
    // updateDeviceView, and checkBluetoothState needs both the adapter set by initViews and the
    // device MAC.
    super.onCreate(savedInstanceState);
    setContentView(LayoutRes.activity_air_using);
    this.adminPrefs = getSharedPreferences("adminInfo", MODE_PRIVATE);
    this.userInfo = AppUtils.getUserInfo(this.adminPrefs);
    // The launching intent must carry a DeviceInfo under this key; without extras this call
    // throws.
    this.deviceInfo = ((DeviceInfo)getIntent().getExtras().getSerializable("DeviceInfo"));
    initViews();
    updateDeviceView();
    checkBluetoothState();
    bindListeners();
    EventBus.getDefault().register(this);
    // Group 1 users never see the card panels; other users get one panel chosen by loadOwnership.
    if (this.userInfo.groupId == 1)
    {
      this.cardLayout1.setVisibility(View.GONE);
      this.cardLayout2.setVisibility(View.GONE);
    }
    else
    {
      loadOwnership();
    }
  }
  
  @Override
  protected void onDestroy()
  {
    // Teardown cancels the pending idle-timeout message so the handler cannot act after the screen
    // is gone, and it drops a live connection.
    unregisterReceiver(this.bluetoothReceiver);
    this.handler.removeMessages(6);
    if ((this.btManager != null) && (this.btManager.getState() == BluetoothManager.STATE_CONNECTED)) {
      this.btManager.disconnect();
    }
    super.onDestroy();
    // With tipsDialog cleared, every dialog helper returns early if an HTTP reply lands after
    // destruction.
    this.tipsDialog = null;
    EventBus.getDefault().unregister(this);
  }
  
  @Override
  protected void onNewIntent(Intent intent)
  {
    super.onNewIntent(intent);
    this.deviceInfo = (DeviceInfo)intent.getExtras().getSerializable("DeviceInfo");
    // initViews registers the receiver again, so it is unregistered first to keep a single
    // registration.
    unregisterReceiver(this.bluetoothReceiver);
    initViews();
    updateDeviceView();
    bindListeners();
    // Same choice as checkBluetoothState, but the connect is posted 400 ms later on a new
    // main-thread Handler and the project list is not reloaded.
    if (!this.btAdapter.isEnabled())
    {
      this.state = STATE_DEVICE_UNAVAILABLE;
      updateState(this.state);
      showBluetoothDialog();
    }
    else
    {
      new Handler().postDelayed(new Runnable()
      {
        @Override
        public void run()
        {
          AirUsingActivity.this.btManager.connect(AirUsingActivity.this.btAdapter.getRemoteDevice(AirUsingActivity.this.deviceInfo.deviceMac));
        }
      }, 400L);
    }
  }
  
  private void initViews()
  {
      // Besides binding views, this fetches the adapter and manager and registers the receiver.
      // Each call adds a registration, so callers pair it with unregisterReceiver.
      this.cardLayout1 = (LinearLayout)findViewById(ViewIds.air_card_layout_1);
      this.cardLayout2 = (LinearLayout)findViewById(ViewIds.air_card_layout_2);
      this.buyButton = (Button)findViewById(ViewIds.air_card_buy);
    this.cardTimeText = (TextView)findViewById(ViewIds.air_card_time);
    this.deviceNameText = (TextView)findViewById(ViewIds.device_name_txt);
    this.projectNameText = (TextView)findViewById(ViewIds.project_name_txt);
    this.deviceStateImg = ((ImageView)findViewById(ViewIds.device_state_img));
    this.progressBar = ((ProgressBar)findViewById(ViewIds.progressbar));
    this.connectStateText = ((TextView)findViewById(ViewIds.device_connect_state_txt));
    initBluetooth();
    IntentFilter intentFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
    intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
    registerReceiver(this.bluetoothReceiver, intentFilter);
    BluetoothUtil.initialize(this);
  }
  
  private void initBluetooth()
  {
    // The handler given to the manager here is the one whose cases decode connection states (what
    // 1) and received bytes (what 2).
    this.btAdapter = BluetoothAdapter.getDefaultAdapter();
    this.btManager = BluetoothManager.getInstance();
    this.btManager.setHandler(this.handler);
  }
  
  private void checkBluetoothState()
  {
    // Connects at once when the adapter is on; otherwise it shows STATE_DEVICE_UNAVAILABLE and
    // prompts the user.
    if (!this.btAdapter.isEnabled())
    {
      this.state = STATE_DEVICE_UNAVAILABLE;
      updateState(this.state);
      showBluetoothDialog();
    }
    else
    {
      BluetoothDevice device = this.btAdapter.getRemoteDevice(this.deviceInfo.deviceMac);
      this.btManager.connect(device);
    }
      // The project list loads in both cases so checkOwnership can use it when the status report
      // comes in.
      loadProjectList();
  }
  
  private void bindListeners()
  {
    // The device image is the single control on this screen, and what a tap does depends on state.
    this.deviceStateImg.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        switch (AirUsingActivity.this.state)
        {
          // No spinner is shown here; it appears once the manager reports connecting and
          // updateState draws STATE_CONNECTING.
          case STATE_DEVICE_UNCONFIGURED: 
            if (AirUsingActivity.this.btManager == null) {
              return;
            }
            AirUsingActivity.this.btManager.connect(AirUsingActivity.this.btAdapter.getRemoteDevice(AirUsingActivity.this.deviceInfo.deviceMac));
            break;
          case STATE_DEVICE_UNAVAILABLE: 
            AirUsingActivity.this.showBluetoothDialog();
            break;
          // Tapping while connected reconnects to the same MAC with the spinner on.
          case STATE_CONNECTED: 
            if (AirUsingActivity.this.btManager == null) {
              return;
            }
            AirUsingActivity.this.showConnecting();
            AirUsingActivity.this.btManager.connect(AirUsingActivity.this.btAdapter.getRemoteDevice(AirUsingActivity.this.deviceInfo.deviceMac));
            break;
          case STATE_CONNECT_FAILED: 
            if (AirUsingActivity.this.btManager == null) {
              return;
            }
            AirUsingActivity.this.showConnecting();
            AirUsingActivity.this.btManager.connect(AirUsingActivity.this.btAdapter.getRemoteDevice(AirUsingActivity.this.deviceInfo.deviceMac));
            break;
          // Sends power-off and disables the image until a later state drawing, or hideConnecting,
          // enables it again.
          case STATE_WAITING_SPLIT: 
            BluetoothCommand.sendOff(AirUsingActivity.this.btManager, true);
            AirUsingActivity.this.deviceStateImg.setEnabled(false);
            break;
          case STATE_PAIR_FAILED: 
            if (AirUsingActivity.this.btManager == null) {
              return;
            }
            AirUsingActivity.this.btManager.connect(AirUsingActivity.this.btAdapter.getRemoteDevice(AirUsingActivity.this.deviceInfo.deviceMac));
            AirUsingActivity.this.showConnecting();
            break;
          case STATE_RETRY_CONNECT: 
            if (AirUsingActivity.this.btManager == null) {
              return;
            }
            AirUsingActivity.this.btManager.connect(AirUsingActivity.this.btAdapter.getRemoteDevice(AirUsingActivity.this.deviceInfo.deviceMac));
            AirUsingActivity.this.showConnecting();
            break;
          case STATE_READING_DATA: 
            if (AirUsingActivity.this.btManager == null) {
              return;
            }
            // In STATE_READING_DATA, power-on is sent only when the link is connected;
            // otherwise the tap reconnects.
            if (AirUsingActivity.this.btManager.getState() == BluetoothManager.STATE_CONNECTED)
            {
              AirUsingActivity.this.startPending = 1;
              BluetoothCommand.sendOn(AirUsingActivity.this.btManager, true);
            }
            else
            {
              AirUsingActivity.this.btManager.connect(AirUsingActivity.this.btAdapter.getRemoteDevice(AirUsingActivity.this.deviceInfo.deviceMac));
              AirUsingActivity.this.showConnecting();
            }
            break;
          // Unlike STATE_READING_DATA, this sends power-on without checking the link state first.
          case STATE_READING_DATA_DONE: 
            AirUsingActivity.this.startPending = 1;
            BluetoothCommand.sendOn(AirUsingActivity.this.btManager, true);
            AirUsingActivity.this.showConnecting();
            break;
        }
      }
    });
    this.buyButton.setOnClickListener(new View.OnClickListener(){
        @Override
        public void onClick(View v){

        }
    });
  }
  
  /**
   * Bound to the thread that creates the activity, so its cases run on the main thread alongside
   * the receiver and the click listeners.
   */
  private final Handler handler = new Handler()
  {
    @Override
    public void handleMessage(Message msg)
    {
      switch (msg.what)
      {
        // Received bytes are only logged through BluetoothUtil here.
        case 2: 
          byte[] data = (byte[])msg.obj;
          String recvdStr = ByteUtil.toHexString(data);
          BluetoothUtil.logBytes(data);
          StringBuffer sb = new StringBuffer();
          for (int i = 0; i < data.length; i++) {
            sb.append(data[i]);
          }
          break;
        // Maps each manager state in arg1 to an activity state, then draws once. An arg1 outside
        // these four cases redraws the current state.
        case 1: 
          switch (msg.arg1)
          {
            // A fresh connection starts the five-minute idle timer.
            case BluetoothManager.STATE_CONNECTED:
              AirUsingActivity.this.hideConnecting();
              AirUsingActivity.this.state = STATE_CONNECTED;
              AirUsingActivity.this.scheduleTimeout();
              break;
            case BluetoothManager.STATE_FAILED:
              AirUsingActivity.this.showToast("连接失败,请稍后再试!");
              AirUsingActivity.this.state = STATE_CONNECT_FAILED;
              break;
            case BluetoothManager.STATE_CONNECTING:
              AirUsingActivity.this.state = STATE_CONNECTING;
              break;
            // A lost link becomes STATE_RETRY_CONNECT, whose drawing enables the image so a tap
            // can reconnect.
            case BluetoothManager.STATE_LOST:
              AirUsingActivity.this.state = STATE_RETRY_CONNECT;
              break;
          }
          AirUsingActivity.this.updateState(AirUsingActivity.this.state);
          break;
        // Idle timeout queued by scheduleTimeout. It drops a live connection and resets state to 0
        // without touching the views; if the link is already down, nothing changes.
        case 6: 
          if ((AirUsingActivity.this.btManager != null) && (AirUsingActivity.this.btManager.getState() == BluetoothManager.STATE_CONNECTED))
          {
            AirUsingActivity.this.btManager.disconnect();
            AirUsingActivity.this.state = 0;
          }
          break;
      }
    }
  };
  
  /**
   * Shows one state as status text and an image on the device button. Some cases also toggle the
   * spinner or send commands, so calling it does more than draw.
   */
  private void updateState(int state)
  {
    ColorStateList txtDefSelector = getResources().getColorStateList(ColorRes.red);
    ColorStateList txtSelector = getResources().getColorStateList(ColorRes.txt_one);
    this.projectNameText.setTextColor(txtSelector);
    switch (state)
    {
    case STATE_DEVICE_UNAVAILABLE:
      this.connectStateText.setText("蓝牙未开启");
      this.deviceStateImg.setImageResource(ImageRes.bluetooth_disconnect);
      break;
    case STATE_DEVICE_UNCONFIGURED:
      this.connectStateText.setText("未连接");
      this.deviceStateImg.setImageResource(this.normalImageRes);
      break;
    case STATE_CONNECT_FAILED:
      hideConnecting();
      this.connectStateText.setText("连接失败");
      this.deviceStateImg.setImageResource(this.normalImageRes);
      break;
    // Drawing the connected state also sends power-on through BluetoothCommand and clears the bond
    // failure count.
    case STATE_CONNECTED: 
      this.bondRetryCount = 0;
      hideConnecting();

      BluetoothCommand.sendOn(this.btManager, true);
      this.connectStateText.setText("连接成功");
      this.deviceStateImg.setImageResource(this.selectImageRes);
      break;
    // animationRes must name an AnimationDrawable, because the drawable is cast and started; with
    // 0 a static image is used instead.
    case STATE_POWERED_ON: 
      this.connectStateText.setText("空调已开启");
      if (this.animationRes != 0)
      {
        this.deviceStateImg.setImageResource(this.animationRes);
        ((AnimationDrawable)this.deviceStateImg.getDrawable()).start();
      }
      else
      {
        this.deviceStateImg.setImageResource(ImageRes.dryer_connected);
      }
      break;
    case STATE_WAITING_SPLIT: 
      this.connectStateText.setText("结束订单");
      this.deviceStateImg.setImageResource(this.selectImageRes);
      break;
    // Drawing the connecting state also shows the spinner, which disables taps.
    case STATE_CONNECTING: 
      this.connectStateText.setText("连接中.");
      this.deviceStateImg.setImageResource(this.normalImageRes);
      showConnecting();
      break;
    // Any open dialog is closed and the image re-enabled, so a single tap can reconnect.
    case STATE_RETRY_CONNECT: 
      hideConnecting();
      this.connectStateText.setText("点击重试");
      this.deviceStateImg.setImageResource(ImageRes.bluetooth_disconnect);
      if ((this.tipsDialog != null) && (this.tipsDialog.isShowing())) {
        this.tipsDialog.dismiss();
      }
      this.deviceStateImg.setEnabled(true);
      break;
    // The text depends on deviceType. Types 9, 7, 8 and 255 share one label, and 4 and 5 each have
    // their own; any other type keeps the previous text. For example, type 5 shows the water
    // label.
    case STATE_READING_DATA: 
      switch (this.deviceInfo.deviceType)
      {
        case 9:
          this.connectStateText.setText("开始使用");
          break;
        case 7:
          this.connectStateText.setText("开始使用");
          break;
        case 8:
          this.connectStateText.setText("开始使用");
          break;
        case 255:
          this.connectStateText.setText("开始使用");
          break;
        case 4:
          this.connectStateText.setText("开始洗澡");
          break;
        case 5:
          this.connectStateText.setText("开始用水");
          break;
      }
      this.deviceStateImg.setImageResource(this.selectImageRes);
      this.deviceStateImg.setEnabled(true);
      break;
    // Same labels as STATE_READING_DATA, but the image is not re-enabled here.
    case STATE_READING_DATA_DONE: 
      switch (this.deviceInfo.deviceType)
      {
        case 9:
          this.connectStateText.setText("开始使用");
          break;
        case 7:
          this.connectStateText.setText("开始使用");
          break;
        case 8:
          this.connectStateText.setText("开始使用");
          break;
        case 255:
          this.connectStateText.setText("开始使用");
          break;
        case 4:
          this.connectStateText.setText("开始洗澡");
          break;
        case 5:
          this.connectStateText.setText("开始用水");
          break;
      }
      this.deviceStateImg.setImageResource(this.selectImageRes);
      break;
    // Pairing shows the spinner and the disconnected icon.
    case STATE_PAIRING:
      showConnecting();
      this.deviceStateImg.setImageResource(ImageRes.bluetooth_disconnect);
      this.connectStateText.setText("蓝牙配对中.");
      break;
    case STATE_PAIR_FAILED: 
      hideConnecting();
      this.connectStateText.setText("点击重试");
      this.deviceStateImg.setImageResource(ImageRes.bluetooth_disconnect);
    }
  }
  
  /**
   * Each dialog helper below first hides the spinner, then returns quietly when tipsDialog is
   * null, as it is after onDestroy. They all reuse the single tipsDialog and overwrite its title,
   * message and listeners on each call.
   */
  private void showConnectFailDialog()
  {
    hideConnecting();
    if (this.tipsDialog == null) {
      return;
    }
    this.tipsDialog.setTitle(getString(StringResIds.tips));
    this.tipsDialog.setMessage(getString(StringResIds.connect_fail2));
    this.tipsDialog.setAnimType(AnimType.Fadein);
    this.tipsDialog.setOutsideCancelable(false);
    this.tipsDialog.setPositiveText(getString(StringResIds.i_known));
    this.tipsDialog.setPositiveListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        AirUsingActivity.this.tipsDialog.dismiss();
      }
    });
    this.tipsDialog.show();
  }
  
  /**
   * Keeps at most one timeout pending: any earlier what-6 message is removed and a new one is
   * queued 300000 ms (five minutes) out. It is called on connect and on each status report, so a
   * report at minute 2 after connecting at minute 0 moves the disconnect to minute 7.
   */
  private void scheduleTimeout()
  {
    this.handler.removeMessages(6);
    Message timeoutMessage = new Message();
    timeoutMessage.what = 6;
    this.handler.sendMessageDelayed(timeoutMessage, 300000L);
  }
  
  /**
   * Shows the spinner and disables the device image and status text, so taps cannot start a second
   * action while one is pending.
   */
  private void showConnecting()
  {
    this.progressBar.setVisibility(View.VISIBLE);
    this.deviceStateImg.setEnabled(false);
    this.connectStateText.setEnabled(false);
  }
  
  /**
   * Reverse of showConnecting; several reply handlers rely on it to re-enable the device image.
   */
  private void hideConnecting()
  {
    this.progressBar.setVisibility(View.GONE);
    this.deviceStateImg.setEnabled(true);
    this.connectStateText.setEnabled(true);
  }
  
  /**
   * Shows a server-supplied message with a single confirm button.
   */
  private void showMessageDialog(String message)
  {
    hideConnecting();
    if (this.tipsDialog == null) {
      return;
    }
    this.tipsDialog.setTitle(getString(StringResIds.tips));
    this.tipsDialog.setMessage(message);
    this.tipsDialog.setAnimType(AnimType.Fadein);
    this.tipsDialog.setOutsideCancelable(false);
    this.tipsDialog.setPositiveText(getString(StringResIds.i_known));
    // Confirming this dialog also drops the link when it is connected.
    this.tipsDialog.setPositiveListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        if ((AirUsingActivity.this.btManager != null) && (AirUsingActivity.this.btManager.getState() == BluetoothManager.STATE_CONNECTED)) {
          AirUsingActivity.this.btManager.disconnect();
        }
        AirUsingActivity.this.tipsDialog.dismiss();
      }
    });
    this.tipsDialog.show();
  }
  
  /**
   * Asks about a deposit using fixed text; both buttons only close the dialog.
   */
  private void showForceDepositDialog(String message)
  {
    hideConnecting();
    if (this.tipsDialog == null) {
      return;
    }
    this.tipsDialog.setTitle(getString(StringResIds.tips));
    this.tipsDialog.setMessage("设备需要交押金当前用户没交押金，确定交纳押金?");
    this.tipsDialog.setAnimType(AnimType.Fadein);
    this.tipsDialog.setOutsideCancelable(false);
    this.tipsDialog.setNegativeText("取消");
    this.tipsDialog.setPositiveText("确定");
    this.tipsDialog.setNegativeListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        AirUsingActivity.this.tipsDialog.dismiss();
      }
    });
    this.tipsDialog.setPositiveListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        AirUsingActivity.this.tipsDialog.dismiss();
      }
    });
    this.tipsDialog.show();
  }
  
  /**
   * Group 1 gets an info-only dialog and group 2 gets a cancel-or-charge choice. Any other group
   * returns without showing anything, after the spinner has already been hidden.
   */
  private void showNotEnoughBalance()
  {
    hideConnecting();
    if (this.tipsDialog == null) {
      return;
    }
    if (this.userInfo.groupId == 1)
    {
        this.tipsDialog.setTitle(getString(StringResIds.tips));
        this.tipsDialog.setMessage(getString(StringResIds.yuebuzu_tip2));
        this.tipsDialog.setAnimType(AnimType.Fadein);
        this.tipsDialog.setOutsideCancelable(false);
        this.tipsDialog.setPositiveText("我知道了");
        this.tipsDialog.setPositiveListener(new View.OnClickListener()
        {
          @Override
          public void onClick(View v)
          {
              AirUsingActivity.this.tipsDialog.dismiss();
          }
        });
    }
    else if (this.userInfo.groupId == 2)
    {
        this.tipsDialog.setTitle(getString(StringResIds.tips));
        this.tipsDialog.setMessage(getString(StringResIds.yuebuzu_tips));
        this.tipsDialog.setAnimType(AnimType.Fadein);
        this.tipsDialog.setOutsideCancelable(false);
        this.tipsDialog.setNegativeText(getString(StringResIds.cancel));
        this.tipsDialog.setNegativeListener(new View.OnClickListener()
        {
          @Override
          public void onClick(View v)
          {
            AirUsingActivity.this.tipsDialog.dismiss();
          }
        });
        this.tipsDialog.setPositiveText(getString(StringResIds.charge));
        this.tipsDialog.setPositiveListener(new View.OnClickListener()
        {
          @Override
          public void onClick(View v)
          {
            AirUsingActivity.this.tipsDialog.dismiss();
          }
        });
    }
    else
    {
        return;
    }
    this.tipsDialog.show();
  }
  
  /**
   * Shown to group 2 users when the device has no owner project; confirming closes it and
   * disconnects if the link is still up.
   */
  private void showDeviceModifiedContactAdmin()
  {
    hideConnecting();
    if (this.tipsDialog == null) {
      return;
    }
    this.tipsDialog.setTitle(getString(StringResIds.tips));
    this.tipsDialog.setMessage("该设备信息已修改，请联系管理员");
    this.tipsDialog.setAnimType(AnimType.Fadein);
    this.tipsDialog.setOutsideCancelable(false);
    this.tipsDialog.setPositiveText(getString(StringResIds.i_known));
    this.tipsDialog.setPositiveListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        AirUsingActivity.this.tipsDialog.dismiss();
        if (AirUsingActivity.this.btManager.getState() == BluetoothManager.STATE_CONNECTED) {
          AirUsingActivity.this.btManager.disconnect();
        }
      }
    });
    this.tipsDialog.show();
  }
  
  /**
   * Group 1 counterpart of the dialog above, for a device whose owner project is 0.
   */
  private void showDeviceChanged()
  {
    hideConnecting();
    if (this.tipsDialog == null) {
      return;
    }
    this.tipsDialog.setTitle(getString(StringResIds.tips));
    this.tipsDialog.setMessage("该设备信息已修改，请重新登记");
    this.tipsDialog.setAnimType(AnimType.Fadein);
    this.tipsDialog.setOutsideCancelable(false);
    this.tipsDialog.setPositiveText(getString(StringResIds.i_known));
    this.tipsDialog.setPositiveListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        AirUsingActivity.this.tipsDialog.dismiss();
        if (AirUsingActivity.this.btManager.getState() == BluetoothManager.STATE_CONNECTED) {
          AirUsingActivity.this.btManager.disconnect();
        }
      }
    });
    this.tipsDialog.show();
  }
  
  /**
   * Shown when the owner project is not among the user's projects; confirming disconnects a live
   * link.
   */
  private void showNotOwnProject()
  {
    hideConnecting();
    if (this.tipsDialog == null) {
      return;
    }
    this.tipsDialog.setTitle(getString(StringResIds.tips));
    this.tipsDialog.setMessage("操作失败,此设备非您所属项目!");
    this.tipsDialog.setAnimType(AnimType.Fadein);
    this.tipsDialog.setOutsideCancelable(false);
    this.tipsDialog.setPositiveText(getString(StringResIds.i_known));
    this.tipsDialog.setPositiveListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        AirUsingActivity.this.tipsDialog.dismiss();
        if (AirUsingActivity.this.btManager.getState() == BluetoothManager.STATE_CONNECTED) {
          AirUsingActivity.this.btManager.disconnect();
        }
      }
    });
    this.tipsDialog.show();
  }
  
  /**
   * Compares ownerPrjId from the last status report with the user's projects and shows the
   * matching dialog. It returns nothing, so onDeviceStatus continues to its result switch either
   * way.
   */
  private void checkOwnership(int projectId)
  {
    if (this.userInfo.groupId == 2)
    {
      if (this.ownerPrjId == 0)
      {
        showDeviceModifiedContactAdmin();
        return;
      }
      // Group 2 users must belong to exactly the device's owner project.
      if (this.userInfo.projectId != this.ownerPrjId) {
        showNotOwnProject();
      }
    }
    else if (this.userInfo.groupId == 1)
    {
      if (this.ownerPrjId == 0)
      {
        showDeviceChanged();
        return;
      }
      // Group 1 users are checked against the loaded project list when it has entries, compared as
      // strings. With projectIds ["12","30","1"], owner 30 passes and owner 31 fails. Before the
      // list loads, the single projectId is compared instead.
      if ((this.projectIds != null) && (this.projectIds.size() > 0))
      {
        if (!this.projectIds.contains("" + this.ownerPrjId))
        {
          showNotOwnProject();
          return;
        }
      }
      else if (this.userInfo.projectId != this.ownerPrjId)
      {
        showNotOwnProject();
        return;
      }
    }
    else
    {
      // Groups other than 1 and 2 only get a toast.
      showToast("用户类型错误");
    }
  }
  
  /**
   * Called when the down-rate reply has code -1. It asks which cards the user needs for this
   * project and area and shows them in the message dialog.
   */
  private void loadNeedCards()
  {
    FormBody.Builder builder = new FormBody.Builder();
    builder.add("PrjID", "" + this.deviceInfo.projectId);
    builder.add("AreaID", "" + this.deviceInfo.areaId);
    // Like every request here, it sends loginCode as the phone number and login token joined by a
    // comma, plus the app-wide version and token fields.
    builder.add("loginCode", this.userInfo.telPhone + "," + this.userInfo.loginToken);
    builder.add("phoneSystem", "Android");
    builder.add("version", AppConfig.versionName);
    builder.add("secretToken", AppConfig.secretKey);
    FormBody body = builder.build();
    Request.Builder requestBuilder = new Request.Builder();
    requestBuilder.url(AppUtils.baseUrl + "findNeedCards");
    requestBuilder.post(body);
    Request request = requestBuilder.build();
    Call call = this.httpClient.newCall(request);
    call.enqueue(new Callback()
    {
      @Override
      public void onResponse(Call call, Response response)
        throws IOException
      {
        final String result = response.body().string();
        AirUsingActivity.this.runOnUiThread(new Runnable()
        {
          @Override
          public void run()
          {
            // the cards the user must hold before the device starts
            AreaCodeResponse cardsResp = null;
            try
            {
              cardsResp = new Gson().fromJson(result, AreaCodeResponse.class);
            }
            catch (Exception e) {}
            // A parse failure, or a reply without a child or a card list, gives null and falls
            // back to the generic message. Otherwise the card names are joined, e.g. ["A","B"]
            // becomes "A、B".
            List<String> cards = ((cardsResp == null) || (cardsResp.getChild() == null)) ? null : cardsResp.getChild().getCardList();
            AirUsingActivity.this.hideConnecting();
            AirUsingActivity.this.deviceStateImg.setEnabled(true);
            AirUsingActivity.this.showMessageDialog(cards == null || cards.isEmpty() ? "请先购买使用卡"
                : "请先购买: " + android.text.TextUtils.join("、", cards));
          }
        });
      }
      
      @Override
      public void onFailure(Call call, IOException e)
      {
        AirUsingActivity.this.runOnUiThread(new Runnable()
        {
          @Override
          public void run()
          {
            AirUsingActivity.this.hideConnecting();
            AirUsingActivity.this.showToast("获取所需卡失败,请稍后再试!");
          }
        });
      }
    });
  }

    /**
     * Chooses which card panel to show for users outside group 1 by asking for the account's
     * records in this project. Non-JSON replies and network failures leave the panels untouched.
     */
    private void loadOwnership(){
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("PrjID", "" + this.deviceInfo.projectId);
        builder.add("AccID", "" + this.userInfo.accountId);
        builder.add("loginCode", this.userInfo.telPhone + "," + this.userInfo.loginToken);
        builder.add("phoneSystem", "Android");
        builder.add("version", AppConfig.versionName);
        builder.add("secretToken", AppConfig.secretKey);
        FormBody body = builder.build();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(AppUtils.baseUrl + "yetc");
        requestBuilder.post(body);
        Request request = requestBuilder.build();
        Call call = this.httpClient.newCall(request);
        call.enqueue(new Callback(){
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String result = response.body().string();
                if (!LoadingHelper.isJson(result)) {
                    return;
                }
                AirUsingActivity.this.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run(){
                        DeviceListResponse deviceListResp = (DeviceListResponse)new Gson().fromJson(result, DeviceListResponse.class);
                        // An empty list returns early and leaves both panels as inflated.
                        if (deviceListResp.getList().size() == 0){
                            return;
                        }
                        boolean isHasData = false;
                        int index = 0;
                        // The loop does not stop at a match, so the last item with the device's
                        // building and area wins; matches at positions 1 and 4 leave index at 4.
                        for (int i = 0; i < deviceListResp.getList().size(); i++){
                            if ((((DeviceItem)deviceListResp.getList().get(i)).getBuildingId() == AirUsingActivity.this.deviceInfo.buildingId) && (((DeviceItem)deviceListResp.getList().get(i)).getAreaId() == AirUsingActivity.this.deviceInfo.areaId)){
                                isHasData = true;
                                index = i;
                            }
                        }
                        // A match shows the second panel with the matched item's name; otherwise
                        // the first panel is shown.
                        if (isHasData){
                            cardLayout1.setVisibility(View.GONE);
                            cardLayout2.setVisibility(View.VISIBLE);
                            cardTimeText.setText(((DeviceItem)deviceListResp.getList().get(index)).getName());
                        }else{
                            cardLayout1.setVisibility(View.VISIBLE);
                            cardLayout2.setVisibility(View.GONE);
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call call, IOException e) {
            }
        });

    }

  /**
   * Asks the server to authorize the device and return a rate frame. The request is signed with
   * Md5Util over account, area, device id, MAC and project, and it carries the challenge and
   * device type from the last status report.
   */
  private void requestDownRate(int projectId, int deviceId, byte[] payload1, byte[] challenge)
  {
    HashMap<String,String> params = new HashMap<>();
    params.put("AccID", "" + this.userInfo.accountId);
    params.put("AreaID", "" + this.deviceInfo.areaId);
    params.put("DevID", "" + deviceId);
    params.put("DevMac", "" + this.deviceInfo.deviceMac);
    params.put("PrjID", "" + projectId);
    final String signature = Md5Util.sign(params);
    // Colons are removed from the MAC, so "AA:BB:CC:DD:EE:FF" is sent as "AABBCCDDEEFF".
    String[] splits = this.deviceInfo.deviceMac.split(":");
    StringBuffer macBuffer = new StringBuffer();
    for (int i = 0; i < splits.length; i++) {
      macBuffer.append(splits[i]);
    }
    // randomNumber is the first two bytes of the device's challenge, so challenge must hold at least
    // two bytes or arraycopy throws.
    byte[] random = new byte[2];
    System.arraycopy(challenge, 0, random, 0, 2);
    FormBody.Builder builder = new FormBody.Builder();
    builder.add("PrjID", projectId + "");
    builder.add("AreaID", this.deviceInfo.areaId + "");
    builder.add("AccID", this.userInfo.accountId + "");
    builder.add("GroupID", this.userInfo.groupId + "");
    builder.add("DevID", deviceId + "");
    builder.add("DevMac", macBuffer.toString());
    builder.add("randomNumber", ByteUtil.toHexString(random));
    builder.add("signature", signature);
    // MacType is "0", followed by macType in decimal, followed by the sub type passed through
    // ByteUtil.toHexByte.
    builder.add("MacType", "0" + this.macType + ByteUtil.toHexByte(this.macSubType));
    builder.add("loginCode", this.userInfo.telPhone + "," + this.userInfo.loginToken);
    builder.add("phoneSystem", "Android");
      builder.add("protocolType", this.protocolType + "");
    builder.add("version", AppConfig.versionName);
    builder.add("secretToken", AppConfig.secretKey);
    FormBody body = builder.build();
    Request.Builder requestBuilder = new Request.Builder();
    requestBuilder.url(AppUtils.baseUrl + "airConditionerDownRate");
    requestBuilder.post(body);
    Request request = requestBuilder.build();
    Call call = this.httpClient.newCall(request);
    call.enqueue(new Callback()
    {
      @Override
      public void onResponse(Call call, Response response)
        throws IOException
      {
        // The reply body is AES-encrypted; if decryption fails, handling ends here with a toast.
        final String result = response.body().string();
        final String decrypted;
        try
        {
          decrypted = AesUtil.decrypt(result);
        }
        catch (Exception e)
        {
          AirUsingActivity.this.showToast("sorry,this secret key is error!");
          return;
        }
        // Plaintext that is not JSON only clears the spinner on the main thread.
        if (!LoadingHelper.isJson(decrypted)) {
          AirUsingActivity.this.runOnUiThread(new Runnable()
          {
            @Override
            public void run()
            {
              AirUsingActivity.this.hideConnecting();
            }
          });
          return;
        }
        AirUsingActivity.this.runOnUiThread(new Runnable()
        {
          @Override
          public void run()
          {
            AirUsingActivity.this.statusInfo = ((BathStatusInfo)new Gson().fromJson(decrypted, BathStatusInfo.class));
            int code = Integer.parseInt(AirUsingActivity.this.statusInfo.getCode());
            // Code 0 writes the rate frame to the device, 2 asks about a deposit, 6 reports low
            // balance and refreshes account info, and 7 hands over to the login-expired flow. Code
            // -1 looks up the required cards, and any other value shows the server's message.
            switch (code)
            {
              case 0:
                // the service gives the device's rate frame, which goes to the device as it is
                AirUsingActivity.this.btManager.write(ByteUtil.fromHexString(AirUsingActivity.this.statusInfo.getData().getRateData()));
                break;
              case 2: 
                AirUsingActivity.this.showForceDepositDialog(AirUsingActivity.this.statusInfo.getMessage());
                AirUsingActivity.this.deviceStateImg.setEnabled(true);
                AirUsingActivity.this.hideConnecting();
                break;
              case 6: 
                AirUsingActivity.this.hideConnecting();
                AirUsingActivity.this.deviceStateImg.setEnabled(true);
                AirUsingActivity.this.showNotEnoughBalance();
                AirUsingActivity.this.reportAccountInfo(AirUsingActivity.this.userInfo);
                break;
              case 7: 
                AirUsingActivity.this.hideConnecting();
                AppUtils.showLoginExpired(AirUsingActivity.this, AirUsingActivity.this.adminPrefs, AirUsingActivity.this.tipsDialog, AirUsingActivity.this.statusInfo.getMessage());
                break;
              // The spinner stays up here; loadNeedCards clears it once it gets a reply.
              case -1: 
                AirUsingActivity.this.loadNeedCards();
                break;
              default: 
                AirUsingActivity.this.hideConnecting();
                AirUsingActivity.this.deviceStateImg.setEnabled(true);
                AirUsingActivity.this.showMessageDialog(AirUsingActivity.this.statusInfo.getMessage());
            }
          }
        });
      }
      
      // On network failure, hideConnecting re-enables the image that startDevice disabled, and a
      // toast is shown.
      @Override
      public void onFailure(Call call, IOException e)
      {
        AirUsingActivity.this.runOnUiThread(new Runnable()
        {
          @Override
          public void run()
          {
            AirUsingActivity.this.hideConnecting();
            AirUsingActivity.this.showToast("下发费率失败,请稍后再试!");
          }
        });
      }
    });
  }
  
  /**
   * Settles the order named in the last down-rate reply through reportOrder with "settleOrder";
   * statusInfo must hold a reply that has order data.
   */
  private void onDownRateFailed()
  {
    HashMap<String,String> params = new HashMap<>();
    params.put("AccID", "" + this.userInfo.accountId);
    params.put("OrderNo", this.statusInfo.getData().getOrderData());
    reportOrder("settleOrder", params);
  }
  
  /**
   * Posts the user's account details after a successful start or a low-balance reply. The reply is
   * ignored, and nothing is sent when the user is not logged in.
   */
  private void reportAccountInfo(UserInfo userInfo)
  {
    if (!AppUtils.isLoggedIn(this)) {
      return;
    }
    // isOpUser is "1" only for group 1.
    String isOpUser = this.userInfo.groupId == 1 ? "1" : "0";
    FormBody.Builder builder = new FormBody.Builder();
    builder.add("PrjID", "" + this.userInfo.projectId);
    builder.add("WXID", "0");
    builder.add("TelPhone", "" + this.userInfo.telPhone);
    builder.add("loginCode", this.userInfo.telPhone + "," + this.userInfo.loginToken);
    builder.add("phoneSystem", "Android");
    builder.add("version", AppConfig.versionName);
    builder.add("secretToken", AppConfig.secretKey);
    builder.add("isOpUser", isOpUser);
    FormBody body = builder.build();
    Request.Builder requestBuilder = new Request.Builder();
    requestBuilder.url(AppUtils.baseUrl + "accountInfo");
    requestBuilder.post(body);
    Request request = requestBuilder.build();
    Call call = this.httpClient.newCall(request);
    call.enqueue(new Callback()
    {
      @Override
      public void onResponse(Call call, Response response)
        throws IOException
      {}
      
      @Override
      public void onFailure(Call call, IOException e) {}
    });
  }
  
  /**
   * Gate before the down-rate request. When the user is not logged in, the login dialog is shown
   * instead. Otherwise the image is disabled so taps do nothing while the request is pending.
   */
  private void startDevice(final int projectId, final int deviceId, byte[] payload1, byte[] challenge)
  {
    if (!AppUtils.isLoggedIn(this))
    {
      AppUtils.showLoginDialog(this.tipsDialog, this);
      return;
    }
    this.deviceStateImg.setEnabled(false);
    requestDownRate(projectId, deviceId, payload1, challenge);
  }
  
  /**
   * Loads the project ids the account may operate, used by the group 1 check in checkOwnership.
   * Failures, non-JSON replies and non-"0" codes leave projectIds unchanged.
   */
  private void loadProjectList()
  {
    FormBody.Builder builder = new FormBody.Builder();
    builder.add("OPID", "" + this.userInfo.accountId);
    builder.add("loginCode", this.userInfo.telPhone + "," + this.userInfo.loginToken);
    builder.add("phoneSystem", "Android");
    builder.add("version", AppConfig.versionName);
    builder.add("secretToken", AppConfig.secretKey);
    FormBody body = builder.build();
    Request.Builder requestBuilder = new Request.Builder();
    requestBuilder.url(AppUtils.baseUrl + "prjlist");
    requestBuilder.post(body);
    Request request = requestBuilder.build();
    Call call = this.httpClient.newCall(request);
    call.enqueue(new Callback()
    {
      @Override
      public void onResponse(Call call, Response response)
        throws IOException
      {
        final String result = response.body().string();
        if (!LoadingHelper.isJson(result)) {
          return;
        }
        // This runs on the OkHttp thread; the list is built there and handed to projectIds on the
        // main thread. It stays null
        // until a response with code "0" arrives, and checkOwnership then falls back to the single
        // projectId.
        ProjectListResponse projectListResp = (ProjectListResponse)new Gson().fromJson(result, ProjectListResponse.class);
        if ((projectListResp == null) || (!projectListResp.getCode().equals("0"))) {
          return;
        }
        final List<String> ids = new ArrayList<>();
        List projectList = projectListResp.getList();
        if ((projectList != null) && (projectList.size() > 0)) {
          for (int i = 0; i < projectList.size(); i++) {
            ids.add("" + ((ProjectItem)projectList.get(i)).getProjectId());
          }
        }
        // "1" is added to every loaded list, so an owner project of 1 always passes the group 1
        // check once the list has arrived.
        ids.add("1");
        AirUsingActivity.this.runOnUiThread(new Runnable()
        {
          @Override
          public void run()
          {
            AirUsingActivity.this.projectIds = ids;
          }
        });
      }
      
      @Override
      public void onFailure(Call call, IOException e) {}
    });
  }
  
  /**
   * Title text chosen by updateDeviceView.
   */
  String deviceTypeName = "";
  
  /**
   * Picks the images, animation and title from deviceType. A type without a case keeps the
   * previous values, which are 0 on first use.
   */
  private void updateDeviceView()
  {
    if (this.deviceInfo == null) {
      return;
    }
    switch (this.deviceInfo.deviceType)
    {
      case 8:
        this.normalImageRes = ImageRes.dryer_unconnected;
        this.selectImageRes = ImageRes.dryer_unconnected;
        this.deviceTypeName = "充电器";
        break;
      case 7:
        this.normalImageRes = ImageRes.dryer_unconnected;
        this.selectImageRes = ImageRes.dryer_unconnected;
        this.deviceTypeName = "吹风机";
        break;
      case 4:
        this.normalImageRes = ImageRes.start_brathe_normal;
        this.selectImageRes = ImageRes.start_brathe_select;
        this.animationRes = DrawableRes.animation_brathe;
        this.deviceTypeName = "洗澡";
        break;
      case 5:
        this.normalImageRes = ImageRes.start_water_normal;
        this.selectImageRes = ImageRes.start_water_select;
        this.animationRes = DrawableRes.animation_water;
        this.deviceTypeName = "饮水";
        break;
      case 9:
        this.normalImageRes = ImageRes.air_unconnected;
        this.selectImageRes = ImageRes.air_unconnected;
        this.animationRes = DrawableRes.animation_air;
        this.deviceTypeName = "空调";
        break;
      // Type 255 has no images, so setImageResource receives 0.
      case 255:
        this.normalImageRes = 0;
        this.selectImageRes = 0;
        this.animationRes = 0;
        this.deviceTypeName = "设备";
        break;
    }
    initTitleBar(this.deviceTypeName);
    this.deviceStateImg.setImageResource(this.normalImageRes);
    this.connectStateText.setText("未连接");
    this.projectNameText.setText(this.deviceInfo.projectName);
    // The location is joined with dashes; building B1, unit 2, floor 3 and room 301 give
    // "B1-2-3-301".
    this.deviceNameText.setText(this.deviceInfo.buildingName + "-" + this.deviceInfo.unitName + "-" + this.deviceInfo.floorName + "-" + this.deviceInfo.roomName);
  }
  
  @Override
  public void onDeviceInfo(boolean result, String balance, int tradeCount, int orderState, int totalTimeSeconds, String orderId, int cardType, String tradeDate, String cardNo, String sysCode, String keyAscii) {}
  
  /**
   * A started trade draws STATE_POWERED_ON; a failed one is only logged and the state stays as it
   * was.
   */
  @Override
  public void onTradeStarted(boolean result)
  {
    hideConnecting();
    if (result)
    {
      Log.d("AirUsingActivity", "交易开始成功");
      this.state = STATE_POWERED_ON;
      updateState(this.state);
    }
    else
    {
      Log.d("AirUsingActivity", "交易开始失败");
    }
  }
  
  @Override
  public void onTradeFinished(boolean result) {}
  
  /**
   * Answers a power report with a command: power-off when result is true, power-on otherwise.
   */
  @Override
  public void onPowerChanged(boolean result, int power)
  {
    if (result) {
      BluetoothCommand.sendOff(this.btManager, true);
    } else {
      BluetoothCommand.sendOn(this.btManager, true);
    }
  }
  
  /**
   * Last step of a start. Success draws STATE_POWERED_ON and refreshes account info; failure
   * settles the order from the last down-rate reply.
   */
  @Override
  public void onConnectResult(boolean success)
  {
    hideConnecting();
    this.deviceStateImg.setEnabled(true);
    if (success)
    {
      this.state = STATE_POWERED_ON;
      updateState(this.state);
      int accID = this.userInfo.accountId;
      reportAccountInfo(this.userInfo);
    }
    else
    {
      onDownRateFailed();
    }
  }
  
  /**
   * Entry point of the start flow. A failed query only shows a toast, and the rest still runs: the
   * idle timer restarts and the values are stored for requestDownRate. The state parameter shadows
   * the field, so this.state is the activity's own state.
   */
  @Override
  public void onDeviceStatus(boolean success, int result, int prjID, int ownerProjectId, int deviceID, byte[] payload1, byte[] challenge, int centerType, int deviceSubType, int state, int power, String protocolType)
  {
    if (!success)
    {
      Toast.makeText(this, "查询设备失败，请稍后重试", Toast.LENGTH_SHORT).show();
    }
    scheduleTimeout();
    this.macType = centerType;
    this.macSubType = deviceSubType;
    this.ownerPrjId = ownerProjectId;
    this.payload1 = payload1;
    this.challenge = challenge;
    String result1 = "" + centerType + deviceSubType;
    this.protocolType = protocolType;
    checkOwnership(prjID);
    // Only centerType 5 goes further. Result 0 draws STATE_READING_DATA_DONE and starts the device
    // with the owner project and deviceInfo.deviceCode. Result 1 draws STATE_POWERED_ON directly,
    // and any other result changes nothing.
    if (centerType == 5)
    {
        switch (result)
        {
          case 0: 
            this.state = STATE_READING_DATA_DONE;
            updateState(this.state);
            showConnecting();

              startDevice(this.ownerPrjId, this.deviceInfo.deviceCode, this.payload1, this.challenge);

            break;
          case 1: 
            this.state = STATE_POWERED_ON;
            updateState(this.state);
            break;
        }
    }
  }
  
  /**
   * A successful switch result is followed by a power-off command.
   */
  @Override
  public void onSwitchResult(boolean success)
  {
    if (success) {
      BluetoothCommand.sendOff(this.btManager, true);
    }
  }
}
