/*
 * Name and value pair set only by the constructor; Server URL-encodes both with UTF-8 when
 * building requests.
 */
package com.obvovik.basic.network;

/**
 * One request parameter.
 */
public class NameValue {

    String name;
    String value;

    public NameValue(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return this.name;
    }

    public String getValue() {
        return this.value;
    }
}
