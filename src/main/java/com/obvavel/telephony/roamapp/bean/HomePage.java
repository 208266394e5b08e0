/*
 * Describes one home page entry: display text and logo, a link with its title from url_title,
 * content, location, and integer sort and type values.
 */
package com.obvavel.telephony.roamapp.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class HomePage implements Serializable {

    public int id;
    public String logo;
    public String name;
    public String description;
    public String url;

    @SerializedName("url_title")
    public String urlTitle;

    public String content;
    public String location;
    public int sort;
    public int type;
}
