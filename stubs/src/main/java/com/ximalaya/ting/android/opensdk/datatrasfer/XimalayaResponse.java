// Stand-in for the maker's SDK base class of response models.
package com.ximalaya.ting.android.opensdk.datatrasfer;

public class XimalayaResponse {
}
