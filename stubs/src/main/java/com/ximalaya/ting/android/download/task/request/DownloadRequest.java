// Stand-in for the download library's request: where a track is fetched from and saved to.
package com.ximalaya.ting.android.download.task.request;

import java.io.File;

import lombok.Getter;

public class DownloadRequest {
    @Getter private final String url;
    private final String path;

    public DownloadRequest(String url, File file) {
        this.url = url;
        this.path = file.getPath();
    }

    public File getFile() {
        return new File(path);
    }

    /** The bytes arrive here and the file is renamed once complete. */
    public File getTempFile() {
        return new File(path + ".tmp");
    }

    @Override
    public String toString() {
        return "DownloadRequest{url=" + url + ", file=" + path + "}";
    }
}
