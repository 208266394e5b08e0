/*
 * Gson target for a box's configuration. Most public fields are named exactly like the JSON keys,
 * and those ending in 2 describe the second SIM. A few camel-case fields use SerializedName to map
 * their keys. isConfigBySip is transient, so Gson and Java serialization skip it, and it reads
 * false after parsing.
 */
package com.obvavel.telephony.roamapp.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A RoamBox's configuration as its get_all reply carries it in "result".
 * sim_status 1 means no SIM and 5 a SIM that is online; devtype 4 is a 4G box, 3 a 2G box.
 */
public class RoamBoxConfigBean implements Serializable {

    public String devid;
    @SerializedName("devtype")
    public int devType;
    public String phone;
    public String phone2;
    public boolean dualsim;
    public int sim_status;
    public int sim_status2;
    public String operator;
    public String operator2;
    public int signal_level;
    public int signal_level2;
    public String voice_radio;
    public String voice_radio2;
    public String data_radio;
    public String data_radio2;
    public int data_slotid;
    @SerializedName("data_enabled")
    public int dataEnabled;
    public String wan_type;
    public String wan_proto;
    public String wan_ip;
    public String wan_netmask;
    public String wan_gateway;
    public List<String> wan_dnsaddrs;
    public String lan_ssid;
    public String lan_password;
    public String lan_ip;
    public String lan_channel;
    @SerializedName("lan_disabled")
    public int lanDisabled;
    @SerializedName("lan_hidden")
    public int lanHidden;
    public String apcli_ssid;
    public String apcli_password;
    public boolean apcli_authfailed;

    /** Set by the app when the config came over SIP rather than Bluetooth or the box's Wi-Fi. */
    public transient boolean isConfigBySip;

    public boolean isType4g() {
        // Any devType other than 4 counts as not 4G, including the 0 left when the key is absent.
        return devType == 4;
    }
}
