package com.dradetor.mobile.register.common.libary.data;

/**
 * Element type of GetBookingListTable's booking list, which is never filled. It carries no data.
 */
public class BookingItem {
}
