package com.dradetor.mobile.register.common.libary;

/**
 * Base of the map screen. The map fragment needs a FragmentActivity, so this is the
 * FragmentActivity variant with the same empty callbacks.
 */
public class CommonFunctionCallBackMapActivity extends CommonFunctionCallBackFragmentActivity {
}
