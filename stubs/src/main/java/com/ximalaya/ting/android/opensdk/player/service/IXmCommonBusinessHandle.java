// Stand-in for the maker's SDK hook through which an app answers the player's business questions.
package com.ximalaya.ting.android.opensdk.player.service;

import com.ximalaya.ting.android.opensdk.model.track.Track;

public interface IXmCommonBusinessHandle {

    String getDownloadPlayPath(Track track);

    void isOldTrackDownload(Track track);

    void closeApp();
}
