/*
 * One school term a student was enrolled in, made of year, term and class strings. toString joins
 * them for display.
 */
package com.obvovik.basic.model;

import java.io.Serializable;

public class Term implements Serializable {

    String classwitharms;
    String term;
    String year;

    /**
     * The arguments run year, term, class, which is not the order of the fields. Swapping them at
     * a call site compiles without error.
     */
    public Term(String year, String term, String classwitharms){
        this.classwitharms = classwitharms;
        this.term = term;
        this.year = year;
    }

    public void setTerm(String term) {
        this.term = term;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public void setClasswitharms(String classwitharms) {
        this.classwitharms = classwitharms;
    }

    public String getYear() {
        return this.year;
    }

    public String getTerm() {
        return this.term;
    }

    public String getClasswitharms() {
        return this.classwitharms;
    }

    /**
     * Year "Y", term "T" and class "C" give "Y | T | C". Unset parts print as "null".
     */
    public String toString(){
        return this.getYear() + " | " + this.getTerm() + " | " + this.getClasswitharms();
    }
}
