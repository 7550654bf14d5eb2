package com.dornemex.eas.eclite.model;

import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.util.KLog;
import com.melvenix.android.util.VerifyTools;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.ui.utils.StringUtils;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RecMessageItem implements Serializable {
    /**
     * Notification kinds stored in notifyType; SendMessageItem.buildSendMessageItemParam sets
     * NOTIFY_TYPE_MENTION.
     */
    public static final int NOTIFY_TYPE_MENTION = 1;
    public static final int NOTIFY_TYPE_TASK = 2;
    public static final int NOTIFY_TYPE_APP = 3;

    public static final int todoPriStatus_todo = 0;
    public static final int todoPriStatus_done = 1;
    public static final int todoPriStatus_notice = 2;

    public String msgId;
    public String fromUserId;
    public String nickname;
    public String sendTime;
    public String content;
    public int msgLen;
    public int msgType;
    public int status;
    public int direction;
    /**
     * Parsed attachments; the permission checks and resetNewsImage look only at element 0.
     */
    public List<MessageAttach> param;
    /**
     * Raw param object as JSON text; parseBg reads bgType from it, and SendMessageItem reuses it
     * as the outgoing param whenever it is not null.
     */
    public String paramJson;
    public int todoPriStatus;
    public int isGif;
    public String oriPath = "";
    private static final long serialVersionUID = -8729135065071879174L;
    /**
     * SendMessageItem.getMsgImageUrl asks for the big image size unless this equals "1".
     */
    public String bgType = "0";
    public String notifyDesc;
    public int notifyType;
    /**
     * parse sets this to 1 when notifyDesc is blank, and otherwise copies status.
     */
    public int notifyStatus = 1;

    public RecMessageItem() {
        this.todoPriStatus = todoPriStatus_notice;
    }

    public RecMessageItem(final String msgId, final String fromUserId, final String nickname, final String sendTime, final int msgLen,
                          final int msgType, final int todoPriStatus, final String content, final int status, final int direction, final List<MessageAttach> param,
                          final String paramJson, final int isGif, final String oriPath, final String bgType, final String notifyDesc,
                          final int notifyType, final int notifyStatus) {
        this.msgId = msgId;
        this.fromUserId = fromUserId;
        this.nickname = nickname;
        this.sendTime = sendTime;
        this.msgLen = msgLen;
        this.msgType = msgType;
        this.todoPriStatus = todoPriStatus;
        this.content = content;
        this.status = status;
        this.direction = direction;
        this.param = param;
        this.paramJson = paramJson;
        this.isGif = isGif;
        this.oriPath = oriPath;
        this.bgType = bgType;
        this.notifyDesc = notifyDesc;
        this.notifyType = notifyType;
        this.notifyStatus = notifyStatus;
    }

    public boolean isTodoStatus() {
        return this.todoPriStatus == todoPriStatus_todo;
    }
    public boolean isDoneStatus() {
        return this.todoPriStatus == todoPriStatus_done;
    }
    public boolean isNoticeStatus() {
        return this.todoPriStatus == todoPriStatus_notice;
    }

    /**
     * Forwarding is refused for voice (3) and share (7) messages, using SendMessageItem's type
     * numbering. For share-image (10) it is refused only when the first attachment's emojiType is
     * original; a null or empty list allows it. Every other type returns true.
     */
    public boolean ifCanRelay() {
        if (msgType == 3) {
            return false;
        }
        if (msgType == 7) {
            return false;
        }
        if (msgType == 10) {
            if (param == null || param.isEmpty()) {
                return true;
            } else {
                if ("original".equals(param.get(0).emojiType)) {
                    return false;
                } else {
                    return true;
                }
            }
        }
        return true;
    }

    /**
     * Sharing is limited to types 8, 10, 2, 6 and 4 (share file, share image, text, news, image).
     * Within those, a first attachment marked original refuses, and a missing or empty attachment
     * list allows.
     */
    public boolean ifCanShare() {
        if ((msgType == 8) || (msgType == 10) || (msgType == 2) || (msgType == 6) || (msgType == 4)) {
            if (param == null || param.isEmpty()) {
                return true;
            } else {
                if ("original".equals(param.get(0).emojiType)) {
                    return false;
                } else {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Uses the same original-emoji rule as ifCanShare, but only types 8 and 10 can pass.
     */
    public boolean ifOnlyShareToStatus() {
        if ((msgType == 8) || (msgType == 10)) {
            if (param == null || param.isEmpty()) {
                return true;
            } else {
                if ("original".equals(param.get(0).emojiType)) {
                    return false;
                } else {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Uses the same rule again, restricted to share-file messages (type 8).
     */
    public boolean ifFileCollection() {
        if (msgType == 8) {
            if (param == null || param.isEmpty()) {
                return true;
            } else {
                if ("original".equals(param.get(0).emojiType)) {
                    return false;
                } else {
                    return true;
                }
            }
        }
        return false;
    }

    private static final String TODOSTATUS_NOTICE = "";
    private static final String TODOSTATUS_UNDO = "undo";
    private static final String TODOSTATUS_DONE = "done";

    private static int getTodoPriStatus(final String todoStatus) {
        int todoStatusInt = -1;
        if (todoStatus == null || TODOSTATUS_NOTICE.equals(todoStatus)) {
            todoStatusInt = todoPriStatus_notice;
        } else if (TODOSTATUS_UNDO.equals(todoStatus)) {
            todoStatusInt = todoPriStatus_todo;
        } else if (TODOSTATUS_DONE.equals(todoStatus)) {
            todoStatusInt = todoPriStatus_done;
        }
        return todoStatusInt;
    }

    /**
     * Reads the scalar fields through the Response helpers. Only when param is present and not
     * JSON null does it store param and dispatch by msgType: 6 to parseNews, 7 to parseShare, 2
     * and 4 to parseText, 8 and 10 to parseShareFile (which also receives the item), and anything
     * else to the generic parse. parseBg runs last so that bgType comes from the stored paramJson.
     * Exceptions from the attachment parsers propagate to the caller.
     */
    public static RecMessageItem parse(final JSONObject o) throws Exception {
        KLog.d("melvenix", "RecMessageItem.parse() was called");
        final RecMessageItem item = new RecMessageItem();
        item.msgId = Response.getString(o, "msgId");
        item.fromUserId = Response.getString(o, "fromUserId");
        item.nickname = Response.getString(o, "nickname");
        item.sendTime = Response.getString(o, "sendTime");
        item.content = Response.getString(o, "content");
        item.msgLen = Response.getInt(o, "msgLen");
        item.msgType = Response.getInt(o, "msgType");
        item.status = Response.getInt(o, "status");
        item.direction = Response.getInt(o, "direction");
        String todoStatus = Response.getString(o, "todoStatus");
        item.todoPriStatus = getTodoPriStatus(todoStatus);
        if (o.has("param") && !o.isNull("param")) {
            item.paramJson = o.optJSONObject("param").toString();
            item.notifyDesc = o.optJSONObject("param").optString("notifyDesc");
            item.notifyType = o.optJSONObject("param").optInt("notifyType");
            // Example: a blank notifyDesc gives notifyStatus 1 whatever status is, while a
            // non-blank one with status 0 gives 0.
            item.notifyStatus = StringUtils.isBlank(item.notifyDesc) ? 1 : item.status;
            if (item.msgType == 6) {
                item.param = MessageAttach.parseNews(o.getJSONObject("param"));
            } else if (item.msgType == 7) {
                item.param = MessageAttach.parseShare(o.getJSONObject("param"));
            } else if (item.msgType == 2) {
                item.param = MessageAttach.parseText(o.getJSONObject("param"));
            } else if (item.msgType == 4) {
                item.param = MessageAttach.parseText(o.getJSONObject("param"));
            } else if (item.msgType == 10 || item.msgType == 8) {
                item.param = MessageAttach.parseShareFile(o.getJSONObject("param"), item);
            } else {
                item.param = MessageAttach.parse(o.getJSONObject("param"));
            }
        }
        parseBg(item);
        return item;
    }

    /**
     * Resets bgType to "0" first, so a reused item does not keep an old value. It then overwrites
     * bgType only when paramJson holds a non-null bgType; a JSON parse failure is printed and
     * leaves "0".
     */
    public static void parseBg(final RecMessageItem item) {
        item.bgType = "0";
        if (item.paramJson == null || item.paramJson == "") {
            return;
        }

        try {
            JSONObject paramObject = new JSONObject(item.paramJson);
            if (paramObject.has("bgType") && !paramObject.isNull("bgType")) {
                item.bgType = paramObject.getString("bgType");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills a missing imageUrl on the first attachment with the group's avatar, changing recMsg's
     * own list and returning the same object. A null recMsg yields null; a null group or an empty
     * attachment list returns recMsg unchanged.
     */
    public static RecMessageItem resetNewsImage(RecMessageItem recMsg, Group group) {
        if (recMsg == null) {
            return null;
        }
        if (group == null) {
            return recMsg;
        }

        List<MessageAttach> atts = recMsg.param;
        if (atts == null || atts.isEmpty()) {
            return recMsg;
        }

        MessageAttach att = atts.get(0);
        if (att != null && VerifyTools.isEmpty(att.imageUrl)) {
            att.imageUrl = ImageLoaderUtils.getGroupAvatar(group);
            recMsg.param.set(0, att);
        }

        return recMsg;
    }

    public void copy(final RecMessageItem rmi) {
        msgId = rmi.msgId;
        fromUserId = rmi.fromUserId;
        if (!StringUtils.isBlank(rmi.sendTime)) {
            sendTime = rmi.sendTime;
        }
        msgLen = rmi.msgLen;
        msgType = rmi.msgType;
        content = rmi.content;
        status = rmi.status;
        direction = rmi.direction;
    }

    @Override
    public String toString() {
        return "RecMessageItem [msgId=" + msgId + "]";
    }
}
