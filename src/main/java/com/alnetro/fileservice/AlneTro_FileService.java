/*
 * Client for a remote file server built on one shared xUtils HttpUtils. initProperties must run
 * first: it stores the context and derives the upload, download and multi-upload URIs and the app
 * name, which the overloads without those arguments read. Upload overloads resolve file names
 * against a FileUtils directory, turn a day count into an expiry timestamp and end in a multipart
 * POST; download overloads end in a resumable GET download. The server file size comes from the
 * response length, either synchronously or through an AsyncTask that reports to a CallBack.
 */
package com.alnetro.fileservice;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import com.alnetro.application.ApplicationInfo;
import com.alnetro.application.FileUtils;
import com.alnetro.application.FileUtils.TYPE;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;

public class AlneTro_FileService {

	/**
	 * Passed to HttpUtils as its timeout: 15 * 1000 = 15000 milliseconds.
	 */
	private static final int TIMEOUT_MILLIS = 15 * 1000 ; 

	/**
	 * Eagerly created singleton returned by newInstance, so every caller shares the context, URIs
	 * and HTTP client, and the last initProperties call sets them for all.
	 */
	private static AlneTro_FileService INSTANCE = new AlneTro_FileService(); 
	
	private Context context;
	private HttpUtils httpUtils;

	private String appName;
	private String sdkVersion;
	private String uploadUri;
	private String downLoadUri;
	private ApplicationInfo applicationInfo;

	private String sdkName = "AlneTro_FileService";
	private String fileServiceClassName = "com.alnetro.fileservice.AlneTro_FileService";
	private String uploadPath = "/upload";
	private String downloadPath = "/download";
	private String multiUploadPath = "/multiUpload";
	private String multiUploadUri;

	
	/**
	 * Receives the server file length, or -1 on failure, on the main thread once
	 * handleAsyncServerFileLength finishes.
	 */
	public interface CallBack {  
		void handleResult(Long result);
	}  
	
	private AlneTro_FileService() {
		httpUtils = new HttpUtils(TIMEOUT_MILLIS);
	}

	
	/**
	 * appName and fileUUID travel in the query string; clientUri is the local target path, and
	 * isResume asks xUtils to continue a partly written file.
	 */
	private HttpHandler startDownload(String serverUri, String clientUri,
			String appName, String fileUUID, boolean isResume,
			RequestCallBack requestCallBack) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("appName", appName);
		params.addQueryStringParameter("fileUUID", fileUUID);

