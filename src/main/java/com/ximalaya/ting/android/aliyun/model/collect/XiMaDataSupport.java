package com.ximalaya.ting.android.aliyun.model.collect;

import org.litepal.crud.DataSupport;

/**
 * The common base of the collected-event models: a LitePal model.
 */
public class XiMaDataSupport extends DataSupport {
}
