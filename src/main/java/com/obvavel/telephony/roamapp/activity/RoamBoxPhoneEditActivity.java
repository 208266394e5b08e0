/*
 * Lets the user change the phone numbers of the RoamBox held in RoamApplication.boxConfig, with
 * one field or, on dual-SIM boxes, two. Submitting checks both fields, then saveRoamBoxPhones asks
 * the server whether the new numbers are bound to another box, and may first unbind that box
 * through unbindRoamBox. submitPhoneConfig then sends a set_phone command over a SIP chat message,
 * the 4G command channel or an HTTP RPC call. Each step reports back by posting a numeric code
 * through presenter, and onMessage handles those codes. The numbers read at submit time are kept
 * in newPhone and newPhone2 so these later asynchronous steps can use them.
 */
package com.obvavel.telephony.roamapp.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.obvavel.telephony.roamapp.LinphoneActivity;
import com.obvavel.telephony.roamapp.R;
import com.obvavel.telephony.roamapp.activity.service.ApiClient;
import com.obvavel.telephony.roamapp.application.RoamApplication;
import com.obvavel.telephony.roamapp.base.BaseHeaderActivity;
import com.obvavel.telephony.roamapp.base.SessionManager;
import com.obvavel.telephony.roamapp.bean.CheckRoamBoxPhoneRDO;
import com.obvavel.telephony.roamapp.bean.CommonRoamBox;
import com.obvavel.telephony.roamapp.bean.TouchDBModel;
import com.obvavel.telephony.roamapp.bean.UCResponse;
import com.obvavel.telephony.roamapp.ble.RoamBoxCommands;
import com.obvavel.telephony.roamapp.dialog.RoamBoxSettingDialog;
import com.obvavel.telephony.roamapp.dialog.TipDialog;
import com.obvavel.telephony.roamapp.util.StatusBarUtil;
import com.obvavel.telephony.roamapp.util.StringUtil;
import com.obvavel.telephony.roamapp.util.ToastUtil;
import com.obvavel.telephony.roamapp.util.KeyboardUtil;
import com.obvavel.telephony.roamapp.util.TextValidator;
import com.obvavel.telephony.roamapp.util.GsonUtils;
import com.obvavel.telephony.roamapp.util.AppPreferences;
import com.obvavel.telephony.roamapp.util.AppConfig;
import com.will.http.callback.HttpCallback;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.linphone.LinphoneManager;
import org.linphone.core.LinphoneBuffer;
import org.linphone.core.LinphoneChatMessage;
import org.linphone.core.LinphoneContent;

/**
 * RoamBox SIM卡号更改.
 */
