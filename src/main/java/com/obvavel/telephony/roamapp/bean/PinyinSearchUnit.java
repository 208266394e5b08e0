/*
 * Holds the searched text together with the pinyin units and match buffer that a matcher fills.
 * The list and the buffer are created empty and returned by reference, so callers change them in
 * place.
 */
package com.obvavel.telephony.roamapp.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A name split into pinyin units for PinyinMatcher, which leaves the matched part in matchKeyword.
 */
public class PinyinSearchUnit implements Serializable {

    private final String baseData;
    /**
     * The getter returns this buffer itself, not a copy. The adapters read it with toString after
     * a match, and it stays empty until something appends to it.
     */
    private final StringBuffer matchKeyword = new StringBuffer();
    private final List<PinyinUnit> pinyinUnits = new ArrayList<>();

    public PinyinSearchUnit(String baseData) {
        this.baseData = baseData;
    }

    public String getBaseData() {
        return baseData;
    }

    public StringBuffer getMatchKeyword() {
        return matchKeyword;
    }

    public List<PinyinUnit> getPinyinUnits() {
        return pinyinUnits;
    }
}
