/*
 * Generic reply envelope: error text and error number, both defaulting to empty, plus a raw
 * Result.
 */
package com.obvavel.telephony.roamapp.bean;

import java.io.Serializable;

public class CommonModel implements Serializable {

    public String error_info= "";
    public String error_no= "";
    public Result result;


}
