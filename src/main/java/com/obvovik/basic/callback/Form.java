/*
 * Declares a form contract with three steps: setting up widgets, validating and processing.
 */
package com.obvovik.basic.callback;

public interface Form {
    void setViewWidgets();
    void validateForm();
    void processForm();
}
