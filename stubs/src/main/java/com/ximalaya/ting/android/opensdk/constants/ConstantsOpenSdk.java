// Stand-in for the maker's SDK constants.
package com.ximalaya.ting.android.opensdk.constants;

public class ConstantsOpenSdk {
    public static boolean isDebug = false;
    public static boolean isTestEnvironment = false;
    public static final String OPEN_APP_ACTION = "com.ximalaya.ting.android.action.OPEN_APP";
}
