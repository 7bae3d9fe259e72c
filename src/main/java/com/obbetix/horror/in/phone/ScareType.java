/*
 * Integer codes for the scare trigger, passed as EXTRA_TYPE and compared in MainActivity.
 */
package com.obbetix.horror.in.phone;

public class ScareType {
    public static final int TIME = 1;
    public static final int TOUCH_SCREEN = 2;
    public static final int CALL = 3;
    public static final int PHONE_MOVE = 4;
    public static final int APPS = 5;

}
