/*
 * Delivery states for Message. The enum is package-private, so only this package can name it.
 */
package com.obvovik.basic.model;

enum Status {
    SENT, PENDING
}
