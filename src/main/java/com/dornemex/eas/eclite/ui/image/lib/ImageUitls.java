/*
 * Static helpers for loading, caching, scaling and classifying images and files. Async image
 * requests carry an AsynImageSupport whose imageStatus picks a cache directory and file suffix in
 * getFielName; cache and saveImage write to that path, and the nested Cache class creates the
 * directories when first initialized. getNetBitmap fetches a bitmap over HTTP. getNewBitmap scales
 * a bitmap to the screen or a fixed width and crops its height. zoomBitmap and cutBitmap register
 * each source bitmap in a soft-reference list, which cleanUnusedBitmapCache recycles and empties.
 * The remaining methods map paths and extensions to image checks, icon resources and folder type
 * codes.
 */
package com.dornemex.eas.eclite.ui.image.lib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.DisplayMetrics;

import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.client.methods.HttpGet;
import ch.boye.httpclientandroidlib.util.EntityUtils;

import com.melvenix.android.data.BaseType;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.commons.ECContextParameter;
import com.dornemex.eas.eclite.support.net.HttpRemoter;
import com.dornemex.eas.eclite.ui.utils.DensityUtil;
import com.dornemex.eas.eclite.ui.utils.LogUtil;
import com.dornemex.eas.eclite.ui.utils.StringUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.lang.ref.SoftReference;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class ImageUitls {
    public static final String TAG = ImageUitls.class.getSimpleName();
    private static HttpClient httpclient;
    /**
     * Holds the source bitmaps passed over by zoomBitmap and cutBitmap. Soft references let the
     * collector drop entries before cleanUnusedBitmapCache gets to them.
     */
    private static List<SoftReference<Bitmap>> mBitmapCache = new ArrayList<SoftReference<Bitmap>>();
    
    public static class Cache {
        public static String cachePath = ECContextParameter.IMAGE_PATH + File.separator + "news" + File.separator;
        public static String cachePathAppLogo = ECContextParameter.IMAGE_PATH + File.separator + "logo" + File.separator;
        public static String cachePathShareImage = ECContextParameter.IMAGE_PATH + File.separator + "share" + File.separator;
        static {
            // Runs once, on first use of the Cache class, so all three directories exist before
            // any path built from them is written.
            ensureCachePath();
        }

        private static void ensureCachePath() {
            File file = new File(cachePath);
            if (!file.exists()) {
                file.mkdirs();
            }
            File fileLogo = new File(cachePathAppLogo);
            if (!fileLogo.exists()) {
                fileLogo.mkdirs();
            }
            File fileShare = new File(cachePathShareImage);
            if (!fileShare.exists()) {
                fileShare.mkdirs();
            }

        }
    }
    
    /**
     * 异步加载图片的类型
     */
    public static enum ImageStatus {
        /**
         * Each value selects a directory and file suffix in getFielName; saveImage never writes
         * NEWS or NEWSITEM images.
         */
        NEWS, NEWSITEM,THUMBDATA,IMAGEDATA,IMAGELOGO
    }
    
    /**
    * 根据图片的路径获取图片文件
     * @param filePath
     * @return
     */
    public static Bitmap getBitmapByPath(String filePath) {
        return getBitmapByPath(filePath, null);
    }
    
    /**
     * 根据图片的路径获取图片文件
     * @param filePath	String
     * @param opts
     * @return 返回Bitmap
     */
    public static Bitmap getBitmapByPath(String filePath, BitmapFactory.Options opts) {
    	Bitmap bitmap = null;
    	FileInputStream is = null;
    	try {
    		File file = new File(filePath);
    		is = new FileInputStream(file);
    		// Null opts means default decoding. A missing file or an out-of-memory error is
    		// printed and the method returns null.
    		bitmap = BitmapFactory.decodeStream(is, null, opts);
    	} catch (FileNotFoundException fe) {
    		fe.printStackTrace();
    	} catch (OutOfMemoryError memeryError) {
    	    memeryError.printStackTrace();
        } finally {
    		try {
    			is.close();
    		} catch (Exception e) {
    		}
    	}

    	return bitmap;
    }

    /**
     * 保存图片（新闻类图片不保存）
     * @param support
     * @param bitmap
     * @throws IOException
     */
    public static void saveImage(AsynImageSupport support,Bitmap bitmap) throws IOException {
        // Nothing is stored for a null bitmap or a null imageUrl. Types other than NEWS and
        // NEWSITEM are written as PNG to the path from getFielName.
        if (bitmap != null && support.imageUrl != null) {
            String path_str = getFielName(support);
            if (ImageStatus.NEWS != support.imageStatus && ImageStatus.NEWSITEM != support.imageStatus) {
                saveImageToSD(path_str, bitmap, 100);
            }
        }
    }
    
    /**
     * 保存图片到指定目录
     * @param filePath
     * @param bitmap
     * @param compress
     * @throws IOException
     */
    public static void saveImageToSD(String filePath, Bitmap bitmap, int compress) throws IOException {
        if (bitmap != null) {
            // The directory is the text before the last File.separator, so filePath must contain
            // one.
            File dirF = new File(filePath.substring(0, filePath.lastIndexOf(File.separator)));
            if(!dirF.exists()){
               dirF.mkdirs(); 
            }
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(filePath));
            // The stream is closed in finally even when compress or flush throws; the exception
            // still reaches the caller.
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, compress, bos);
                bos.flush();
            } finally {
                bos.close();
            }
        }
    }
    
    public static HttpClient getHttpClient() {
        // Uses the cloud remoter's client while the static field is null.
        return httpclient == null ? HttpRemoter.getCloudRemoter().getHttpClient() : httpclient;
    }
    

    /**
     * 获取网络图片bitmap
     * @param url
     * @return
     */
    public static Bitmap getNetBitmap(String url) {
        Bitmap bitmap = null;
        HttpClient client = getHttpClient();
        try {

            URI logoURI = new URI(url);
            HttpGet get = new HttpGet(logoURI);
            HttpResponse resp = client.execute(get);
            // Any status other than 200 aborts the request and returns null. URI, network and
            // decode exceptions are logged and also give null.
            if(resp.getStatusLine().getStatusCode() != 200){
                get.abort();
                return null;
            }
            // The whole body is read into memory first; bytes that do not decode give null from
            // decodeByteArray.
            byte[] resultBytes = EntityUtils.toByteArray(resp.getEntity());
            bitmap = BitmapFactory.decodeByteArray(resultBytes, 0, resultBytes.length);
        } catch (Exception e) {
            LogUtil.e(TAG, "exception:" + e.getMessage());
        }
        return bitmap;
    }
    
    /**
     * 由字节数组生成位图
     * @param temp
     * @return
     */
    public static Bitmap getBitmapFromByte(byte[] temp) {
        if (temp != null) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(temp, 0, temp.length); // 生成位图
            return bitmap;
        } else {
            return null;
        }
    }
    
    /**
     * 缓存图片源数据
     * @param support
     * @param resultBytes
     */
    public static void cache(AsynImageSupport support, byte[] resultBytes) {
        try {
            // Writes the raw bytes to the path saveImage would use for the same support; Commons
            // IO creates any missing parent directories. Failures are only logged.
            String fileName = getFielName(support);
            File logoFile = new File(fileName);
            FileUtils.writeByteArrayToFile(logoFile, resultBytes);
        } catch (Exception e) {
            LogUtil.e(TAG, "exception:" + e.getMessage());
        }
    }
    
    /**
     * 压缩图片，最大资源控制在512KB左右
     * @param bm
     * @return
     */
    public static byte[] bitmap2bytes(Bitmap bm) {
        byte[] byteArray = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            int options = 100;
            // Integer KB, so the loop runs only while the output is 525,312 bytes or more.
            // Qualities tried are 100 (twice, counting the first pass), then 90, 80 and so on down
            // to 10, and finally 0, after which the loop breaks whatever the size.
            while (baos.size() / 1024 > 512) {
                baos.reset();
                bm.compress(Bitmap.CompressFormat.JPEG, options, baos);
                if (options <= 9)
                    break;
                options -= 10;
            }
            // The input bitmap is recycled here, so callers must not draw it afterwards. An
            // exception before this point leaves it unrecycled and returns null.
            bm.recycle();
            byteArray = baos.toByteArray();
        } catch (Exception e) {
            LogUtil.e(TAG, "exception:" + e.getMessage());
        }

        return byteArray;
    }
    
    /**
     * 构造文件名称
     * @param support
     * @return
     */
    public static String getFielName(AsynImageSupport support) {
        boolean cache = ImageStatus.IMAGELOGO == support.imageStatus;
        boolean news_item = ImageStatus.NEWSITEM == support.imageStatus;
        boolean news = ImageStatus.NEWS == support.imageStatus;
        boolean share  = ImageStatus.THUMBDATA == support.imageStatus;
        // IMAGELOGO goes to the logo directory with ".lg" and NEWS to the news directory with
        // ".ns". NEWSITEM and THUMBDATA go to the share directory with ".it" and ".si", and
        // IMAGEDATA goes there with no suffix. For example, imageID "a1" with THUMBDATA gives
        // cachePathShareImage + "a1.si".
        String fileName = (cache ? Cache.cachePathAppLogo : (news ? Cache.cachePath : Cache.cachePathShareImage))
                + (news_item ? support.imageID + ".it" : (news ? support.imageID + ".ns" : (cache ? support.imageID + ".lg" : (share ? support.imageID + ".si" : support.imageID))));
        return fileName;
    }
    
    public static String getImageUrl(AsynImageSupport support) {
        boolean news_item = ImageStatus.NEWSITEM == support.imageStatus;
        // NEWSITEM URLs get the same ".it" suffix that getFielName appends to their file names.
        return news_item ? support.imageUrl + ".it" : support.imageUrl;
    }
    
    /**
     * 放大缩小图片
     * @param context
     * @param bitmap 
     * @param scale
     * @return
     * @throws Exception
     */
    public static Bitmap zoomBitmap(Context context,Bitmap bitmap, float scale)throws Exception {
        Bitmap newbmp = null;
        if (bitmap != null) {
            int width = bitmap.getWidth() ;
            int height = bitmap.getHeight() ;
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            // Both axes get the same factor, with filtering. The source is registered for later
            // recycling rather than recycled here, so it stays usable until cleanUnusedBitmapCache
            // runs.
            newbmp = Bitmap.createBitmap(bitmap, 0,0,  width,height,  matrix,  true);
            putBitmapInManager(bitmap);
        }
        return newbmp;
    }
    
    /**
     * 获取图片的宽度比例
     * @param context 
     * @param wth
     * @param bitmapWidth
     * @return
     * @throws Exception
     */
    public static float getScale(Context context,int wth,int  bitmapWidth)throws Exception {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // The target width is the screen width minus wth pixels. For example, a 1080-pixel screen
        // with wth 144 and a 720-pixel-wide bitmap gives 936 / 720 = 1.3.
        int width = dm.widthPixels - wth;
        float scaleWidht = ((float) width)/bitmapWidth; //当前分辨率与当前图片宽度的比例
        return scaleWidht;
    }
    
    /**
     * 按类型缩放并裁切图片
     * @param status
     * @param context
     * @param bitmap
     * @return
     */
    public static Bitmap getNewBitmap(ImageStatus status,Context context,Bitmap bitmap) {
        float scale = 0;
        Bitmap newBitmap = null;
        Bitmap bit = null;
        try {
            if (status == ImageStatus.NEWS) {
                scale = getScale(context,DensityUtil.dip2px(context, 48), bitmap.getWidth());
            } else if(status == ImageStatus.IMAGEDATA){
                scale = getScale(context,DensityUtil.dip2px(context, 64), bitmap.getWidth());
            }else {
                // Types other than NEWS and IMAGEDATA get a fixed 73 dp target width. If 73 dp
                // converts to 146 px, a 292-pixel-wide bitmap gets scale 0.5.
                scale = (float) (DensityUtil.dip2px(context, 73)) / ((float) bitmap.getWidth());
            }
            // A scale within 1% of 1.0 skips both zoom and crop, leaving newBitmap null. Any error
            // also returns null, because Throwable is caught.
            if(!(0.99 <= scale && scale <=1.01F)){
                bit = zoomBitmap(context, bitmap, scale);
                int hig = bit.getHeight();
                Rect src = null;
                if (status == ImageStatus.NEWS) {
                    // Crops from the top at the full scaled width. The height is the scaled height
                    // capped at 130 dp (56 dp in the last branch) converted to pixels.
                    src = new Rect(0, 0, bit.getWidth(), Math.min(hig, DensityUtil.dip2px(context, 130f)));
                } else if(status == ImageStatus.IMAGEDATA){
                    src = new Rect(0, 0, bit.getWidth(), Math.min(hig, DensityUtil.dip2px(context, 130f)));
                }else {
                    src = new Rect(0, 0, bit.getWidth(), Math.min(hig, DensityUtil.dip2px(context, 56f)));
                }
                
                // Copies the rectangle into a new bitmap; both the original and the scaled bitmap
                // end up registered for recycling.
                newBitmap = cutBitmap(bit, src);
            }
        } catch (Throwable e) {
            LogUtil.e("ImageUitls", "exception:" + e.getMessage());
        }
        return newBitmap;
    }
    

    /**
     * 获取放大后的缩略图（放大后没有高度和宽度限制）
     * @param context 
     * @return
     */
	public static Bitmap getZoomBitmap(Context context, Bitmap bitmap) {
		Bitmap newBitmap = null;
		try {
            // Fits the full screen width with no height cap, unlike getNewBitmap.
            float scale = getScale(context,0, bitmap.getWidth());
            newBitmap = zoomBitmap(context, bitmap, scale);
            // createBitmap can return the source itself when nothing changes, so the source is
            // recycled only when a separate bitmap was made.
            if (newBitmap != bitmap) {
                bitmap.recycle();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return newBitmap;
    }
    @SuppressLint("DefaultLocale")
    public static boolean getMIMEType(String filePath) {
        boolean type = false;
        String fName = getFileName(filePath);
        /* 取得扩展名 */
        String end = fName.substring(fName.lastIndexOf(".") + 1,
                fName.length()).toLowerCase();
        // The extension is the lowercased text after the last dot of the file name, or the whole
        // name when it has no dot. Because contains is also tested, "photo.JPG" matches and so
        // does an extension such as "pngx".
        if (end.equals("jpg") || end.equals("gif") || end.equals("png")
                || end.equals("jpeg") || end.equals("bmp") || end.contains("jpg")
                || end.contains("gif") || end.contains("png") || end.contains("jpeg") || end.contains("bmp")) {
            type = true;
        }

        return type;
    }
    /**
     * 获取文件名
     * 
     * @param filePath
     * @return
     */
    public static String getFileName(String filePath) {
        // A blank path gives an empty string. A path without a separator is returned whole,
        // because lastIndexOf gives -1 and substring then starts at 0.
        if(StringUtils.isBlank(filePath)){
            return "";
        }
        return filePath.substring(filePath.lastIndexOf(File.separator) + 1);
    }
    
    /**
     * 判断是否是一个网络的连接地址
     * @param path
     * @return
     */
    public static boolean formatURL(String path) {
        return (path.startsWith("http://") || path.startsWith("https://"));
    }
    
    
    /**
     * 根据文件的路径获取 文件大小 
     * @param filePath
     * @return 返回 文件大小 单位bytes
     */
    public static long getFileSize(String filePath){
	long size = 0L;
	File file = new File(filePath);
	// A missing file reports 0, the same as an empty file.
	if(null != file && file.exists()){
	    size = file.length();
	}
	
	return size;
    }
    
    /**
     * 裁切图片
     * 
     * @param mBitmap
     * @param r
     * @return
     */
    public static Bitmap cutBitmap(Bitmap mBitmap, Rect r) {
        int width = r.width();
        int height = r.height();
        // The output has exactly r's size, and r's part of mBitmap is drawn into it at 1:1. The
        // source is registered for later recycling, not recycled.
        Bitmap croppedImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas cvs = new Canvas(croppedImage);
        Rect dr = new Rect(0, 0, width, height);
        cvs.drawBitmap(mBitmap, r, dr, null);
        putBitmapInManager(mBitmap);
        return croppedImage;
    }
    
    @SuppressLint("DefaultLocale")
    public static boolean isImageByExt(String ext) {
	boolean flag = false;
	if (!StringUtils.isBlank(ext)) {
	    // Exact match against the lowercased extension with no leading dot; a blank extension
	    // returns false.
	    for (String extArr: new String[] { "png", "jpg", "gif", "bmp", "ico", "jpeg", "dib", "jfif", "jpe",
		    "tif", "tiff" }) {
		if (extArr.equals(ext.toLowerCase())) {
		    flag = true;
		    break;
		}
	    }
	}
	return flag;
    }
    
    public static int getFileIconRes(String ext, boolean bigOrSmall) {
	int result = 0;
	if (StringUtils.isBlank(ext)) {
	    result = bigOrSmall ? R.drawable.file_img_weizhi_big_normal : R.drawable.file_img_weizhi_normal;
	} else {
	    ext = ext.toLowerCase();
	    // Tests run in order using endsWith, so "docx" and "file.doc" both get the Word icon. "7z"
	    // alone needs an exact, case-insensitive match. Anything unmatched gets the unknown-file
	    // icon, the same one used for a blank extension. bigOrSmall true picks the big variant.
	    result = ext.endsWith("docx") || ext.endsWith("doc") ? (bigOrSmall ? R.drawable.file_img_word_big_normal
			    : R.drawable.file_img_word_normal) : ext.endsWith("ppt") || ext.endsWith("pptx") ? (bigOrSmall ? R.drawable.file_img_ppt_big_normal
			    : R.drawable.file_img_ppt_normal)
			    : ext.endsWith("xls") || ext.endsWith("xlsx") ? (bigOrSmall ? R.drawable.file_img_xls_big_normal
				    : R.drawable.file_img_xls_normal)
				    : ext.endsWith("zip") || ext.endsWith("rar") || ext.equalsIgnoreCase("7z") ? (bigOrSmall ? R.drawable.file_img_zip_big_normal
					    : R.drawable.file_img_zip_normal)
					    : ext.endsWith("pdf") ? (bigOrSmall ? R.drawable.file_img_pdf_big_normal
						    : R.drawable.file_img_pdf_normal)
						    : (ext.endsWith("gif") || ext.endsWith("png") || ext.endsWith("jpg") || ext.endsWith("bmp") || ext.endsWith("jpeg")) ? (bigOrSmall ? R.drawable.file_img_jpg_big_normal
							    : R.drawable.file_img_jpg_normal)
							    : ext.endsWith("txt") ? (bigOrSmall ? R.drawable.file_img_txt_big_normal
								    : R.drawable.file_img_txt_normal)
								    : (bigOrSmall ? R.drawable.file_img_weizhi_big_normal
									    : R.drawable.file_img_weizhi_normal);
	}

	return result;
    }
    
    public static enum FolderTypes{
    	/**
    	 * Codes that getFolderType returns as strings; "0" there means none of these categories.
    	 */
    	DOCUMENT("1"),PICTRUE("2"),MUSIC("3"),VIDEO("4");
    	private String _value;

    	FolderTypes(String value) {
    		_value = value;
    	}

    	public String value() {
    		return _value;
    	}
    }
    
	public static String getFolderType(String ext, Context context) {
		List<String> document_list = Arrays.asList(context.getResources()
				.getStringArray(R.array.documentType));
		List<String> picture_list = Arrays.asList(context.getResources()
				.getStringArray(R.array.pictureType));
		List<String> music_list = Arrays.asList(context.getResources()
				.getStringArray(R.array.musicType));
		List<String> video_list = Arrays.asList(context.getResources()
				.getStringArray(R.array.videoType));
		String type = "0";
		// Arrays are checked in the order document, picture, music, video, so an extension listed
		// in several gets the first match. Matching is exact and case-sensitive.
		if (document_list.contains(ext)) {
			type = FolderTypes.DOCUMENT.value();
		} else if (picture_list.contains(ext)) {
			type = FolderTypes.PICTRUE.value();
		} else if (music_list.contains(ext)) {
			type = FolderTypes.MUSIC.value();
		} else if (video_list.contains(ext)) {
			type = FolderTypes.VIDEO.value();
		}
		return type;
	}
	
	
	
    /**
     * 清除所有的 bitmap，无论是否正在被使用
     */
    public static void cleanUnusedBitmapCache() {
        for (SoftReference<Bitmap> bm : mBitmapCache) {
            // Skips entries the collector already cleared and bitmaps already recycled. Emptying
            // the list afterwards means each registered bitmap is recycled at most once.
            if (bm.get() != null && !bm.get().isRecycled()) {
                bm.get().recycle();
                bm.clear();
            }
        }
        mBitmapCache.clear();
    }

    /**
     * 将 bitmap 放入到管理器中
     */
    private static void putBitmapInManager(Bitmap bm) {
        if (bm != null) {
            // Only a soft reference is kept, so registering never keeps a bitmap alive by itself.
            mBitmapCache.add(new SoftReference<Bitmap>(bm));
        }
    }

	
    /**
     * 异步加载网络图片基类
     */
    public abstract static class AsynImageSupport extends BaseType implements Serializable {
		private static final long serialVersionUID = 1L;
		/**
		 * Forms the cached file name in getFielName. imageUrl must be non-null for saveImage to
		 * write anything, and imageStatus chooses the directory and suffix.
		 */
		public String imageID;
        public ImageStatus imageStatus;
        public String imageUrl;
    }
}
