/*
 * Scans for Bluetooth devices and walks a tapped box through connect, configuration fetch, binding
 * and verification, ending at the wireless relay screen. Each BLE or HTTP callback only posts a
 * numeric message to presenter, and onMessage picks the next step. A connect success (1153) runs
 * fetchBoxConfig. A returned config stores boxConfig and opens the relay screen (1309), while an
 * empty one starts bindDevice (1310). A bind success (1378) runs verifyConnection, whose success
 * re-posts 1153 after five seconds, so the config is fetched again. selectedDevice, set by the
 * tap, feeds every step, and the failure codes close the wait dialog with a toast.
 */
package com.obvavel.telephony.roamapp.activity;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.obvavel.telephony.roamapp.R;
import com.obvavel.telephony.roamapp.adapter.BleDeviceAdapter;
import com.obvavel.telephony.roamapp.activity.service.ApiClient;
import com.obvavel.telephony.roamapp.application.RoamApplication;
import com.obvavel.telephony.roamapp.base.BaseHeaderActivity;
import com.obvavel.telephony.roamapp.base.SessionManager;
import com.obvavel.telephony.roamapp.bean.CommonRoamBox;
import com.obvavel.telephony.roamapp.bean.RoamBoxConfigBean;
import com.obvavel.telephony.roamapp.bean.UCResponse;
import com.obvavel.telephony.roamapp.ble.BLEClientManager;
import com.obvavel.telephony.roamapp.ble.RoamBoxCommands;
import com.obvavel.telephony.roamapp.dialog.RoamDialog;
import com.obvavel.telephony.roamapp.receiver.BluetoothReceiver;
import com.obvavel.telephony.roamapp.util.GsonUtils;
import com.obvavel.telephony.roamapp.util.StatusBarUtil;
import com.obvavel.telephony.roamapp.util.StringUtil;
import com.obvavel.telephony.roamapp.util.ToastUtil;
import com.will.http.callback.HttpCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 扫描络漫宝
 */
public class RoamBoxBluetoothScanActivity extends BaseHeaderActivity {
    /**
     * Unique, non-blank device names in the order they were found. List indexes match adapter
     * positions, which onItemClick relies on.
     */
    private List<String> deviceNames;
    /**
     * Registered in initViews and unregistered in onDestroy.
     */
    private BluetoothReceiver scanner;
    /**
     * Created lazily by connectDevice or fetchBoxConfig, then reused for later steps, including
     * verifyConnection.
     */
    private RoamBoxCommands connectManager;
    /**
     * Also created lazily in those two methods. bindDevice uses it without creating it, so it
     * depends on one of them having run first.
     */
    private ApiClient requester;
    /**
     * The tapped name with its first 8 characters removed. It is used as the connect address, the
     * getAllDevices argument, the bind "devid" and the unbindTouch argument.
     */
    private String selectedDevice;
    /**
     * Created on the first tap and reused. onMessage dismisses it in every failure and finish
     * branch, so those branches assume a tap already happened.
     */
    private RoamDialog waitDialog;

