/*
 * Generic reply envelope. The type argument the caller supplies decides what data is parsed into,
 * and code and data stay 0 and null when absent.
 */
package com.obvavel.telephony.roamapp.bean;

import java.io.Serializable;

/**
 * Reply of the phone-area lookup service: {"code":0,"data":{...}}. Code 0 means found.
 */
public class CommonResponse<T> implements Serializable {

    private int code;
    private T data;

    public int getCode() {
        return code;
    }

    public T getData() {
        return data;
    }
}
