/*
 * Describes one outgoing chat message and converts between it and RecMessageItem. Factory methods
 * build a send item from a shared document, a received message, a news item or a status post, each
 * filling msgType, content and a JSON param string. changeToRec goes the other way: it builds a
 * local RecMessageItem and, once a server response exists, renames the voice or image files named
 * in the bundle to paths derived from the server msgId. The bundle keys Voice, SmallImg, BigImg
 * and isOriginImage link changeFromRecMessageItem, which fills them, to changeToRec, which reads
 * them. buildSendMessageItemParam turns mentions in the content into a notify param.
 */
package com.dornemex.eas.eclite.model;

import android.os.Bundle;

import com.melvenix.android.dao.XTMessageDataHelper;
import com.melvenix.android.domain.KdDocInfos;
import com.melvenix.android.domain.Status;
import com.melvenix.android.image.ImageUtils;
import com.melvenix.android.util.VerifyTools;
import com.dornemex.eas.eclite.controller.ImageController;
import com.dornemex.eas.eclite.message.MessageUtils;
import com.dornemex.eas.eclite.message.SendResponse;
import com.dornemex.eas.eclite.ui.utils.StringUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendMessageItem implements Serializable {
    /**
     * Message type codes; RecMessageItem tests the same numbers as literals.
     */
    public static final int TYPE_SYSTEM = 0;
    public static final int TYPE_CALL = 1;
    public static final int TYPE_TEXT = 2;
    public static final int TYPE_VOICE = 3;
    public static final int TYPE_IMAGE = 4;
    public static final int TYPE_TEXT_LINK = 5;
    public static final int TYPE_NEWS = 6;
    public static final int TYPE_SHARE = 7;
    public static final int TYPE_SHARE_FILE = 8;
    public static final int TYPE_PASSWORD = 9;
    public static final int TYPE_SHARE_IMAGE = 10;

    /**
     * Status codes; changeToRec uses STATUS_SENDING before a response and STATUS_READ after one.
     */
    public static final int STATUS_UNREAD = 0;
    public static final int STATUS_READ = 1;
    public static final int STATUS_LOADING = 2;
    public static final int STATUS_SENDING = 3;
    public static final int STATUS_PLAYING = 4;
    public static final int STATUS_FAIL = 5;
    /**
     * 消息所属的群ID
     */
    public String groupId;

    /**
     * 消息接收人
     */
    public String toUserId;

    /**
     * 消息正文
     */
    public String content;

    /**
     * 消息正文长度
     */
    public int msgLen;

    /**
     * 消息类型 0系统消息 2文字 3语音 4图片
     */
    public int msgType;

    /**
     * 消息ID
     */
    public String msgId;

    /**
     * 语音、图片消息的本地文件路径
     */
    public Bundle bundle;

    // gif标志
    public int isGif;
    // 发送的消息体
    public String param;

    public String publicId;

    private static final long serialVersionUID = 2843821277598571968L;
    // 发送成功后的原图路径
    public String oriPath = "";

    /**
     * Participant ids added by buildSendMessageItemParam for each mentioned name that matches; it
     * stays null when nothing matches.
     */
    public List<String> notifyTo;
    /**
     * Set to RecMessageItem.NOTIFY_TYPE_MENTION when the content contains mentions.
     */
    public int notifyType;

    /**
     * 用于本地模拟一个RecMessageItem
     */
    public RecMessageItem changeToRec(SendResponse response) {
        // With a null response the result is the pending copy: the local msgId, no sendTime and
        // STATUS_SENDING. With a response, the server's msgId and sendTime are used together with
        // STATUS_READ. direction is always set to 1 here.
        RecMessageItem recMsg = new RecMessageItem();
        recMsg.content = content;
        recMsg.fromUserId = Me.get().id;
        recMsg.msgId = response == null ? msgId : response.getMsgId();
        recMsg.msgType = msgType;
        recMsg.msgLen = msgLen;
        recMsg.sendTime = response == null ? "" : response.getSendTime();
        recMsg.status = response == null ? SendMessageItem.STATUS_SENDING : SendMessageItem.STATUS_READ;      // 3发送中 1已发送
        recMsg.direction = 1;
        recMsg.isGif = isGif;
        recMsg.paramJson = this.param;
        recMsg.oriPath = oriPath;

        // Share-file and share-image items get their attachment list rebuilt from this.param. Any
        // exception is printed and leaves recMsg.param null.
        if (recMsg.msgType == 10 || recMsg.msgType == 8) {
            try {
                recMsg.param = MessageAttach.parseShareFile(new JSONObject(this.param), recMsg);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Files are moved only once the server has assigned msgId, because the target file names
        // are generated from recMsg.msgId.
        if (response != null) {
            if (bundle != null) {
                if (msgType == SendMessageItem.TYPE_VOICE) {
                    final String srcPath = bundle.getString("Voice");
                    if (!StringUtils.isBlank(srcPath)) {
                        File srcFile = new File(srcPath);
                        if (srcFile.exists()) {
                            srcFile.renameTo(new File(MessageUtils.genMsgFileName(recMsg.msgId)));
                        }
                    }
                } else if (msgType == SendMessageItem.TYPE_IMAGE) {
                    final String smallImgPath = bundle.getString("SmallImg");
                    if (!StringUtils.isBlank(smallImgPath)) {
                        File srcFile = new File(smallImgPath);
                        if (srcFile.exists()) {
                            // oriPath first points at the small image. It is replaced by the big
                            // image's name below when that file exists, so the last file renamed
                            // decides oriPath.
                            String smallFileName = MessageUtils.genImageMsgFileName(recMsg.msgId, ImageController.SmallSize.x, ImageController.SmallSize.y);
                            recMsg.oriPath = smallFileName;
                            srcFile.renameTo(new File(smallFileName));
                        }
                    }

                    final String bigImgPath = bundle.getString("BigImg");
                    if (!StringUtils.isBlank(bigImgPath)) {
                        File srcFile = new File(bigImgPath);
                        String bigFileName;
                        if (srcFile.exists()) {
                            // A 0 by 0 size in the file name marks the original-size image. This
                            // matches the isOriginImage flag that changeFromRecMessageItem sets.
                            if (bundle.getBoolean("isOriginImage", false))
                                bigFileName = MessageUtils.genImageMsgFileName(recMsg.msgId, 0, 0);
                            else
                                bigFileName = MessageUtils.genImageMsgFileName(recMsg.msgId, ImageController.BigSize.x, ImageController.BigSize.y);
                            recMsg.oriPath = bigFileName;
                            srcFile.renameTo(new File(bigFileName));
                        }
                    }
                }
            }


        }

        // Reads bgType from the paramJson copied above, defaulting to "0".
        RecMessageItem.parseBg(recMsg);

        return recMsg;
    }

    /**
     * Creates the bundle on first use, so callers can put values without a null check.
     */
    public Bundle getBundle() {
        if (this.bundle == null) {
            this.bundle = new Bundle();
        }

        return this.bundle;
    }

    /**
     * Clears only the addressing, content, length and type fields; msgId, param, bundle and the
     * rest keep their values.
     */
    public void reset() {
        groupId = null;
        toUserId = null;
        content = null;
        msgLen = 0;
        msgType = 0;
    }

    /**
     * 将文件转换为发送实体
     */
    public static SendMessageItem fromFileForShare(KdDocInfos item) {
        // Builds a share-file message whose param carries the document's name, ext, size (as a
        // string), file_id and mtime. msgId is a local nanoTime-based string, and groupId is left
        // empty.
        if (item == null) {
            return null;
        }
        SendMessageItem sendMessageItem = new SendMessageItem();
        JSONObject jsObj = new JSONObject();
        try {
            String sharedObj = item.fileName;
            jsObj.put("name", sharedObj);
            jsObj.put("ext", item.fileExt);
            jsObj.put("size", String.valueOf(item.length));
            jsObj.put("file_id", item.fileID);
            jsObj.put("mtime", item.uploadDate);
            sendMessageItem.msgType = SendMessageItem.TYPE_SHARE_FILE;
            sendMessageItem.msgId = "" + System.nanoTime();
            sendMessageItem.groupId = "";
            if (sharedObj != null) {
                // msgLen is the character count of the file name, so a 10-character name gives 10.
                // It stays 0 when the name is null.
                sendMessageItem.msgLen = Integer.parseInt("" + sharedObj.length());
            }
            sendMessageItem.content = "[分享文件]:" + sharedObj;
            sendMessageItem.param = jsObj.toString();


        } catch (JSONException e) {
            e.printStackTrace();
        }


        return sendMessageItem;
    }

    /**
     * 将正文为文件的消息转换为发送实体
     */
    public static SendMessageItem fromRecMsgForShare(RecMessageItem recMsg) {
        // Type 10 is sent as share file (8). If the received message kept its raw paramJson, that
        // is reused, and msgId stays null while content is copied as is. Otherwise param is
        // rebuilt from the first attachment using fromFileForShare's keys plus emojiType, and
        // content becomes the share prefix plus the name. With neither paramJson nor attachments,
        // param stays null.
        if (recMsg == null) {
            return null;
        }
        SendMessageItem sendMessageItem = new SendMessageItem();
        sendMessageItem.msgType = recMsg.msgType;
        if (sendMessageItem.msgType == 10) {
            sendMessageItem.msgType = SendMessageItem.TYPE_SHARE_FILE;
        }
        sendMessageItem.content = recMsg.content;
        sendMessageItem.isGif = recMsg.isGif;
        sendMessageItem.msgLen = recMsg.msgLen;
        sendMessageItem.oriPath = recMsg.oriPath;
        if (recMsg.paramJson != null) {
            sendMessageItem.param = recMsg.paramJson;
        } else {
            JSONObject jsObj = new JSONObject();
            if (recMsg.param != null && !recMsg.param.isEmpty()) {
                try {
                    String sharedObj = recMsg.param.get(0).name;
                    jsObj.put("name", sharedObj);
                    jsObj.put("ext", recMsg.param.get(0).type);
                    // Attachment fields map onto the file keys: type becomes ext, value becomes
                    // size and picUrl becomes file_id.
                    jsObj.put("size", recMsg.param.get(0).value);
                    jsObj.put("file_id", recMsg.param.get(0).picUrl);
                    jsObj.put("mtime", recMsg.param.get(0).dateTime);
                    jsObj.put("emojiType", recMsg.param.get(0).emojiType);
                    sendMessageItem.msgId = "" + System.nanoTime();
                    sendMessageItem.groupId = "";
                    if (sharedObj != null) {
                        sendMessageItem.msgLen = Integer.parseInt("" + sharedObj.length());
                    }
                    sendMessageItem.content = "[分享文件]:" + sharedObj;
                    sendMessageItem.param = jsObj.toString();

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }

        return sendMessageItem;
    }

    /**
     * Builds the download URL for a message image. Width and height are set to the big size unless
     * bgType is "1" (case-insensitive), in which case they keep the Image defaults.
     */
    public static String getMsgImageUrl(RecMessageItem recMsg) {
        if (recMsg == null) {
            return null;
        }

        ImageController.Image image = new ImageController.Image();
        image.msgId = recMsg.msgId;
        image.isGif = recMsg.isGif;
        if (!("1".equalsIgnoreCase(recMsg.bgType))) {
            image.width = ImageController.BigSize.x;
            image.height = ImageController.BigSize.y;
        }
        return ImageUtils.makeImageUrl(image);
    }

    /**
     * 将接收的消息转换为发送实体
     */
    public static SendMessageItem changeFromRecMessageItem(RecMessageItem recMsg) {
        // Unlike fromRecMsgForShare, this keeps the received msgId and prepares the bundle so that
        // changeToRec can find the local files: the voice path, or the small and big image paths.
        if (recMsg == null) {
            return null;
        }
        SendMessageItem sendMessageItem = new SendMessageItem();
        sendMessageItem.msgId = recMsg.msgId;
        sendMessageItem.msgType = recMsg.msgType;
        if (sendMessageItem.msgType == 10) {
            sendMessageItem.msgType = SendMessageItem.TYPE_SHARE_FILE;
        }
        sendMessageItem.content = recMsg.content;
        sendMessageItem.msgLen = recMsg.msgLen;
        sendMessageItem.isGif = recMsg.isGif;
        sendMessageItem.oriPath = recMsg.oriPath;

        if (sendMessageItem.msgType == SendMessageItem.TYPE_VOICE) {
            File file = new File(MessageUtils.genMsgFileName(recMsg.msgId));
            sendMessageItem.getBundle().putString("Voice", file.getAbsolutePath());
        } else if (sendMessageItem.msgType == SendMessageItem.TYPE_IMAGE) {
            File file = new File(MessageUtils.genImageMsgFileName(recMsg.msgId, ImageController.SmallSize.x, ImageController.SmallSize.y));
            sendMessageItem.getBundle().putString("SmallImg", file.getAbsolutePath());

            // The big-size image is preferred. The original-size file is used only when the big
            // one is missing and the original exists, and isOriginImage records that so
            // changeToRec restores the 0 by 0 name.
            file = new File(MessageUtils.genImageMsgFileName(recMsg.msgId, ImageController.BigSize.x, ImageController.BigSize.y));
            File originFile = new File(MessageUtils.genImageMsgFileName(recMsg.msgId, 0, 0));
            if (!file.exists() && originFile.exists()) {
                file = originFile;
                sendMessageItem.getBundle().putBoolean("isOriginImage", true);
            }
            sendMessageItem.getBundle().putString("BigImg", file.getAbsolutePath());
        }

        if (recMsg.paramJson != null) {
            sendMessageItem.param = recMsg.paramJson;
        } else {
            JSONObject jsObj = new JSONObject();
            if (recMsg.param != null && !recMsg.param.isEmpty()) {
                try {
                    String sharedObj = recMsg.param.get(0).name;
                    jsObj.put("name", sharedObj);
                    jsObj.put("ext", recMsg.param.get(0).type);
                    jsObj.put("size", recMsg.param.get(0).value);
                    jsObj.put("file_id", recMsg.param.get(0).picUrl);
                    jsObj.put("mtime", recMsg.param.get(0).dateTime);
                    jsObj.put("emojiType", recMsg.param.get(0).emojiType);
                    // When param has to be rebuilt, msgId is replaced by a fresh nanoTime string,
                    // discarding the one copied above.
                    sendMessageItem.msgId = "" + System.nanoTime();
                    if (sharedObj != null) {
                        sendMessageItem.msgLen = Integer.parseInt("" + sharedObj.length());
                    }
                    sendMessageItem.content = "[分享文件]:" + sharedObj;
                    sendMessageItem.param = jsObj.toString();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return sendMessageItem;
    }

    /**
     * 将news消息转换为发送实体
     */
    public static SendMessageItem fromNewsForShare(String name, RecMessageItem recMsg, Group group) {
        // First calls resetNewsImage to fill a missing thumbnail from the group avatar. The first
        // attachment's title, its imageUrl under both thumb keys, value as webpageUrl and name as
        // content then go into the param, with the name argument as appName. recMsg must not be
        // null, because resetNewsImage returns null for it and item.content is read next. With no
        // attachments only content is set, and msgType stays 0.
        SendMessageItem sendMessageItem = new SendMessageItem();
        JSONObject jsObj = new JSONObject();

        RecMessageItem item = RecMessageItem.resetNewsImage(recMsg, group);
        sendMessageItem.content = item.content;
        if (item.param == null || item.param.isEmpty()) {
            return sendMessageItem;
        }

        try {
            String sharedObj = item.param.get(0).title;
            jsObj.put(ShareConstants.title, sharedObj);
            jsObj.put(ShareConstants.thumbData, item.param.get(0).imageUrl);
            jsObj.put(ShareConstants.thumbUrl, item.param.get(0).imageUrl);
            jsObj.put(ShareConstants.appName, name);
            jsObj.put(ShareConstants.webpageUrl, item.param.get(0).value);
            jsObj.put(ShareConstants.content, item.param.get(0).name);
            sendMessageItem.msgType = SendMessageItem.TYPE_SHARE;
            sendMessageItem.msgId = "" + System.nanoTime();
            sendMessageItem.param = jsObj.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sendMessageItem;
    }

    /**
     * 分享微博
     */
    public static SendMessageItem fromStatusForShare(Status status) {
        // Shares a status post as a share message. Its link is an in-app URI carrying status.id,
        // and its thumbnail is the poster's profile image. status and status.user must not be
        // null.
        SendMessageItem sendMessageItem = new SendMessageItem();
        JSONObject jsObj = new JSONObject();
        String title = "微博分享";
        String content = status.user.screenName + "分享的微博，请点击查看";
        try {
            jsObj.put(ShareConstants.title, title);
            jsObj.put(ShareConstants.thumbData, status.user.profileImageUrl);
            jsObj.put(ShareConstants.thumbUrl, status.user.profileImageUrl);
            jsObj.put(ShareConstants.appName, "动态");

            String urlAll = "cloudhub://status?id=" + status.id;
            jsObj.put(ShareConstants.webpageUrl, urlAll);
            jsObj.put(ShareConstants.content, content);
            sendMessageItem.msgType = SendMessageItem.TYPE_SHARE;
            sendMessageItem.msgId = "" + System.nanoTime();
            sendMessageItem.content = title;
            sendMessageItem.param = jsObj.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sendMessageItem;
    }

    /**
     * When the content names anyone, notifyType becomes mention and every group participant whose
     * name equals a mentioned name has its id appended to notifyTo. param is then overwritten with
     * only notifyType and notifyTo, replacing any earlier param. Blank content or no mentions
     * return item unchanged.
     */
    public static SendMessageItem buildSendMessageItemParam(SendMessageItem item) {
        if (StringUtils.isBlank(item.content)) {
            return item;
        }
        List<String> nameList = VerifyTools.getMentionNames(item.content);
        if (nameList == null || nameList.isEmpty()) {
            return item;
        }
        item.notifyType = RecMessageItem.NOTIFY_TYPE_MENTION;
        List<PersonDetail> paticipantList = XTMessageDataHelper.loadPaticipant(item.groupId);
        if (paticipantList != null && !paticipantList.isEmpty()) {
            for (String name : nameList) {
                if (name == null) {
                    continue;
                }
                // The inner loop does not stop at the first match, so two participants sharing a
                // name are both added, and a name mentioned twice adds its ids twice.
                for (PersonDetail p : paticipantList) {
                    if (p != null && name.equals(p.name)) {
                        if (item.notifyTo == null) {
                            item.notifyTo = new ArrayList<String>();
                        }
                        item.notifyTo.add(p.id);
                    }
                }
            }
        }

        try {
            JSONObject jsObj = new JSONObject();
            jsObj.put("notifyType", item.notifyType);
            // When no participant matched, notifyTo is left out and the JSON holds only
            // notifyType.
            if (item.notifyTo != null) {
                JSONArray jArr = new JSONArray(item.notifyTo);
                jsObj.put("notifyTo", jArr);
            }
            item.param = jsObj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return item;
    }
}
