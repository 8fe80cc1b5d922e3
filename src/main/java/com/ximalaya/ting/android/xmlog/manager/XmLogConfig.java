/*
 * Settings object for log writing and uploading. It holds the upload handler and the sync-log
 * handler, the write, sync and encrypt switches, and a key string. The constructor is private, so
 * instances come only from Builder. build() returns the same object the Builder keeps changing, so
 * later Builder calls still change a config already handed out. The public setters also allow
 * changes after build. Defaults are writing on, sync on and encryption off.
 */
package com.ximalaya.ting.android.xmlog.manager;

import com.ximalaya.ting.android.xmlog.action.IUploadHandler;
import com.ximalaya.ting.android.xmlog.action.IUploadSyncLogHandler;

public class XmLogConfig {
    private XmLogConfig(){

    }

    /**
     * Package-private gate used by LogFileObserver: uploads need a handler, and that handler's
     * canUpdate() must also return true.
     */
    boolean canUpload(){
        return uploadHandler != null && uploadHandler.canUpdate();
    }

    public IUploadHandler getUploadHandler() {
        return uploadHandler;
    }

    public IUploadSyncLogHandler getUploadSyncLogHandler() {
        return uploadSyncLogHandler;
    }

    public String getPUB_KEY() {
        return PUB_KEY;
    }

    public boolean isWritFileEnable() {
        return writFileEnable;
    }

    public boolean isSyncEnable() {
        return syncEnable;
    }

    private IUploadHandler uploadHandler;
    private IUploadSyncLogHandler uploadSyncLogHandler;

    public void setUploadHandler(IUploadHandler uploadHandler) {
        this.uploadHandler = uploadHandler;
    }

    public void setUploadSyncLogHandler(IUploadSyncLogHandler uploadSyncLogHandler) {
        this.uploadSyncLogHandler = uploadSyncLogHandler;
    }

    public void setWritFileEnable(boolean writFileEnable) {
        this.writFileEnable = writFileEnable;
    }

    public void setSyncEnable(boolean syncEnable) {
        this.syncEnable = syncEnable;
    }

    public void setEncryptEnable(boolean encryptEnable) {
        this.encryptEnable = encryptEnable;
    }

    public boolean isEncryptEnable() {
        return encryptEnable;
    }

    private boolean encryptEnable;

    /**
     * Default value that getPUB_KEY returns until setPUB_KEY replaces it.
     */
    private String PUB_KEY = "572d1e2710ae5fbca54c76a382fdd44050b3a675cb2bf39feebe85ef63d947aff0fa4943f1112e8b6af34bebebbaefa1a0aae055d9259b89a1858f7cc9af9df1";

    public void setPUB_KEY(String PUB_KEY) {
        this.PUB_KEY = PUB_KEY;
    }

    /**
     * Checked together with a non-null handler before LogFileObserver starts any upload.
     */
    private boolean writFileEnable = true;
    private boolean syncEnable = true;

    public static class Builder{

        private XmLogConfig config;

        public Builder() {
            config = new XmLogConfig();
        }

        public Builder setUploadHandler(IUploadHandler uploadHandler){
            config.setUploadHandler(uploadHandler);
            return this;
        }

        public Builder setUploadSyncLogHandler(IUploadSyncLogHandler uploadSyncLogHandler){
            config.setUploadSyncLogHandler(uploadSyncLogHandler);
            return this;
        }

        public Builder setPUB_KEY(String pub_key){
            config.setPUB_KEY(pub_key);
            return this;
        }

        public Builder setWritFileEnable(boolean writFileEnable){
            config.setWritFileEnable(writFileEnable);
            return this;
        }

        public Builder setSyncEnable(boolean syncEnable){
            config.setSyncEnable(syncEnable);
            return this;
        }

        public Builder setEncryptEnable(boolean encryptEnable){
            config.setEncryptEnable(encryptEnable);
            return this;
        }

        /**
         * No validation happens here; a config built without an upload handler makes canUpload()
         * return false.
         */
        public XmLogConfig build(){
            return config;
        }
    }
}
