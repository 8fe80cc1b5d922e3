/*
 * Serializable data holder for what gets shared: title, text, description, image and thumbnail
 * bytes, and a media type. WebShareContent adds a URL. Being Serializable lets it travel as an
 * Intent extra.
 */
package com.ximalaya.ting.android.shareservice;

import java.io.Serializable;

public class ShareContent implements Serializable{

    private String title;
    private byte[] imageData;
    private byte[] thumbData;
    private String text;
    private String description;
    /**
     * SinaWBShareActivity treats 1 as an image-only share and any other value as text plus webpage
     * plus thumbnail.
     */
    private int mediaType;

    public static class WebShareContent extends ShareContent implements Serializable{

        private String url;

        public String getUrl() {
            return url;
        }
    }

    public String getTitle() {
        return title;
    }

    public byte[] getImageData() {
        return imageData;
    }

    public byte[] getThumbData() {
        return thumbData;
    }

    public String getText() {
        return text;
    }

    public String getDescription() {
        return description;
    }

    public int getMediaType() {
        return mediaType;
    }
}
