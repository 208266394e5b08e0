/*
 * An empty Serializable class: it declares no fields or methods, so instances carry no data.
 */
package com.obvavel.telephony.roamapp.bean;

import java.io.Serializable;

public class OrderDetailsBean implements Serializable {
}
