/*
 * Models one menu entry read from a JSON object, with its child entries kept in sub, so one
 * parse() call on the root yields a whole menu tree. The isTypeOf methods match the type string
 * against four fixed values, and the class is Serializable, with every field a String or a list of
 * XtMenu.
 */
package com.dornemex.eas.eclite.model;

import com.dornemex.eas.eclite.support.net.Response;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("serial")
public class XtMenu implements Serializable{
    private static final String TYPE_CLICK = "click";
    private static final String TYPE_MENU = "menu";
    private static final String TYPE_VIEW = "view";
    private static final String TYPE_APP = "app";

    private static final long serialVersionUID = 1L;
    private String id;
    private String type;
    private String key;
    private String name;
    private String android;
    private String appid;

    private String url;
    private List<XtMenu> sub;
    
    public XtMenu(){
        // Starts sub empty, so an entry parsed without children still returns an empty list and
        // not null.
        sub = new ArrayList<XtMenu>();
    }

    /**
     * Reads each field with Response.getString and recurses into every element of "sub"; for
     * example {"type":"menu","sub":[{"type":"view"}]} yields a menu with one child whose
     * isTypeOfView() is true.
     */
    public static XtMenu parse(JSONObject o) throws Exception {
        XtMenu menu = new XtMenu();
        menu.id = Response.getString(o, "id");
        menu.type = Response.getString(o, "type");
        menu.key = Response.getString(o, "key");
        menu.name = Response.getString(o, "name");
        menu.android = Response.getString(o, "android");
        menu.appid = Response.getString(o, "appid");
        menu.url = Response.getString(o, "url");
        // A missing key and an explicit JSON null are both skipped and leave sub empty; a
        // non-object element makes getJSONObject throw out of parse.
        if(o.has("sub") && !o.isNull("sub")){
            JSONArray arr = o.getJSONArray("sub");
            for(int i = 0; i < arr.length(); i++){
                JSONObject obj = arr.getJSONObject(i);
                menu.sub.add(parse(obj));
            }
        }
        return menu;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    @SuppressWarnings("unused")
    private void setType(String type) {
        this.type = type;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAndroid() {
        return android;
    }

    public void setAndroid(String android) {
        this.android = android;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Returns the live list, so a caller that adds to it changes this menu.
     */
    public List<XtMenu> getSub() {
        return sub;
    }

    public void setSub(List<XtMenu> sub) {
        this.sub = sub;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }


    /**
     * The comparisons are exact and case-sensitive, and a null type makes all four checks false.
     */
    public boolean isTypeOfApp() {
        return TYPE_APP.equals(this.type);
    }

    public boolean isTypeOfClick() {
        return TYPE_CLICK.equals(this.type);
    }

    public boolean isTypeOfMenu() {
        return TYPE_MENU.equals(this.type);
    }

    public boolean isTypeOfView() {
        return TYPE_VIEW.equals(this.type);
    }
}
