// Stand-in for the maker's SDK proxy configuration of free-flow (carrier data plan) mode; nothing is configured.
package com.ximalaya.ting.android.opensdk.httputil;

public class Config {
}
