/*
 * Keeps a single process-wide list of favourite albums, persisted as JSON in SharedPreferences
 * under "COLLECT_ALLBUM". The list is loaded once when the instance is built, using
 * BaseApplication.instance as context. Every successful add and every remove on a non-empty list
 * rewrites the whole stored list. Albums count as the same when their ids are equal, and new ones
 * go to the front.
 */
package com.ximalaya.ting.android.framework.support;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.ximalaya.ting.android.framework.BaseApplication;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.util.Logger;
import com.ximalaya.ting.android.opensdk.util.SharedPreferencesUtil;
import com.ximalaya.ting.android.player.cdn.CdnUtil;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class AlbumCollectManager {
	/**
	 * Null only when no context was available at load; otherwise at least an empty list.
	 */
	private List<Album> albums = null;


	private Context context;
	/**
	 * The holder class builds the instance on first call, and class initialisation makes that
	 * happen once.
	 */
	public static AlbumCollectManager getInstance(Context context){
		return SingletonHolder.INSTANCE;
	}

	private AlbumCollectManager() {
		context = BaseApplication.instance ;
		loadAlbums();
	}

	private static class SingletonHolder {
		private static final AlbumCollectManager INSTANCE = new AlbumCollectManager();
	}
	
	/**
	 * Removes the first entry with a matching id, then saves even if none matched.
	 */
	public void removeAlbum(Album album) {
		if(albums==null || album==null || albums.size()==0) {
			return;
		}
		Iterator<Album> iterator=albums.iterator();
		while(iterator.hasNext()) {
			Album item=iterator.next();
			if(item!=null && item.getId()==album.getId()) {
				iterator.remove();
				break;
			}
		}
		saveAlbums();
	}
	
	/**
	 * Linear scan by id; null when the list is null, empty or has no match.
	 */
	public Album getAlbumById(long id) {
		if(albums==null || albums.size()==0) {
			return null;
		}
		for (Album track : albums) {
			if(track.getId()==id){
				return track;
			}
		}
		return null;
	}
	
	/**
	 * An empty list is reloaded from preferences first. The live list itself is returned, so edits
	 * to it bypass saving.
	 */
	public List<Album> getAlbums() {
		if (albums == null || albums.size() == 0) {
			loadAlbums();
		}
		return albums;
	}

	/**
	 * Skipped when an album with the same id is already stored; otherwise inserted at index 0 so
	 * the newest favourite comes first.
	 */
	public void addAlbum(Album album) {
		if (albums == null || album == null)
			return;
		boolean contain = false;
		for (Album item : albums) {
			if (item.getId()==album.getId()) {
				contain = true;
				break;
			}
		}
		if (!contain) {
			albums.add(0, album);
			saveAlbums();
		}
	}

	public boolean containsAlbum(Album album) {
		if (albums == null || album == null)
			return false;
		boolean contain = false;
		for (Album item : albums) {
			if (item.getId()==album.getId()) {
				contain = true;
				break;
			}
		}
		return contain;
	}

	/**
	 * A parse failure is swallowed and albums keeps its previous value. It falls back to an empty
	 * list only when it is still null.
	 */
	private void loadAlbums() {
		if(context == null){
			return;
		}
		String json = SharedPreferencesUtil.getInstance(context).getString("COLLECT_ALLBUM");
		Log.e("COLLECT_ALLBUM", String.valueOf(json));
		if (json != null && !json.equals("")) {
			try {
				GsonBuilder gsonBuilder = new GsonBuilder();
				Gson gson = gsonBuilder.create();
				albums = gson.fromJson(json,
						new TypeToken<List<Album>>() {
						}.getType());
			} catch (Exception e) {
			}
		}
		if (albums == null) {
			albums = new LinkedList<Album>();
		}
	}
	
	private void saveAlbums() {
		// serializeSpecialFloatingPointValues lets NaN or infinite float fields be written instead
		// of making Gson throw; other failures are only logged.
		Gson gson = new GsonBuilder().serializeSpecialFloatingPointValues().create();
		try {
			String json = gson.toJson(albums);
			SharedPreferencesUtil.getInstance(context).saveString("COLLECT_ALLBUM",json);
		} catch (Exception e) {
			Logger.e("AlbumCollectManager", CdnUtil.exception2String(e));
		}
	}
}
