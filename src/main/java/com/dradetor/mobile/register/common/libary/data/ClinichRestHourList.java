package com.dradetor.mobile.register.common.libary.data;

/**
 * Element type of the suspended-hours callback (callBackFunctionClinicRestList). Nothing builds or
 * reads one, so it carries no data.
 */
public class ClinichRestHourList {
}
