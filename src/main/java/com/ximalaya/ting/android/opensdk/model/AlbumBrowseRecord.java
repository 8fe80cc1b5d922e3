/*
 * Holds one album browse entry, made up of album, optional track and browse time, and serializes
 * it by hand into a compact JSON object string.
 */
package com.ximalaya.ting.android.opensdk.model;

import java.util.Locale;

/**
 * 描述专辑的浏览详情
 */
public class AlbumBrowseRecord {
	private long album_id;
	private long track_id;
	private long browsed_at;

	public long getAlbum_id() {
		return album_id;
	}

	public void setAlbum_id(long album_id) {
		this.album_id = album_id;
	}

	public long getTrack_id() {
		return track_id;
	}

	public void setTrack_id(long track_id) {
		this.track_id = track_id;
	}

	public long getBrowsed_at() {
		return browsed_at;
	}

	public void setBrowsed_at(long browsed_at) {
		this.browsed_at = browsed_at;
	}

	@Override
	public String toString() {
		// track_id is added only when it is positive. Album 5 browsed at 100 with track 0 gives
		// {"album_id":5,"browsed_at":100}, and track 7 appends ,"track_id":7 before the brace.
		// Locale.US keeps the digits ASCII on any device locale.
		String temp = "";
		if (track_id > 0) {
			temp = String.format(Locale.US
					, ",\"track_id\":%d"
					, track_id);
		}
		return String.format(Locale.US
				, "{\"album_id\":%d,\"browsed_at\":%d%s}"
				, album_id, browsed_at, temp);
	}
}
