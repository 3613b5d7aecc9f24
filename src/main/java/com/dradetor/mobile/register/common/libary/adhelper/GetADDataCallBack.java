package com.dradetor.mobile.register.common.libary.adhelper;

import android.os.Bundle;

/**
 * Owner of an ADHelper (the service). The helper reports with a message code (99013 when its ads
 * are ready) or with a bundle whose "Intent.Flag" holds the code.
 */
public interface GetADDataCallBack {

    void getMessageFromSubClass(int fun);

    void getMessageFromSubClassByBundle(Bundle bundle);
}
