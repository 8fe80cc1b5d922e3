/*
 * Package-private interface over IFreeFlowBase; FreeFlowManager calls its createConfig.
 */
package com.ximalaya.ting.android.framework.freeflow;

import com.ximalaya.ting.android.opensdk.httputil.util.freeflow.IFreeFlowBase;

interface FreeFlowConfigProvider extends IFreeFlowBase {
}
