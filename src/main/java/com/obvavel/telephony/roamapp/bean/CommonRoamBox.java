/*
 * Envelope whose result payload is deserialized into attributes of type T, alongside the reply id,
 * the jsonrpc version string and error_info.
 */
package com.obvavel.telephony.roamapp.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CommonRoamBox<T> implements Serializable {

    public String id;

    @SerializedName("jsonrpc")
    public String jsonRpc;

    @SerializedName("result")
    public T attributes;

    public String error_info;
}
