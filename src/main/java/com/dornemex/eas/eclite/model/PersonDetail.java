/*
 * Holds one person or account record, parsed from JSON and extending the header type used by
 * HeaderController. parse either reuses the cached PersonDetail for an id-only object or builds a
 * new one from the full fields. hasOpened is a packed value that hasOpened() and isPublicAccount()
 * read as bits, and the isAdmin handling in parse depends on it already being set.
 * setPersonContactsByType must be called after contacts is filled to populate the phone and email
 * lists.
 */
package com.dornemex.eas.eclite.model;

import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.controller.HeaderController;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.ui.utils.MD5;
import com.dornemex.eas.eclite.ui.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PersonDetail extends HeaderController.Header {

    private static final long serialVersionUID = 1L;

    /** 用户参与的组织REST ID **/
    public String oid;

    /** 用户的微吧用户id值 **/
    public String wbUserId;

    /**
     * 判断是否可以被分享
     **/
    public int share = 1;

    /**
     * 账号订阅状态
     **/
    public int subscribe;

    /**
     * 用户身份
     **/
    public String identity_postion;

    /**
     * 备注（中文+全拼+简拼）
     **/
    public String note;

    /**
     * 最后使用时间
     **/
    public String lastUseTime;

    /**
     * 折叠状态
     **/
    public int fold = 0; // 0未折叠状态 1已折叠状态

    /**
     * 管理员
     **/
    public int manager = 0; // 0非管理员 1 管理员

    /**
     * 是否允许回复
     **/
    public int reply;

    /**
     * 是否可以取消订阅
     **/
    public int canUnsubscribe;

    public int groupPosition;
    public int childPosition;

    public String id;
    public String name;
    public String pinyin;
    public String defaultPhone;
    public String defaultEmail;
    public String department;
    public String jobTitle;
    public int status;
    public String menuStr;

    public List<XtMenu> menu = new ArrayList<XtMenu>();

    public List<Contact> contacts = new ArrayList<Contact>();

    public List<String> mobilePhone = new ArrayList<String>();

    public List<String> phone = new ArrayList<String>();

    public List<String> email = new ArrayList<String>();

    public List<Department> depts = new ArrayList<Department>();

    /**
     * 兼职
     */
    public boolean isPartTimeJob = false;
    // 部门领导
    public boolean isDeptLeader = false;

    public String firstPinyin;

    public String[] pinyins;

    public String stort = "";

    // 添加的第一个字母的元素
    public boolean isFirstAlphabet = false;

    /**
     * Holds -1 when the JSON status is 0. Otherwise it holds the status shifted right by one, or 0
     * or 1 from "hasOpened" when there is no status. Bit 0 is read by hasOpened() and bit 2 by
     * isPublicAccount().
     */
    public int hasOpened;

    /**
     * Clears the three lists first, so repeated calls do not duplicate entries. Contact type 1
     * goes to mobilePhone, 2 to phone and 3 to email; any other type is ignored.
     */
    public void setPersonContactsByType() {
        mobilePhone.clear();
        phone.clear();
        email.clear();
        for (Contact ct : this.contacts) {
            if (ct.type == 3) {
                email.add(ct.value);
            } else if (ct.type == 1) {
                mobilePhone.add(ct.value);
            } else if (ct.type == 2) {
                phone.add(ct.value);
            }
        }
    }

    public static PersonDetail parse(JSONObject json) throws Exception {
        PersonDetail person = null;
        // An object with an id but no name is treated as a reference. It returns the cached
        // instance itself and clears that instance's pinyin, so the change is visible to every
        // holder of the cached object.
        if (json.has("id") && !json.has("name")) {
            String personId = Response.getString(json, "id");
            person = Cache.getPersonDetail(personId);
            person.pinyin = "";
        } else {
            person = new PersonDetail();
            // A missing "share" key counts as true, giving 1.
            person.share = (json.optBoolean("share", true) == true ? 1 : 0);
            person.id = Response.getString(json, "id");
            person.name = Response.getString(json, "name");
            person.pinyin = Response.getString(json, "fullPinyin");
            person.defaultPhone = Response.getString(json, "defaultPhone");
            person.department = Response.getString(json, "department");
            person.jobTitle = Response.getString(json, "jobTitle");

            person.photoUrl = Response.getString(json, "photoUrl");
            person.photoId = Response.getString(json, "photoId");
            // photoId ends up as the MD5 of photoUrl, or "" when photoUrl is blank.
            person.photoId = StringUtils.isStickBlank(person.photoUrl) ? "" : MD5.toMD5(person.photoUrl);
            person.hasOpened = Response.getBoolean(json, "hasOpened") ? 1 : 0;
            // When present, status overrides hasOpened. For example, status 11 (binary 1011) gives
            // 5 (binary 101), so both hasOpened() and isPublicAccount() return true.
            if (json.has("status")) {
                int status = Response.getInt(json, "status");
                if (status == 0) {
                    person.hasOpened = -1;
                } else {
                    person.hasOpened = status >> 1;
                }
            }

            person.menuStr = Response.getString(json, "menu");
            if (json.has("menu") && !json.isNull("menu")) {
                JSONArray ary1 = json.getJSONArray("menu");
                for (int i = 0; i < ary1.length(); i++) {
                    person.menu.add(XtMenu.parse(ary1.getJSONObject(i)));
                }
            }
            if (json.has("subscribe")) {
                // The sense is inverted: a true "subscribe" stores 0 and false stores 1.
                person.subscribe = (Response.getBoolean(json, "subscribe") ? 0 : 1);
            }

            if (json.has("fold")) {
                person.fold = (Response.getBoolean(json, "fold") ? 1 : 0);
            }

            if (json.has("manager")) {
                person.manager = (Response.getBoolean(json, "manager") ? 1 : 0);
            }

            // This runs after hasOpened is final, because isPublicAccount reads it. For non-public
            // accounts the integer isAdmin replaces the manager value set just above.
            if (json.has("isAdmin") && !person.isPublicAccount()) {
                person.manager = (json.optInt("isAdmin", 0)); // hasOpen 已经被改变
            }

            person.reply = (Response.getBoolean(json, "reply") ? 1 : 0);

            person.canUnsubscribe = (Response.getBoolean(json, "canUnsubscribe") ? 1 : 0);

            person.note = Response.getString(json, "note");

            person.oid = json.optString("oid");

            person.wbUserId = Response.getString(json, "wbUserId");
        }

        return person;
    }

    /**
     * 是否开通微说 0 不开通，1开通
     */
    public boolean hasOpened() {
        return (this.hasOpened & 1) == 1;
    }

    /**
     * 1同事，否则公共账号
     */
    public boolean isPublicAccount() {
        // The hasOpened >= 0 test is needed because -1 has every bit set and would otherwise count
        // as public. A value of 4 (binary 100) is public, and 1 is not.
        return hasOpened >= 0 && (this.hasOpened >> 2 & 1) == 1;
    }

    /**
     * 公共账号是否可以被分享
     */
    public boolean isCanShare() {
        // Non-public accounts can always be shared; public ones only when share is 1.
        return !isPublicAccount() || this.share == 1;
    }

    /**
     * Two PersonDetail objects are equal when their ids are equal; any other object is left to the
     * superclass.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof PersonDetail) {
            PersonDetail obj = (PersonDetail) o;

            return this.id.equals(obj.id);
        }

        return super.equals(o);
    }

}
