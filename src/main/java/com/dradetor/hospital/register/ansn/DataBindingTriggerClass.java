/*
 * Declares an empty public class with no fields or methods.
 */
package com.dradetor.hospital.register.ansn;

public class DataBindingTriggerClass {
}
