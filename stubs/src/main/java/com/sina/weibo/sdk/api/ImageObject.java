// Stand-in for the Weibo share SDK's image part of a share.
package com.sina.weibo.sdk.api;

public class ImageObject {
    public byte[] imageData;
}
