package com.obvovik.basic.model;

import com.obvovik.basic.util.ObvovikUtil;

import java.io.Serializable;

/**
 * One line of a payment schedule. Serializable so Payment can pass the list to PaymentPreview. A
 * new fee is payable until setPayable(false).
 */
public class Fee implements Serializable {

    int id;
    String name;
    float fee;
    boolean payable = true;

    public Fee(String name, float fee) {
        this.name = name;
        this.fee = fee;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPayable(boolean payable) {
        this.payable = payable;
    }

    public int getId() {
        return this.id;
    }

    public float getFee() {
        return this.fee;
    }

    public boolean isPayable() {
        return this.payable;
    }

    /**
     * The checkbox text, for example "Tuition - ₦5,000.00".
     */
    public String toString() {
        return this.name + " - " + ObvovikUtil.formatMoney(this.fee);
    }
}
