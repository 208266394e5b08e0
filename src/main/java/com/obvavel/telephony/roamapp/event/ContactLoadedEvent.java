/*
 * Posted once contacts have loaded; ContactListFragment then reads them from ContactHelper, not
 * from this event.
 */
package com.obvavel.telephony.roamapp.event;

/**
 * 联系人加载完毕
 */

public class ContactLoadedEvent extends TextEvent {

    public ContactLoadedEvent(String text) {
        super(text);
    }

}
