package com.dradetor.mobile.library.data;

/**
 * What a member page asks of the activity that hosts it.
 */
public interface ICallbackUtils {

    void navBaseActivityFinish();

    void showProgress(String title, String value);

    void hideProgress();
}
