/*
 * Models one conversation. fromCursor copies a database row into the public fields and parses the
 * menu JSON. It then hands the group to getGroupFromCache, which fills in participants and the
 * last message from a shared cache, the database or the message cache, and stores the result back.
 * The status field is a bitmask read and changed by the flag helpers, and the stick helpers sort
 * groups into pinning levels.
 */
package com.dornemex.eas.eclite.model;

import android.database.Cursor;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.melvenix.android.config.MelvenixConfiguration;
import com.melvenix.android.dao.XTMessageDataHelper;
import com.dornemex.eas.eclite.cache.MsgCacheItem;
import com.dornemex.eas.eclite.controller.HeaderController;
import com.dornemex.eas.eclite.ui.utils.StringUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class Group extends HeaderController.Header {
	private static final long serialVersionUID = 1L;

	public static final String INVENTED_GROUP_ID = "Android_PublicAccount"; // 公众号
	public static final String REPORT_GROUP_ID = "Android_PublicReport";// 汇报圈
	public static final String NEWREPORT_GROUP_ID = "Android_PublicNewReport";// 汇报圈新版
	public static final String PERSON_ID_MSG_TODO = "XT-10001"; // 假人:待办任务

    public static final int STICK_LEVEL_FIRST = 10;// 置顶等级1-待办任务
    public static final int STICK_LEVEL_SECOND = 5;// 置顶等级2-公众号
    public static final int STICK_LEVEL_FINALLY = 1;// 置顶等级3-普通群聊

    public String creator;
	public String groupId;
	public int    groupType; // 1:点对点聊天 2:群聊 >3 是公众号 
	public String tag;
	public String subTag;
	public String groupName;  
	public int    stickFlag = 0;//置顶等级
	public int    unreadVdCount;
	public int    unreadCount;
	public int    mentionUnreadCount;
	public int    notifyUnreadCount = 0;
	public String lastMsgSendTime;
	public String draftMsg;
	public String lastDraftTime;
	public String lastMsgId;
	public String lastMsgContent;

	public String[] paticipantUrls;
	public List<PersonDetail> paticipant = new LinkedList<>();

	public transient RecMessageItem lastMsg;

	public String publicId; // when it's public account, the id of autor
	public String groupMessage;
	public boolean isSubscribeGroup = false;

	public int unreadCount_ = 0; 
	public List<XtMenu> menu = new ArrayList<>();
	public String menuStr;
	
	public int fold = 0;
	public int manager = 0;
	
	public String notifyDesc;
	public int notifyType;
	/**
	 * Read as bits: bit 0 enabled, bit 1 push, bit 2 top, bit 3 collected, bit 4 announce or
	 * external; the default 3 (binary 11) means enabled with push on.
	 */
	public int status = 3; // 1:enable 0:disable  ,  2:groupPush 3:GroupNoPush , 3:Collected 2:NoCollected
	public String nickNameMap;
	
	public String toString() {
		return "groupId:" + groupId + " groupName:" + groupName + " unreadCount:" + unreadCount;
	}

    /**
     * True only when the first participant is the to-do pseudo person; a null or empty participant
     * list gives false.
     */
    public boolean isStickFirst() {
        boolean result = false;
        if (paticipant != null && !paticipant.isEmpty()) {
            PersonDetail user = paticipant.get(0);
            if (user != null) {
                if (PERSON_ID_MSG_TODO.equals(user.id)) {
                    result = true;
                }
            }
        }
        return result;
    }

    public boolean isStickSecond() {
        return isInventGroup();
    }

    public boolean isStickFinally() {
        return false;
    }

	public boolean isInventGroup() {
		return INVENTED_GROUP_ID.equals(groupId);
	}
	
	public boolean isReportGroup() {
		return REPORT_GROUP_ID.equals(groupId);
	}
	
	public boolean isNewReportGroup() {
		return NEWREPORT_GROUP_ID.equals(groupId);
	}
	/**
	 * Inclusive range, so types 7 and 8, which disable the chat bottom and mark to-do groups, also
	 * count as public accounts.
	 */
	public boolean isPublicAccount() {
		return groupType >= 3 && groupType <= 8;
	}
	
	public boolean isUnableChatBottom(){
		return !isEnable() || groupType == 7 || groupType == 8;
	}
	
	// 判断当前群组是否为待办任务
	public boolean isTodoTaskGroup(){
	    return groupType == 8;
	}
	/*
	 * 判断群组是否已删除 
	 */
	public boolean isEnable()
	{
		return (status & 1) == 1;
	}
	
	/* 
	 * 判断群组是否开启推送 
	 */
	public boolean isEnablePush()
	{
		return ((status >> 1) & 1) == 1;
	}
	
	/* 
	 * 判断群组是否显示公告
	 */
	public boolean isShowAnnounce()
	{
		return ((status >> 4) & 1) == 1;
	}
	
	public boolean isCollected() {
		return ((status >> 3) & 1) == 1;
	}
	
	/**
	 * Toggles bit 2 without touching other bits: status 3 becomes 7, and calling again turns 7
	 * back into 3.
	 */
	public void setTop() {
		if (((status >> 2) & 1) == 1)
		{
			status -= 4;
		}
		else
		{
			status += 4;
		}
	}
	
	public boolean isExtGroup() {
	  // Bit 4 is the same bit isShowAnnounce tests, so either that bit or the group id suffix
	  // marks the group as external.
	  return (((status >> 4) & 1) == 1) || isExtGroupByGroupId(groupId);
	}
	
	public static boolean isExtGroupByGroupId(String groupId) {
		return groupId != null && groupId.endsWith(MelvenixConfiguration.OUTER_ENDING);
	}
	
	/* 
	 * 判断群组是否置顶
	 */
	public boolean isTop()
	{
		return ((status >> 2) & 1) == 1;
	}
	

	private static final int MAX_CACHE_SIZE = 200;
	/**
	 * Static and keyed by groupId, so all Group instances share it; beyond 200 entries the least
	 * recently used group is evicted.
	 */
	private static final LruCache<String, Group> LRUCACHE = new LruCache<String, Group>(MAX_CACHE_SIZE);
	
	public static void clearGroupCache() {
		LRUCACHE.evictAll();
	}
	
	public static void addGroupToCache(Group g) {
		if (g != null) {
				LRUCACHE.put(g.groupId, g);
		}
	}
	
	/**
	 * g.groupId must be non-null, since LruCache rejects null keys in get and put.
	 */
	public static Group getGroupFromCache(Group g) {
		if (g == null) {
			return null;
		}
		Group old = LRUCACHE.get(g.groupId);
		// Without stored participant URLs, participants come from the cached copy or else the
		// database; with URLs, only the cached copy is used and the database is not read here.
		if (g.paticipantUrls == null || g.paticipantUrls.length == 0) {
			if (g.paticipant == null || g.paticipant.size() == 0) {
				if (old != null && old.paticipant != null && old.paticipant.size() > 0) {
					g.paticipant = old.paticipant;
				} else {
					g.paticipant = XTMessageDataHelper.loadPaticipant(g.groupId);
				}
			}
		} else {
			if (g.paticipant == null || g.paticipant.size() == 0) {
				if (old != null && old.paticipant != null && old.paticipant.size() > 0) {
					g.paticipant = old.paticipant;
				}
			}
		}
		// The cached copy's last message wins; otherwise the message is loaded by id only when no
		// last message text is stored.
		if (old != null && old.lastMsg != null) {
			g.lastMsg = old.lastMsg;
		} else if (g.lastMsgContent == null && g.lastMsgId != null) {
			g.lastMsg = MsgCacheItem.loadMsg(g.lastMsgId);
		}
		
		//兼容服务端没有下发lastMsgNickName,通过paticipant中数据还原lastMsgNickName数据
		if (g.groupType == 2) {
			if (g.paticipant == null || g.paticipant.size() == 0) {
				g.paticipant = XTMessageDataHelper.loadPaticipant(g.groupId);
			} 
		    
			if (g.paticipant != null && g.lastMsg != null && StringUtils.isBlank(g.lastMsg.nickname)) {
				for (PersonDetail person : g.paticipant) {
					if (person != null && person.id != null && g.lastMsg != null && person.id.equals(g.lastMsg.fromUserId)) {
						g.lastMsg.nickname = person.name;
					}
				}
			}
		}
		
		// The merged group replaces the old entry, so later lookups reuse its participants and
		// last message.
		addGroupToCache(g);
		
		return g;
	}

	public static Group fromCursor(Cursor c) {
		Group g = new Group();
		// getColumnIndex returns -1 for a missing column, so the query must select every column
		// named below.
		g.groupId = c.getString(c.getColumnIndex("groupId"));
		g.groupType = c.getInt(c.getColumnIndex("groupType"));
		g.groupName = c.getString(c.getColumnIndex("groupName"));
		g.status = c.getInt(c.getColumnIndex("status"));
		g.unreadVdCount = c.getInt(c.getColumnIndex("unreadVdCount"));
		g.unreadCount = c.getInt(c.getColumnIndex("unreadCount"));
		g.lastMsgSendTime = c.getString(c.getColumnIndex("lastMsgSendTime"));
		g.draftMsg = c.getString(c.getColumnIndex("draftContent"));
		g.lastDraftTime = c.getString(c.getColumnIndex("lastChangedTime"));
		g.notifyDesc = c.getString(c.getColumnIndex("notifyDesc"));
		g.notifyType = c.getInt(c.getColumnIndex("notifyType"));
		g.mentionUnreadCount = c.getInt(c.getColumnIndex("mentionUnreadCount"));
		g.notifyUnreadCount = c.getInt(c.getColumnIndex("notifyUnreadCount"));
		g.stickFlag = c.getInt(c.getColumnIndex("stickFlag"));
		// An empty draft time falls back to the last send time, so the field is filled whenever a
		// send time exists.
		if (TextUtils.isEmpty(g.lastDraftTime)) {
			g.lastDraftTime = g.lastMsgSendTime;
		}
		g.lastMsgId = c.getString(c.getColumnIndex("lastMsgId"));
		g.lastMsgContent = c.getString(c.getColumnIndex("lastMsgContent"));
		
		String url = c.getString(c.getColumnIndex("paticipantCache"));
		if (url != null) {
			// Cached participant URLs are stored joined by ",,,"; for example "a,,,b" splits into
			// ["a", "b"].
			g.paticipantUrls = url.split(",,,");
		}
		g.tag = c.getString(c.getColumnIndex("tag"));
		g.subTag = c.getString(c.getColumnIndex("subTag"));
		g.fold = c.getInt(c.getColumnIndex("fold"));
		g.manager = c.getInt(c.getColumnIndex("manager"));
		g.menuStr = c.getString(c.getColumnIndex("menu"));
		// Parse errors are printed and swallowed; menu items added before the failing entry stay
		// in the list.
		if (g.menuStr != null && !"".equals(g.menuStr)) {
			try {
				JSONArray jsonArr = new JSONArray(g.menuStr);
				for (int i = 0; i < jsonArr.length(); i++) {
					g.menu.add(XtMenu.parse(jsonArr.getJSONObject(i)));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// Returns the cache-merged instance, which is also the one now held in the cache.
		return getGroupFromCache(g);
	};
	
	
	
}
