/*
 * Holds one portal application entry: its identity, version, logo, links and install state.
 * Records come from three sources: parse maps server JSON keys onto the fields, fromJson uses Gson
 * with the field names themselves, and fromCursor reads a stored "json" column through the same
 * Gson path. Because of this, a record written with Gson must be read back with fromJson or
 * fromCursor, not with parse. parse also makes a non-blank pid the appId and registers the record
 * for async image loading. Two records are equal by appId.
 */
package com.dornemex.eas.eclite.model;

import android.database.Cursor;

import com.google.gson.Gson;
import com.melvenix.android.util.StringUtils;
import com.dornemex.eas.eclite.ui.image.lib.ImageUitls;
import com.dornemex.emp.net.message.mcloud.DefaultLightAppResponse;

import org.json.JSONObject;

public class PortalModel extends ImageUitls.AsynImageSupport {

    private static final long serialVersionUID = 1L;
    
    private int classifyId;
    
    private String classifyName;
    
 // 应用版本信息
    private String packageName;// 安卓包名
    private String version;// 远程版本
    private String localVersion;// 本地版本
    private String size;// 远程包大小
    

    private String  appName;        // 应用名称
    private String  appLogo;        // 应用图标                
    private boolean appGoumai;      // 是否购买                
    private boolean appAuth;        // 是否授权               
    
    /**是否是自己企业用户安装的应用，false：是，true：否*/
    private boolean deleted;
    private String appId;       // 作为接口调用的参数,废弃使用PID
    private String pid;         //宣传ID
    /**
     * An Integer, so null (not installed) can be told apart from the numeric states 1 and 2.
     */
    private Integer appStatus;  // 客户端状态:null 未安装 1 可升级 2已安装
    
    /**
     * parse always sets this to 0.
     */
    private Integer portalType; //网络应用
    
    private String defaultDrawableId;
    
    private int appType; // :应用类型： 1 Android应用
//                        2 WEB应用
//                        3 PC前端应用  4页面demo
    private int     appClientId;    //1右侧菜单拦
    
    private String appClientSchema; //跳转schema示例  例：countdown#haha         key#value     多个用；隔开
    private String appClientVersion; //版本信息
    private String versionUpdateTime;
    
    // 业务链接
    private String appDldURL;   // app下载URL 
    private String webURL;      // 应用访问URL 
    //下来应用返回的字段
    private String appNote;         //应用描述
    /**
     * Filled from the JSON "appActionMode" by parse; a missing key gives 0.
     */
    private int appActionMode; //2外部跳转支持  3支持内部跳转
    
    private boolean isNewApp = false;//是否是新应用
    
    /**
     * Held as a plain Object and never set by parse or by the Gson factories in the shown code;
     * callers attach it with setUpdateManager.
     */
    private Object updateManager;

    public Object getUpdateManager() {
        return updateManager;
    }

    public void setUpdateManager(Object updateManager) {
        this.updateManager = updateManager;
    }

    /**
     * 获取APK包大小
     */
    public String getSize() {
        return size;
    }

    /**
     * 设置APK包大小
     */
    public void setSize(String size) {
        this.size = size;
    }
   
    /**
     * 获取本地版本
     */
    public String getLocalVersion() {
        return localVersion;
    }

    /**
     * 设置本地版本
     */
    public void setLocalVersion(String localVersion) {
        this.localVersion = localVersion;
    }

    /**
     * 获取远程版本
     */
    public String getVersion() {
        return version;
    }

    /**
     * 设置远程版本
     */
    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * 获取应用所属分类
     */
    public int getClassifyId() {
        return classifyId;
    }

    /**
     * 应用所属分类
     */
    public void setClassifyId(int classifyId) {
        this.classifyId = classifyId;
    }

    /**
     * 获取应用所属分类名称
     */
    public String getClassifyName() {
        return classifyName;
    }

    /**
     * 设置应用所属分类名称
     */
    public void setClassifyName(String classifyName) {
        this.classifyName = classifyName;
    }
    
    /**
     * 是否是新应用 true:新应用
     */
    public boolean isNewApp() {
        return isNewApp;
    }

    /**
     * 设置是否是新应用
     */
    public void setIsNewApp(boolean isNewApp) {
        this.isNewApp = isNewApp;
    }
    
    /**
     * 获取默认logo
     */
    public String getDefaultDrawableId() {
        return defaultDrawableId;
    }

    /**
     * 设置默认logo
     */
    public void setDefaultDrawableId(String defaultDrawableId) {
        this.defaultDrawableId = defaultDrawableId;
    }
    
    /**
     * 获取应用类型
     */
    public Integer getPortalType() {
        return portalType;
    }

    /**
     * 设置应用类型
     */
    public void setPortalType(Integer portalType) {
        this.portalType = portalType;
    }
    
    /**
     * 获取应用状态
     */
    public Integer getAppStatus() {
        return appStatus;
    }

    /**
     * 设置应用状态
     */
    public void setAppStatus(Integer appStatus) {
        this.appStatus = appStatus;
    }
    
    /**
     * 获取应用类型
     */
    public int getAppType() {
        return appType;
    }

    /**
     * 设置应用类型
     */
    public void setAppType(int appType) {
        this.appType = appType;
    }
    
    /**
     * 获取应用ID
     */
    public String getAppId() {
        return appId;
    }

    /**
     * 设置应用ID
     */
    public void setAppId(String appId) {
        this.appId = appId;
    }
    
    /**
     * 获取应用客户端ID
     */
    public int getAppClientId() {
        return appClientId;
    }

