/*
 * A school's identifiers, name, subdomain and type, plus derivation of its logo URL from the
 * subdomain and deployment id.
 */
package com.obvovik.basic.model;

import java.io.Serializable;

public class School implements Serializable{

    private String deploymentId;
    private String schoolId;
    private String schoolName;
    private String subDomain;
    /**
     * baseURL has no setter, so every logo URL starts with this fixed prefix.
     */
    private String SchoolType, baseURL = "http://portal.example/CloudManager/general/CloudPassport/";

    public void setDeploymentId(String deploymentId) {
        this.deploymentId = deploymentId;
    }

    public String getDeploymentId() {
        return deploymentId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSubDomain(String subDomain) {
        this.subDomain = subDomain;
    }

    public String getSubDomain() {
        return subDomain;
    }

    public void setSchoolType(String schooltype){
        SchoolType = schooltype;
    }

    public String getSchoolType(){
       return SchoolType;
    }

    /**
     * Keeps only the subdomain text before the first dot. For example, subdomain "abc.host.tld"
     * with deployment id "7" gives baseURL + "abc/logo/7.jpg". A null subdomain throws
     * NullPointerException, and a null deployment id appears as "null".
     */
    public String getImageUrl(){
        return baseURL + getSubDomain().split("\\.")[0] + "/logo/" + getDeploymentId() + ".jpg";
    }

    public String toString(){
        return getSchoolName() + " with id " + getSchoolId() + " with deployment id " + getDeploymentId() + " and a subdomain: " + getSubDomain() + " and type is " + getSchoolType();
    }
}
