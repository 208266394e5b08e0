/*
 * Holds one order as public fields named after its JSON keys: its detail lines, payment and
 * shipping status codes, and money amounts kept as strings. The id is a boxed Long, so it stays
 * null when absent.
 */
package com.obvavel.telephony.roamapp.bean;

import java.io.Serializable;
import java.util.List;

public class OrderBean implements Serializable{

    public Long id;
    public String userid;
    public int payid;
    public String paytime;
    public int order_status;
    public List<OrderDetailsBean> orderdetails;
    public String discount;
    public String paidmoney;
    public int pay_status;
    public String payvoucher;
    public String payable_amount;
    public String ship_address;
    public int shipping_id;
    public int shipping_status;
    public String shipping_fee;
    public String createtime;

    public String price;

}
