// Stand-in for the download library's album of downloaded tracks.
package com.ximalaya.ting.android.download.model;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class DownloadedAlbum {
    private final long albumId;
    private final String title;
    private final String coverUrl;
}
