/*
 * Turns a message body's JSON into a list of MessageAttach records, and maps a few status keys to
 * drawable resources. parseMessageAttach is the entry point: it picks one of five parsers (parse,
 * parseNews, parseShare, parseText or parseShareFile) from the received message's msgType. Every
 * parser writes the same public fields, but each gives them its own meaning, so a reader must know
 * which parser built a record before using type, name or value. News, share and text records pass
 * through makeAsynImageSupport, which copies picUrl into the inherited image id and URL.
 * parseShareFile also writes back into the RecMessageItem it is given.
 */
package com.dornemex.eas.eclite.model;

import android.text.TextUtils;

import com.melvenix.android.util.KLog;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.ui.image.lib.ImageUitls;
import com.dornemex.eas.eclite.ui.utils.MD5;
import com.dornemex.eas.eclite.ui.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageAttach extends ImageUitls.AsynImageSupport {

    private static final long serialVersionUID = 1L;
    /**
     * Meaning depends on the parser: "billId" or "attach" from parse, the news model code "1" to
     * "4" from parseNews, the JSON appId from parseShare and parseText, or the file extension from
     * parseShareFile.
     */
    public String type;
    public String name;
    public String value;
    public String appid;
    public String title;
    public String picUrl;
    public String webpageUrl;
    public String dateTime;
    public List<ModelButton> buttons;
    /**
     * Model codes that parseNews copies into type, so the isMSGMODEL helpers below can test each
     * news item.
     */
    public static final String MSGMODEL_ONLY_TEXT = "1";
    public static final String MSGMODEL_SINGLE_TEXT_IMG = "2";
    public static final String MSGMODELE_MULTI_TEXT_IMG = "3";
    public static final String MSGMODEL_FOR_APP = "4";
    public String emojiType;

    /**
     * Comparing from the literal means a null emojiType gives false, not an exception, and
     * "ORIGINAL" also matches.
     */
    public boolean isOriginalEmoji() {
        if ("original".equalsIgnoreCase(emojiType)) {
            return true;
        }
        return false;
    }

    public boolean isMSGMODELE_MULTI_TEXT_IMG() {
        return MSGMODELE_MULTI_TEXT_IMG.equals(type);
    }

    public boolean isMSGMODEL_SINGLE_TEXT_IMG() {
        return MSGMODEL_SINGLE_TEXT_IMG.equals(type);
    }

    public boolean isMSGMODEL_FOR_APP() {
        return MSGMODEL_FOR_APP.equals(type);
    }

    public boolean isTypeOfAttach() {
        return "attach".equals(type);
    }

    /**
     * 图片 png,jpg,jpeg,gif,ico,bmp,dib,jfif,jpe,tif,tiff
     */
    public boolean isTypeOfImage() {
        // A blank type gives false. Otherwise type is lower-cased before the compare, so "JPG"
        // matches "jpg"; the extension list is fixed and holds eleven entries.
        if (!StringUtils.isBlank(type)) {
            for (String ext : new String[]{"png", "jpg", "gif", "bmp", "ico",
                    "jpeg", "dib", "jfif", "jpe", "tif", "tiff"}) {
                if (ext.equals(type.toLowerCase())) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * 日程任务 ..
     */

    public String todoMsgRemark1;
    public String todoMsgRemark2;
    public String todoMsgRemark3;
    public String todoMsgRemark4;
    public String todoMsgRemark5;
    public String todoMsgRemark6;
    public String todoMsgFromSys;
    public String todoMsgOpinion;
    public boolean todoNotify = false;


    /**
     * Entries are read by position in getTodoMsgFromSysIcon, so adding or reordering entries
     * changes which icon each key gets; index 0 is the fallback.
     */
    private static final int[] ICON_HAIER_SYS = { // from sys
            R.drawable.small_image_icon_r, R.drawable.icon_haier_evs,
            R.drawable.icon_haier_esp, R.drawable.icon_haier_eis,
            R.drawable.icon_haier_hrit, R.drawable.icon_haier_slpt,
            R.drawable.addgroup, R.drawable.icon_haier_rrs,

    };

    /**
     * Read by position in getDoneMsgOpinion; index 0 is both the default and the result for the
     * replied opinion.
     */
    private static final int[] BTN_HAIER_DONE_OPINION = { // 回复（已完成）//同意
            R.drawable.btn_haier_complete, R.drawable.btn_haier_agree,
            R.drawable.btn_haier_refuse,

    };

    /**
     * Keys match case-sensitively against the seven fixed keys. Null, empty or unknown keys all
     * give index 0, for example "evs" gets the default icon, not the one for "EVS".
     */
    public static final int getTodoMsgFromSysIcon(String keyStr) {
        int r = ICON_HAIER_SYS[0];
        if (keyStr != null && !"".equals(keyStr)) {
            if ("EVS".equals(keyStr)) {
                r = ICON_HAIER_SYS[1];
            } else if ("ESP".equals(keyStr)) {
                r = ICON_HAIER_SYS[2];
            } else if ("EIS".equals(keyStr)) {
                r = ICON_HAIER_SYS[3];
            } else if ("HRIT".equals(keyStr)) {
                r = ICON_HAIER_SYS[4];
            } else if ("SLPT".equals(keyStr)) {
                r = ICON_HAIER_SYS[5];
            } else if ("addgroup".equals(keyStr)) {
                r = ICON_HAIER_SYS[6];
            } else if ("365RRS".equals(keyStr)) {
                r = ICON_HAIER_SYS[7];
            }
        } else {
            r = ICON_HAIER_SYS[0];
        }
        return r;
    }

    /**
     * A null or unmatched opinion falls back to index 0. Only the three listed strings select an
     * entry, giving indices 1, 2 and 0 in that order.
     */
    public static final int getDoneMsgOpinion(String keyStr) {
        int r = BTN_HAIER_DONE_OPINION[0];
        if ("同意".equals(keyStr)) {
            r = BTN_HAIER_DONE_OPINION[1];
        } else if ("驳回".equals(keyStr)) {
            r = BTN_HAIER_DONE_OPINION[2];
        } else if ("已回复".equals(keyStr)) {
            r = BTN_HAIER_DONE_OPINION[0];
        }
        return r;
    }

    /**
     * parse json[].attach
     */
    public static List<MessageAttach> parse(JSONObject o) throws Exception {
        // The output order is fixed: a billId record first, then one record per usable "attach"
        // entry, then a type-only record. A body with all three parts and two attach entries gives
        // four records.
        List<MessageAttach> attachs = new ArrayList<MessageAttach>();
        String billId = Response.getString(o, "billId");
        if (billId != null) {
            MessageAttach a = new MessageAttach();
            a.type = "billId";
            a.name = "billId";
            a.value = billId;
            attachs.add(a);
        }
        if (o.has("attach") && !o.isNull("attach")) {
            JSONArray array = o.getJSONArray("attach");
            for (int i = 0, N = array.length(); i < N; i++) {
                JSONObject obj = array.getJSONObject(i);
                String name = Response.getString(obj, "name");
                String value = Response.getString(obj, "value");
                String appid = Response.getString(obj, "appid");
                // An entry is kept if either name or value is non-blank; it is dropped only when
                // both are blank.
                if (!StringUtils.isBlank(name) || !StringUtils.isBlank(value)) {
                    MessageAttach a = new MessageAttach();
                    a.type = "attach";
                    a.name = name;
                    a.value = value;
                    a.appid = appid;
                    attachs.add(a);
                }
            }
        }
        // This trailing record carries only type; name, value and appid stay null.
        if (o.has("type") && !o.isNull("type")) {
            MessageAttach a = new MessageAttach();
            a.type = o.optString("type");
            attachs.add(a);
        }

        return attachs;
    }

    /**
     * 解析短消息正文中的新闻类型
     */
    public static List<MessageAttach> parseNews(JSONObject o) throws Exception {
        KLog.d("melvenix", "MessageAttach.parseNews() was called");
        List<MessageAttach> attachs = new ArrayList<MessageAttach>();
        // A missing or null "list" returns an empty list before "model" is read.
        if (!o.has("list") || o.isNull("list")) return attachs;
        String model = Response.getString(o, "model");
        JSONArray array = o.getJSONArray("list");
        for (int i = 0, N = array.length(); i < N; i++) {
            JSONObject obj = array.getJSONObject(i);
            String title = Response.getString(obj, "title");
            String dateTime = Response.getString(obj, "date");
            String value = Response.getString(obj, "text");
            String url = Response.getString(obj, "url");
            String pic = Response.getString(obj, "name");
            String appid = Response.getString(obj, "appid");

            // An item with neither text nor url produces no record, so the result can be shorter
            // than the JSON array.
            if (StringUtils.isBlank(value) && StringUtils.isBlank(url)) {
                continue;
            }
            MessageAttach a = new MessageAttach();
            // The news model is copied into each item, so each record can be tested with
            // isMSGMODEL_* on its own. The JSON "text" goes to name, "url" to value, and the JSON
            // "name" goes to picUrl.
            a.type = model;
            a.name = value;
            a.value = url;
            a.picUrl = pic;

            a.title = title;
            a.dateTime = dateTime;
            a.appid = appid;

            a.todoNotify = o.optBoolean("todoNotify", false);
            a.todoMsgRemark1 = Response.getString(o, "field1");
            a.todoMsgRemark2 = Response.getString(o, "field2");
            a.todoMsgRemark3 = Response.getString(o, "field3");
            a.todoMsgRemark4 = Response.getString(o, "field4");
            a.todoMsgRemark5 = Response.getString(o, "field5");
            a.todoMsgRemark6 = Response.getString(o, "field6");
            a.todoMsgFromSys = Response.getString(o, "sysfrom");
            a.todoMsgOpinion = Response.getString(o, "opinion");

            // Must run after picUrl is set, because it derives the image id from picUrl.
            makeAsynImageSupport(a);
            // Buttons are parsed only for the app model "4"; for other models, or when the button
            // array is empty, buttons stays null.
            if (model != null && model.equals(MSGMODEL_FOR_APP)) {
                JSONArray btnArray = Response.getJSONArray(obj, "button");
                if (btnArray != null && btnArray.length() > 0) {
                    List<ModelButton> buttons = new ArrayList<>(btnArray.length());
                    for (int j = 0; j < btnArray.length(); j++) {
                        JSONObject buttonObj = btnArray.getJSONObject(j);
                        ModelButton button = ModelButton.parse(buttonObj);
                        buttons.add(button);
                    }
                    a.buttons = buttons;
                }
            }
            attachs.add(a);

        }

        return attachs;
    }

    /**
     * 解析新闻类型消息中的分享类型
     */
    public static List<MessageAttach> parseShare(JSONObject o) throws Exception {
        List<MessageAttach> attachs = new ArrayList<MessageAttach>();

        MessageAttach a = new MessageAttach();
        // type takes the JSON "appId", while the record's appid field comes from the separate
        // lower-case "appid" key, or from "lightAppId" when that is non-blank.
        String appid = Response.getString(o, "appId");

        String appName = Response.getString(o, "appName");
        String title = Response.getString(o, "title");
        String part2 = Response.getString(o, "content");
        String picUrl = Response.getString(o, "thumbUrl");
        String url = Response.getString(o, "webpageUrl");
        String appid2 = Response.getString(o, "appid");
        String lightAppId = Response.getString(o, "lightAppId");
        a.type = appid;
        a.name = appName;
        a.title = title;
        a.value = part2;
        a.picUrl = picUrl;
        a.webpageUrl = url;
        a.appid = appid2;

        if (!StringUtils.isBlank(lightAppId)) {
            a.appid = lightAppId;

        }
        makeAsynImageSupport(a); // make image id

        attachs.add(a); // add single attach item

        return attachs;
    }

    /**
     * 解析短消息正文中的文本类型
     */
    public static List<MessageAttach> parseText(JSONObject o) throws Exception {
        List<MessageAttach> attachs = new ArrayList<MessageAttach>();

        MessageAttach a = new MessageAttach();
        String appId = Response.getString(o, "appId");
        String appName = Response.getString(o, "appName");
        String webpageUrl = Response.getString(o, "webpageUrl");
        // value holds the effective duration and dateTime holds the client time, unlike the
        // meanings these fields have in news records.
        String EffectiveDuration = Response.getString(o, "effectiveDuration");
        String datetime = Response.getString(o, "clientTime");
        a.type = appId;
        a.name = appName;
        a.webpageUrl = webpageUrl;
        a.value = EffectiveDuration;
        a.dateTime = datetime;
        makeAsynImageSupport(a); // make image id
        attachs.add(a); // add single attach item

        return attachs;
    }

    /**
     * Holds file metadata in the generic fields: type is the extension, value the size, title the
     * key, picUrl the file id and dateTime the modification time. makeAsynImageSupport is not
     * called here, so no image id is set. It also updates recile: isGif becomes 1 only for an
     * image extension equal to lower-case "gif", and msgType is always set to 8, even when the
     * caller passed 10.
     */
    public static List<MessageAttach> parseShareFile(JSONObject o, RecMessageItem recile) throws Exception {
        List<MessageAttach> attachs = new ArrayList<MessageAttach>();

        MessageAttach a = new MessageAttach();
        a.name = Response.getString(o, "name"); // 文件名
        a.type = Response.getString(o, "ext");//文件后缀名
        a.value = Response.getString(o, "size");//文件的大小
        a.title = Response.getString(o, "skey");//文件或图片的 key
        a.picUrl = Response.getString(o, "file_id");//文件的 id
        a.dateTime = Response.getString(o, "mtime");//文件的修改时间
        a.emojiType = Response.getString(o, "emojiType");

        if (ImageUitls.isImageByExt(a.type)) {
            if ("gif".equals(a.type)) {
                recile.isGif = 1;
            }
        }
        recile.msgType = 8;

        a.webpageUrl = MessageAttach.MSGMODEL_ONLY_TEXT;
        attachs.add(a); // add single attach item

        return attachs;
    }

    /**
     * A null param returns null. Malformed JSON prints the stack trace and returns "", and a
     * missing key also gives "".
     */
    public static String parseEmojiType(String param) {
        if (param == null) {
            return null;
        }
        String emojiType = "";
        try {
            JSONObject jsonObj = new JSONObject(param);
            if (jsonObj != null) {
                emojiType = jsonObj.optString("emojiType", "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return emojiType;
    }

    /**
     * A blank picUrl leaves imageID and imageUrl as they were. Otherwise the MD5 of the URL
     * becomes the image id.
     */
    private static void makeAsynImageSupport(MessageAttach a) {
        if (!StringUtils.isBlank(a.picUrl)) {
            a.imageID = MD5.toMD5(a.picUrl);
            a.imageUrl = a.picUrl;
        }
    }

    /**
     * Dispatch: msgType 6 uses parseNews, 7 parseShare, 2 and 4 parseText, 8 and 10
     * parseShareFile, and any other value the generic parse. An empty param returns an empty list.
     * records is only replaced when a parser returns, so any exception yields an empty list rather
     * than partial results.
     */
    public static List<MessageAttach> parseMessageAttach(String param, RecMessageItem recMsg) {
        List<MessageAttach> records = new ArrayList<MessageAttach>();
        if (TextUtils.isEmpty(param)) {
            return records;
        }
        try {
            JSONObject json = new JSONObject(param);

            if (recMsg.msgType == 6) {
                records = MessageAttach.parseNews(json);
            } else if (recMsg.msgType == 7) {
                records = MessageAttach.parseShare(json);
            } else if (recMsg.msgType == 2) {
                records = MessageAttach.parseText(json);
            } else if (recMsg.msgType == 4) {
                records = MessageAttach.parseText(json);
            } else if (recMsg.msgType == 10 || recMsg.msgType == 8) {
                records = MessageAttach.parseShareFile(json, recMsg);
            } else {
                records = MessageAttach.parse(json);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return records;
    }
}
