/*
 * Cordova plugin that maps JavaScript actions onto the shared AlneTro_FileService. execute
 * initialises the service with the activity on first use, then dispatches by action string to a
 * Wi-Fi check, local and server file-size queries, single and multiple uploads, downloads, and
 * cancellation. Upload and download calls return xUtils handlers that are kept in fields so a
 * later cancel action can stop the latest transfer of each kind. Results reach JavaScript as JSON
 * with a STATE key through ResultListener, and through DownLoadFileLengthListener for the
 * asynchronous server size query.
 */
package com.alnetro.cordova.plugin;

import android.util.Log;

import com.alnetro.application.FileUtils;
import com.alnetro.application.FileUtils.TYPE;
import com.alnetro.fileservice.AlneTro_FileService;
import com.alnetro.fileservice.AlneTro_FileService.CallBack;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.openFile.OpenFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HaierFileServicePlugin extends CordovaPlugin {
	/**
	 * Values placed under the STATE key of the JSON that ResultListener builds.
	 */
	private static final String FAILURE_STATE = "failure";
	private static final String LOADING_STATE = "loading";
	private static final String START_STATE = "start";
	private static final String UPLOAD_SUCCESS_STATE = "upLoadSuccess";
	private static final String DOWNLOAD_SUCCESS_STATE = "downLoadSuccess";

	/**
	 * Action names that execute compares against the action string sent from JavaScript; an
	 * unmatched name does nothing and execute still returns true.
	 */
	private static final String START_UPLOAD_MULTIPLE_ACTION = "startUpLoadMultiple";
	private static final String START_UPLOAD_ACTION = "startUpLoad";
	private static final String START_DOWNLOAD_ACTION = "startDownLoad";
	private static final String CANCEL_UPLOAD_ACTION = "cancelUpLoad";
	private static final String CANCEL_DOWNLOAD_ACTION = "cancelDownLoad";
	private static final String IS_WIFI_CONNECT_ACTION = "isWifiConnect";
	private static final String GET_UPLOAD_FILE_SIZE_ACTION = "getUpLoadFileSize";
	private static final String GET_DOWNLOAD_FILE_SIZE_ACTION = "getDownLoadFileSize";
	
	private static final String TAG = "FileServicePluginAndroid";
	
	/**
	 * Created on the first execute call and reused afterwards; newInstance hands back one shared
	 * service, so all plugins see the same URIs and app name.
	 */
	private AlneTro_FileService service; 
	/**
	 * Handles of the latest upload and download; each new start overwrites them, so a cancel only
	 * reaches the most recent transfer.
	 */
	private HttpHandler<String> upLoadHandle;
	private HttpHandler<File> downLoadHandle;
	/**
	 * Target path of the latest download, set in startDownLoad once the name has passed the
	 * directory check.
	 */
	private String clientUri = null;
	
	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		
		Log.i(TAG, "execute(" + action + ",{" + args + "},"+ callbackContext.getCallbackId() +")");
		
		Log.i(TAG, "==>action:" + action);
		
		// The service needs the activity context before any action, because initProperties derives
		// the server URIs and the app name from it.
		if(service == null)
		{
			service = AlneTro_FileService.newInstance();
			service.initProperties(cordova.getActivity());
		}

		if(action.equals(IS_WIFI_CONNECT_ACTION))
		{
			boolean res = service.isWifiConnect(cordova.getActivity());
			// The Wi-Fi state goes back as the string "true" or "false", not as a JSON boolean.
			callbackContext.success(res? "true": "false");
		}
		else if(action.equals(GET_UPLOAD_FILE_SIZE_ACTION))
		{ 
			String clientUri = args.getString(0);
			// Yields 0 when the path is not an existing regular file, so JavaScript cannot tell a
			// missing file from an empty one.
			long fileLength = service.getUpLoadFileLength(clientUri);
			
			JSONObject fileLengthResult = new JSONObject();
			fileLengthResult.put("fileLength", fileLength);
			
			callbackContext.success(fileLengthResult);
		}
		else if(action.equals(GET_DOWNLOAD_FILE_SIZE_ACTION))
		{ 
			String fileUUID = args.getString(0);
			// The size arrives later on the main thread through DownLoadFileLengthListener, with
			// -1 when the server request failed.
			service.handleAsyncServerFileLength(fileUUID,new DownLoadFileLengthListener(callbackContext));
		}
		else if(action.equals(START_UPLOAD_ACTION))
		{
			String  clientUri = args.getString(0);  
			// expireTime may be a day count or a ready "yyyy-MM-dd HH:mm:ss" string; getInt throws
			// JSONException when it is not numeric, and the catch then passes the raw string. For
			// example 7 sets the expiry seven days from now, while a timestamp string is sent
			// unchanged.
			try{
				int expireTime = args.getInt(1);
				Log.i(TAG, "expireTime:" + expireTime);
				
				upLoadHandle = service.upLoad(clientUri,expireTime,new ResultListener(callbackContext));
			}catch (JSONException e)
			{
				String expireTime = args.getString(1);
				Log.i(TAG, "expireTime:" + expireTime); 
				
				upLoadHandle = service.upLoad(clientUri,expireTime,new ResultListener(callbackContext));
			}
		}
		else if(action.equals(START_UPLOAD_MULTIPLE_ACTION))
		{
			// The first argument is one comma-separated string of paths, e.g. "a.jpg,b.jpg"
			// becomes two files sent as file_0 and file_1.
			String clientUriList = args.getString(0);  
			String[] clientUriArr = clientUriList.split(",");
			try
			{
				int expireTime = args.getInt(1);
				Log.i(TAG, "expireTime:" + expireTime); 
				
				upLoadHandle = service.upLoad(expireTime,new ResultListener(callbackContext),clientUriArr);
			}catch (JSONException e)
			{
				String expireTime = args.getString(1);
				Log.i(TAG, "expireTime:" + expireTime);
				
				upLoadHandle = service.upLoad(expireTime,new ResultListener(callbackContext),clientUriArr);
			}
		}
		else if(action.equals(START_DOWNLOAD_ACTION))
		{
			// Argument 0 is the server file UUID and argument 1 the local file name inside the
			// FileUtils directory.
			String fileName = args.getString(1);
			String fileUUID = args.getString(0);
			
			String dir = FileUtils.getDir(service.getContext(), null, null); 
			
			fileName = (fileName == null? String.valueOf(System.currentTimeMillis()): fileName);
			
			// isInsideDir rejects names that escape dir, such as "../x", before any request is
			// made; the error is reported and execute still returns true.
			String targetUri = dir + "/" + fileName;
			if(!isInsideDir(dir, targetUri))
			{
				callbackContext.error("invalid file name: " + fileName);
				return true;
			}
			
			clientUri = targetUri;
			
			// The listener gets clientUri so a failed download can delete the partly written file.
			downLoadHandle = service.downLoad(service.getDownLoadServerUri(),clientUri, service.getAppName(), fileUUID,new ResultListener(callbackContext, clientUri));
		}
		else if(action.equals(CANCEL_UPLOAD_ACTION))
		{
			// Null until the first upload starts in this plugin instance, so a cancel before that
			// does nothing.
			if(upLoadHandle != null){
				upLoadHandle.cancel();
			}
		}
		else if(action.equals(CANCEL_DOWNLOAD_ACTION))
		{
			if(downLoadHandle != null){
				downLoadHandle.cancel();
			}
		}
		
		return true;
	}
	
	/**
	 * Compares canonical paths, so ".." segments and symlinks are resolved; the separator added to
	 * base stops a sibling such as "/a/b2" from matching "/a/b". For dir "/a/b" and path
	 * "/a/b/../c", target is "/a/c", which lacks the prefix "/a/b/", so the result is false; dir
	 * itself also fails, and any IOException yields false.
	 */
	private static boolean isInsideDir(String dir, String path)
	{
		try {
			String base = new File(dir + "/").getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}
	
	private String saveFileForDemo(String fileName,TYPE type)  
	{ 
	    String result = null;  
	    
	    String dir = FileUtils.getDir(cordova.getActivity(), null, type); 
	    File dirFile = new File(dir);
	    if(!dirFile.exists()) dirFile.mkdirs();
	    
	    String path = dir + "/" + fileName;
	    File file = new File(path);
	    if(!file.exists()){
	        try {  
	            InputStream is = cordova.getActivity().getResources().getAssets().open("test.jpg");  
	            OutputStream os = new FileOutputStream(file); 
	            int len = 0;  
	            byte[] tmp = new byte[4096];
	            while(true){
		            len = is.read(tmp); 
		            if(len == -1) break;
		            os.write(tmp, 0, len);  
	            }
	            os.flush();
	            is.close();  
	            os.close();  
	        } catch (IOException e) {  
	            e.printStackTrace();
	            return result;
	        }  
	    }
        result = file.getAbsolutePath();  
	    return result;  
	} 
	
	/**
	 * Adapts xUtils transfer callbacks to one Cordova callback; failures and both kinds of success
	 * go out through success, so JavaScript tells them apart by the STATE value.
	 */
	private class ResultListener<T> extends RequestCallBack<T>
	{
		private CallbackContext callbackContext;
		private String clientUri = null; // the download's file; uploads keep their file
		
		public ResultListener(CallbackContext callbackContext){
			this.callbackContext = callbackContext;
		}
		
		public ResultListener(CallbackContext callbackContext, String clientUri){
			this(callbackContext);
			this.clientUri = clientUri;
		}
		
		@Override
		public void onFailure(HttpException exception, String msg) {
			JSONObject json = new JSONObject();
			
			try {
				// if the request failed and the file exists, delete it
				if(clientUri != null)
				{  
					File file = new File(clientUri);
					if(file.exists()){
						file.delete();
					}
				}  
				
				// The failure is delivered with success, not error, carrying the xUtils message
				// under Exception.
				json.put("STATE", FAILURE_STATE);
				json.put("Exception", msg);
				
				callbackContext.success(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Log.i(TAG,"onFailure: " + msg);
		}

		@Override
		public void onSuccess(ResponseInfo<T> responseInfo) {
			Log.i(TAG,"Success");
			
			Object obj = responseInfo.result;
			
			// A File result means a download finished; its path is reported and the file is handed
			// to OpenFile, whose exceptions are swallowed so the success callback still goes out.
			if(obj instanceof File )
			{
				String filePath = ((File)obj).getAbsolutePath();
				
				JSONObject json = new JSONObject();
				
				try {
					json.put("STATE", DOWNLOAD_SUCCESS_STATE);
					json.put("successInfo", filePath);
					
					try{
						OpenFile openFile = new OpenFile();
						openFile.openAllFile(cordova.getActivity().getApplicationContext(), new File(filePath));
					}catch (Exception e){
					}
					
					callbackContext.success(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}  
			} 
			
			// A String result is an upload reply; it must parse as a JSON object, which is
			// returned with STATE added, otherwise onFailure reports the parse error, deleting
			// nothing because an upload listener has no clientUri.
			if(obj instanceof String){
				try {
					JSONObject remoteJson = new JSONObject((String)obj);

					JSONObject json = remoteJson;
					json.put("STATE", UPLOAD_SUCCESS_STATE);
					
					callbackContext.success(json);
				} catch (Exception e) {
					e.printStackTrace();
					onFailure(null, e.getMessage());
				}
			}
		}

		@Override
		public void onStart() {
			JSONObject json = new JSONObject();
			try {
				json.put("STATE", START_STATE);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Log.i(TAG,"Start");
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			
			Log.i(TAG, String.valueOf(isUploading));
			JSONObject json = new JSONObject();
			try {
				json.put("STATE", LOADING_STATE);
				json.put("total", total);
				json.put("current", current);
				
				Log.i(TAG, "current:" + current + "/" + total);
			} catch (JSONException e) { 
				e.printStackTrace();
			}  
			
		}
	}
	
	/**
	 * Forwards the asynchronous server file size to JavaScript as {fileLength: n}, where n is -1
	 * when the request failed.
	 */
	private class DownLoadFileLengthListener implements CallBack{

		private CallbackContext callbackContext;
		
		public DownLoadFileLengthListener(CallbackContext callbackContext){
			this.callbackContext = callbackContext;
		}
		
		@Override
		public void handleResult(Long result) {
			if(callbackContext != null){
				JSONObject json = new JSONObject();
				try {
					Log.i(TAG, "result: " + result);
					json.put("fileLength", result);
					
					callbackContext.success(json);
				} catch (JSONException e) {
					 e.printStackTrace();
				}
			}
		}
		
	}
	
}
