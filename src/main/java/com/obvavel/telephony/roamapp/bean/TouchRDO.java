/*
 * Gson target whose touchs list stays null when the reply has no such key.
 */
package com.obvavel.telephony.roamapp.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The boxes bound to the user, as touch_gets returns them.
 */
public class TouchRDO implements Serializable {

    private List<TouchDBModel> touchs;

    public List<TouchDBModel> getTouchs() {
        return touchs;
    }
}
