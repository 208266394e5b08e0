/*
 * Carries the list of HomePage entries in the homepages field.
 */
package com.obvavel.telephony.roamapp.bean;

import java.io.Serializable;
import java.util.List;

public class HomePageRDO implements Serializable {

    public List<HomePage> homepages;
}
