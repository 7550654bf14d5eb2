/*
 * Turns ZXing QR encoding into an Android Bitmap and launches a scanning activity whose result
 * returns through the calling activity. The single shared instance needs initProperties with the
 * activity first; otherwise startQrcodeScan does nothing. The scan is started with request code 0,
 * and getQrcodeScanRes accepts only that code.
 */
package com.alnetro.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.alnetro.application.ApplicationInfo;
import com.zbar.lib.CaptureActivity;

import java.util.Hashtable;

public class QrcodeManager {
	
	private static QrcodeManager instance = new QrcodeManager();
	private final int defaultCode = 0;
	private ApplicationInfo applicationInfo;
	
	private String logTag = "QrcodeScanManager";
	private String sdkName = "AlneTro_QrCode";
	private String className = "com.alnetro.qrcode.QrcodeManager";
	
	private Activity activity;
	
	private QrcodeManager(){}
	
	public static QrcodeManager newInstance(){
		return instance;
	}
	
	public Bitmap encode(String content){
		return encode(content,-1,-1);
	}
	
	public Bitmap encode(String content,int w,int h){
		Bitmap bitmap = null;
		try {
			// If either dimension is non-positive, both are reset, so encode("x", 200, 0) renders
			// at 300 by 300.
			if(w <= 0 || h <= 0){
				w = 300;
				h = 300;
			}
			
			QRCodeWriter writer = new QRCodeWriter();  
			if (content == null || "".equals(content) || content.length() < 1) {  
	            return null;  
	        }  
			//定义二维码参数  
	        Hashtable hst = new Hashtable();   
	        hst.put(EncodeHintType.CHARACTER_SET, "utf-8"); 
			
			//生成二维码矩阵信息  
	        BitMatrix bitMatrix = writer.encode(content, BarcodeFormat.QR_CODE, w, h);  
	        
	        int width = bitMatrix.getWidth();//矩阵宽度  
	        int height = bitMatrix.getHeight();//矩阵高度  
	        Log.d(logTag,"w:" + width + "h:" + height);
	        
	        //使用utf-8编码参数生成二维码矩阵
	        BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, w, h, hst); 
	        
	        //数组长度为宽*高，用于记录矩阵中像素信息
	        int[] pixels = new int[w * h];    
	        // Fills the pixels row by row at index y * w + x, over the requested w by h. Set
	        // modules become opaque black and all others opaque white.
	        for (int y = 0; y < h; y++) {    
	            for (int x = 0; x < w; x++) {    
	                if (matrix.get(x, y)) {    
	                    pixels[y * w + x] = 0xff000000;    
	                }else {  
	                	pixels[y * w + x] = 0xffffffff;  
	                }
	            }    
	        }    
	          
	        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);    
	        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);    
	        return bitmap;    
		} catch (Exception e) {
			e.printStackTrace();
		}  
        return bitmap;   
	}
	
	public ApplicationInfo getApplicationInfo(){
		return applicationInfo;
	}
	
	public String getQrcodeScanRes(int requestCode,int resultCode,Intent data){
		// Only request code 0 with RESULT_OK and a non-null Intent yields the "scanResult"
		// extra; anything else returns null.
		if(requestCode == QrcodeManager.this.defaultCode && resultCode == Activity.RESULT_OK && data != null){
			String res = data.getStringExtra("scanResult");
			return res;
		}
		return null;
	}
	
	public void initProperties(Activity activity){
		this.activity = activity;
		applicationInfo = new ApplicationInfo(activity, null);
		applicationInfo.initLog(className,sdkName,this.activity);
		applicationInfo.analysis(sdkName,applicationInfo.getSdkVersion());
	}
	
	public void startQrcodeScan(){
		if(activity != null){
			// The result arrives in the activity's onActivityResult with request code 0. Handing
			// those arguments to getQrcodeScanRes extracts the scanned text.
			Intent intent = new Intent(activity, CaptureActivity.class);  
			activity.startActivityForResult(intent, defaultCode);
		}
	}
}
