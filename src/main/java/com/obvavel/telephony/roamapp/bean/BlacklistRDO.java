/*
 * Carries a list of Blacklist entries in the public field blackList, with no serialized-name
 * override.
 */
package com.obvavel.telephony.roamapp.bean;

import com.obvavel.telephony.roamapp.db.model.Blacklist;

import java.io.Serializable;
import java.util.List;

public class BlacklistRDO implements Serializable {
    public List<Blacklist> blackList;
}
