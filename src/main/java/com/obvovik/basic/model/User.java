/*
 * An account identified by an int id with a role code, contact details, payment status and the
 * school it belongs to. toJSON maps these onto server-style keys that differ from the field names,
 * for example userId becomes "generalmanageridx". The role is also expanded into four 0/1 flags.
 * toString is that JSON text.
 */
package com.obvovik.basic.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class User implements Serializable {

    /**
     * Role codes stored in userType and tested in toJSON's switch.
     */
    public static final int PARENT = 1, EDUCATOR = 2, STUDENT = 0, ADMINISTRATOR = 3;

    private String schoolDeploymentid, schoolSubdomain;
    private String schooluniqueId;

    private int userId;
    private int userType;
    private int paymentStatus;

    private String firstname, lastname;
    private String mobile;
    private String email;

    /**
     * With only an id, the role defaults to PARENT.
     */
    public User(int userId){
        this.userId = userId;
        this.userType = PARENT;
    }

    /**
     * The type is not checked. A value outside the four codes is kept and later yields all-zero
     * role flags.
     */
    public User(int userId, int type){
        this.userId = userId;
        this.userType = type;
    }

    public void setUserId(int userid){
        this.userId = userid;
    }

    public int getUserId(){
        return this.userId;
    }

    public void setUserType(int userType){
        this.userType = userType;
    }

    public int getUserType(){
        return this.userType;
    }

    public void setMobile(String mobile){
        this.mobile = mobile;
    }

    public String getMobile(){
        return this.mobile;
    }

    public void setEmail(String email){
        this.email = email;
    }

    public String getEmail(){
        return this.email;
    }

    public void setPaymentStatus(int status){
        this.paymentStatus = status;
    }

    public int getPaymentStatus(){
        return this.paymentStatus;
    }

    public void setFirstname(String firstName){
        this.firstname = firstName;
    }

    public String getFirstname(){
        return this.firstname;
    }

    public void setLastname(String lastName){
        this.lastname = lastName;
    }

    public String getLastname(){
        return this.lastname;
    }

    /**
     * An unset name prints as "null", for example "Ann null".
     */
    public String getFullName(){
        return this.getFirstname() + " " + this.getLastname();
    }

    public void setSchoolDeploymentid(String id){
        this.schoolDeploymentid = id;
    }

    public void setSchoolSubdomain(String subdomain){
        this.schoolSubdomain = subdomain;
    }

    public void setSchooluniqueId(String id){
        this.schooluniqueId = id;
    }

    public String getSchoolDeploymentid(){
        return this.schoolDeploymentid;
    }

    public String getSchoolSubdomain(){
        return  this.schoolSubdomain;
    }

    public String getSchooluniqueId(){
        return this.schooluniqueId;
    }

    /**
     * All four role flags are written as 0 first and then the one matching userType is set to 1. A
     * type that is none of the four leaves every flag at 0. With org.json, putting a null value
     * removes the key, so unset strings are left out.
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("generalmanageridx", this.userId);
        json.put("emailx", this.email);
        json.put("firstnamex", this.firstname);
        json.put("lastnamex", this.lastname);
        json.put("mobilex", this.mobile);
        json.put("paymentstatus", this.paymentStatus);
        json.put("student", 0);
        json.put("parent", 0);
        json.put("educator", 0);
        json.put("administrator", 0);
        json.put("schooluniqueidx", this.schooluniqueId);
        json.put("subdomain", this.schoolSubdomain);
        json.put("deploymentidx", this.schoolDeploymentid);
        switch( this.userType ) {
            case STUDENT:
                json.put("student", 1);
                break;
            case PARENT:
                json.put("parent", 1);
                break;
            case EDUCATOR:
                json.put("educator", 1);
                break;
            case ADMINISTRATOR:
                json.put("administrator", 1);
                break;
        }
        return json;
    }

    /**
     * Returns "" if building the JSON throws, so an empty string can stand for an unprintable
     * user.
     */
    public String toString(){
        try {
            return this.toJSON().toString();
        } catch( Exception e ) {
            return "";
        }
    }
}