		return httpUtils.download(HttpMethod.GET, serverUri, clientUri, params,
				isResume, requestCallBack);
	}
	
	/**
	 * Returns false when the device has no network of netType, as getNetworkInfo then gives null.
	 */
	private boolean isNetworkConnected(Context context, int netType) {
		ConnectivityManager connectMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = connectMgr.getNetworkInfo(netType);
		if (mNetworkInfo != null) {
			return mNetworkInfo.isConnected();
		}
		return false;
	}

	public static AlneTro_FileService newInstance() {
		return INSTANCE;
	}
	
	/**
	 * Canonical paths resolve ".." and symlinks; the trailing separator keeps "/d/x2" from passing
	 * for dir "/d/x", and any IOException counts as outside.
	 */
	private static boolean isInsideDir(String dir, String path) {
		try {
			String base = new File(dir + "/").getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Every downLoad overload resumes partial files; this one takes the server URI and app name as
	 * arguments, the others use those set by initProperties.
	 */
	public HttpHandler downLoad(String serverUri, String clientUri, String appName, String fileUUID, RequestCallBack callBack) {
		return this.startDownload(serverUri, clientUri, appName, fileUUID, true, callBack);
	}
	
	public HttpHandler downLoad(String clientUri, String fileUUID, RequestCallBack callBack) {
		return this.startDownload(downLoadUri, clientUri, appName, fileUUID, true, callBack);
	}
	
	/**
	 * Downloads into the directory of the given type; a null file name
	 * is replaced by the current time in milliseconds.
	 * @param clientUri
	 * @param fileUUID
	 * @param callBack
	 * @return Handler
	 */
	public HttpHandler downLoad(String clientUri, String fileUUID, RequestCallBack callBack, TYPE type) {
		
		String dir = FileUtils.getDir(context, null, type); 
		clientUri = (clientUri == null? String.valueOf(System.currentTimeMillis()): clientUri);
		clientUri = dir + "/" + clientUri;
		// A name such as "../x" canonicalises outside dir and throws IllegalArgumentException
		// before any request is made.
		if (!isInsideDir(dir, clientUri)) {
			throw new IllegalArgumentException("file name must stay inside the download directory");
		}
		
		Log.i("Fileservice", clientUri) ;
		return this.startDownload(downLoadUri, clientUri, appName, fileUUID, true, callBack);
	} 
	
	public String getAppName() {
		return appName;
	}

	public ApplicationInfo getApplicationInfo() {
		return applicationInfo;
	}
	
	public Context getContext(){
		return context;
	}

	public String getDownLoadServerUri(){
		return downLoadUri;
	}
	
	/**
	 * Both shorter overloads pass downLoadUri, so before initProperties it is null and the
	 * three-argument form throws.
	 */
	public long getServerFileLength(String fileUUID) {
		return getServerFileLength(downLoadUri, appName, fileUUID);
	}
	
	public long getServerFileLength(String appName,String fileUUID) {
		return getServerFileLength(downLoadUri, appName, fileUUID);
	}
	/**
	 * Get the length in bytes of the file specified.
	 * @param serverUri
	 * @param appName
	 * @param fileUUID
	 * @return long while -1 means it has trouble getting the length. 
	 */
	public long getServerFileLength(String serverUri,String appName,String fileUUID) { 
		if (serverUri == null) {
			throw new IllegalArgumentException("serverUri may not be null");
		}
		if (fileUUID == null) { 
			throw new IllegalArgumentException("fileUUID may not be null");
		}  
		
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("appName", appName);
		params.addQueryStringParameter("fileUUID", fileUUID); 
		
		HttpRequest httpRequest = new HttpRequest(HttpMethod.GET,serverUri);
		if(params != null){
			httpRequest.setRequestParams(params , null);
		}
		
		// The request blocks the calling thread; handleAsyncServerFileLength runs it from
		// doInBackground.
		HttpClient client = httpUtils.getHttpClient();
		
		try {
		    HttpResponse response = client.execute(httpRequest);
		    HttpEntity entity = response.getEntity();
		    // getContentLength is negative when the response carries no known length, so -1 can
		    // also mean an unsized response.
		    long length = entity.getContentLength();
		    httpRequest.abort(); // frees the connection without reading the file
		    return length;
		} catch (ClientProtocolException e) {
		    e.printStackTrace();
		} catch (IOException e) {
		    e.printStackTrace();
		}
		return -1;
		
	}
	
	/**
	 * A null path, a directory or a missing file all give 0.
	 */
	public long getUpLoadFileLength(String clientUri) {
		long fileLength = 0L;
		
		if(clientUri != null)
		{
			File file = new File(clientUri);
			if(file.isFile())
			{
				fileLength = file.length();
			}
		}
		return fileLength;
	}
	
	/**
	 * clientUri here is a bare file name resolved under the directory for type.
	 */
	public long getUpLoadFileLength(String clientUri,TYPE type) {
		long fileLength = 0L;
		
		if(clientUri != null){
			String dir = FileUtils.getDir(context, null, type);
			String filePath = dir + "/" + clientUri;
			File file = new File(filePath);
			
			if(file.isFile()){
				fileLength = file.length();
			}
		}
		return fileLength;
	}
	
	public void handleAsyncServerFileLength(String fileUUID,CallBack callBack) {
		handleAsyncServerFileLength(downLoadUri,appName,fileUUID,callBack);
	}
	public void handleAsyncServerFileLength(String appName,String fileUUID,CallBack callBack) {
		handleAsyncServerFileLength(downLoadUri,appName,fileUUID,callBack);
	}
	public void handleAsyncServerFileLength(String serverUri,final String appName,final String fileUUID,final CallBack callBack) {
		
		// serverUri is copied into a final local so the anonymous AsyncTask can read it, just as
		// the final parameters are.
		final String serverUri_1 = serverUri;
		AsyncTask<Void,Void,Long> asyncTask = new AsyncTask<Void, Void, Long>() {

			@Override
			protected Long doInBackground(Void... params) { 
				return getServerFileLength(serverUri_1,appName,fileUUID);
			}
			
			@Override
			protected void onPostExecute(Long result) {
				
				if(callBack != null)
				{
					callBack.handleResult(result);
				}
			} 
		};
		// Returns at once; the callback fires later on the main thread from onPostExecute.
		asyncTask.execute();
	}
	
	/**
	 * Each path is appended to the base server URI, e.g. base + "/upload", so calls made before
	 * this see null URIs and app name.
	 */
	public void initProperties(Context context) {
		this.context = context;

		applicationInfo = new ApplicationInfo(
				context,ApplicationInfo.getServerUri(fileServiceClassName, sdkName,context));
		applicationInfo.initLog(fileServiceClassName,sdkName,context);

		sdkVersion = applicationInfo.getSdkVersion();
		uploadUri = applicationInfo.getServerUri() + uploadPath;
		downLoadUri = applicationInfo.getServerUri() + downloadPath;
		multiUploadUri = applicationInfo.getServerUri() + multiUploadPath;
		appName = applicationInfo.getHaierAPPName();

		applicationInfo.analysis(sdkName, sdkVersion);
	}
	
	public boolean isWifiConnect(Context context) {	
		return this.isNetworkConnected(context,ConnectivityManager.TYPE_WIFI);		 
	}
	
	public void stop(HttpHandler handler){ 
		handler.cancel();
	}
	
	/**
	 * multiUpload
	 * @param expireTime
	 * @param callBack
	 * @param clientUris
	 */
	public HttpHandler upLoad(int expireTime,RequestCallBack callBack,String...clientUris)
	{
		// expireTime days are added to the current local time, e.g. 3 gives the moment three days
		// ahead formatted as "yyyy-MM-dd HH:mm:ss"; a negative count moves it into the past.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
	
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH,expireTime);  
		
		String theDayAfterNowTime = df.format(calendar.getTime());
		
		return upLoad(theDayAfterNowTime, callBack, clientUris);
	}
	
	/**
	 * multiUpload
	 * @param type
	 * @param expireTime
	 * @param callBack
	 * @param fileNames
	 */
	public HttpHandler upLoad(TYPE type,int expireTime,RequestCallBack callBack,String...fileNames)
	{
		// Each file name is prefixed with the directory for type, so "a.png" becomes dir +
		// "/a.png", and the day count is converted by the overload called below.
		String[] clientUris = new String[fileNames.length];
		for(int i = 0; i < fileNames.length; i++)
		{
			clientUris[i] = FileUtils.getDir(context, null, type) + "/" + fileNames[i];
		}
		
		return upLoad(expireTime,callBack,clientUris);
	}
	
	/**
	 * multiUpload
	 * @param type
	 * @param expireTime
	 * @param callBack
	 * @param fileNames
	 */
	public HttpHandler upLoad(TYPE type,String expireTime,RequestCallBack callBack,String...fileNames)
	{
		// Same path building, but the expiry string is passed through unchanged.
		String[] clientUris = new String[fileNames.length];
		for(int i = 0; i < fileNames.length; i++)
		{
			clientUris[i] = FileUtils.getDir(context, null, type) + "/" + fileNames[i];
		}
		
		return upLoad(expireTime,callBack,clientUris);
	}
	
	/**
	 * single up load
	 * @param clientUri
	 * @param expireTime number of days from now until the file expires
	 * @param callBack
	 * @return Handler
	 */
	public HttpHandler upLoad(String clientUri,int expireTime,RequestCallBack callBack) {
		
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
		
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH,expireTime);  
		
		String theDayAfterNowTime = df.format(calendar.getTime());
		
		Log.i("Fileservice", appName);
		
		// A single file always goes to uploadUri, not multiUploadUri.
		return this.upLoad(uploadUri, clientUri, appName, theDayAfterNowTime, callBack);

	}
	
	public HttpHandler upLoad(String clientUri,TYPE type,int expireTime,RequestCallBack callBack)
	{
		clientUri = FileUtils.getDir(context, null, type) + "/" + clientUri;

		return this.upLoad(clientUri, expireTime, callBack);
	} 
	
	public HttpHandler upLoad(String clientUri,TYPE type,String expireTime,RequestCallBack callBack)
	{
		clientUri = FileUtils.getDir(context, null, type) + "/" + clientUri;

		return this.upLoad(clientUri, expireTime, callBack);
	} 
	
	public HttpHandler upLoad(String clientUri,String expireTime,RequestCallBack callBack) {
		return this.upLoad(uploadUri, clientUri, appName, expireTime, callBack);
	}
 
 
	/**
	 * @param serverUri
	 * @param clientUri
	 * @param appName
	 * @param expireTime
	 * @param callBack
	 * @return Handler
	 */
	public HttpHandler upLoad(String serverUri, String clientUri,
			String appName, String expireTime, RequestCallBack callBack) {
		
		// Multipart POST with the parts file, appName and expiredTime; the server reply reaches
		// the callback as the response body string.
		RequestParams params = new RequestParams();
		
		params.addBodyParameter("file", new File(clientUri));
		params.addBodyParameter("appName",appName);
		params.addBodyParameter("expiredTime", expireTime);

		return httpUtils.send(HttpMethod.POST, serverUri, params, callBack);
	}

	/**
	 * multiUpload
	 * @param expireTime expiry time in the form "yyyy-MM-dd HH:mm:ss"
	 * @param callBack
	 * @param clientUris
	 * @return Handler
	 */
	public HttpHandler upLoad(String expireTime, RequestCallBack callBack , String...clientUris)
	{
		if(clientUris == null || clientUris.length == 0)
		{
			Log.e("FileService", "clientUri can not be null");
		} 
		
		RequestParams params = new RequestParams();
		
		// Files are numbered file_0, file_1 and so on in the given order, all sent in one POST to
		// multiUploadUri.
		for(int i = 0 ; i < clientUris.length ; i++ )
		{
			params.addBodyParameter("file_" + i, new File(clientUris[i]));
		}
		
		params.addBodyParameter("appName",appName);
		params.addBodyParameter("expiredTime", expireTime);
		
		return httpUtils.send(HttpMethod.POST, multiUploadUri, params, callBack);
	}
}
