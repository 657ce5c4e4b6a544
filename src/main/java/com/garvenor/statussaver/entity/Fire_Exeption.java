/*
 * Public-field record of one logged exception: id, text and time strings; the empty constructor
 * leaves all three null.
 */
package com.garvenor.statussaver.entity;

public class Fire_Exeption {

    public String exception_id;
    public String exception;
    public String time;

    public Fire_Exeption() {
    }

    public Fire_Exeption(String exception_id, String exception, String time) {
        this.exception_id = exception_id;
        this.exception = exception;
        this.time = time;
    }
}
