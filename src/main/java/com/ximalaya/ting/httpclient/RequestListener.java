package com.ximalaya.ting.httpclient;

/**
 * Carried by a Request; HttpClient calls no member of it.
 */
public interface RequestListener {
}
