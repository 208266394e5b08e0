/*
 * Base of the event types here, holding optional text that stays null without arguments.
 */
package com.obvavel.telephony.roamapp.event;

/**
 * 事件基类
 */

public class TextEvent {
    /**
     * 内容
     */
    private String text;

    public TextEvent() {

    }

    public TextEvent(String text) {
        this.text = text;
    }

}
