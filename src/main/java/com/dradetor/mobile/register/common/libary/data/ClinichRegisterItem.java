package com.dradetor.mobile.register.common.libary.data;

/**
 * Element type of the register-list callback (callBackfunctionRegisterClinicList). Nothing builds
 * or reads one, so it carries no data.
 */
public class ClinichRegisterItem {
}
