/*
 * Describes one device's state: identity and network settings parsed from JSON, operator, signal
 * and radio fields with a parallel set suffixed 2, and a connection status. Status starts at
 * DETECTING and the three no-argument setters switch it among DETECTING, ONLINE and OFFLINE.
 * Equality and hashing follow devId when it is set, so two instances for the same device match in
 * sets and maps; instances without a devId fall back to identity.
 */
package com.obvavel.telephony.roamapp.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TouchDBModel implements Serializable {
    /**
     * Identity key for equals and hashCode; starts null until set or parsed from devid.
     */
    @SerializedName("devid")
    private String devId;

    /**
     * Primitive long, so a reply without userid leaves it at 0.
     */
    @SerializedName("userid")
    private long userId;

    /**
     * Defaults to empty, as do most string fields here; only devId and transport start null.
     */
    private String phone = "";

    @SerializedName("domain")
    private String domain = "";

    @SerializedName("wan_proto")
    private String wanProto = "";

    @SerializedName("wan_type")
    private String wanType = "";

    @SerializedName("wan_ip")
    private String wanIp = "";

    @SerializedName("wifi_ssid")
    private String wifiSsid = "";

    @SerializedName("lan_ssid")
    private String lanSsid = "";

    @SerializedName("lan_password")
    private String lanPassword = "";

    @SerializedName("transport")
    private String transport;

    /**
     * Checked against TYPE_2G and TYPE_4G by isType2g and isType4g; any other value, including the
     * default 0, makes both false.
     */
    @SerializedName("devtype")
    private int devType;

    /**
     * Defaults to 1, so a reply without data_enabled leaves it at 1.
     */
    @SerializedName("data_enabled")
    private int dataEnabled = 1;

    /**
     * Starts at DETECTING; isDetecting, isOnline and isOffline each test one constant, so a value
     * outside the three makes all of them false.
     */
    private int status = DETECTING;

    private String operator = "";

    private int signalLevel = 0;

    private String voiceRadio = "";

    private String dataRadio = "";

    /**
     * Fields ending in 2 parallel operator, signalLevel, voiceRadio and dataRadio; they are
     * public, so code may write them directly as well as through their setters.
     */
    public String operator2 = "";

    public int signalLevel2 = 0;

    public String voiceRadio2 = "";

    public String dataRadio2 = "";

    /**
     * Values held in status; DETECTING is 0, matching a new instance's state.
     */
    public static final int DETECTING = 0;
    public static final int ONLINE = 1;
    public static final int OFFLINE = 2;

    //devtype
    public static final int TYPE_2G = 3;
    public static final int TYPE_4G = 4;

    /**
     * Public ints defaulting to 0; this class defines no named codes for them.
     */
    public int simStatus = 0;
    public int simStatus2 = 0;

    public int dataSlotid = 0;

    public boolean dualsim = false;

    //authfailed
    public boolean apcli_authfailed;

    public String phone2 = "";

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getWanProto() {
        return wanProto;
    }

    public void setWanProto(String wanProto) {
        this.wanProto = wanProto;
    }

    public String getWanType() {
        return wanType;
    }

    public void setWanType(String wanType) {
        this.wanType = wanType;
    }

    public String getWanIp() {
        return wanIp;
    }

    public void setWanIp(String wanIp) {
        this.wanIp = wanIp;
    }

    public String getWifiSsid() {
        return wifiSsid;
    }

    public void setWifiSsid(String wifiSsid) {
        this.wifiSsid = wifiSsid;
    }

    public String getLanSsid() {
        return lanSsid;
    }

    public void setLanSsid(String lanSsid) {
        this.lanSsid = lanSsid;
    }

    public String getLanPassword() {
        return lanPassword;
    }

    public void setLanPassword(String lanPassword) {
        this.lanPassword = lanPassword;
    }

    public String getTransport() {
        return transport;
    }

    public void setTransport(String transport) {
        this.transport = transport;
    }

    public int getDevType() {
        return devType;
    }

    /**
     * True only when devType equals 3; a value of 4 or the default 0 gives false.
     */
    public boolean isType2g() {
        return devType == TYPE_2G;
    }

    public boolean isType4g() {
        return devType == TYPE_4G;
    }

    public void setDevType(int devType) {
        this.devType = devType;
    }

    public int getDataEnabled() {
        return dataEnabled;
    }

    public void setDataEnabled(int dataEnabled) {
        this.dataEnabled = dataEnabled;
    }

    public boolean isDetecting() {
        return status == DETECTING;
    }

    public boolean isOnline() {
        return status == ONLINE;
    }

    public boolean isOffline() {
        return status == OFFLINE;
    }

    /**
     * Returns status to DETECTING, the same state a new instance starts in.
     */
    public void setDetecting() {
        this.status = DETECTING;
    }

    public void setOnline() {
        this.status = ONLINE;
    }

    public void setOffline() {
        this.status = OFFLINE;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public int getSignalLevel() {
        return signalLevel;
    }

    public void setSignalLevel(int signalLevel) {
        this.signalLevel = signalLevel;
    }

    public String getVoiceRadio() {
        return voiceRadio;
    }

    public void setVoiceRadio(String voiceRadio) {
        this.voiceRadio = voiceRadio;
    }

    public String getDataRadio() {
        return dataRadio;
    }

    public void setDataRadio(String dataRadio) {
        this.dataRadio = dataRadio;
    }

    public String getOperator2() {
        return operator2;
    }

    public void setOperator2(String operator2) {
        this.operator2 = operator2;
    }

    public int getSignalLevel2() {
        return signalLevel2;
    }

    public void setSignalLevel2(int signalLevel2) {
        this.signalLevel2 = signalLevel2;
    }

    public String getVoiceRadio2() {
        return voiceRadio2;
    }

    public void setVoiceRadio2(String voiceRadio2) {
        this.voiceRadio2 = voiceRadio2;
    }

    public String getDataRadio2() {
        return dataRadio2;
    }

    public void setDataRadio2(String dataRadio2) {
        this.dataRadio2 = dataRadio2;
    }

    public int getSimStatus() {
        return simStatus;
    }

    public void setSimStatus(int simStatus) {
        this.simStatus = simStatus;
    }

    public int getSimStatus2() {
        return simStatus2;
    }

    public void setSimStatus2(int simStatus2) {
        this.simStatus2 = simStatus2;
    }

    public int getDataSlotid() {
        return dataSlotid;
    }

    public void setDataSlotid(int dataSlotid) {
        this.dataSlotid = dataSlotid;
    }

    public boolean isDualsim() {
        return dualsim;
    }

    public void setDualsim(boolean dualsim) {
        this.dualsim = dualsim;
    }

    public String getPhone2() {
        return phone2;
    }

    public void setPhone2(String phone2) {
        this.phone2 = phone2;
    }

    /**
     * Hashes devId when present so it agrees with equals; with no devId it uses the identity hash.
     * Changing devId after the object is stored in a HashSet or HashMap changes its hash, and the
     * entry can no longer be found.
     */
    @Override
    public int hashCode() {
        if (devId == null) {
            return super.hashCode();
        }
        return devId.hashCode();
    }

    /**
     * Two models with devId "A1" are equal even if every other field differs; a null devId on one
     * side and a set devId on the other are unequal.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null) {
            return false;
        }
        // Requires the exact same class, so a subclass instance never equals a TouchDBModel.
        if (!getClass().equals(object.getClass())) {
            return false;
        }
        TouchDBModel model = (TouchDBModel) object;
        // Both devIds null: Object.equals is identity, and the this == object check has already
        // failed, so this returns false.
        if (devId == null && model.devId == null) {
            return super.equals(object);
        }
        // Exactly one devId null means unequal; past this check devId is non-null, so the final
        // call cannot throw.
        if ((devId != null && model.devId == null) || (devId == null && model.devId != null)) {
            return false;
        }
        return devId.equals(model.devId);
    }
}
