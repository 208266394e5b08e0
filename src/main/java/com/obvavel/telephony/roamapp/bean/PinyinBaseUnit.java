/*
 * Immutable value holding one pinyin string, fixed at construction.
 */
package com.obvavel.telephony.roamapp.bean;

import java.io.Serializable;

/**
 * One reading of a character (or a run of plain letters and digits), in upper case.
 */
public class PinyinBaseUnit implements Serializable {

    private final String pinyin;

    public PinyinBaseUnit(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getPinyin() {
        return pinyin;
    }
}
