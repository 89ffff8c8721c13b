/*
 * Metadata for one video of a subject: ids, thumbnail, duration and date as plain strings.
 * toString shows only the subject name.
 */
package com.obvovik.basic.model;

import java.io.Serializable;

public class Video implements Serializable {

    /**
     * The fields are package-private. The ints default to 0 and the strings to null until set.
     */
    int subjectId, videoId;
    String thumbnail, duration, dateTime, subjectName;

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public void setSubjectId(int subjectId) {
        this.subjectId = subjectId;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setVideoId(int videoId) {
        this.videoId = videoId;
    }

    public int getSubjectId() {
        return this.subjectId;
    }

    public int getVideoId() {
        return this.videoId;
    }

    public String getDateTime() {
        return this.dateTime;
    }

    public String getSubjectName() {
        return this.subjectName;
    }

    public String getThumbnail() {
        return this.thumbnail;
    }

    public String getDuration() {
        return this.duration;
    }

    /**
     * Returns subjectName as is, so this is null when no subject name has been set.
     */
    public String toString(){
        return this.getSubjectName();
    }
}
