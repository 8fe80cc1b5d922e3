/*
 * Watches the log directory and hands finished log files to the configured upload handler. A file
 * created in the directory triggers a cleanup and an upload of the files FileUtil marks as
 * uploadable. A file moved out, as flushFile does when it renames logs into the sibling tmp_
 * directory, triggers two steps: files left in an older sibling "tmp" directory are merged into
 * tmp_, then everything in tmp_ is uploaded. Every upload needs canUpload() to be true, a non-null
 * handler and writFileEnable set. The tmp_ path is resolved lazily and shared between onEvent and
 * flushFile.
 */
package com.ximalaya.ting.android.xmlog.manager;

import android.content.Context;
import android.os.FileObserver;
import android.text.TextUtils;

import com.ximalaya.ting.android.xmlog.XmLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LogFileObserver extends FileObserver {

    private static final String TAG = LogFileObserver.class.getSimpleName();

    private XmLogConfig config;
    private String logDirPath;
    /**
     * Cached path of the sibling tmp_ directory; empty means not yet resolved, so initTmpLogDir
     * tries again on its next call.
     */
    private String tmpLogDir = "";

    public LogFileObserver(Context mContext, String path, XmLogConfig config) {
        // Only creation and move-out events are requested; the Context argument is not kept.
        super(path, FileObserver.CREATE | FileObserver.MOVED_FROM);
        this.config = config;
        logDirPath = path;
    }

    @Override
    public void onEvent(int event, String path) {
        // When uploading is not allowed or sending is switched off, the event only leads to
        // Xlog.checkLogDir and nothing is uploaded.
        if (!config.canUpload() || XmLogger.isNotSend()) {
            Xlog.checkLogDir();
            return;
        }
        // Plain equality, so an event value with any extra flag bits set matches neither branch
        // and is ignored.
        if (event == FileObserver.CREATE) {
            // Cleanup runs before listing so that files removed by cleanUnFormalFile are not
            // offered for upload.
            FileUtil.cleanUnFormalFile(logDirPath);
            ArrayList<File> canUploadFiles = FileUtil.getCanUploadFiles(logDirPath);
            if (canUploadFiles != null && canUploadFiles.size() > 0) {
                if (config.getUploadHandler() != null && config.isWritFileEnable()) {
                    config.getUploadHandler().uploadFileList(canUploadFiles);
                }
            }
        } else if (event == FileObserver.MOVED_FROM) {
            initTmpLogDir();
            if (!TextUtils.isEmpty(tmpLogDir)) {
                try {
                    // For logs at /data/x/logs the older directory is /data/x/tmp, while tmpLogDir
                    // is /data/x/tmp_logs.
                    String oldLogDirPath = new File(logDirPath).getParent() + File.separator + "tmp";
                    File oldLogDir = new File(oldLogDirPath);
                    if(oldLogDir.exists() && oldLogDir.isDirectory()){
                        List<File> oldAllFile = FileUtil.getAllFile(oldLogDir);
                        if (oldAllFile != null && oldAllFile.size() > 0) {
                            for (File file : oldAllFile) {
                                if (file.exists() && file.isFile()) {
                                    File targetFile = new File(tmpLogDir, file.getName());
                                    // An existing file with the same name in tmp_ is deleted
                                    // first, so the moved copy replaces it.
                                    if(targetFile.exists()){
                                        targetFile.delete();
                                    }
                                    file.renameTo(targetFile);
                                }
                            }
                        }
                        // Removes the old directory once its files have been moved; this happens
                        // even when the directory was already empty.
                        oldLogDir.delete();
                    }
                } catch (Exception e) {
                }
                // Uploads the whole tmp_ directory, not just the file whose move raised the event.
                File file = new File(tmpLogDir);
                File[] tmpFileList = file.listFiles();
                if (tmpFileList != null && tmpFileList.length > 0) {
                    ArrayList<File> uploadFileList = new ArrayList<>(Arrays.asList(tmpFileList));
                    if (config.getUploadHandler() != null && config.isWritFileEnable()) {
                        config.getUploadHandler().uploadFileList(uploadFileList);
                    }
                }
            }
        }
    }

    /**
     * 移动当前所有日志文件到tmp目录
     */
    public void flushFile() {
        // Unlike onEvent, this does not check XmLogger.isNotSend.
        if (!config.canUpload()) return;
        initTmpLogDir();
        if (!TextUtils.isEmpty(tmpLogDir)) {
            try {
                File tmpFile = new File(tmpLogDir);
                // Goes on when the tmp_ path already exists or can be created as a directory.
                if (tmpFile.exists() || tmpFile.isDirectory() || tmpFile.mkdirs()) {
                    List<File> allFile = FileUtil.getAllFile(logDirPath);
                    if (allFile != null && allFile.size() > 0) {
                        for (File file : allFile) {
                            if (file.exists() && file.isFile()) {
                                String fileName = file.getName();
                                // A timestamp is added before the extension so repeated flushes of
                                // the same log do not collide, e.g. "main.xlog" becomes
                                // "main_<millis>.xlog". A name without a dot makes substring
                                // throw, and the catch below then ends the loop.
                                fileName = fileName.substring(0, fileName.lastIndexOf('.')) + "_" + System.currentTimeMillis() + ".xlog";
                                File targetFile = new File(tmpLogDir, fileName);
                                if (targetFile.exists()) {
                                    targetFile.delete();
                                }
                                file.renameTo(targetFile);
                            }
                        }
                    } else {
                        // 若文件目录下没有新的文件，直接上传tmp目录中的文件
                        List<File> allTempFile = FileUtil.getAllFile(tmpLogDir);
                        // With nothing new to move, no MOVED_FROM event will fire, so leftover
                        // tmp_ files are uploaded directly here.
                        if (allTempFile != null && allTempFile.size() != 0) {
                            if (config.getUploadHandler() != null && config.isWritFileEnable()) {
                                config.getUploadHandler().uploadFileList(allTempFile);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 初始化tmp目录
     */
    private void initTmpLogDir() {
        // Runs only while the path is unresolved; once set, the value is reused.
        if (TextUtils.isEmpty(tmpLogDir)) {
            File tmpLogDirFile = new File(logDirPath);
            if (tmpLogDirFile.exists() && tmpLogDirFile.isDirectory()) {
                // For logPath /data/x/logs this yields /data/x/tmp_logs. The log directory is
                // created if it is missing, and the path stays empty only if that creation fails.
                tmpLogDir = tmpLogDirFile.getParent() + File.separator + "tmp_" + tmpLogDirFile.getName();
            } else if (tmpLogDirFile.mkdirs()) {
                tmpLogDir = tmpLogDirFile.getParent() + File.separator + "tmp_" + tmpLogDirFile.getName();
            } else {
                tmpLogDir = "";
            }
        }
    }

}
