package com.obvovik.basic.chatui.models;

/**
 * One chat bubble: its text, its time in milliseconds and whether it was sent or received.
 */
public class ChatMessage {

    public enum Type {
        SENT, RECEIVED
    }

    String message;
    long timestamp;
    Type type;

    public ChatMessage(String message, long timestamp, Type type) {
        this.message = message;
        this.timestamp = timestamp;
        this.type = type;
    }

    public String getMessage() {
        return message;
    }

    public Type getType() {
        return type;
    }
}
