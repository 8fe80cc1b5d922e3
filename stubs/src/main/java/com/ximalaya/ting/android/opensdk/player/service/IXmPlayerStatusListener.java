// Stand-in for the maker's SDK player status listener (called on the main thread).
package com.ximalaya.ting.android.opensdk.player.service;

import com.ximalaya.ting.android.opensdk.model.PlayableModel;

public interface IXmPlayerStatusListener {

    void onPlayStart();

    void onPlayPause();

    void onPlayStop();

    void onSoundPlayComplete();

    void onSoundPrepared();

    void onSoundSwitch(PlayableModel lastModel, PlayableModel curModel);

    void onBufferingStart();

    void onBufferingStop();

    /** percent 0..100 */
    void onBufferProgress(int percent);

    /** position and duration in ms */
    void onPlayProgress(int currPos, int duration);

    boolean onError(XmPlayerException exception);
}
