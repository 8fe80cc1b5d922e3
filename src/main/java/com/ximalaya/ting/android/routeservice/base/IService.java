package com.ximalaya.ting.android.routeservice.base;

import android.content.Context;

/**
 * A service the ServiceRouter hands out; init runs once, when the router first creates it.
 */
public interface IService {

    void init(Context context);
}
