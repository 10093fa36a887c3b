/*
 * Immutable carrier for one string, read back through getMessage.
 */
package com.fennoto.policy.page.bean;

/**
 * EventBus 消息，如 "refresh"
 */
public class MessageEvent {

    private String message;

    public MessageEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
