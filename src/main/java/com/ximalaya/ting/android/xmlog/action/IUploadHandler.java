package com.ximalaya.ting.android.xmlog.action;

import java.io.File;
import java.util.List;

/**
 * Uploads finished log files. XmLogger uses its directories when both are non-empty.
 */
public interface IUploadHandler {

    String getCacheDir();

    String getFileDir();

    String getUploadDir();

    boolean canUpdate();

    void uploadFileList(List<File> files);
}
