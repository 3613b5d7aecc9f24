package com.dradetor.mobile.register.common.libary;

import android.os.Bundle;

/**
 * Implemented by the application and the service. The download helpers report to it with a
 * message code, or with a bundle whose "Intent.Flag" holds the code.
 */
public interface GetInternetDataCallBack {

    void getMessageFromSubClass(int fun);

    void getMessageFromSubClassByBundle(Bundle bundle);
}
