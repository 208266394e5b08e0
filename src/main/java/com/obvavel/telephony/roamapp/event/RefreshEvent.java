/*
 * Marker event with no fields of its own; only its type tells it apart.
 */
package com.obvavel.telephony.roamapp.event;

public class RefreshEvent extends TextEvent {

}
