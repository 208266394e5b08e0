/*
 * A serializable type with no fields or behaviour.
 */
package com.obvavel.telephony.roamapp.bean;

import java.io.Serializable;

public class Bell implements Serializable {
}