    private ListView deviceListView;
    private TextView emptyTipView;
    private TextView refreshView;
    private BleDeviceAdapter deviceAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_roam_box_bluetooth_scan);
    }

    @Override
    public void initViews() {
        //设置标题栏属性
        headerLayout.setHeaderBackground(getResources().getColor(R.color.white));
        headerLayout.setLeftButton(R.string.roam_null_text, R.drawable.nav_back_arrow_green, null);
        headerLayout.setTitle(getString(R.string.bluetooth_scan), 18, getResources().getColor(R.color.black));

        deviceListView = (ListView) findViewById(R.id.bluetooth_list);
        emptyTipView = (TextView) findViewById(R.id.tv_no_devices);
        refreshView = (TextView) findViewById(R.id.tv_refresh);

        deviceNames = new ArrayList<>();
        // Starts with no items; setItems fills it each time the name list changes.
        deviceAdapter = new BleDeviceAdapter(this, null);

        deviceListView.setAdapter(deviceAdapter);
        // The activity itself handles list taps and the refresh click, through onItemClick and
        // onClick below.
        deviceListView.setOnItemClickListener(this);
        refreshView.setOnClickListener(this);

        //开始扫描络漫宝
        scanner = new BluetoothReceiver(getApplicationContext(), new BluetoothReceiver
                .BluetoothDeviceListener() {
            @Override
            public void onDeviceDetected(BluetoothDevice device) {
                String deviceName = device.getName();
                // Blank names are dropped, and duplicates are compared by name only, so two
                // devices with the same name appear once.
                if (!StringUtil.isBlank(deviceName)) {
                    if (!deviceNames.contains(deviceName)) {
                        deviceNames.add(deviceName);
                        deviceListView.setVisibility(View.VISIBLE);
                        emptyTipView.setVisibility(View.GONE);
                        // The same list object is passed on every change; the first hit also swaps
                        // the empty tip for the list.
                        deviceAdapter.setItems(deviceNames);
                    }
                }
            }
        });
        scanner.register();
        // Resets the shared BLE client manager once the receiver is registered. Refresh performs
        // the same reset.
        BLEClientManager.getInstance().reset();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (waitDialog == null) {
            waitDialog = new RoamDialog(this, getString(R.string.connecting));
        }
        waitDialog.show();
        // For example, a name "ABCDEFGH1234" gives "1234". A name shorter than 8 characters makes
        // substring throw StringIndexOutOfBoundsException.
        selectedDevice = deviceNames.get(position).substring(8);
        connectDevice(selectedDevice);
    }

    @Override
    public void onClick(View v) {
        // Clears the names and shows the empty tip again. The scanner stays registered, so new
        // detections refill the list.
        if (v.getId() == R.id.tv_refresh) {
            deviceListView.setVisibility(View.GONE);
            emptyTipView.setVisibility(View.VISIBLE);
            deviceNames.clear();
            deviceAdapter.setItems(deviceNames);
            BLEClientManager.getInstance().reset();
        }
    }


    @Override
    public void onMessage(Message msg) {
        switch (msg.what) {
            // Posted by connectDevice's success, and again by verifyConnection five seconds after
            // a confirmed bind.
            case 1153:
                //连接成功，获取配置
                fetchBoxConfig();
                break;
            // 1154 comes from a connect or verify failure, or a verify reply that is not true;
            // 1311 comes from a failed config fetch.
            case 1154:
            case 1311:
                //设备连接失败
                waitDialog.dismiss();
                ToastUtil.show(this, R.string.roam_box_ble_connect_error);
                break;
            // Reached only when a config was stored. The BLE link is stopped before the relay
            // screen opens, and this activity stays on the stack.
            case 1309:
                waitDialog.dismiss();
                BLEClientManager.getInstance().stopConnection();
                startActivityWithExtras(RoamBoxWirelessRelayActivity.class, null);
                break;
            // The box returned no config, so the app tries to bind it to the current user.
            case 1310:
                //自动绑定
                bindDevice(selectedDevice);
                break;
            case 1378:
                //绑定成功
                verifyConnection(selectedDevice);
                break;
            // Any bind problem ends here, whether a non-zero error, an unreadable reply or a
            // network failure.
            case 1379:
                //绑定失败
                waitDialog.dismiss();
                ToastUtil.show(this, R.string.roam_box_bound_by_other);
                break;

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (scanner != null) {
            scanner.unregister();
        }
    }


    private void connectDevice(String address) {
        if (connectManager == null) {
            connectManager = new RoamBoxCommands(getApplicationContext());
        }
        if (requester == null) {
            requester = new ApiClient(getApplicationContext());
        }
        // Only the outcome of the callback is used; the success data is ignored and becomes 1153,
        // while a failure becomes 1154.
        connectManager.connect(address, new HttpCallback() {
            @Override
            public void onFailure(Map<String, ?> headers) {
                super.onFailure(headers);
                presenter.sendEmptyMessage(1154);
            }

            @Override
            public void onSuccess(String data) {
                super.onSuccess(data);
                presenter.sendEmptyMessage(1153);
            }
        });

    }


    private void fetchBoxConfig() {
        if (connectManager == null) {
            connectManager = new RoamBoxCommands(getApplicationContext());
        }
        if (requester == null) {
            requester = new ApiClient(getApplicationContext());
        }
        String userId = SessionManager.getInstance().getUserId();
        // A null body posts nothing, so the wait dialog stays open in that case.
        connectManager.getAllDevices(userId, selectedDevice, new HttpCallback() {
            @Override
            public void onFailure(Map<String, ?> headers) {
                super.onFailure(headers);
                presenter.sendEmptyMessage(1311);
            }

            @Override
            public void onSuccess(String data) {
                super.onSuccess(data);
                if (data != null) {
                    CommonRoamBox<RoamBoxConfigBean> info = GsonUtils.fromJsonType(data, new
                            TypeToken<CommonRoamBox<RoamBoxConfigBean>>() {
                            }.getType());
                    // Non-null attributes replace the shared boxConfig, which the edit screens
                    // read later, for example the WAN check in the auto-internet screen.
                    if (info != null && info.attributes != null) {
                        RoamApplication.boxConfig = info.attributes;
                        presenter.sendEmptyMessage(1309);
                    } else {
                        presenter.sendEmptyMessage(1310);
                    }
                }
            }
        });
    }


    //自动绑定
    private void bindDevice(String selectedDevice) {
        if (!StringUtil.isBlank(selectedDevice)) {
            // Session parameters from SessionManager, with the chosen id added as "devid".
            JSONObject object = SessionManager.getInstance().buildJsonParams();
            try {
                object.put("devid", selectedDevice);
                requester.bindRoamBox(object, hashCode(), new HttpCallback() {
                    @Override
                    public void onSuccess(String data) {
                        UCResponse<String> ucResponse = GsonUtils.fromJson(data, new
                                TypeToken<UCResponse<String>>() {
                        });
                        // Only errorNo 0 counts as bound; everything else posts 1379.
                        if (ucResponse != null && ucResponse.getErrorNo() == 0) {
                            presenter.sendEmptyMessage(1378);
                        } else {
                            presenter.sendEmptyMessage(1379);
                        }
                    }

                    @Override
                    public void onFailure(Map<String, ?> headers) {
                        presenter.sendEmptyMessage(1379);
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    //绑定成功验证连接结果
    private void verifyConnection(String selectedDevice) {
        if (!StringUtil.isBlank(selectedDevice)) {
            String userId = SessionManager.getInstance().getUserId();
            connectManager.unbindTouch(userId, selectedDevice, new HttpCallback() {
                @Override
                public void onFailure(Map<String, ?> headers) {
                    super.onFailure(headers);
                    presenter.sendEmptyMessage(1154);
                }

                @Override
                public void onSuccess(String data) {
                    super.onSuccess(data);
                    if (data != null) {
                        CommonRoamBox<Boolean> info = GsonUtils.fromJsonType(data, new
                                TypeToken<CommonRoamBox<Boolean>>() {
                                }.getType());
                        // Only a Boolean true schedules the config fetch again after 5000 ms.
                        // false, null or unparsable replies post 1154, and a null body posts
                        // nothing.
                        if (info != null && info.attributes != null && info.attributes) {
                            presenter.sendEmptyMessageDelayed(1153, 5000);
                        } else {
                            presenter.sendEmptyMessage(1154);
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void applyStatusBarColor() {
        int statusBarColor = getResources().getColor(R.color.white);
        // Below API 23 the bar uses roam_color instead of white, because dark status-bar icons
        // need API 23.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            statusBarColor = getResources().getColor(R.color.roam_color);
        }
        StatusBarUtil.setColor(this, statusBarColor);
        StatusBarUtil.setLightMode(this);
    }
}
