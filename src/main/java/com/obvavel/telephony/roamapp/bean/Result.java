/*
 * Payload holder with a generic data field and a list of OrderBean orders.
 */
package com.obvavel.telephony.roamapp.bean;

import java.io.Serializable;
import java.util.List;

public class Result<T> implements Serializable {

    public T data;
    public List<OrderBean> orders;
}
