/*
 * Declares two fixed integer ids: zero for _all and one for data.
 */
package com.dradetor.hospital.register.ansn;

public class BR {
    public static final int _all = 0;
    public static final int data = 1;
}
