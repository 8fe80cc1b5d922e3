package com.ximalaya.ting.httpclient.internal.model;

/**
 * Rows of the header table; they have the param table's columns, so ParamEntry.fromCursor reads them.
 */
public class HeaderEntry extends ParamEntry {
}
