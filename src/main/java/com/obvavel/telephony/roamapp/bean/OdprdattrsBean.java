/*
 * Holds four public strings: name, varname, value and price.
 */
package com.obvavel.telephony.roamapp.bean;

import java.io.Serializable;

public class OdprdattrsBean implements Serializable{

    public String name;
    public String varname;
    public String value;
    public String price;
}
