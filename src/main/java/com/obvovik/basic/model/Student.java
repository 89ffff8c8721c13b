/*
 * A student's profile, school linkage and list of terms. The deployment id, subdomain and
 * admission number together build the passport photo URL. Setters and getters only store values,
 * with no checks. getPassportUrl is the only method that derives anything.
 */
package com.obvovik.basic.model;

import java.util.ArrayList;

public class Student {

    private String name;
    private String school;
    private String adminNo;
    private String sex;
    private String dob;
    private String schoolId;
    private String curClass;
    private String contact;
    private String term;
    private String year;
    private String deploymentid, subdomain;
    /**
     * email starts as "" while mobile starts as null, so callers see different empty values for
     * the two.
     */
    private String email = "", mobile;
    private String parentBox;
    /**
     * Starts as an empty list. setTerms replaces the reference and may make it null. getTerms
     * hands out this same list, so changes made through it change the student.
     */
    ArrayList<Term> terms = new ArrayList<>();
    /**
     * Defaults to false until setAttendance_checked is called.
     */
    boolean attendance_checked;

    public Student() {

    }

    public Student(String name, String school, String curClass) {
        this.name = name;
        this.school = school;
        this.curClass = curClass;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCurClass() {
        return this.curClass;
    }

    public void setCurClass(String curClass) {
        this.curClass = curClass;
    }

    public String getSchool() {
        return this.school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public String getAdminNo() {
        return this.adminNo;
    }

    public String getDob() {
        return this.dob;
    }

    public String getSchoolId() {
        return this.schoolId;
    }

    public String getSex() {
        return this.sex;
    }


    public void setAdminNo(String adminNo) {
        this.adminNo = adminNo;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getContact() {
        return contact;
    }

    public void setTerm(String term) {
        this.term = term;
    }

    public String getTerm() {
        return term;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getYear() {
        return year;
    }

    public void setDeploymentid(String deploymentid) {
        this.deploymentid = deploymentid;
    }

    public void setSubdomain(String subdomain) {
        this.subdomain = subdomain;
    }

    public String getDeploymentid() {
        return deploymentid;
    }

    public String getSubdomain() {
        return subdomain;
    }

    /**
     * Starts with the bare base path so a usable string is always returned.
     */
    public String getPassportUrl() {

        String path = "http://cloudmanager.example/general/CloudPassport/";

        try {
            // Uses the subdomain text before its first dot. A null subdomain throws here, the
            // stack trace is printed, and only the base path is returned.
            path = "http://cloudmanager.example/general/CloudPassport/" + getSubdomain().split("\\.")[0] + "/passport/";
            // For example, subdomain "abc.host", deployment id "7" and admission number "A12" give
            // base + "abc/passport/IMG_7_A12.jpg". Null parts become the text "null" instead of
            // throwing.
            path = path + "IMG_" + getDeploymentid() + "_" + getAdminNo() + ".jpg";
        } catch( Exception e ) {
            e.printStackTrace();
        }

        return path;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    public void setTerms(ArrayList<Term> terms) {
        this.terms = terms;
    }

    public ArrayList<Term> getTerms() {
        return terms;
    }

    public void setMobile( String mobile ) {
        this.mobile = mobile;
    }

    public String getMobile() {
        return  this.mobile;
    }

    /**
     * Stores the argument into parentBox, not into mobile.
     */
    public void setParentBox( String mobile ) {
        this.parentBox = mobile;
    }

    public String getParentBox() {
        return this.parentBox;
    }

    public void setAttendance_checked(boolean attendance_checked){
        this.attendance_checked = attendance_checked;
    }

    public boolean isAttendance_checked(){
        return this.attendance_checked;
    }
}
