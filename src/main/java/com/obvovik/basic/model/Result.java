/*
 * Plain holder filled through setters and read through getters; nothing checks the values, so
 * unset strings stay null and an unset score is 0.
 */
package com.obvovik.basic.model;

/**
 * One subject's result. detail holds the breakdown text shown when the row is expanded.
 */
public class Result {

    String subject, remark, grade, detail;
    /**
     * score is a whole number, so a fractional mark cannot be stored.
     */
    int score;

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getSubject() {
        return this.subject;
    }

    public String getRemark() {
        return this.remark;
    }

    public String getGrade() {
        return this.grade;
    }

    public int getScore() {
        return this.score;
    }

    public String getDetail() {
        return this.detail;
    }
}
