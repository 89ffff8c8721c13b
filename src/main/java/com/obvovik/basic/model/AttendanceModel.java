/*
 * Holds one attendance entry as a date string, a record string and a sent flag. The int status is
 * only a second view of that flag: setStatus writes the flag, and getStatus reads it back as 0 or
 * 1.
 */
package com.obvovik.basic.model;

public class AttendanceModel {
    private String date;
    private String record;
    private boolean sent;
    private int status;
    public AttendanceModel() {
        this.setStatus(0);
    }
    public AttendanceModel(String date, String record) {
        this.date = date;
        this.record = record;
        this.setStatus(0);
    }
    public void setRecord(String record) {
        this.record = record;
    }
    public void setSent(boolean sent) {
        this.sent = sent;
    }
    public void setDate(String date) {
        this.date = date;
    }
    public boolean isSent() {
        return this.sent;
    }
    public String getDate() {
        return this.date;
    }
    public String getRecord() {
        return this.record;
    }
    /**
     * Only the sent flag is stored. 0 means not sent and any other value means sent, so
     * setStatus(5) followed by getStatus() returns 1.
     */
    public void setStatus(int status) {
        if(status == 0) {
            this.sent = false;
        } else {
            this.sent = true;
        }
    }
    /**
     * Rebuilds the status field from sent on each call, so a later setSent is always reflected
     * here.
     */
    public int getStatus() {
        if(this.sent) {
            this.status = 1;
        } else {
            this.status = 0;
        }
        return this.status;
    }
}
