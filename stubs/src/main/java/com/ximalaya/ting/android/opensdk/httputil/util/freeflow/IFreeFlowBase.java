// Stand-in for the maker's SDK free-flow configuration source.
package com.ximalaya.ting.android.opensdk.httputil.util.freeflow;

import com.ximalaya.ting.android.opensdk.httputil.Config;

public interface IFreeFlowBase {
    Config createConfig();
}