    /**
     * 设置应用客户端ID
     */
    public void setAppClientId(int appClientId) {
        this.appClientId = appClientId;
    }

    /**
     * 获取应用名称
     */
    public String getAppName() {
        return appName;
    }

    /**
     * 设置应用名称
     */
    public void setAppName(String appName) {
        this.appName = appName;
    }
    
    /**
     * 获取包名
     */
    public String getPackageName() {
        return packageName;
    }
    
    /**
     * 设置包名
     */
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * 获取应用图标
     */
    public String getAppLogo() {
        return appLogo;
    }

    /**
     * 设置应用图标
     */
    public void setAppLogo(String appLogo) {
        this.appLogo = appLogo;
    }

    /**
     * 获取是否购买过
     */
    public boolean isAppGoumai() {
        return appGoumai;
    }

    /**
     * 设置是否购买过
     */
    public void setAppGoumai(boolean appGoumai) {
        this.appGoumai = appGoumai;
    }

    /**
     * 获取是否授权
     */
    public boolean isAppAuth() {
        return appAuth;
    }

    /**
     * 设置是否授权
     */
    public void setAppAuth(boolean appAuth) {
        this.appAuth = appAuth;
    }

    /**
     * 获取应用跳转schema
     */
    public String getAppClientSchema() {
        return appClientSchema;
    }

    /**
     * 设置应用跳转schema
     */
    public void setAppClientSchema(String appClientSchema) {
        this.appClientSchema = appClientSchema;
    }

    /**
     * 获取应用下载地址
     */
    public String getAppDldURL() {
        return appDldURL;
    }

    /**
     * 设置应用下载地址
     */
    public void setAppDldURL(String appDldURL) {
        this.appDldURL = appDldURL;
    }

    /**
     * 获取应用访问地址
     */
    public String getWebURL() {
        return webURL;
    }

    /**
     * 设置应用访问地址
     */
    public void setWebURL(String webURL) {
        this.webURL = webURL;
    }

    /**
     * 获取应用描述
     */
    public String getAppNote() {
        return appNote;
    }

    /**
     * 设置应用描述
     */
    public void setAppNote(String appNote) {
        this.appNote = appNote;
    }

    /**
     * 获取应用版本信息
     */
    public String getAppClientVersion() {
        return appClientVersion;
    }

    /**
     * 设置应用版本信息
     */
    public void setAppClientVersion(String appClientVersion) {
        this.appClientVersion = appClientVersion;
    }
    
    /**
     * 获取PID
     */
    public String getPid() {
        return pid;
    }

    /**
     * 设置PID
     */
    public void setPid(String pid) {
        this.pid = pid;
    }
    
    /**
     * Gson matches JSON keys to the private field names, so the input must use names such as
     * appNote and appDldURL, not the server keys parse reads, such as "appDesc" and "downloadURL".
     */
    public static PortalModel fromJson(String json) {
        return new Gson().fromJson(json, PortalModel.class);
    }
    
    public static PortalModel fromCursor(Cursor cursor){
        // Expects the row to have a "json" column holding Gson output for this class.
        PortalModel portal=new Gson().fromJson(cursor.getString(cursor.getColumnIndex("json")), PortalModel.class);
        return portal;
    }
    
    /**
     * Returns only the "id" column as a string; nothing is parsed.
     */
    public static String fromIdCursor(Cursor cursor){
        String appId=cursor.getString(cursor.getColumnIndex("id"));
        return appId;
    }
    
    /**
     * Equality by appId holds only when both appIds are non-null. Otherwise the superclass
     * decides.
     */
    @Override
    public boolean equals(Object o) {
        
        if(o instanceof PortalModel) {
            PortalModel obj = (PortalModel)o;
            
           if(this.appId != null && obj.getAppId()!=null){
               return this.appId.equals(obj.getAppId());
           }
        }
        
        return super.equals(o);
    }
    
    /**
     * The org.json opt methods return "" for missing strings, 0 for ints and false for booleans,
     * so no field set here is null.
     */
    public static PortalModel parse(JSONObject json) throws Exception{
        PortalModel record = new PortalModel();
        record.setAppType(json.optInt("appType"));
        record.setAppName(json.optString("appName"));
        record.setAppId(json.optString("appId"));
        record.setAppClientId(json.optInt("appClientId"));
        record.setAppNote(json.optString("appDesc"));
        record.setAppLogo(json.optString("appLogo"));
        record.setAppDldURL(json.optString("downloadURL"));
        record.setAppClientSchema(json.optString("appClientSchema"));
        record.setAppClientVersion(json.optString("appClientVersion"));
        record.setVersionUpdateTime(json.optString("versionUpdateTime"));
        record.setWebURL(json.optString("webURL"));
        record.setPid(json.optString("pid"));
        record.setAppActionMode(json.optInt("appActionMode"));
        record.setPackageName(json.optString("packageName"));
        record.setDeleted(json.optBoolean("deleted"));
        
        // pid takes precedence over appId when present
        if (!StringUtils.isStickBlank(record.getPid())) { 
            record.setAppId(record.getPid());
        }
       
        record.setPortalType(0);
        // Runs last, after the final appId and appLogo are set on the record.
        DefaultLightAppResponse.makeAsynImageSupport(record);
        return record;
    }

    public void setVersionUpdateTime(String versionUpdateTime) {
        this.versionUpdateTime = versionUpdateTime;
    }

    public String getVersionUpdateTime() {
        return versionUpdateTime;
    }

    public void setAppActionMode(int appActionMode) {
        this.appActionMode = appActionMode;
    }

    public int getAppActionMode() {
        return appActionMode;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }
}
