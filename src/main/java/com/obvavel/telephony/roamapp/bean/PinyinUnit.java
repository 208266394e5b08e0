/*
 * Records whether a piece of a name is pinyin, where that piece starts in the name, and its base
 * units.
 */
package com.obvavel.telephony.roamapp.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A piece of a name: one Chinese character with its readings, or a run of other characters.
 */
public class PinyinUnit implements Serializable {

    private final boolean pinyin;
    /**
     * The index of this piece's first character in the original name.
     */
    private final int startPosition;
    /**
     * Returned by reference, so readings are added to it after construction.
     */
    private final List<PinyinBaseUnit> pinyinBaseUnitIndex = new ArrayList<>();

    public PinyinUnit(boolean pinyin, int startPosition) {
        this.pinyin = pinyin;
        this.startPosition = startPosition;
    }

    public boolean isPinyin() {
        return pinyin;
    }

    public int getStartPosition() {
        return startPosition;
    }

    public List<PinyinBaseUnit> getPinyinBaseUnitIndex() {
        return pinyinBaseUnitIndex;
    }
}
