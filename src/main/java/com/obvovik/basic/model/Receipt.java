/*
 * A payment receipt kept entirely as strings, with getter and setter pairs and no parsing or
 * validation.
 */
package com.obvovik.basic.model;

public class Receipt {

    /**
     * Amounts, dates and ids stay unparsed strings and are null until set. The fields are
     * package-private, so code in this package can also assign them directly.
     */
    String amountpaid;
    String clas;
    String datepaid;
    String idx;
    String paymentidx;
    String tnxref;
    String term;
    String year;
    String status;

    public void setTerm(String term) {
        this.term = term;
    }

    public void setAmountpaid(String amountpaid) {
        this.amountpaid = amountpaid;
    }

    public void setClas(String clas) {
        this.clas = clas;
    }

    public void setDatepaid(String datepaid) {
        this.datepaid = datepaid;
    }

    public void setIdx(String idx) {
        this.idx = idx;
    }

    public void setPaymentidx(String paymentidx) {
        this.paymentidx = paymentidx;
    }

    public void setTnxref(String tnxref) {
        this.tnxref = tnxref;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getTerm() {
        return term;
    }

    public String getAmountpaid() {
        return amountpaid;
    }

    public String getClas() {
        return clas;
    }

    public String getDatepaid() {
        return datepaid;
    }

    public String getIdx() {
        return idx;
    }

    public String getPaymentidx() {
        return paymentidx;
    }

    public String getTnxref() {
        return tnxref;
    }

    public String getYear() {
        return year;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
