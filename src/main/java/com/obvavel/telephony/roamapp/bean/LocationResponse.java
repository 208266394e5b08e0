/*
 * Gson target of the location lookup, joined into one label by getLocation.
 */
package com.obvavel.telephony.roamapp.bean;

import java.io.Serializable;

/**
 * Where a phone number is registered: {"province":"广东","city":"深圳","sp":"移动"}.
 */
public class LocationResponse implements Serializable {

    private String province;
    private String city;
    private String sp;

    /** Province and city (once when they are the same, as for Beijing) and the carrier. */
    public String getLocation() {
        // For example, province "A", city "B" and carrier "C" give "AB C". When the city equals
        // the province, the result is "A C".
        return province + (city.equals(province) ? "" : city) + " " + sp;
    }
}
