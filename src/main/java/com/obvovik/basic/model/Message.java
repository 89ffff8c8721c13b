/*
 * A chat message exchanged between two user ids, converted to and from org.json objects and
 * ordered by time. toJSON writes nine fields, and getMessage(JSONObject) reads the same nine keys
 * back into an existing instance, so the two must keep identical key strings. getDate parses the
 * dateTime string in a way chosen by the type field, and compareTo relies on it for sorting. The
 * status field is set only by the three-argument constructor and is not part of the JSON.
 */
package com.obvovik.basic.model;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Message implements Serializable, Comparable<Message>
{
    /**
     * Values held in the read field.
     */
    public static final int READ = 0;
    public static final int UNREAD  = 1;

    /**
     * Values held in the type field; getDate treats RECEIVED differently from every other type.
     */
    public static final int SENT = 0;
    public static final int RECEIVED = 1;

    public static final int NOTIFICATION_ID = 1;

    /**
     * These empty or "educator" defaults are what toJSON writes when no setter has been called.
     */
    private String message = "";
    private String senderName;
    private String senderType = "educator";
    private String dateTime = "";
    private String image = "";

    private Status status;
    private int read;

    private int receiverId;
    private int senderId;
    private int type;
    private Date date;

    public Message()
    {

    }

    /**
     * Marks a newly composed message as PENDING with the sender name "Anonymous"; the type stays
     * 0, which equals SENT.
     */
    public Message( String message, int toWhom, int userId ) {
        this.message = message;
        this.receiverId = toWhom;
        this.senderId = userId;
        this.senderName = "Anonymous";
        this.status = Status.PENDING;
    }

    public void setMessage( String message ) {
        this.message = message;
    }

    public String getMessage() {
        return this.message;
    }

    public String getSenderName() {
        return this.senderName;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setSenderName(String name) {
        this.senderName = name;
    }

    public String getImage() { return this.image; }

    public int getReceiverId() { return this.receiverId; }

    public int getSenderId() { return this.senderId; }

    public int getType() {
        return this.type;
    }

    public void setType( int type ) {
        this.type = type;
    }

    public void setReadStatus( int status ) {
        this.read = status;
    }

    public int getReadStatus() {
        return this.read;
    }

    public void setDateTime( String time ) {
        this.dateTime = time;
    }

    public String getDateTime() {
        return this.dateTime;
    }

    /**
     * Key strings, including "reciever", must match those read in getMessage(JSONObject), or a
     * round trip loses that field. If a put throws, the object built up to that point is returned.
     */
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("read", this.getReadStatus());
            json.put("type", this.getType());
            json.put("message", this.getMessage());
            json.put("reciever", this.getReceiverId());
            json.put("sender", this.getSenderId());
            json.put("sendername", this.getSenderName());
            json.put("sendertype", this.getSenderType());
            json.put("avatar", this.getImage());
            json.put("datetime", this.getDateTime());
        } catch( JSONException exception ) {

        }
        return json;
    }

    public void setReceiverId(int id) {
        this.receiverId = id;
    }

    public void setSenderId(int id) {
        this.senderId = id;
    }

    public void setSenderType( String type ) {
        this.senderType = type;
    }

    public String getSenderType() {
        return this.senderType;
    }

    /**
     * Fills this instance from JSON in the order shown. A missing or wrongly typed key throws at
     * that point, and the stack trace is printed. Setters already run keep their new values, and
     * the rest keep their old ones. Because "sender" is read last, a missing "avatar" leaves
     * senderId unchanged.
     */
    public void getMessage(JSONObject jsonMsg) {
        try {
            this.setReadStatus(jsonMsg.getInt("read"));
            this.setType(jsonMsg.getInt("type"));
            this.setMessage(jsonMsg.getString("message"));
            this.setReceiverId(jsonMsg.getInt("reciever"));
            this.setSenderName(jsonMsg.getString("sendername"));
            this.setSenderType(jsonMsg.getString("sendertype"));
            this.setImage(jsonMsg.getString("avatar"));
            this.setDateTime(jsonMsg.getString("datetime"));
            this.setSenderId(jsonMsg.getInt("sender"));


        } catch( JSONException e ) {
            e.printStackTrace();
        }
    }

    /**
     * RECEIVED messages use the 24-hour pattern "HH"; other types use the Date(String) constructor.
     */
    public Date getDate()
    {
        try {
            if( this.getType() == RECEIVED){
                this.date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(this.getDateTime());
            }else{
                this.date = new Date( this.getDateTime() );
            }
        } catch( Exception e ) {
            // A parse failure returns the current time and leaves the date field as it was.
            return Calendar.getInstance().getTime();
        }
        return this.date;
    }

    /**
     * Both dates are parsed again on every comparison. A message whose dateTime cannot be parsed
     * compares as the moment of the call.
     */
    public int compareTo( Message message ) {
        return this.getDate().compareTo( message.getDate() );
    }

    @Override
    public String toString() {
        return this.toJSON().toString();
    }
}
