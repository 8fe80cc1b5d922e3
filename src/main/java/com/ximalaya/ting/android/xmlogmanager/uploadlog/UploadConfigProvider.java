package com.ximalaya.ting.android.xmlogmanager.uploadlog;

import okhttp3.OkHttpClient;

/**
 * Provides configuration for the log upload manager.
 */
public interface UploadConfigProvider {

    /**
     * Provide the HTTP client to be used to upload the logs.
     *
     * @return An OkHttpClient, or null. The returned client is rebuilt with the upload timeouts.
     */
    OkHttpClient provideHttpClient();

    /**
     * Provide the information about a specific device and application.
     *
     * @return A populated {@link Global} object.
     */
    Global provideGlobal() throws Exception;

}
