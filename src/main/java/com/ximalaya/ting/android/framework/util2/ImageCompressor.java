/*
 * Re-encodes bitmaps to files, and on a background thread downsamples an image, rotates it by its
 * EXIF angle and rewrites it in place or into a sibling copy. compressImageAsync first decodes
 * only the bounds to choose a sample size, then decodes the bitmap, rotates it when ExifUtil
 * reports an angle, and writes it through compress. Results reach CompressCallback on the worker
 * thread.
 */
package com.ximalaya.ting.android.framework.util2;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.text.TextUtils;

import com.ximalaya.ting.android.opensdk.util.Logger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;

public class ImageCompressor {
	private static CompressFormat jpegFormat = CompressFormat.JPEG;
	private static CompressFormat pngFormat = CompressFormat.PNG;

	/**
	 * Public and static, so a change applies to every later compress call.
	 */
	public static int quality = 70;

	/**
	 * The stream opens on srcPath, the file actually written; desPath only selects PNG when it
	 * contains ".png", otherwise JPEG. The finally block closes the stream even when compress
	 * throws.
	 */
	public static boolean compress(Bitmap bitmap, String srcPath, String desPath)
			throws IOException, FileNotFoundException {

		if (bitmap == null || TextUtils.isEmpty(srcPath))
			return false;

		OutputStream os = null;
		try {
			os = new BufferedOutputStream(new FileOutputStream(srcPath), 4096);

			if (desPath.contains(".png"))
				return bitmap.compress(pngFormat, quality, os);

			return bitmap.compress(jpegFormat, quality, os);
		} finally {
			if (os != null) {
				os.close();
			}
		}
	}
	
	/**
	 * 压缩并且处理图片旋转问题
	 */
	public static void compressImageAsync(final Uri uri, final boolean isOverWrite, final CompressCallback callback){
		if(null == uri)
			return;
		
		new Thread(){
			@Override
			public void run() {
				File dstFile = null;
				if(uri.isAbsolute()){
					dstFile = new File(URI.create(uri.toString()));
				}else{
					dstFile = new File(uri.toString());
				}
				
				if(dstFile.exists()){
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inSampleSize = 1;
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(dstFile.getAbsolutePath(), options);
					
					// Estimates 4 bytes per pixel: 4000x3000 gives 48,000,000, over 4,800,000;
					// 48,000,000 / 4 / 1,000,000 = 12 megapixels, whose square root 3.46 truncates
					// to a sample size of 3.
					int totalSize = options.outHeight * options.outWidth * 4;
					if(totalSize > 4800000){
						double sampleSize = totalSize/4;
						sampleSize /= 1000;
						sampleSize /= 1000;
						sampleSize = Math.sqrt(sampleSize);
						options.inSampleSize = (int) sampleSize;
					}
					options.inJustDecodeBounds = false;
					Bitmap bmp = BitmapFactory.decodeFile(dstFile.getAbsolutePath(), options);
					int orientation = ExifUtil.getRotation(dstFile.getAbsolutePath());
					Bitmap rotatedBmp = null;
					if(orientation != 0 && bmp != null){
						Matrix matrix = new Matrix();
						matrix.postRotate(orientation);
						try{
							rotatedBmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
						}catch(OutOfMemoryError error){
							// fall back to the unrotated bitmap
						}
					}
					try {
						String compressedUrl = null;
						boolean written;
						if(isOverWrite){
							written = ImageCompressor.compress(rotatedBmp != null ? rotatedBmp : bmp, dstFile.getAbsolutePath(), dstFile.getAbsolutePath());
						}else{
							compressedUrl = createCopyPath(dstFile.getAbsolutePath());
							written = ImageCompressor.compress(rotatedBmp != null ? rotatedBmp : bmp, compressedUrl, compressedUrl);
						}
						
						if(null != callback){
							// A failed decode leaves bmp null, so compress returns false and a
							// null uri is reported; isNew is true only when a copy was written.
							if(!written){
								callback.onCompressed(null, false);
							}else{
								callback.onCompressed(isOverWrite ? uri : Uri.fromFile(new File(compressedUrl)), !isOverWrite);
							}
						}
					} catch (FileNotFoundException e) {
						Logger.e("ImageManager2.compressImage", "找不到指定文件", e);
						if(null != callback){
							callback.onCompressed(null, false);
						}
					} catch (IOException e) {
						Logger.e("ImageManager2.compressImage", "写入文件发生错误", e);
						if(null != callback){
							callback.onCompressed(null, false);
						}
					}
				}else{
					if(null != callback){
						callback.onCompressed(null, false);
					}
				}
			}
		}.start();
	}
	
	/**
	 * Inserts _copy before the extension: /a/photo.jpg becomes /a/photo_copy.jpg, and /a.b/photo,
	 * whose last dot precedes the last separator, becomes /a.b/photo_copy. If the copy neither
	 * exists nor can be created, the source path is returned and the source itself is rewritten.
	 */
	private static String createCopyPath(String path) throws IOException{
		int tailIndex = path.lastIndexOf(".");
        int copySign = path.lastIndexOf(File.separator);
        if (tailIndex <= copySign) {
        	tailIndex = path.length();
        }
        String name = path.substring(copySign, tailIndex);
        String tail = path.substring(tailIndex, path.length());
        String newPath = path.substring(0, tailIndex) + "_copy" + tail;
        File file = new File(newPath);
        if(file.exists() || file.createNewFile()){
        	return newPath;
        }else{
        	return path;
        }
	}
	
	public static interface CompressCallback{
		public void onCompressed(Uri resultUri, boolean isNew);
	}
}
