// Stand-in for the maker's SDK player error: MediaPlayer's what/extra, or the player's own refusal.
package com.ximalaya.ting.android.opensdk.player.service;

public class XmPlayerException extends Exception {
    /** what: the track is paid, not bought and has no sample to play */
    public static final int ERROR_NOT_AUTHORIZED = 403;
    /** what: the track has neither a downloaded file nor a play URL */
    public static final int ERROR_NO_SOURCE = 404;

    private final int what;
    private final int extra;

    public XmPlayerException(int what, int extra) {
        super("player error what=" + what + " extra=" + extra);
        this.what = what;
        this.extra = extra;
    }

    public int getWhat() {
        return what;
    }

    public int getExtra() {
        return extra;
    }
}
