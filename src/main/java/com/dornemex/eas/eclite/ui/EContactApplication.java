/*
 * Application subclass that prepares the app when the process starts and reacts to login and
 * data-wipe events. onCreate loads the shell context, sets the server endpoints from it, restores
 * the last logged-in person and opens the local database only in the main process. onMessage
 * handles auth token responses: it parses the user into Me, records the person and company ids,
 * appends the person to a login list, opens the database and caches the last login values.
 * onEraseData wipes the app's directories, preferences and caches. State is shared through static
 * fields: the instance, the DfineAction ids and RuntimeConfig.activityVisible.
 */
package com.dornemex.eas.eclite.ui;

import android.app.ActivityManager;
import android.content.Context;
import android.os.SystemClock;

import com.baidu.frontia.FrontiaApplication;
import com.melvenix.android.config.RuntimeConfig;
import com.melvenix.android.dao.AttachmentDaoHelper;
import com.melvenix.android.util.KLog;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.cache.DraftCacheItem;
import com.dornemex.eas.eclite.cache.GroupCacheItem;
import com.dornemex.eas.eclite.cache.InviteCacheItem;
import com.dornemex.eas.eclite.cache.LocalAppCacheItem;
import com.dornemex.eas.eclite.cache.MsgAttachCacheItem;
import com.dornemex.eas.eclite.cache.MsgCacheItem;
import com.dornemex.eas.eclite.cache.NewColleaguesCacheItem;
import com.dornemex.eas.eclite.cache.ParticipantCacheItem;
import com.dornemex.eas.eclite.cache.PersonCacheItem;
import com.dornemex.eas.eclite.cache.PortalAppCacheItem;
import com.dornemex.eas.eclite.cache.PublicAccountCacheItem;
import com.dornemex.eas.eclite.cache.PublicGroupCacheItem;
import com.dornemex.eas.eclite.commons.ECContextParameter;
import com.dornemex.eas.eclite.commons.store.StoreManager;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.support.net.HttpRemoter;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.support.net.state.NetworkStateReceiver;
import com.dornemex.eas.eclite.ui.utils.AndroidUtils;
import com.dornemex.eas.eclite.ui.utils.DfineAction;
import com.dornemex.eas.eclite.ui.utils.ECUtils;
import com.dornemex.eas.eclite.ui.utils.LogUtil;
import com.dornemex.eas.eclite.ui.utils.StringUtils;
import com.dornemex.emp.net.message.mcloud.AuthTokenResponse;
import com.dornemex.emp.shell.module.AppSPConfigModule;
import com.dornemex.emp.shell.module.ShellAppearanceControlModule;
import com.dornemex.emp.shell.module.ShellContextParamsModule;
import com.dornemex.emp.shell.module.ShellSPConfigModule;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class EContactApplication extends FrontiaApplication {
   
    /**
     * Assigned in onCreate, so getInstance returns null before the application has been created.
     */
    private static EContactApplication instance;

    public static EContactApplication getInstance() {
        return instance;
    }
    
    /**
     * Clears the shared flag that isActivityVisible reports, so other code can tell whether an
     * activity is in front.
     */
    public static void activityPaused() {
        KLog.d("melvenix", "activityVisible set false");
        RuntimeConfig.activityVisible = false;
    }

    public static void activityResumed() {
        KLog.d("melvenix", "activityVisible set true");
        RuntimeConfig.activityVisible = true;
    }

    public static boolean isActivityVisible() {
        return RuntimeConfig.activityVisible;
    }

    /**
     * The deprecated voice directory is deleted on a separate thread so startup does not wait for
     * it; deleteQuietly swallows any error.
     */
    private void cleanAmrVoiceDir(){
    	new Thread(){
    		@Override
    		public void run() {
    			FileUtils.deleteQuietly(new File(ECContextParameter.VOICE_PATH_DEPREATED));
    		}
    	}.start();
    }
    
    private void ensureHeadersDir(){
    	File headersPath = new File(ECContextParameter.getHeaderPicPath());
    	// mkdirs also creates missing parent directories; its result is not checked.
    	if(headersPath.exists() == false){
    		headersPath.mkdirs();
    	}
    }
    
    public void initDB() {
        initDB(this);
    }

    /**
     * The database name, version and path must be set, and the stores registered, before
     * initDBOpenHelper runs. Both onCreate and onMessage call this, so it can run more than once
     * in a process.
     */
    public static void initDB(final Context ctx) {
    	long t0 = SystemClock.uptimeMillis();
        
        LogUtil.i("EMP", "Init Database begin...");
        // The same version number is saved to the cache at the end, once the open helper is set
        // up.
        int versionCode = 60;
        StoreManager.dbName("xt");
        StoreManager.dbVersion(versionCode);
        StoreManager.dbPath(ECContextParameter.getDbPath());

        StoreManager.clear();
        StoreManager.regStores(DraftCacheItem.DUMY, GroupCacheItem.DUMY,
                MsgCacheItem.DUMY, ParticipantCacheItem.DUMY,
                PersonCacheItem.DUMY, InviteCacheItem.DUMY,
                PublicGroupCacheItem.DUMY, MsgAttachCacheItem.DUMY,
                NewColleaguesCacheItem.DUMY, LocalAppCacheItem.DUMY, PortalAppCacheItem.DUMY,PublicAccountCacheItem.DUMY);
        StoreManager.getInstance().initDBOpenHelper(ctx);

        Cache.saveCacheDBVersion(versionCode);
        long t1 = SystemClock.uptimeMillis();
        LogUtil.i("EMP", "Init Database ok! costed:" + (t1 - t0) + "ms");        
    }

    /**
     * Finds this process by matching its pid against the running processes and returns its name,
     * or null when no entry matches.
     */
    public String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager
                .getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

    @Override
    public void onCreate() {
    	// The DNS check runs before super.onCreate and only when the network is up.
    	if(NetworkStateReceiver.isNetworkAvailable()){
    		HttpRemoter.checkDns();//当前网络可用时检测DNS
    	}
        
        super.onCreate();
        instance = this;
        AndroidUtils.regAppContext(this);

        // Startup cannot go on without the shell context, so a failed load throws instead of
        // continuing.
        if (ShellContextParamsModule.getInstance().initContext(this).load() == false) {            
            throw new RuntimeException("初始化应用壳失败,确认AndroidManifest中配置了相关的meta-data？");
        }
        // The endpoints come from the shell context and can only be read after it has loaded.
        HttpRemoter.setupCloudServerEndPoint(ShellContextParamsModule.getInstance().getmCloudEndPoint());
        HttpRemoter.setupOpenServerEndPoint(ShellContextParamsModule.getInstance().getOpenEndPoint());
        AppSPConfigModule.getInstance().load();
        String lastUserPersonId = Cache.getLastLoginUserName();
        
        // Only a remembered person who is still logged in gets their ids restored and the database
        // opened at startup.
        if(!StringUtils.isBlank(lastUserPersonId)){
	        DfineAction.currentPersonId = lastUserPersonId;
	        if(ECUtils.isLogin()){
	        	DfineAction.currentOpenId = Me.get().openId;
	        	String processName = getCurProcessName(this);
	            LogUtil.i("EMP", "CurProcessName:" + processName);
	            // Comparing the process name with the package name limits database setup to the
	            // main process, so other processes of the app skip it.
	            if (this.getPackageName().equals(processName)) {
	                initDB();//初始化数据库
	            }
	        }
        }
        ShellAppearanceControlModule.getInstance().initContext(this).load();
        // The remoters are set up only when the network is available at startup.
        if(NetworkStateReceiver.isNetworkAvailable()){
            HttpRemoter.initRemoters();        	
        }
        ensureHeadersDir();
        cleanAmrVoiceDir();
    }
    
    public void onMessage(Response resp){
    	// Responses of any other type are ignored.
    	if(resp instanceof AuthTokenResponse){
    	    AuthTokenResponse authTokenResp = (AuthTokenResponse)resp;
            AuthTokenResponse.ExtraData authData = authTokenResp.getExtraData();
            if(authData != null){
                Me.parse(this, authData.plainObject);
            }
                
    	    ShellContextParamsModule cm = ShellContextParamsModule.getInstance();
	        
    	    final String personId = Me.get().id;
	        String lastUserPersonId = Cache.getLastLoginUserName();
	        String last3gNO = Cache.getLast3GNo();

	        LogUtil.i("dalvikvm-T9", "last3gNO---" + last3gNO);
	        LogUtil.i("dalvikvm-T9", "CurCust3gNo---" + Me.get().open_eid);
	        LogUtil.i("dalvikvm-T9", "personId---" + personId);
	        LogUtil.i("dalvikvm-T9", "lastUserPersonId---" +lastUserPersonId);
	        DfineAction.insertEnable = true;
        	if(!StringUtils.isBlank(personId)){
        		DfineAction.currentPersonId = personId;
        		DfineAction.currentOpenId = Me.get().openId;
        		
                // The key holds the open id and the open eid joined with no separator.
                AppSPConfigModule.getInstance().putString("switch_company_current", DfineAction.currentOpenId + Me.get().open_eid);
        		String login_personid_list = AppSPConfigModule.getInstance().fetchString("Login_Personid_list");
        		// The list is comma-separated, and a person id is appended on every login even if
        		// it is already there; for example, "p1" followed by another login as p1 gives
        		// "p1,p1".
        		if(StringUtils.isBlank(login_personid_list)){
        			AppSPConfigModule.getInstance().putString("Login_Personid_list", personId);
        		}else{
        			AppSPConfigModule.getInstance().putString("Login_Personid_list", login_personid_list + "," + personId);
        		}
        		String processName = getCurProcessName(this);
                LogUtil.i("EMP", "CurProcessName:" + processName);
                if (this.getPackageName().equals(processName)) {
                    initDB();        
                }
        	}  
	        // The last login name and 3G number are cached even when the person id is blank.
	        Cache.cacheLastLoginUserName(personId);
			Cache.cacheLast3GNo(cm.getCurCust3gNo());
    	}
    }
    
    private String getEmailDomain(String userName){
    	if (userName == null) {
            return "";
        }

        int atSignIndex = userName.indexOf("@");
        String domain = null;
        if (atSignIndex > 0) {
        	domain = userName.substring(atSignIndex + 1);
        }

        return domain;
    	
    }

    public void onEraseData() {        
        try {            
            // An IOException from either cleanDirectory is printed after the remaining steps,
            // including the preference and index cleanup, have still run.
            ShellContextParamsModule shellContext = ShellContextParamsModule.getInstance();
            try {
                try {
                    FileUtils.cleanDirectory(new File(shellContext.getAppDataDir()));
                } finally {
                    // This finally clears the files directory even when clearing the app data
                    // directory throws.
                    FileUtils.cleanDirectory(getFilesDir());
                }
            } finally {
                ShellSPConfigModule.getInstance().cleanSP(shellContext.getCurCust3gNo());
                ECUtils.clearPersonIndex();

                //清理掉缓存中的文件
                int clearCacheFlag = com.melvenix.android.util.FileUtils.ClearCache();//清理掉ClearCache下面的内容
                // Attachment records are removed only when ClearCache returns 0.
                if(clearCacheFlag == 0){
                	AttachmentDaoHelper mAttachmentDaoHelper = new AttachmentDaoHelper("");
                	mAttachmentDaoHelper.deleteAll();//clearCache下面的内容清理成功之后,清理掉数据库中的内容
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
