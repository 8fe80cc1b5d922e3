package com.ximalaya.ting.android.xmtrace.model;

import java.util.Map;

/**
 * Values the tracing module works out itself for an event (page, position, texts...). Config
 * expressions "special.&lt;field&gt;" read these fields by name.
 */
public class SpecialProperty {
    public String exploreType;
    public String currPage;
    public String prePage;
    public String index;
    public String srcModule;
    public String pageStayTime;
    public String pageShowNum;
    public String vpIndex;
    public String dragStartValue;
    public String dragStopValue;
    public String text;
    public String switchButton;
    public String contentDescription;
    public String position;
    public Map<String, String> subText;
}
