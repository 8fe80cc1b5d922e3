// Stand-in for the maker's SDK login page component: only its simple-login hook is used.
package com.ximalaya.ting.android.opensdk.auth.component;

import com.ximalaya.ting.android.opensdk.auth.call.IXmSimpleLoginCallBack;

public class XmlyBrowserComponent {
    /** Set by the app: sends the simple-login request for the sso code the login produced. */
    public static IXmSimpleLoginCallBack mSimpleLogin;
}