public class RoamBoxPhoneEditActivity extends BaseHeaderActivity {
    /**
     * Number field for the first SIM, or the only one on single-SIM boxes.
     */
    private EditText phoneEdit;
    private ImageView deleteIcon;
    private RoamBoxSettingDialog savingDialog;
    /**
     * Created on first use in saveRoamBoxPhones or unbindRoamBox; the non-4G branch of
     * submitPhoneConfig uses it without creating it, which works because that method is only
     * reached after one of those two has run.
     */
    private ApiClient apiClient;
    /**
     * Created on first use in submitPhoneConfig, and only for 4G boxes; later submits reuse it.
     */
    private RoamBoxCommands request4g;
    /**
     * Captured in onClick at submit and read later by submitPhoneConfig and by the success
     * handler, after the server round trips.
     */
    private String newPhone,newPhone2;
    private EditText phoneEdit2;
    private ImageView deleteIcon2;
    /**
     * Looked up only in the dual-SIM branch of initView, so this, simcard2Line and simStatusIcon2
     * stay null on single-SIM boxes.
     */
    private LinearLayout simcard2Layout;
    private View simcard2Line;
    private ImageView simStatusIcon,simStatusIcon2;
    private TextView sim1Label;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView calls findViewById, or every lookup returns null.
        setContentView(R.layout.activity_roam_box_phone_edit);
        initView();
    }

    private void initView() {
        headerLayout.setHeaderBackground(Color.parseColor("#ffffff"));
        headerLayout.setTitle(getString(R.string.roam_box_phone_setting), 18,Color.parseColor("#040404"));
        // The right button uses this activity as its click listener; onClick identifies it by
        // R.id.textBtn.
        headerLayout.setRightButton(Color.parseColor("#0BD3A6"),R.string.submit,this);
        headerLayout.setLeftButton(R.string.roam_null_text,R.drawable.nav_back_arrow_green,this);
        phoneEdit = (EditText) findViewById(R.id.et_phone_number);
        deleteIcon = (ImageView) findViewById(R.id.iv_delete);
        phoneEdit2 = (EditText) findViewById(R.id.et_phone_number2);
        deleteIcon2 = (ImageView) findViewById(R.id.iv_delete2);
        sim1Label = (TextView) findViewById(R.id.tv_sim1);
        simStatusIcon = (ImageView) findViewById(R.id.iv_sim_status);
        deleteIcon.setOnClickListener(this);
        deleteIcon2.setOnClickListener(this);
        // Prefills the current number and moves the cursor to its end so the user can edit it
        // straight away.
        phoneEdit.setText(RoamApplication.boxConfig.phone);
        phoneEdit.setSelection(phoneEdit.getText().length());
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The delete icon is shown only while the field has text; clearing the field from
                // the icon hides the icon again through this watcher.
                if(s == null || s.length() <= 0) {
                    deleteIcon.setVisibility(View.INVISIBLE);
                } else {
                    deleteIcon.setVisibility(View.VISIBLE);
                }
            }
        });

        // Only dual-SIM boxes show the second-SIM row, relabel the first field as SIM 1 and apply
        // the per-slot sim_status icons.
        if(RoamApplication.boxConfig.dualsim){
            simcard2Line = findViewById(R.id.v_simcard2_line);
            simcard2Layout = (LinearLayout) findViewById(R.id.ll_simcard2);
            simStatusIcon2 = (ImageView) findViewById(R.id.iv_sim2_status);
            simcard2Layout.setVisibility(View.VISIBLE);
            simcard2Line.setVisibility(View.VISIBLE);
            sim1Label.setText(getResources().getString(R.string.roam_sim1_edit));
            phoneEdit2.setText(RoamApplication.boxConfig.phone2);
            phoneEdit2.setSelection(phoneEdit2.getText().length());
            phoneEdit2.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    if(editable == null || editable.length() <= 0) {
                        deleteIcon2.setVisibility(View.INVISIBLE);
                    } else {
                        deleteIcon2.setVisibility(View.VISIBLE);
                    }
                }
            });
            // A sim_status of 1 shows the no-SIM icon and hint and clears the prefilled number.
            // GONE is set after setText(""), because setText fires the watcher, which would
            // otherwise leave the icon INVISIBLE.
            if(RoamApplication.boxConfig.sim_status == 1) {
                simStatusIcon.setImageResource(R.drawable.ic_phone_edit_no_sim1);
                phoneEdit.setHint(getResources().getString(R.string.roam_box_no_sim_new));
                phoneEdit.setText("");
                deleteIcon.setVisibility(View.GONE);
            }else{
                simStatusIcon.setImageResource(R.drawable.ic_phone_edit_sim1);
            }
            // Same handling for the second slot, driven by sim_status2.
            if(RoamApplication.boxConfig.sim_status2 == 1) {
                simStatusIcon2.setImageResource(R.drawable.ic_phone_edit_no_sim2);
                phoneEdit2.setHint(getResources().getString(R.string.roam_box_no_sim_new));
                phoneEdit2.setText("");
                deleteIcon2.setVisibility(View.GONE);
            }else{
                simStatusIcon2.setImageResource(R.drawable.ic_phone_edit_sim2);
            }
        }else{
            // Single-SIM boxes always get the generic phone icon, whatever sim_status holds.
            simStatusIcon.setImageResource(R.drawable.ic_phone_setting);
        }
        // The saving dialog is created once here and shown or dismissed by onMessage as the save
        // steps report back.
        savingDialog = new RoamBoxSettingDialog(this, getString(R.string.saving_config));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the chat-message listener that submitPhoneConfig adds on the SIP path, so
        // later message-state changes no longer post to this activity.
        LinphoneManager.removeListener(linphoneListener);
    }

    @Override
    public void onClick(View view) {

        int viewId = view.getId();
        switch (viewId) {
            // Back button: leaves without saving anything.
            case R.id.id_toback://返回设置页面
                finish();
                break;
            case R.id.iv_delete:
                phoneEdit.setText("");
                break;
            case R.id.iv_delete2:
                phoneEdit2.setText("");
                break;
            // Submit. Both fields are empty-or-valid checked: the submit is rejected when both are
            // empty, or when either non-empty field fails TextValidator.isLongNumber. For example,
            // "" and "" is rejected, while a valid first number with an empty second passes.
            case R.id.textBtn:
                newPhone = phoneEdit.getText().toString();
                // The second field is read even on single-SIM boxes, where it was never filled
                // from boxConfig.
                newPhone2 = phoneEdit2.getText().toString();
                //两个号码都为空，或有号码格式不对
                if((StringUtil.isEmpty(newPhone) && StringUtil.isEmpty(newPhone2)) || (! StringUtil.isEmpty(newPhone) && !TextValidator.isLongNumber(newPhone)) || ( !StringUtil.isEmpty(newPhone2) && !TextValidator.isLongNumber(newPhone2))) {
                    ToastUtil.show(this,getString(R.string.not_formatted_phone_num));
                } else {
                    //隐藏键盘
                    KeyboardUtil.hideKeyboard(phoneEdit,getApplicationContext());
                    // Both fields are passed because focus may be in either one.
                    KeyboardUtil.hideKeyboard(phoneEdit2,getApplicationContext());
                    //两个手机号都没变，直接退出即可
                    if(newPhone.equals(RoamApplication.boxConfig.phone) && newPhone2.equals(RoamApplication.boxConfig.phone2)) {
                        // Nothing was sent, so the success toast is shown and the screen closes
                        // without any request.
                        ToastUtil.show(this,getString(R.string.config_save_success));
                        finish();
                    } else {
                        // Does not save directly: the server check runs first, and its result
                        // (1376 or 1377) decides in onMessage whether submitPhoneConfig runs.
                        saveRoamBoxPhones(newPhone,newPhone2);
                    }
                }
            default:
                break;
        }
    }

    /**
     * Builds the set_phone parameters as a positional JSON array, so the order of the put calls is
     * part of the format the box reads.
     */
    private void submitPhoneConfig(){
        //呼叫域
        String domain = findDomainByDevId(RoamApplication.boxConfig.devid);
        // Falls back to the stored SIP domain and port, joined as "domain:port", when the
        // bound-box list has no entry for this device.
        if(domain == null) {
            domain = AppPreferences.getSipDomain(getApplicationContext()) + ":" + AppPreferences.getSipPort(getApplicationContext());
        }
        //用户名
        String userName = SessionManager.getInstance().getUsername();
        //传输协议
        String transport = findTransportByDevId(RoamApplication.boxConfig.devid);
        // Same fallback for the transport, taken from preferences.
        if(transport == null) {
            transport = AppPreferences.getTransport(getApplicationContext());
        }
        //密码,固定为空
        String password = "";
        JSONArray params = new JSONArray();
        params.put(newPhone);//手机号 pos:0
        params.put(userName);//用户名 pos:1
        params.put(domain);//呼叫域 pos:2
        params.put(RoamApplication.boxConfig.devType);//设备型号 pos:3
        params.put(transport);//传输协议 pos:4
        params.put(password);//密码 pos:5
        // Second SIM number at index 6; it is always appended, as an empty string when the field
        // was blank.
        params.put(newPhone2);
        // SIP-configured boxes get the command as a chat message addressed to the box's current
        // number, which has not been replaced yet, from "RoamBox-" plus the device id. The
        // listener is registered before sending so the delivery state of this message is caught.
        // It matches on the same text prefix that the format string builds here, so the two must
        // stay identical.
        if(RoamApplication.boxConfig.isConfigBySip) {
            String to = RoamApplication.boxConfig.phone;
            String from = RoamApplication.boxConfig.devid;
            String command = String.format("{\"method\":\"set_phone\",\"params\":%s}",params.toString());
            //先注册消息状态监听
            LinphoneManager.addListener(linphoneListener);
            LinphoneActivity.instance().sendChatMessage(to, "RoamBox-" + from, command);
        } else {
            // Maps the HTTP result onto the same codes as the SIP path: a transport failure gives
            // 1298, attributes equal to "true" give 1296, and any other parsed reply gives 1297. A
            // null response posts nothing.
            HttpCallback callback = new HttpCallback() {
                @Override
                public void onFailure(Map<String, ?> headers) {
                    presenter.sendEmptyMessage(1298);
                }

                @Override
                public void onSuccess(String response) {
                    if(response != null) {
                        CommonRoamBox<String> commonRoamBox = GsonUtils.fromJsonType(response, new TypeToken<CommonRoamBox<String>>(){}.getType());
                        if(commonRoamBox != null && commonRoamBox.attributes != null && commonRoamBox.attributes.equals("true")){
                            presenter.sendEmptyMessage(1296);
                        } else {
                            presenter.sendEmptyMessage(1297);
                        }
                    }
                }
            };

            // 4G boxes take the command through RoamBoxCommands with the username and device id;
            // other boxes get an RPC call to AppConfig.boxRpcUrl with the auth token appended.
            if(RoamApplication.boxConfig.isType4g()) {
                if(request4g == null) {
                    request4g = new RoamBoxCommands(getApplicationContext());
                }
                request4g.setPhone(userName,RoamApplication.boxConfig.devid,params,callback);
            } else {
                apiClient.setPhone(AppConfig.boxRpcUrl + RoamApplication.boxAuthToken, params, hashCode(), callback);
            }
        }
    }

    @Override
    public void onMessage(Message message) {
        switch (message.what) {
            // On success the box is given time to apply the change: after 4 s the dialog text
            // changes, and after a further 3 s (7 s in all) the local state is updated and the
            // screen closes.
            case 1296://设置手机号成功
                presenter.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        savingDialog.setMessage(getString(R.string.registering_new_phone));
                        presenter.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                savingDialog.dismiss();
                                // The old numbers must be read before boxConfig is overwritten
                                // below. Otherwise the removals would target the new numbers.
                                String oldPhone = RoamApplication.boxConfig.phone;
                                String oldPhone2 = RoamApplication.boxConfig.phone2;
                                String nowPhone = SessionManager.getInstance().getPhone();
                                // SIP accounts for the old numbers are removed, except one
                                // matching the session's own phone.
                                if(!nowPhone.equals(oldPhone)) {
                                    SessionManager.getInstance().removeSipAccount(oldPhone);
                                }
                                if(!nowPhone.equals(oldPhone2)) {
                                    SessionManager.getInstance().removeSipAccount(oldPhone2);
                                }
                                //然后更新
                                RoamApplication.boxConfig.phone = newPhone;
                                RoamApplication.boxConfig.phone2 = newPhone2;
                                // The accounts are made from the bound-box list, so it takes the new numbers too.
                                for(TouchDBModel model : RoamApplication.touchDbModels) {
                                    if(model.getDevId().equals(RoamApplication.boxConfig.devid)) {
                                        model.setPhone(newPhone);
                                        model.setPhone2(newPhone2);
                                    }
                                }
                                if(LinphoneActivity.isInstantiated()) {
                                    LinphoneActivity.instance().refreshAccounts();
                                }
                                // Marks the bound-box list as changed.
                                RoamApplication.touchListChanged = true;
                                //退出
                                ToastUtil.show(RoamBoxPhoneEditActivity.this,RoamBoxPhoneEditActivity.this.getString(R.string.config_save_success));
                                RoamBoxPhoneEditActivity.this.finish();
                            }
                        },3000);
                    }
                },4000);
                break;
            // A rejected command and a failed request are handled alike: the dialog is closed if
            // shown and an error toast appears, leaving the screen open for another try.
            case 1297://设置手机号失败
            case 1298://设置手机号请求失败
                if(savingDialog.isShowing()) {
                    savingDialog.dismiss();
                }
                ToastUtil.show(RoamBoxPhoneEditActivity.this,getString(R.string.config_save_error));
                break;
            // Server check result. A non-empty devId that differs from this box means the new
            // number is already bound to another RoamBox.
            case 1376://检查新手机号成功
                CheckRoamBoxPhoneRDO rdo = (CheckRoamBoxPhoneRDO) message.obj;
                final String devId = rdo.getDevId();
                //发现新手机号已经绑定了别的Roambox
                if(!StringUtil.isEmpty(devId) && !RoamApplication.boxConfig.devid.equals(devId)) {
                    // When isSelf is set, the user may unbind the other box, which continues as
                    // 1378. Otherwise the user can only acknowledge, and OK clears the first field
                    // only.
                    if(rdo.isSelf()) {
                        //询问是否解绑
                        TipDialog dialog = new TipDialog(this,getString(R.string.prompt),getString(R.string.unbind_original_roam_box));
                        dialog.setRightButton(getString(R.string.button_ok), new TipDialog.OnButtonClickListener() {
                            @Override
                            public void onButtonClick(int which) {
                                unbindRoamBox(devId);
                            }
                        });
                        dialog.setLeftButton(getString(R.string.cancel),null);
                        dialog.show();
                    } else {
                        TipDialog dialog = new TipDialog(this,getString(R.string.prompt),getString(R.string.roam_box_phone_bound));
                        dialog.setRightButton(getString(R.string.button_ok), new TipDialog.OnButtonClickListener() {
                            @Override
                            public void onButtonClick(int which) {
                                phoneEdit.setText("");
                            }
                        });
                        dialog.show();
                    }
                } else {
                    // No conflict: the saving dialog is shown first, then the command is sent.
                    savingDialog.show();
                    savingDialog.setState(savingDialog.STATE_ROAM_SET);
                    submitPhoneConfig();
                }
                break;
            case 1377://检查新手机号失败
                // The saving dialog is not opened during the check, so it is dismissed only if it
                // happens to be showing.
                if(savingDialog.isShowing()) {
                    savingDialog.dismiss();
                }
                ToastUtil.show(RoamBoxPhoneEditActivity.this,getString(R.string.config_save_error));
                break;
            // After a successful unbind, the save continues exactly as in the no-conflict case of
            // 1376.
            case 1378://解绑成功
                savingDialog.show();
                savingDialog.setState(savingDialog.STATE_ROAM_SET);
                submitPhoneConfig();
                break;
            case 1379://解绑失败
                // The unbind failed, so the command is never sent and the user stays on the
                // screen.
                ToastUtil.show(this,R.string.unbind_roam_box_error);
                break;
        }
    }

    /**
     * Linear search of the bound-box list that returns the domain of the first entry with this
     * device id. It returns null when devId is null, the list is null or empty, or no entry
     * matches, and the caller then falls back to preferences.
     */
    private String findDomainByDevId(String devId){
        if(devId != null && RoamApplication.touchDbModels != null && !RoamApplication.touchDbModels.isEmpty()) {
            for(TouchDBModel t : RoamApplication.touchDbModels) {
                if(devId.equals(t.getDevId())) {
                    return t.getDomain();
                }
            }
        }
        return null;
    }

    /**
     * Same search as findDomainByDevId, returning the transport instead; null leads to the
     * preference fallback.
     */
    private String findTransportByDevId(String devId){
        if(devId != null && RoamApplication.touchDbModels != null && !RoamApplication.touchDbModels.isEmpty()) {
            for(TouchDBModel t : RoamApplication.touchDbModels) {
                if(devId.equals(t.getDevId())) {
                    return t.getTransport();
                }
            }
        }
        return null;
    }

    /**
     * Sends the session parameters plus devid to the server check, adding phone and phone2 only
     * when they are non-empty. An error number of 0 posts 1376 with the parsed attributes; a
     * failure or any other reply posts 1377.
     */
    private void saveRoamBoxPhones(String phone1,String phone2) {
        if(apiClient == null) {
            apiClient = new ApiClient(getApplicationContext());
        }
        JSONObject body = SessionManager.getInstance().buildJsonParams();
        try {
            body.put("devid",RoamApplication.boxConfig.devid);
            if(!StringUtil.isEmpty(phone1)) {
                body.put("phone",phone1);
            }
            if(!StringUtil.isEmpty(phone2)) {
                body.put("phone2",phone2);
            }
            apiClient.checkRoamBoxPhone(body, hashCode(), new HttpCallback() {
                @Override
                public void onFailure(Map<String, ?> headers) {
                    presenter.sendEmptyMessage(1377);
                }

                @Override
                public void onSuccess(String json) {
                    UCResponse<CheckRoamBoxPhoneRDO> rdo = GsonUtils.fromJson(json,new TypeToken<UCResponse<CheckRoamBoxPhoneRDO>>(){});
                    if(rdo != null && rdo.getErrorNo() == 0) {
                        presenter.obtainMessage(1376,rdo.getAttributes()).sendToTarget();
                    } else {
                        presenter.sendEmptyMessage(1377);
                    }
                }
            });

        } catch (JSONException e) {
            // A JSON error is only printed: no message is posted, so nothing further happens for
            // this submit.
            e.printStackTrace();
        }
    }

    /**
     * Asks the server to unbind the given box, which is the conflicting one and not the box being
     * edited. An error number of 0 posts 1378; anything else posts 1379.
     */
    private void unbindRoamBox(String devId) {
        if(apiClient == null) {
            apiClient = new ApiClient(getApplicationContext());
        }
        JSONObject body = SessionManager.getInstance().buildJsonParams();
        try {
            body.put("devid",devId);
            apiClient.unbindRoamBox(body, hashCode(), new HttpCallback() {
                @Override
                public void onFailure(Map<String, ?> headers) {
                    presenter.sendEmptyMessage(1379);
                }

                @Override
                public void onSuccess(String json) {
                    UCResponse<String> rdo = GsonUtils.fromJson(json,new TypeToken<UCResponse<String>>(){});
                    if(rdo != null && rdo.getErrorNo() == 0) {
                        presenter.sendEmptyMessage(1378);
                    } else {
                        presenter.sendEmptyMessage(1379);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /////////////////------Linphone消息状态监听器------/////////////////////
    LinphoneChatMessage.LinphoneChatMessageListener linphoneListener = new LinphoneChatMessage.LinphoneChatMessageListener() {
        @Override
        public void onLinphoneChatMessageStateChanged(LinphoneChatMessage linphoneChatMessage, LinphoneChatMessage.State state) {
            // Only messages starting with the set_phone prefix are handled. Delivered maps to 1296
            // and NotDelivered to 1297, and other states are ignored, so the dialog stays up until
            // one of those two arrives.
            if(linphoneChatMessage.getText().startsWith("{\"method\":\"set_phone\",\"params\":")) {
                if(state == LinphoneChatMessage.State.NotDelivered) {
                    presenter.sendEmptyMessage(1297);
                } else if(state == LinphoneChatMessage.State.Delivered){
                    presenter.sendEmptyMessage(1296);
                }
            }
        }

        // The file-transfer callbacks are required by the listener interface and do nothing here.
        @Override
        public void onLinphoneChatMessageFileTransferProgressChanged(LinphoneChatMessage linphoneChatMessage, LinphoneContent linphoneContent, int offset, int total) {

        }

        @Override
        public void onLinphoneChatMessageFileTransferSent(LinphoneChatMessage linphoneChatMessage, LinphoneContent linphoneContent, int offset, int size, LinphoneBuffer linphoneBuffer) {

        }

        @Override
        public void onLinphoneChatMessageFileTransferReceived(LinphoneChatMessage linphoneChatMessage, LinphoneContent linphoneContent, LinphoneBuffer linphoneBuffer) {

        }
    };

    @Override
    protected void applyStatusBarColor() {
        int color = getResources().getColor(R.color.white);
        int statusColor = Build.VERSION.SDK_INT < Build.VERSION_CODES.M ? getResources().getColor(R.color.roam_color)
                : color;
        StatusBarUtil.setColor(this, statusColor);
        StatusBarUtil.setLightMode(this);
    }
}
