/*
 * Gson target for a user. tenantId, type and status start at 1, 0 and 0, and those defaults remain
 * when the reply omits the keys. recordSync has no default, so it is null when missing, and
 * unboxing it to an int would throw.
 */
package com.obvavel.telephony.roamapp.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The logged-in user as the server returns it. tenantId, type and status are Integer because
 * SessionManager stores them with putPref and reads them back with getInt.
 */
public class UserRDO implements Serializable {

    private String phone;

    private String username;

    @SerializedName("tenantid")
    private Integer tenantId = 1;

    private Integer type = 0;

    private Integer status = 0;

    @SerializedName("record_sync")
    private Integer recordSync;

    public String getPhone() {
        return phone;
    }

    /**
     * Lets a caller replace the parsed number afterwards.
     */
    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getUsername() {
        return username;
    }

    public Integer getTenantId() {
        return tenantId;
    }

    public Integer getType() {
        return type;
    }

    public Integer getStatus() {
        return status;
    }

    public Integer getRecordSync() {
        return recordSync;
    }
}
