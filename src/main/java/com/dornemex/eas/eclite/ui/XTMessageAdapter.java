/*
 * Binds chat messages to list rows: messages live in a list kept free of duplicate msgIds through
 * a parallel id set and are re-sorted by send time on each notifyDataSetChanged, and getView
 * resets a recycled XTViewHolder and then dispatches on msgType to text, voice, image, link, news,
 * share and file renderers. Row widgets carry message ids in their tags, so shared listeners fetch
 * the message again with findItem and hand delete, copy, resend or page opening to a hosting
 * ChatActivity. VoiceOnClickListener finds the live row through the msgId-to-holder map filled in
 * getView, animates it, advances status and chains to the next unplayed voice message.
 */
package com.dornemex.eas.eclite.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melvenix.android.config.MelvenixConfiguration;
import com.melvenix.android.dailog.BaseShareDialog;
import com.melvenix.android.dailog.DialogBottom;
import com.melvenix.android.dailog.MsgShareDialog;
import com.melvenix.android.dailog.ShareDialogListener;
import com.melvenix.android.domain.KdDocInfos;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.image.ImageUtils;
import com.melvenix.android.network.TaskManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.activity.SearchConversationActivity;
import com.melvenix.android.ui.activity.SearchConversationInputActivity;
import com.melvenix.android.ui.baseview.impl.ChatingItemMsgTodo;
import com.melvenix.android.ui.view.HightLightTaskClickSpan;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.ExpressionUtil;
import com.melvenix.android.util.GifExpressionUtil;
import com.melvenix.android.util.RegisterFlowUtil;
import com.melvenix.android.util.StatusUtil;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtil;
import com.melvenix.android.util.Utils;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.VoicePlayer;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.cache.MsgCacheItem;
import com.dornemex.eas.eclite.cache.MsgUnreadCacheItem;
import com.dornemex.eas.eclite.cache.PersonCacheItem;
import com.dornemex.eas.eclite.cache.PublicGroupCacheItem;
import com.dornemex.eas.eclite.controller.ImageController;
import com.dornemex.eas.eclite.message.MessageUtils;
import com.dornemex.eas.eclite.message.PersonInfoRequest;
import com.dornemex.eas.eclite.message.PersonInfoResponse;
import com.dornemex.eas.eclite.message.openserver.MyFileRequest;
import com.dornemex.eas.eclite.message.openserver.MyFileResponse;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.MessageAttach;
import com.dornemex.eas.eclite.model.ModelButton;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.dornemex.eas.eclite.model.XtMenu;
import com.dornemex.eas.eclite.support.lib.DialogFactory;
import com.dornemex.eas.eclite.support.net.NetInterface;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.ui.async.AsynCallback;
import com.dornemex.eas.eclite.ui.image.lib.BitmapManager;
import com.dornemex.eas.eclite.ui.image.lib.ImageUitls;
import com.dornemex.eas.eclite.ui.utils.DensityUtil;
import com.dornemex.eas.eclite.ui.utils.LogUtil;
import com.dornemex.eas.eclite.ui.utils.PrettyDateFormat;
import com.dornemex.eas.eclite.ui.utils.StringUtils;
import com.dornemex.eas.eclite.ui.widget.TimerCircleProgressView;
import com.dornemex.emp.shell.module.ShellSPConfigModule;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

public class XTMessageAdapter extends BaseAdapter{

	
	/**
	 * Long-press menu labels; the dialog's click handler in showLongClickMenu matches the chosen
	 * label string against these constants, so each label must stay distinct.
	 */
	private static final String LONGCLICK_MENU_COPY = "复制";
	
	private static final String LONGCLICK_MENU_DELETE = "删除";
	
	private static final String LONGCLICK_MENU_COLLECTION = "收藏";
	
	private static final String LONGCLICK_MENU_RESEND = "重发";
	
	public static final String LONGCLICK_MENU_RELAY = "转发";
	
	private static final String LONGCLICK_MENU_RELAYTOTASK = "转为任务";
	
	public static final String LONGCLICK_MENU_SHARETOOTHER = "分享到其他";
	
	public static final String LONGCLICK_MENU_CANCEL = "取消";
	
	public static final String LONGCLICK_MENU_SHARETOSTATUS = "分享到动态";
	
	private static final String LONGCLICK_MENU_SHARETO = "分享到";
	
	public static final String LONGCLICK_MENU_OUTBROSWER = "在浏览器中打开";
	
	/**
	 * View type values returned by getItemViewType; they pick the right- or left-aligned row
	 * layout and must stay within the range reported by getViewTypeCount.
	 */
	public static final int TYPE_ME = 0;
	
	public static final int TYPE_OTHER = 1;
	
	/**
	 * Shared by all instances for parsing and formatting send times and attachment times. Because
	 * every field is zero-padded and ordered from year down to second, sendTime strings in this
	 * format also sort in time order as plain text, which the comparators rely on.
	 * SimpleDateFormat is not thread-safe, so its use has to stay on one thread.
	 */
	private static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.US);
	
	/**
	 * Turns a parsed send time into the row's time header text; getView trims the result before
	 * showing it.
	 */
	private static PrettyDateFormat prettyDateFormat = new PrettyDateFormat("# HH:mm", "yyyy年MM月dd日 HH:mm");
	
	private BitmapManager bmpManager;
	
	private EditText et_sendmessage;
	
	/**
	 * Receives the message built when a card button with an event is tapped; if no sender was set,
	 * such taps do nothing.
	 */
	private ChatActivity.MessageSender mMessageSender;
	
	/**
	 * Told after every sorted notifyDataSetChanged; insertToFront and markAllAsRead call the
	 * superclass directly and bypass it.
	 */
	private NotifyListener mNotifyListener = null;
	
	/**
	 * Filled only by refreshUnread, from the unread cache for the current groupId.
	 */
	private Map<String, Integer> msgUnread = new HashMap<String, Integer>();
	
	/**
	 * Chosen once in the constructor from the group type; setGroupid does not recompute it.
	 */
	private Comparator<RecMessageItem> RecMessageItemComparator = null;
	
	/**
	 * While true, a system message at position 0 shows the set-name prompt; tapping the prompt
	 * sets it back to false.
	 */
	private boolean isCreate = false;
	
	/**
	 * Avatar URL used for senders that have no cached PersonDetail.
	 */
	private String publicUserAvatar = null;
	
	private Activity context;
	private LayoutInflater mInflater;
	private String publicId;
	private String userId;
	/**
	 * Parses the start time of self-destructing text attachments; unlike simpleDateFormat it uses
	 * the default locale.
	 */
	private SimpleDateFormat fmt = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	/**
	 * Id of the most recently bound image message, set by the image case in getView and by the
	 * plain-image path of showImageType.
	 */
	public String mScrolledImageId;
	
	private String groupId;
	
	private String groupName = "";
	private SensorManager mSensorManager;
	private AudioManager mAudioManager;
	private Sensor mSensor;
	/**
	 * Pixel bounds for the voice bubble width, computed from 150dp and 30dp in the constructors.
	 */
	private int voiceMaxLenPX = 0;
	private int voiceMinLenPX = 0;
	
	/**
	 * Mirror of the msgIds in messageList: add() returning false is how every append path rejects
	 * duplicates, and findItem uses it as a quick membership test, so any code that changes
	 * messageList must update this set as well.
	 */
	private Set<String> messageIdSet = new HashSet<String>();
	/**
	 * Per-message cache of isShowTime results, keyed by msgId.
	 */
	private Map<String, Boolean> showMessageCache = new HashMap<String, Boolean>();
	private VoiceOnClickListener voiceOnClickListener;
	private List<RecMessageItem> messageList = new LinkedList<RecMessageItem>();

	/**
	 * Latest holder bound to each msgId in getView. Entries are never removed, so a stored holder
	 * may since have been recycled for another message; users compare holder.messageId with the
	 * item's id before touching its views.
	 */
	private Map<String, XTViewHolder> mapping = new HashMap<String, XTViewHolder>();
	
	/**
	 * Id of the last file message bound as a file card.
	 */
	public String mScrolledFileId;
	
	
	/**
	 * 其他分享的dialog
	 */
	private BaseShareDialog shareDialog;
	
	/**
	 * 弹出可以增加分享到动态 or 分享到其他的dialog
	 */
	private DialogBottom mShareMenuDialog;

	/**
	 * Screen width in pixels; an expired self-destructing message slides left by this distance.
	 */
	private int width;
	
	/**
	 * True only when the host is ChatActivity; it gates long-press menus, link clicks and opening
	 * file previews.
	 */
	private boolean isNormalListStatus = false;

	private OnContentClickListener mContentClickListener ;

	private boolean isNeedTopMsgLastest() {
		return group != null ? group.isTodoTaskGroup() : false;
	}
	
	/**
	 * Both comparators compare the sendTime strings directly, which matches time order for the
	 * zero-padded format used throughout.
	 */
	private Comparator<RecMessageItem> getMessageSortable(boolean isNewAtTop){
		
		Comparator<RecMessageItem> sort = null;
		if(isNewAtTop)
			sort = new Comparator<RecMessageItem>() {//新的在最上面的排序规则
			@Override
			public int compare(RecMessageItem lhs, RecMessageItem rhs) {
				return rhs.sendTime.compareTo(lhs.sendTime);
			}
		};
		else
			sort = new Comparator<RecMessageItem>() {//新的在下面
			@Override
			public int compare(RecMessageItem lhs, RecMessageItem rhs) {
				return lhs.sendTime.compareTo(rhs.sendTime);
			}
		};
		return sort;
	}
	
    public void setNotifyListener(NotifyListener notifyListener) {
        this.mNotifyListener = notifyListener;
    }
	
	
    /**
     * 刷新未读消息内容
     */
	public void refreshUnread(){
		msgUnread.clear();
		msgUnread.putAll(MsgUnreadCacheItem.queryMsgUnreadByGroupId(groupId));
		
	}
	
	
	public void setMessageSender(ChatActivity.MessageSender sender){
		this.mMessageSender = sender;
	}
	
	public void setIsCreate(boolean isCreate){
		this.isCreate = isCreate;
	}
	
	
	
	/**
	 * 公共号的头像
	 * @param publicUserAvatar
	 */
	public void setPublicUserAvatar(String publicUserAvatar){
		this.publicUserAvatar = publicUserAvatar;
	}
	
	public void setEt_sendmessage(EditText et_sendmessage) {
		this.et_sendmessage = et_sendmessage;
	}
	
    /**
     * Unlike the four-argument constructor, this one leaves groupName empty and does not call
     * initSensorManager, so registerSensorListener and unRegisterSensorListener need an adapter
     * built by the other constructor.
     */
    public XTMessageAdapter(Activity context, String publicId, String groupid, String userid, OnContentClickListener l){
    	this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.publicId = publicId;
		this.voiceMaxLenPX = DensityUtil.dip2px(context, 150);
		this.voiceMinLenPX = DensityUtil.dip2px(context, 30);
		this.groupId = groupid;
		this.userId = userid;
		// A blank publicId loads an ordinary conversation from Cache, otherwise the group comes
		// from the public-group cache; group may be null afterwards, which isNeedTopMsgLastest
		// treats as oldest-first.
		if (StringUtils.isBlank(publicId)) {
			this.group = Cache.loadGroup(groupid);
		} else {
			this.group = PublicGroupCacheItem.loadGroup(groupid);
		}
		this.voiceOnClickListener = new VoiceOnClickListener(publicId, groupid);
		DisplayMetrics dm = new DisplayMetrics();    
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);    
		width = dm.widthPixels;     
		isNormalListStatus = context instanceof ChatActivity;
		
		mContentClickListener =  l;
		
		// Computed after group is loaded, because the ordering depends on the group type.
		this.RecMessageItemComparator = getMessageSortable(isNeedTopMsgLastest());
    }
	
	/**
	 * Same setup as the five-argument constructor plus groupName and the sensor and audio
	 * services, but mContentClickListener stays null, so the search-host and non-chat file-card
	 * paths that call it need the other constructor.
	 */
	public XTMessageAdapter(Activity context, String publicId, String groupid, String userid){
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.publicId = publicId;
		this.voiceMaxLenPX = DensityUtil.dip2px(context, 150);
		this.voiceMinLenPX = DensityUtil.dip2px(context, 30);
		this.groupId = groupid;
		this.userId = userid;
		if (StringUtils.isBlank(publicId)) {
			this.group = Cache.loadGroup(groupid);
		} else {
			this.group = PublicGroupCacheItem.loadGroup(groupid);
		}
		if (group != null) {
			groupName = this.group.groupName;
		}
		
		this.voiceOnClickListener = new VoiceOnClickListener(publicId, groupid);
		DisplayMetrics dm = new DisplayMetrics();    
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);    
		width = dm.widthPixels;   
		initSensorManager();
		isNormalListStatus = context instanceof ChatActivity;
		
		this.RecMessageItemComparator = getMessageSortable(isNeedTopMsgLastest());
	}
	
	/**
	 * Reuses one bottom dialog and gives it two items, with a handler that maps the clicked
	 * position back to its label.
	 */
	private void showShareMenuDialog(final RecMessageItem recMsg){
		
		
		if (mShareMenuDialog == null) {
			mShareMenuDialog = new DialogBottom(context);
		}
		final ArrayList<String> items = new ArrayList<String>();
		items.add(LONGCLICK_MENU_SHARETOOTHER);
		items.add(LONGCLICK_MENU_CANCEL);
		
		mShareMenuDialog.initItems(items, new DialogBottom.DialogBottomItemListener() {
			
			@Override
			public void onItemClick(int position) {
				String clickStr = items.get(position);
				if (LONGCLICK_MENU_SHARETOSTATUS.equals(clickStr)){
				}else if(LONGCLICK_MENU_SHARETOOTHER.equals(clickStr)){
				}
			}
		});

	}
	
	
	/**
	 * For image messages (msgType 4) refuses with a toast until the image is in the disk cache.
	 * Otherwise one MsgShareDialog is reused, filled from the message and group, and on OK the
	 * message plus the typed text is sent to status through StatusUtil.
	 */
	private void shareToStatus(final RecMessageItem recMsg){
		if (recMsg.msgType == 4) {
			String imgUrl = SendMessageItem.getMsgImageUrl(recMsg);
			
			if (!ImageLoaderUtils.isExistedInDiskCache(imgUrl)) {
				ToastUtils.showMessage(context,"未下载的资源不可分享");
				return;
			}

		}
		
		if (shareDialog == null){
			shareDialog = new MsgShareDialog(context);
		}
		shareDialog.setShareDialogListener(new ShareDialogListener() {
			
			@Override
			public void onOkClick() {
				StatusUtil.sendToStatus(context, recMsg, shareDialog.getEditTextString(), group);
				
			}
			
			@Override
			public void onDismissListener() {
				
			}
			
			@Override
			public void onCancelClick() {
				
			}
		});
		shareDialog.initShareContentByMsg(recMsg, group);
		shareDialog.show();
		
	}
	
	private void showLongClickMenu(final TextView tv_chat, final RecMessageItem recMsg) {
		showLongClickMenu(tv_chat, recMsg, false, false);
	}
	
	/**
	 * Builds the label list from the message state, then shows it in an AlertDialog. With isTask
	 * true the list stays empty; isTodoNotify gives delete only; an outgoing message (direction 1)
	 * with status 5 gives delete and resend; any other gives delete, preceded by copy for text
	 * (msgType 2) unless the limit-share setting is "1". A null message or an empty list shows no
	 * dialog.
	 */
	private void showLongClickMenu(final TextView tv_chat, final RecMessageItem recMsg,boolean isTask,boolean isTodoNotify) {
		final List<String> str = new ArrayList<String>();
		if (recMsg != null) {
			if (!isTask) {
				if (isTodoNotify) {
					str.add(LONGCLICK_MENU_DELETE);
				}else {
					if (recMsg.direction == 1
							&& recMsg.status == 5) {
						str.add(LONGCLICK_MENU_DELETE);
						str.add(LONGCLICK_MENU_RESEND);
					} else {
						// While the menu is open the text view's movement method is removed so the
						// long press does not also follow a link; both the cancel and the click
						// handler restore LinkMovementMethod.
						if (recMsg.msgType == 2) {
							//ex需要隐藏 复制
							if(!"1".equals(ShellSPConfigModule.getInstance().getLimitMobileShare()))
								str.add(LONGCLICK_MENU_COPY);
							if(tv_chat !=null)
								tv_chat.setMovementMethod(null);
						}
						
						if(context instanceof ChatActivity && ((ChatActivity)context).ifCanRelayOrShare() && recMsg.ifCanRelay()){
						}
						
						if (recMsg.msgType == 2) {
						}
						
						if (context instanceof ChatActivity
								 && ((ChatActivity)context).ifCanRelayOrShare()
								 && !recMsg.ifOnlyShareToStatus()
								 && recMsg.ifCanShare()
								 && !"1".equals(ShellSPConfigModule.getInstance().getLimitMobileShare())) {
						}
						str.add(LONGCLICK_MENU_DELETE);
					}
					
					if (recMsg.ifFileCollection()) {
		            }
				}
			}
			
			if(str.size()==0) return;//如果目前没有任何option，就直接返回
			
			AlertDialog.Builder adb = DialogFactory.getAlertDialogBuilder(context); 
			adb.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if(tv_chat !=null)
						tv_chat.setMovementMethod(LinkMovementMethod.getInstance());
				}
			});
		
			adb.setItems(str.toArray(new String[str.size()]),
					new DialogInterface.OnClickListener() {				
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The chosen index is turned back into a label through the same str
							// list that filled the dialog.
							dialog.dismiss();
							if(tv_chat !=null)
								tv_chat.setMovementMethod(LinkMovementMethod.getInstance());
							String s = str.get(which);
							// Delete, copy and resend act only when the host is ChatActivity;
							// other hosts ignore them.
							if (LONGCLICK_MENU_DELETE.equals(s)) {
								if (context instanceof ChatActivity) {
									((ChatActivity)context).deleteMsg(recMsg);
								}
							} else if (LONGCLICK_MENU_COPY.equals(s)) {
								if (context instanceof ChatActivity) {
									((ChatActivity)context).saveToClipboard(recMsg.content);
								}
							} else if(LONGCLICK_MENU_RESEND.equals(s)) {
								if (context instanceof ChatActivity) {
									((ChatActivity)context).reSend(recMsg);
								}
							} else if(LONGCLICK_MENU_RELAY.equals(s)) {
								ActivityIntentTools.gotoPersonContactsSelectAndShare(context, recMsg, group);
								TrackUtil.traceEvent(context, "msg_forward");
							}
							 else if (LONGCLICK_MENU_RELAYTOTASK.equals(s)) {
								TrackUtil.traceEvent(context, "msg_totask");
							}else if(LONGCLICK_MENU_SHARETO.equals(s)){
								showShareMenuDialog(recMsg);
							}else if (LONGCLICK_MENU_COLLECTION.equals(s)) {
								try {
									// Collection uses the first attachment's picUrl as the file
									// id.
									collectionFile(recMsg.param.get(0).picUrl);
								} catch (JSONException e) {
									e.printStackTrace();
								}
						    }
						}
					});
			adb.show();
		}	
	}
	
	/**
	 * Proximity sensor and audio manager used by sensorEventListener; audio starts in normal mode.
	 */
	private void initSensorManager() {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mAudioManager.setMode(AudioManager.MODE_NORMAL);
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
    }
	
	/**
	 * A blank sendTime is filled from getLastMessageSendTimeDate, placing the item at least one
	 * second after the current last message, so under oldest-first sorting it stays at the end.
	 * The item is added, sorted and notified only if its msgId is new.
	 */
	public void append(RecMessageItem item) {
		if (StringUtils.isBlank(item.sendTime)) {
			Date date = getLastMessageSendTimeDate();
			item.sendTime = simpleDateFormat.format(date);
		}
		if (messageIdSet.add(item.msgId)) {
			messageList.add(item);
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Same as append without sorting or notifying; the caller must call notifyDataSetChanged later
	 * to sort and redraw.
	 */
	public void appendWithNoNotify(RecMessageItem item) {
		if (StringUtils.isBlank(item.sendTime)) {
			Date date = getLastMessageSendTimeDate();
			item.sendTime = simpleDateFormat.format(date);
		}
		if (messageIdSet.add(item.msgId)) {
			messageList.add(item);
		}
	}
	
	public int appendAll(List<RecMessageItem> newMsgList) {
		boolean flag = false;
		int size = 0;
		for (RecMessageItem item : newMsgList) {
			if (messageIdSet.add(item.msgId)) {
				size++;
				messageList.add(item);
				flag = true;
			}
		}
		if (flag) {
			notifyDataSetChanged();
		}
		if (group != null && group.isTodoTaskGroup()) {
			notifyDataSetChanged();
		}
		return size;
	}
	
	/**
	 * Rebuilds both the list and the id set; for duplicate msgIds in the input only the first
	 * occurrence is kept.
	 */
	public void changeDataList(List<RecMessageItem> newMsgList) {
		messageList.clear();
		messageIdSet.clear();
		for (RecMessageItem item : newMsgList) {
			if (messageIdSet.add(item.msgId)) {
				messageList.add(item);
			}
		}
		
		notifyDataSetChanged();
	}
	
	public void clearAllData(){
		messageList.clear();
		messageIdSet.clear();
		notifyDataSetChanged();
	}
	
	public void deleteItem(RecMessageItem item) {
		if (item != null && messageIdSet.contains(item.msgId)) {
			if (messageIdSet.remove(item.msgId)) {
				messageList.remove(item);
				notifyDataSetChanged();
			}
		}
		if (item != null && group != null && group.isTodoTaskGroup()) {
			RecMessageItem target = null;
			for (int i = 0; i < messageList.size(); i++) {
				RecMessageItem it = messageList.get(i);
				if (it.msgId.equals(item.msgId)) {
					target = it;
					break;
				}
			}
			if (target != null) {
				messageList.remove(target);
			}
			notifyDataSetChanged();
		}
	}
	
	public void deleteImage(RecMessageItem item){
		try{
			List<MessageAttach> attachs = item.param;
			for (MessageAttach attach : attachs) {
			}
		}catch(Exception e){
			LogUtil.e("deleteImage: " + e.getMessage());
		}
		
	}
	
	/**
	 * Unknown ids return null without scanning; the scan runs from the end, where recent messages
	 * sit under oldest-first order.
	 */
	public RecMessageItem findItem(String id) {
		RecMessageItem rtn = null;
		if (messageIdSet.contains(id)) {
			for (int i = messageList.size() - 1; i >= 0; i--) {
				RecMessageItem item = messageList.get(i);
				if (item.msgId.equals(id)) {
					rtn = item;
					break;
				}
			}
		}
		return rtn;
	}
	
	public int getCount() {
		return messageList.size();
	}
	
	public Object getItem(int position) {
		return messageList.get(position);
	}
	
	public long getItemId(int position) {
		return position;
	}
	/**
	 * Must return only TYPE_ME or TYPE_OTHER because getViewTypeCount reports 2; this keeps a
	 * recycled row on the layout for the right side.
	 */
	public int getItemViewType(int position) {
		RecMessageItem item = messageList.get(position);
		return item.direction == 1 ? TYPE_ME : TYPE_OTHER;
	}
	/**
	 * Same direction mapping as getItemViewType, for an item instead of a position.
	 */
	public int getItemPos(RecMessageItem item) {
		return item.direction == 1 ? TYPE_ME : TYPE_OTHER;
	}
	
	/**
	 * Last item in list order, which is the newest only under oldest-first sorting; null when the
	 * list is empty.
	 */
	public RecMessageItem getLastMessage() {
		RecMessageItem rtn = null;
		int len = messageList.size();
		if (len > 0) {
			rtn = messageList.get(len - 1);
		}
		return rtn;
	}
	
	/**
	 * Returns the later of now and the last message's send time plus one second. Example: last at
	 * 12:00:00 with the clock at 11:59:30 gives 12:00:01; with the clock at 12:05:00 it gives now.
	 * An empty list or an unparseable time falls back to now.
	 */
	private Date getLastMessageSendTimeDate() {
		int len = getCount();
		Date date = new Date();
		if (len > 0) {
			try {
				Date d = simpleDateFormat.parse(messageList.get(len - 1).sendTime);
				Calendar cal = Calendar.getInstance();
				cal.setTime(d);
				cal.add(Calendar.SECOND, 1);
				d = cal.getTime();
				if (d.after(date)) {
					date = d;
				}
			} catch (Exception e) {
			}	
		}
		return date;
	}
	
	/**
	 * mSensorManager is set only when the four-argument constructor ran initSensorManager.
	 */
	public void unRegisterSensorListener() {
        mSensorManager.unregisterListener(sensorEventListener);
    }
	
	/**
	 * Rate 3 is SensorManager.SENSOR_DELAY_NORMAL.
	 */
	public void registerSensorListener() {
        mSensorManager.registerListener(sensorEventListener, mSensor, 3);
    }
	
	/**
	 * 创建的时候需要点击汇话才能进入编辑组信息
	 */
	private View.OnClickListener setNameTextListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Hides the prompt and clears isCreate so later binds of row 0 stop showing it, then
			// opens chat settings with the group id, or an empty string when it is blank.
			v.setVisibility(View.GONE);
			isCreate = false;
			if (context instanceof ChatActivity) {
				((ChatActivity)context).gotoChatSettingActivity(StringUtils.isBlank(groupId)?"":groupId,userId, true);
			}
		}
	};
	
	/**
	 * 当点击头像的时候进入到个人信息界面
	 */
	View.OnClickListener logoOnClickListener =  new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// The avatar's plain tag holds the sender id set at the end of getView. A cache hit
			// opens the profile at once; a miss fetches the person, stores the result in the
			// person cache and posts the id to handler1, which then reads the freshly cached
			// detail. For the current user's own id the Me.get() object is passed instead of a
			// cached detail.
			String personid = (String) view.getTag();
			if(StringUtils.isBlank(personid)) return;
			if(context instanceof ChatActivity){
				PersonDetail cachedPerson = Cache.getPersonDetail(personid);
			if(cachedPerson == null){
					person2 = new PersonDetail();
					PersonInfoRequest req = new PersonInfoRequest();
					req.setPersonId(personid);
					NetInterface.doHttpRemote(context, req, new PersonInfoResponse(), new AsynCallback<Response>() {
						
						@Override
						public void callback(Response r) {
							if(r.isOk()){
								PersonInfoResponse resp = (PersonInfoResponse) r;
								person2.name = resp.getName();
								person2.wbUserId = resp.wbUserId;
								person2.jobTitle = resp.getJobTitle();
								person2.department = resp.getDepartment();
								person2.photoUrl = resp.getPhotoUrl();
								person2.photoId = resp.getPhotoId();
								person2.id = resp.getId();
								person2.hasOpened = resp.isOpen() ? 1 : 0;
								person2.defaultPhone = resp.getDefaultPhone();
								person2.pinyin = resp.getFullPinyin();
								PersonCacheItem.insert(person2);
								Message msg = new Message();
								Bundle bundle = new Bundle();
								bundle.putString("personid", resp.getId());
								msg.setData(bundle);
								handler1.sendMessage(msg);
							}
						}
					});
				}else
					((ChatActivity)context).gotoPersonInfoActivity(personid, Me.get().id.equals(personid)?Me.get():Cache.getPersonDetail(personid));
			}
		}
	};
	
	/**
	 * Built with the no-argument Handler constructor, so it delivers on the looper of the thread
	 * that created the adapter, moving the network callback's navigation onto that thread.
	 */
	Handler handler1 = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		String personid = msg.getData().getString("personid","");
			((ChatActivity)context).gotoPersonInfoActivity(personid, Me.get().id.equals(personid)?Me.get():Cache.getPersonDetail(personid));
		};
	};
	/**
	 * Scratch PersonDetail filled by the latest avatar lookup; overlapping lookups share this one
	 * field.
	 */
	private PersonDetail person2;
	
	/**
	 * 长按头像的时候进行@
	 */
	private View.OnLongClickListener logoOnLongClickListener =  new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View view) {
			// The display name is stored under the logo's own id as tag key, set in getView only
			// when a name applies; a blank tag does nothing. The mention is appended once: if the
			// input already contains @name it is not added again.
			String personName = (String) view.getTag(view.getId());
			if(!StringUtils.isBlank(personName)){
				((ChatActivity)context).changeTextMode();
				String et_text = et_sendmessage.getText().toString();
				if(!et_text.contains("@"+personName)){
					et_sendmessage.append("@"+personName+" ");
				}
			}
			return true;
		}
	};
	
	
	/**
	 * 长按消息内容，弹出长按菜单
	 */
	private View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			// Content views bound in getView carry the msgId as their plain tag. findItem returns
			// null for a message no longer in the list, and showLongClickMenu then shows nothing.
			// The text view is searched inside the pressed view, so it is null when that view does
			// not contain chatcontent_text.
			String msgid = (String) v.getTag();
			RecMessageItem recMsg = findItem(msgid);
			TextView tv_chat = (TextView) v.findViewById(R.id.chatcontent_text);
			showLongClickMenu(tv_chat,recMsg);
			return true;
		}
	};
	
	/**
	 * 点击查看图片
	 */
	private View.OnClickListener viewPicOnclick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Opens the picture viewer by msgId; only a ChatActivity host reacts.
			String msgid = (String) view.getTag();
			if(StringUtils.isBlank(msgid))
				return;
			if(context instanceof ChatActivity)
			((ChatActivity)context).gotoPicViewerActivity(msgid);
		}
	};
	
	/**
	 * 点击图文信息
	 */
	private View.OnClickListener attachOnclick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Reads the three tags set on link views in the link case of getView: the plain tag is
			// the URL, the tag keyed by the view id is the appid, and the tag keyed by id+1 is the
			// message. A missing activity shows an alert; any other exception is only printed.
			String uri = (String) view.getTag();
			if(StringUtils.isBlank(uri)) return;
			try {
				String appid = (String) view.getTag(view.getId());
				Object obj = view.getTag(view.getId()+1);
				RecMessageItem recMsg = null;
				if(obj != null && obj instanceof RecMessageItem){
					recMsg = (RecMessageItem)obj;
				}
				gotoNewsWebViewActivity(uri, "返回", group.groupName, appid, recMsg,group);
			} catch (ActivityNotFoundException ane) {
				DialogFactory.showAlert(context, "找不到对应的应用", null, null);
				ane.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	};
	
	private SensorEventListener sensorEventListener = new SensorEventListener() {
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
			
		}
		@Override
		public void onSensorChanged(SensorEvent event) {
			// Acts only while a voice message is playing. A reading at or beyond the sensor's
			// maximum range switches to speaker in normal mode; a closer reading switches to
			// in-call mode with the speaker off and seeks playback back to 0. Each switch shows a
			// toast.
			if (VoicePlayer.player != null && VoicePlayer.player.isPlaying()) {
				float locationFromSensor = event.values[0];
				String tip;
				if (locationFromSensor >= mSensor.getMaximumRange()) {
					mAudioManager.setMode(AudioManager.MODE_NORMAL);
					mAudioManager.setSpeakerphoneOn(true);
					VoicePlayer.setAudioManagerMode(AudioManager.MODE_NORMAL);
					tip = "已切换到扬声器播放模式";
				} else {
					Log.e("onSensorChanged", "seek start");					
					
					mAudioManager.setMode(AudioManager.MODE_IN_CALL);
					mAudioManager.setSpeakerphoneOn(false);
					
						VoicePlayer.player.seekTo(0);
						VoicePlayer.setAudioManagerMode(AudioManager.MODE_IN_CALL);
					tip = "已切换到听筒播放模式";
				}
				ToastUtils.showMessage(context, tip, 0);
			} else {
				// When nothing is playing, audio is put back on the speaker in normal mode.
				mAudioManager.setMode(AudioManager.MODE_NORMAL);
				mAudioManager.setSpeakerphoneOn(true);
				VoicePlayer.setAudioManagerMode(AudioManager.MODE_NORMAL);
			}
		}
	};
	
	/**
	 * 点击播放语音，语音播放完成之后修改状态，停止语音动画
	 */
	class VoiceOnClickListener implements View.OnClickListener, VoicePlayer.OnPlayListener {
		/**
		 * State of the voice message being played; one listener instance serves every row, so
		 * starting another clip replaces item and viewHolder.
		 */
		private RecMessageItem item = null;
		private XTViewHolder viewHolder = null;
		/**
		 * Whether the tapped message had status 1 at the tap; when false, completion chains on to
		 * the next status-0 voice message.
		 */
		private boolean isRead = false;
		/**
		 * Updated by setGroupid so cache writes follow the adapter's current group.
		 */
		private String groupid;
		private String publicId;
		
		public VoiceOnClickListener(String publicId, String groupid) {
			this.groupid = groupid;
			this.publicId = publicId;
		}
		
		@Override
		public void setRecMessageItem(RecMessageItem item) {
			// The holder is the row last bound for this msgId in mapping; callbacks touch its
			// views only after check().
			this.item = item;
			this.viewHolder = mapping.get(item.msgId);
		}

		private boolean check() {
			// True when the holder still shows this message; getView rebinds messageId on
			// recycling, so false means the row now belongs to another message and must not be
			// changed.
			return item.msgId.equals(viewHolder.messageId);
		}
		
		/**
		 * Moves status 4 back to 1 and, if the row is still this message's, stops the animation
		 * and restores the static icon for its side.
		 */
		private void completionState() {
			if (item.status == 4) {
				item.status = 1;
			}
			if (check()) {
				if (viewHolder.contentVoicePic.getBackground() instanceof AnimationDrawable) {
					((AnimationDrawable) viewHolder.contentVoicePic.getBackground()).stop();
				}
				if (item.direction == 1) {
					viewHolder.contentVoicePic.setBackgroundResource(R.drawable.dm_img_voice2_normal);
				} else {
					viewHolder.contentVoicePic.setBackgroundResource(R.drawable.dm_img_lvoice3_normal);
				}
			}
		}
		
		@Override
		public String getPublicId() {
			return publicId;
		}
		
		@Override
		public void onCancel() {
			// Restores the speaker first, then releases the player, then resets the row.
			setSpeakerphoneon();
			VoicePlayer.clear();
			completionState();
		}
		
		@Override
		public void onClick(View view) {
			// Taps on anything but a voice message (msgType 3) are ignored. isRead is taken before
			// play sets status to 1, so it reflects the state before this tap.
			String msgId = (String) view.getTag();
			RecMessageItem item = findItem(msgId);
			if (null != item && item.msgType == 3) {
				isRead = item.status == 1;
				play(item);
			}
		}
		
		private void play(RecMessageItem item) {
			XTViewHolder vh = mapping.get(item.msgId);
			// Returns when the row is not bound to this message or status is 3. A status-5 message
			// from the current user stops here; from anyone else the resend button is hidden and
			// playback goes on. Status 0 clears any stored file first. Then status becomes 1, the
			// message and the group counter are saved, other players are paused and VoicePlayer
			// starts.
			if (vh == null || !vh.messageId.equals(item.msgId) || item.status == 3) {
				return;
			}
			
			if (item.status == 5) {
				if (Me.get().id.equals(item.fromUserId)) {
					return;
				} else {
					vh.resendBtn.setVisibility(View.GONE);
				}
			}
			vh.statusImage.setVisibility(View.GONE);
			if (item.status == 0) {				
				MessageUtils.clearFile(item.msgId);
			}
			item.status = 1;
				Cache.cacheMessage(groupid, item);
				Cache.updateVdCount(groupid);
			VoicePlayer.OtherPlayerManagerImpl.getInstance(context).pauseOtherPlayer();
			VoicePlayer.play(item, this, context);
		}
		
		/**
		 * 语音播放结束之后将当前语音的播放状态停止，并继续播放后面的未读语音
		 */
		private void doAfterVoicePlayComplete() {
			setSpeakerphoneon();
			VoicePlayer.clear();
			completionState();
			RecMessageItem nextItem = null;
			// Scans backward from the end until the finished message, so the last match kept is
			// the nearest status-0 voice message after it. Example: [A finished, B unplayed, C
			// unplayed] sets next to C, then B, stops at A, and B plays; isRead stays false, so
			// B's completion goes on to C. With no match, other players are resumed.
			for (int i = messageList.size() - 1; i >= 0; i--) {
				RecMessageItem item = messageList.get(i);
				if (item.msgId.equals(this.item.msgId)) {
					break;
				}
				if (!isRead && null != item && item.msgType == 3
						&& item.status == 0) {
					nextItem = item;
				}
			}
			if (null != nextItem && nextItem.msgType == 3
					&& nextItem.status == 0) {
				play(nextItem);
			}else{
				System.out.println("pp noresource");
				VoicePlayer.OtherPlayerManagerImpl.getInstance(context).replyOtherPlayer();
			}
		}
		
		@Override
		public void onCompletion(MediaPlayer player) {
			doAfterVoicePlayComplete();
		}
		
		/**
		 * Status 2 during download shows the spinner and onDownloadEnd sets 1 and hides it; the
		 * status writes go to the item even if the row was recycled, while view updates are
		 * guarded by check().
		 */
		@Override
		public void onDownloadBegin() {
			item.status = 2;
			if (check()) {
				viewHolder.loadingImage.setVisibility(View.VISIBLE);
			}
		}
		
		@Override
		public void onDownloadEnd() {
			item.status = 1;
			if (check()) {
				viewHolder.loadingImage.setVisibility(View.GONE);
			}
		}
		
		@Override
		public void onError() {
			// Status 5 is saved and the resend button shown without a click handler; a later tap
			// on the content reaches play, which retries for messages not from the current user.
			setSpeakerphoneon();
			item.status = 5;
			Cache.cacheMessage(groupid, item);
			Cache.updateVdCount(groupid);
			if (check()) {
				viewHolder.resendBtn.setVisibility(View.VISIBLE);
				viewHolder.resendBtn.setOnClickListener(null);
			}
			VoicePlayer.clear();
		}
		
		private void setSpeakerphoneon(){
			// Turns the speaker back on only when the headphone preference is set, no Bluetooth
			// A2DP or wired headset is on and the speaker is off; volume keys then control the
			// music stream.
			android.media.AudioManager audioManager = (android.media.AudioManager) com.dornemex.eas.eclite.ui.utils.AndroidUtils.appCtx().getSystemService(android.content.Context.AUDIO_SERVICE);
			if(Cache.isUseHeadPhone() && !audioManager.isBluetoothA2dpOn() &&
					!audioManager.isWiredHeadsetOn() && !audioManager.isSpeakerphoneOn()){
				audioManager.setSpeakerphoneOn(true);
				context.setVolumeControlStream (android.media.AudioManager.STREAM_MUSIC);
			}
		}
		
		private void initSpeakerphone(){
			// With the headphone preference set, no Bluetooth A2DP or wired headset, and the
			// speaker on, routes to the earpiece in in-call mode with volume keys on the
			// voice-call stream; in every other case it plays through the speaker with the music
			// stream.
			android.media.AudioManager audioManager = (android.media.AudioManager) com.dornemex.eas.eclite.ui.utils.AndroidUtils.appCtx().getSystemService(android.content.Context.AUDIO_SERVICE);
			if(Cache.isUseHeadPhone() && !audioManager.isBluetoothA2dpOn() &&
					!audioManager.isWiredHeadsetOn() && audioManager.isSpeakerphoneOn()){
				audioManager.setSpeakerphoneOn(false);
				audioManager.setRouting(android.media.AudioManager.MODE_NORMAL,
				android.media.AudioManager.ROUTE_EARPIECE, -1);
				context.setVolumeControlStream (android.media.AudioManager.STREAM_VOICE_CALL);
				audioManager.setMode(android.media.AudioManager.MODE_IN_CALL);
			}else{
				audioManager.setSpeakerphoneOn(true);
				context.setVolumeControlStream (android.media.AudioManager.STREAM_MUSIC);
			}
		}

		@Override
		public void onPlayBegin(MediaPlayer player) {
			// Audio routing is chosen before status 4 is set; getView also restarts the animation
			// for status 4 when a row is rebound during playback.
			initSpeakerphone();
			item.status = 4;
			if (check()) {
				if (item.direction == 1) {
					viewHolder.contentVoicePic.setBackgroundResource(R.drawable.animation_dm_img_rvoice);
					
				} else {
					viewHolder.contentVoicePic.setBackgroundResource(R.drawable.animation_dm_img_lvoice);
				}
				((AnimationDrawable) viewHolder.contentVoicePic.getBackground()).start();
			}
		}
		
		@Override
		public void onReplay() {
		}
	}
	
	/**
	 * Created in getView for status-5 messages from the current user; check() blocks the resend if
	 * the holder was recycled to another message before the tap.
	 */
	static class ResendOnClickListener implements View.OnClickListener {
		private RecMessageItem item = null;
		private XTViewHolder viewHolder = null;
		private Activity context;
		public ResendOnClickListener(Activity context, RecMessageItem item, XTViewHolder viewHolder) {
			this.context = context;
			this.item = item;
			this.viewHolder = viewHolder;
		}
		
		private boolean check() {
			return item.msgId.equals(viewHolder.messageId);
		}
		
		@Override
		public void onClick(View view) {
			if (check()) {
				if (context instanceof ChatActivity) {
					((ChatActivity)context).reSend(item);
				}
			}
		}
	}
	
	/**
	 * Text with attachments uses the share-text area: source label from the first attachment's
	 * name, keyword highlighting and an optional countdown. Without attachments, content matching
	 * the [xl:...] pattern is resolved to an image path and shown by showEmojiFromWeb, and
	 * anything else is plain text with expression icons.
	 */
	private void showMsgTypeText(View convertView ,final XTViewHolder viewHolder,final RecMessageItem item,final int position){
		
		String content = item.content;
		
		final View itemView = convertView;
		
		final List<MessageAttach> text_attach = item.param;
		
		if(text_attach != null && text_attach.size() > 0){

			final MessageAttach messageAttach = text_attach.get(0);
			if(!StringUtils.isBlank(messageAttach.name)){
				viewHolder.from_what_software_text.setVisibility(View.VISIBLE);
				viewHolder.from_what_software_text.setText("来自 : " + messageAttach.name);
			}
			
			viewHolder.chatcontent_share_text.setVisibility(View.VISIBLE);
			SpannableString spannableString = ExpressionUtil.getExpressionString(context, content, "\\[\\S*?\\]");
			// Keywords from the fixed pattern are highlighted; tapping one calls showLongClickMenu
			// with isTask true, which builds an empty list and returns without a dialog.
			ActivityUtils.makeHigthLightTaskText(viewHolder.share_text, spannableString, "今天|明天|后天|早上|上午|中午|下午|晚上|开会", 
					new HightLightTaskClickSpan.HightLightTaskClickListener(){

					@Override
					public void onClick(String text) {
						showLongClickMenu(null, item,true ,false);
					}
					}, R.color.text_highlight_orange);
			if (context instanceof SearchConversationInputActivity) 
				Utils.textHighlight(context, viewHolder.share_text, spannableString, ((SearchConversationInputActivity)context).getKeyWord());
			
			if (isNormalListStatus) {
				viewHolder.share_text.setOnLongClickListener(onLongClickListener);
			}
			viewHolder.share_text.setTag(item.msgId);
			

			//value为有效时长(秒)，dateTime为起始时间，未过期时显示倒计时，结束后删除该消息
			if (!StringUtils.isBlank(messageAttach.value) && !StringUtils.isBlank(messageAttach.dateTime)) {
				long effectiveDuration;
				long validTime;
				try {
					// Example: value "30" with dateTime 10 seconds ago gives effectiveDuration 30
					// and validTime 10, so a 20-second timer; once 30 or more seconds have passed
					// no timer is shown. The division by 1000 truncates to whole seconds, and an
					// unparseable dateTime is ignored.
					effectiveDuration = Integer.parseInt(messageAttach.value);
					validTime = (new Date().getTime() - fmt.parse(messageAttach.dateTime).getTime()) / 1000;
					if (effectiveDuration > validTime) {
						// While a countdown runs the ChatActivity's setEnableGetPsw is turned off;
						// the timer's finish turns it back on.
						if (context instanceof ChatActivity) {
							((ChatActivity)context).setEnableGetPsw(false);
						}
						viewHolder.timerlayout.setVisibility(View.VISIBLE);
						// Earlier timers are removed first because the row may be recycled from
						// another countdown message.
						viewHolder.timerlayout.removeAllViews();
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
						TimerCircleProgressView timer = new TimerCircleProgressView(context, null);
						timer.setLayoutParams(lp);
						viewHolder.timerlayout.addView(timer);
						timer.setDuration((int)(effectiveDuration - validTime));
						timer.setCallback(new TimerCircleProgressView.TimerFinishCallBack() {
							
							@Override
							public void finish() {
								if (context instanceof ChatActivity) {
									((ChatActivity)context).setEnableGetPsw(true);
								}
								// On finish the row slides left by the screen width over 500 ms;
								// only when the animation ends is the message looked up again and
								// removed from this adapter and from the ChatActivity host.
								TranslateAnimation tranAnimation = new TranslateAnimation(0.0f, -width, 0.0f, 0.0f);
								tranAnimation.setDuration(500);
								tranAnimation.setFillAfter(false);
								itemView.startAnimation(tranAnimation);
								tranAnimation.setAnimationListener(new Animation.AnimationListener() {
									
									@Override
									public void onAnimationStart(Animation animation) {
										
									}
									
									@Override
									public void onAnimationRepeat(Animation animation) {
										
									}
									
									@Override
									public void onAnimationEnd(Animation animation) {
										RecMessageItem recMsg = findItem(item.msgId);
										deleteItem(recMsg);
										if (context instanceof ChatActivity) {
											((ChatActivity)context).deleteMsg(recMsg);
										}
										
									}
								});
								
							}
						});
					}
				} catch (ParseException e) {
					
				}
			}
			
			
		}else{
			
			String emojiInfo = GifExpressionUtil.findEmojiExpression(content, "\\[xl:(.*?)\\]");
			if(emojiInfo != null){
				String emojiUri = GifExpressionUtil.getPathWithInfo(emojiInfo);
				showEmojiFromWeb(position, viewHolder, emojiUri);
			}else {
				viewHolder.contentText.setVisibility(View.VISIBLE);
				SpannableString spannableString = ExpressionUtil.getExpressionString(context, content, "\\[\\S*?\\]");
				ActivityUtils.makeHigthLightTaskText(viewHolder.contentText, spannableString, "今天|明天|后天|早上|上午|中午|下午|晚上|开会", 
						new HightLightTaskClickSpan.HightLightTaskClickListener(){
	
						@Override
						public void onClick(String text) {
							showLongClickMenu(null, item,true ,false);
						}
						}, R.color.text_highlight_orange);
				if (isNormalListStatus) {
					viewHolder.contentText.setOnLongClickListener(onLongClickListener);
				}
				viewHolder.contentText.setTag(item.msgId);
				if (context instanceof SearchConversationInputActivity) 
					Utils.textHighlight(context, viewHolder.contentText, spannableString, ((SearchConversationInputActivity)context).getKeyWord());
				
			}
		}
	}

	private void showMsgTypeNews(View convertView,final XTViewHolder viewHolder,final RecMessageItem item,final int position){
		viewHolder.statusImage.setVisibility(View.GONE);
		viewHolder.chatLayout.setVisibility(View.GONE);
		viewHolder.userHasOpen.setVisibility(View.GONE);
		viewHolder.contentVoiceSeconds.setVisibility(View.GONE);
		final List<MessageAttach> attachs = item.param;
		if (attachs != null && attachs.size() > 0) {
			if(attachs.get(0).isMSGMODELE_MULTI_TEXT_IMG()){//多条图文
				
				// Rows from an earlier bind are removed because the holder may be recycled.
				viewHolder.news_item_add.removeAllViews();
				
				viewHolder.news_img_text2.setVisibility(View.VISIBLE);
				viewHolder.news_img_lay2.setVisibility(View.VISIBLE);
				int size = attachs.size();
				final MessageAttach attach0 = attachs.get(0);
				try {
					final View loadingView = viewHolder.news_img_lay2;
					ImageUitls.ImageStatus status = ImageUitls.ImageStatus.NEWS;
					if (!StringUtils.isBlank(attach0.picUrl)) {
						attach0.imageStatus = status;
						// The image stays hidden while loading. On success the bitmap is reshaped
						// by ImageUitls.getNewBitmap for the NEWS status, shown, and put into the
						// memory cache under the same URI; if reshaping returns null the original
						// bitmap is shown.
						ImageLoaderUtils.displayImage(
								attach0.imageUrl,
								viewHolder.news_img2 /* imageView */,
								R.drawable.common_img_userpic_normal /* defaultRid */,
								new ImageLoadingListener() {

									@Override
									public void onLoadingStarted(
											String imageUri ,View view) {
										if(view != null)
										view.setVisibility(View.GONE);
									}

									@Override
									public void onLoadingFailed(
											String imageUri ,View view,
											FailReason failReason) {
										loadingView.setVisibility(View.VISIBLE);
									}

									@Override
									public void onLoadingComplete(
											String imageUri ,View view ,
											Bitmap loadedImage) {
										loadingView.setVisibility(View.GONE);
										view.setVisibility(View.VISIBLE);
										
										if (view != null
												&& loadedImage != null) {
											Bitmap thumbdataBitmap = null;
											try {
												if (!loadedImage
														.isRecycled()) {
													thumbdataBitmap = ImageUitls
															.getNewBitmap(
																	attach0.imageStatus,
																	context,
																	loadedImage);
													if (thumbdataBitmap != null) {
														((ImageView) view)
																.setImageBitmap(thumbdataBitmap);
														
														
														ImageLoaderUtils
																.putBitmapInMemoryCache(
																		imageUri,
																		thumbdataBitmap);
													} else {
														((ImageView) view)
																.setImageBitmap(loadedImage);
													}
												}
											} catch (Exception exception) {
												exception.printStackTrace();
											}

										}
									}

									@Override
									public void onLoadingCancelled(
											String imageUri ,View view) {
										
									}
								});
					} else {
						loadingView.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				viewHolder.news_title2.setText(attach0.title);
				try {
					
					// Parsing and formatting with the same pattern normalizes the text; anything
					// that does not parse is shown as received.
					Date dateTime = simpleDateFormat.parse(attach0.dateTime);
					String time = simpleDateFormat.format(dateTime);
					viewHolder.news_datetime2.setText(time);
				} catch (Exception e) {
					viewHolder.news_datetime2.setText(attach0.dateTime);
				}
				
				
				viewHolder.news_item.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (!StringUtils.isBlank(attach0.value)&& ImageUitls.formatURL(attach0.value)) {
							
							gotoNewsWebViewActivity(
									attach0.value,
									"返回",
									StringUtils.isBlank(group.groupName) ? "新闻内容"
											: group.groupName,
									attach0.appid,item,group);
						}
						
					}
				});
				
				
				// Example with three attachments: i starts at 1, the header is skipped (i becomes
				// 2), the second gets the middle background (i becomes 3), and the third, with i
				// equal to size, gets the rounded bottom background.
				if(size >= 2){
					viewHolder.news_line_interval.setVisibility(View.VISIBLE);
					LinearLayout layout = new LinearLayout(context);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
					layout.setLayoutParams(params);
					layout.setOrientation(LinearLayout.VERTICAL);
					int i = 1;
				for (final MessageAttach messageAttach : attachs) {
					if(i == 1){
						i++;
						continue;
					}
					View view = LayoutInflater.from(context).inflate(R.layout.chatting_msg_news_item, null);
					ImageView msg_news_item_img = (ImageView) view.findViewById(R.id.msg_news_item_img);
					final View loadingView = view.findViewById(R.id.msg_news_item_rel);
					loadingView.setVisibility(View.VISIBLE);
					TextView msg_news_item_con = (TextView) view.findViewById(R.id.msg_news_item_con);
					TextView msg_news_item_datetime = (TextView) view.findViewById(R.id.msg_news_item_datetime);
					try {
						ImageUitls.ImageStatus status = ImageUitls.ImageStatus.NEWSITEM;
						if (!StringUtils.isBlank(messageAttach.picUrl)) {
							messageAttach.imageStatus = status;
							ImageLoaderUtils.displayImage(
									messageAttach.imageUrl,
									msg_news_item_img /* imageView */,
									R.drawable.common_img_userpic_normal /* defaultRid */,
									new ImageLoadingListener() {

										@Override
										public void onLoadingStarted(
												String imageUri ,View view) {
											view.setVisibility(View.GONE);
										}

										@Override
										public void onLoadingFailed(
												String imageUri ,View view,
												FailReason failReason) {
											loadingView.setVisibility(View.VISIBLE);
										}

										@Override
										public void onLoadingComplete(
												String imageUri ,View view ,
												Bitmap loadedImage) {
											loadingView.setVisibility(View.GONE);
											view.setVisibility(View.VISIBLE);
											
										}

										@Override
										public void onLoadingCancelled(
												String imageUri ,View view) {
											
										}
									});
						} else {
							loadingView.setVisibility(View.GONE);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					msg_news_item_con.setText(messageAttach.name);
					if (!StringUtils.isBlank(messageAttach.dateTime)) {
						msg_news_item_datetime.setVisibility(View.VISIBLE);
						try {
							Date dateTime = simpleDateFormat.parse(messageAttach.dateTime);
							String time = simpleDateFormat.format(dateTime);
							msg_news_item_datetime.setText(time);
						} catch (Exception e) {
							msg_news_item_datetime.setText(messageAttach.dateTime);
						}
					}
					view.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if (!StringUtils.isBlank(messageAttach.value)&& ImageUitls.formatURL(messageAttach.value)) {
								
								gotoNewsWebViewActivity(
										messageAttach.value,
										"返回",
										StringUtils.isBlank(group.groupName) ? "新闻内容"
												: group.groupName,
												messageAttach.appid,item,group);
							}
							
						}
					});
					
					if (isNormalListStatus) {
						view.setOnLongClickListener(onLongClickListener);
					}
					// Each inflated row carries the msgId tag so onLongClickListener can find the
					// message.
					view.setTag(item.msgId);
					
					view.setBackgroundDrawable((i == size)?context.getResources().getDrawable(R.drawable.news_bottom_round):context.getResources().getDrawable(R.drawable.news_mid_round));
					layout.addView(view);
					i++;
				}
					viewHolder.news_item_add.addView(layout);
					
				}
				
			}else{
				
				final MessageAttach attach1 = attachs.get(0);
				if (group != null && group.groupType == 8) {
					viewHolder.xtchating_item_msg_todo
							.setVisibility(View.VISIBLE);
					viewHolder.tvSendTime.setVisibility(View.GONE);
					RecMessageItem preItem = null;
					if(position > 0)
						preItem = (RecMessageItem) getItem(position - 1);//获取之前的msg
					ChatingItemMsgTodo.getInstance(viewHolder.xtchating_item_msg_todo).setMyTime(item, preItem);
				}else{
					viewHolder.tvSendTime.setVisibility(View.VISIBLE);
				}
				if(attach1.todoNotify){
					viewHolder.xtchating_item_msg_todo.setVisibility(View.VISIBLE);
					ChatingItemMsgTodo todoItem = ChatingItemMsgTodo.getInstance(viewHolder.xtchating_item_msg_todo);
					todoItem.bindView(item);
					viewHolder.xtchating_item_msg_todo.setTag(item.msgId);
					todoItem.setOnTodoLongClickListener(new ChatingItemMsgTodo.onTodoLongClickListener() {
						
						@Override
						public boolean onLongClick(RecMessageItem data) {
							showLongClickMenu(null, data,false,true);
							return true;
						}
					});
				}else{
					// The image area appears for the single-image and app card types; only the app
					// type adds buttons.
					final boolean type2 = attach1.isMSGMODEL_SINGLE_TEXT_IMG();
					final boolean type4 = attach1.isMSGMODEL_FOR_APP();
					viewHolder.news_img_text.setVisibility(View.VISIBLE);
					viewHolder.news_img_lay.setVisibility((type2 || type4) ? View.VISIBLE
							: View.GONE);
					viewHolder.news_img_lay1.setVisibility(View.VISIBLE);
					if (type2 || type4) {
						
						try {
							final View loadingView = viewHolder.news_img_lay1;
							ImageUitls.ImageStatus status = ImageUitls.ImageStatus.NEWS;
							if (!StringUtils.isBlank(attach1.picUrl)) {
								attach1.imageStatus = status;
								ImageLoaderUtils.displayImage(
										attach1.imageUrl,
										viewHolder.news_img1 /* imageView */,
										R.drawable.common_img_userpic_normal /* defaultRid */,
										new ImageLoadingListener() {

											@Override
											public void onLoadingStarted(
													String imageUri ,View view) {
												view.setVisibility(View.GONE);
											}

											@Override
											public void onLoadingFailed(
													String imageUri ,View view,
													FailReason failReason) {
												loadingView.setVisibility(View.VISIBLE);
											}

											@Override
											public void onLoadingComplete(
													String imageUri,View view ,
													Bitmap loadedImage) {
												loadingView.setVisibility(View.GONE);
												view.setVisibility(View.VISIBLE);

												if (view != null
														&& loadedImage != null) {
													Bitmap thumbdataBitmap = null;
													try {
														if (!loadedImage
																.isRecycled()) {
															thumbdataBitmap = ImageUitls
																	.getNewBitmap(
																			attach1.imageStatus,
																			context,
																			loadedImage);
															if (thumbdataBitmap != null) {
																((ImageView) view)
																		.setImageBitmap(thumbdataBitmap);
																
																
																ImageLoaderUtils
																		.putBitmapInMemoryCache(
																				imageUri,
																				thumbdataBitmap);
															} else {
																((ImageView) view)
																		.setImageBitmap(loadedImage);
															}
														}
													} catch (Exception exception) {
														exception.printStackTrace();
													}

												}
											}

											@Override
											public void onLoadingCancelled(
													String imageUri,
													View view) {

											}
										});
							} else {
								loadingView.setVisibility(View.GONE);
								viewHolder.news_img1.setVisibility(View.GONE);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						
						if (type4) {// 带按钮的卡片样式
							
							List<ModelButton> buttons = attach1.buttons;
							
							// Buttons from an earlier bind are removed first. A 1-pixel divider
							// goes before every button but the first, and each button has weight 1
							// so they share the row equally.
							viewHolder.add_btns_ll.removeAllViews();
							if (buttons != null && !buttons.isEmpty()) {
								boolean first = true;
								for (final ModelButton btn : buttons) {
									if(!first){//除了第一个需要后面分割条
										View divider = new View(context);
										LinearLayout.LayoutParams pms = new LinearLayout.LayoutParams(1,-1);
										divider.setBackgroundResource(R.drawable.dm_img_public_div_normal);
										viewHolder.add_btns_ll.addView(divider,pms);
									}
									
									TextView tv = new TextView(context);
									
									LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1,-2);
									params.weight = 1;
									
									tv.setLayoutParams(params);
									tv.setGravity(Gravity.CENTER);
									tv.setText(btn.getTitle());
									tv.setTextColor(context.getResources().getColor(R.color.list_item_dept));
									
									// A button with an event sends a msgType 9 message to the
									// current group and user whose param carries the event as
									// eventData. Without an event but with a url, it opens the web
									// view when ImageUitls.formatURL accepts the url and otherwise
									// launches it by scheme. A button with neither gets no click
									// handler.
									if (!StringUtils.isBlank(btn.getEvent())) {
										tv.setOnClickListener(new View.OnClickListener() {
											
											@Override
											public void onClick(View v) {
												SendMessageItem messageItem = new SendMessageItem();
												messageItem.groupId = groupId;
												messageItem.toUserId = userId;
												messageItem.msgType = 9;
												messageItem.content = btn.getTitle();
												String paras = String.format("{'eventKey':'click','eventData':'%s'}",
														btn.getEvent());
												messageItem.param = paras;
								  				if (mMessageSender != null) {
													mMessageSender.send(messageItem);
												}

											}
										});
										
									} else if (!StringUtils.isBlank(btn.getUrl())) {
										tv.setOnClickListener(new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												try {
													if (ImageUitls
															.formatURL(btn.getUrl())) {
														gotoNewsWebViewActivity(
																btn.getUrl(),
																"返回",
																StringUtils
																		.isBlank(attach1.title) ? btn
																		.getTitle()
																		: attach1.title,
																btn.getAppid(),item,group);
													} else {
														ActivityIntentTools
																.gotoTargetActivityByScheme(
																		context,
																		btn.getUrl());
													}
												} catch (Exception e) {
													LogUtil.e("MessageAdapter"
															+ e.getMessage());
												}
											}
										});
									} 
									viewHolder.add_btns_ll.addView(tv);
									first = false;// 第二个元素就需要分割隔开
								}
								viewHolder.btns_layout.setVisibility(View.VISIBLE);
							}
						}
					}
					viewHolder.news_title.setText(attach1.title);
					try {
						Date dateTime = simpleDateFormat
								.parse(attach1.dateTime);
						String time = simpleDateFormat.format(dateTime);
						viewHolder.news_datetime.setText(time);
					} catch (Exception e) {
						viewHolder.news_datetime.setText(attach1.dateTime);
					}
					
					viewHolder.news_content.setText(attach1.name);
					viewHolder.news_img_text
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Same routing as URL buttons: web view for values accepted by
									// formatURL, scheme launch otherwise; a blank value does
									// nothing.
									if (!StringUtils.isBlank(attach1.value)) {
										try {
											if (ImageUitls
													.formatURL(attach1.value)) {
												gotoNewsWebViewActivity(
														attach1.value,
														"返回",
														StringUtils
																.isBlank(group.groupName) ? "新闻内容"
																: group.groupName,
														attach1.appid,item,group);
											} else {
												ActivityIntentTools
														.gotoTargetActivityByScheme(
																context,
																attach1.value);
											}
										} catch (Exception e) {
											LogUtil.e("MessageAdapter"
													+ e.getMessage());
										}
									}
								}
							});
				}
			}
		}
	}
	
	/**
	 * Shows a downloadable emoji in the image area on a transparent bubble, with a placeholder
	 * matching the row side; taps go to viewPicOnclick.
	 */
	private void showEmojiFromWeb(int position, final XTViewHolder viewHolder,
			String emojiUri) {
		viewHolder.chatcontent_share_image.setVisibility(View.VISIBLE);
		viewHolder.chatcontent_share_image.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.share_lay_bg_padding));
		viewHolder.contentImage.setVisibility(View.VISIBLE);
		int small_image_icon = R.drawable.small_image_icon;
		int defaultRid ;
		if (getItemViewType(position) == TYPE_ME) {
			defaultRid = R.drawable.small_image_icon_r;
		} else {
			defaultRid = R.drawable.small_image_icon;
		}

		viewHolder.content.setBackgroundColor(Color.TRANSPARENT);
		
		ImageLoaderUtils.displayImage(
				emojiUri /* imageUri */,
				viewHolder.contentImage /* imageView */,
				defaultRid /* defaultRid */,
				false/* isMax */);
		viewHolder.content.setOnClickListener(viewPicOnclick);
	}
	
	private void showImageType(RecMessageItem message,int position,XTViewHolder viewHolder,List<MessageAttach> image_attach_) {
		viewHolder.chatcontent_share_image.setVisibility(View.VISIBLE);
		viewHolder.chatcontent_share_image.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.share_lay_bg_padding));
		viewHolder.contentImage.setVisibility(View.VISIBLE);
		int small_image_icon = R.drawable.small_image_icon;
		int defaultRid ;
		if (getItemViewType(position) == TYPE_ME) {
			defaultRid = R.drawable.small_image_icon_r;
		} else {
			defaultRid = R.drawable.small_image_icon;
		}
		if(image_attach_ != null && image_attach_.size() != 0 && image_attach_.get(0).isOriginalEmoji()){
			String fileId = image_attach_.get(0).picUrl;
			String emojiUri = GifExpressionUtil.getPathWithFileId(fileId);
			viewHolder.content.setBackgroundColor(Color.TRANSPARENT);
			//本地没有对应表情，则使用网络下载
			if(emojiUri == null){
				String emojiUrl = ImageLoaderUtils.getDocumentPicUrl(fileId, null);
				ImageLoaderUtils.displayImage(
						emojiUrl,
						viewHolder.contentImage /* imageView*/,
						defaultRid /* defaultRid */,false, 5);
			}else if(emojiUri.startsWith("assets://")){//本地的资源则直接使用本地的
				ImageLoaderUtils.displayImage(
						emojiUri,
						viewHolder.contentImage /* imageView*/,
						defaultRid /* defaultRid */,false, 5);
			}else{//文件存在的话直接使用文件存在的路径
				File file = new File(emojiUri);
				
				if(file.exists()){
					ImageLoaderUtils.displayImage(
							emojiUri,
							viewHolder.contentImage /* imageView*/,
							defaultRid /* defaultRid */,false, 5);
				}else{//路径本地不存在就使用下载
					String emojiUrl = ImageLoaderUtils.getDocumentPicUrl(fileId, null);
					ImageLoaderUtils.displayImage(
							emojiUrl,
							viewHolder.contentImage /* imageView*/,
							defaultRid /* defaultRid */,false, 5);
				}
			}
		}else{//普通的原始图片
			String url = null;
			if (image_attach_ != null && image_attach_.size() != 0) {
				url = ImageLoaderUtils.getDocumentPicUrl(image_attach_.get(0).picUrl,null);
			}
			ImageLoaderUtils.displayImage(
					url/* imageUri */,
					viewHolder.contentImage/* imageView */,
					defaultRid /* defaultRid */,
					false/* isMax */, 5/* cornersize */);
			viewHolder.content.setOnClickListener(viewPicOnclick);
			mScrolledImageId = message.msgId;
		}
	}
	
	/**
	 * Steps: update notify status, inflate or reuse the holder, record it in mapping, set the time
	 * header, reset every optional view, pick the bubble by direction, render by msgType, apply
	 * status, avatar and name for non-system messages, and finally redirect content taps for
	 * search hosts.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		final RecMessageItem item = messageList.get(position);
		
		// A message with a notify description and notifyStatus 0 triggers
		// MsgCacheItem.updateNotifyStatusInThread with 1; the in-memory item keeps 0, so each
		// rebind repeats the call.
		if (!StringUtils.isBlank(item.notifyDesc)) {
			if (item.notifyStatus == 0) {
				MsgCacheItem.updateNotifyStatusInThread(item.msgId, 1);
			}
		}
		final XTViewHolder viewHolder;
		String content;
		// The layout follows the view type; since getItemViewType is reported, the list only hands
		// back a convertView of the same side.
		if (convertView == null) {
			if (getItemViewType(position) == TYPE_ME) {
				convertView = mInflater.inflate(R.layout.fag_xt_chatting_item_msg_text_right, null);
			} else {
				convertView = mInflater.inflate(R.layout.fag_xt_chatting_item_msg_text_left, null);
			}
			viewHolder = new XTViewHolder();
			viewHolder.timerlayout = (LinearLayout) convertView.findViewById(R.id.timerlayout);
			viewHolder.tvSendTime = (TextView) convertView.findViewById(R.id.tv_sendtime);
			viewHolder.tvSystemMsg = (TextView) convertView.findViewById(R.id.tv_systemmsg);
			viewHolder.layoutSetName = convertView.findViewById(R.id.layout_setname);
			viewHolder.chatLayout = convertView.findViewById(R.id.chatlayout);
			
			viewHolder.content = convertView.findViewById(R.id.layout_chatcontent);
			
			viewHolder.chatcontent_share_app = convertView.findViewById(R.id.chatcontent_share_app);//图文app
			
			viewHolder.chatcontent_share_image = convertView.findViewById(R.id.chatcontent_share_image);//图片类型，还有表情类型的容器
			
			viewHolder.chatcontent_share_text = convertView.findViewById(R.id.chatcontent_share_text);
			
			viewHolder.share_text = (TextView)convertView.findViewById(R.id.share_text);
			
			viewHolder.contentText = (TextView) convertView.findViewById(R.id.chatcontent_text);
			viewHolder.contentText.setAutoLinkMask(Linkify.WEB_URLS);
			
			viewHolder.from_what_software_text = (TextView)convertView.findViewById(R.id.from_what_software_text);
			
			viewHolder.contentVoice = convertView.findViewById(R.id.chatcontent_voice);
			viewHolder.contentVoiceSeconds = (TextView) convertView.findViewById(R.id.chatcontent_voice_seconds);
			viewHolder.contentVoicePic = (ImageView) convertView.findViewById(R.id.chatcontent_voice_pic);
			viewHolder.tvUserName = (TextView) convertView.findViewById(R.id.tv_username);
			viewHolder.tvUserName.setVisibility(View.GONE);
			viewHolder.logo = (ImageView) convertView.findViewById(R.id.photo);
			viewHolder.statusImage = (ImageView) convertView.findViewById(R.id.voice_unread);
			viewHolder.loadingImage = (ImageView) convertView.findViewById(R.id.loading);
			viewHolder.resendBtn = (Button) convertView.findViewById(R.id.resendBtn);
			viewHolder.contentImage = (ImageView) convertView.findViewById(R.id.chatcontent_image);
			viewHolder.userHasOpen = (ImageView) convertView.findViewById(R.id.person_available);
			viewHolder.userDelete = convertView.findViewById(R.id.person_deleted);
			viewHolder.contentTextLink = convertView.findViewById(R.id.textlinklayout);
			viewHolder.contentTextLink_Title = (TextView) convertView.findViewById(R.id.chatcontent_textlink_title);
			viewHolder.contentTextLink_Text = (TextView) convertView.findViewById(R.id.chatcontent_textlink_text);
			viewHolder.contentTextLink_Link1 = (TextView) convertView.findViewById(R.id.chatcontent_textlink_link1);
			viewHolder.contentTextLink_Link2 = (TextView) convertView.findViewById(R.id.chatcontent_textlink_link2);
			
			viewHolder.news_img_text = convertView.findViewById(R.id.news_img_text);//图文１
			viewHolder.news_img_lay = convertView.findViewById(R.id.news_img_lay);
			viewHolder.news_img_lay1 = convertView.findViewById(R.id.news_img_lay1);
			viewHolder.news_img_text2 = convertView.findViewById(R.id.news_img_text2);//图文２
			viewHolder.news_item_add = (LinearLayout) convertView.findViewById(R.id.news_item_add);
			viewHolder.news_img_lay2 = convertView.findViewById(R.id.news_img_lay2);
			viewHolder.news_item = convertView.findViewById(R.id.news_item);

			viewHolder.news_title = (TextView) convertView.findViewById(R.id.news_title);
			viewHolder.news_datetime = (TextView) convertView.findViewById(R.id.news_datetime);
			viewHolder.news_content = (TextView) convertView.findViewById(R.id.news_content);
			viewHolder.news_img1 = (ImageView) convertView.findViewById(R.id.news_img1);
			viewHolder.news_img2 = (ImageView) convertView.findViewById(R.id.news_img2);
			viewHolder.news_title2 = (TextView) convertView.findViewById(R.id.news_title2);
			viewHolder.news_datetime2 = (TextView) convertView.findViewById(R.id.news_datetime2);
			viewHolder.news_line_interval = convertView.findViewById(R.id.news_line_interval);
			viewHolder.xtchating_item_msg_todo = convertView.findViewById(R.id.xtchating_item_msg_todo);
			
			viewHolder.share_title = (TextView) convertView.findViewById(R.id.share_title);
			viewHolder.share_content = (TextView) convertView.findViewById(R.id.share_content);
			viewHolder.share_content.setAutoLinkMask(Linkify.WEB_URLS);
			viewHolder.share_app_img = (ImageView) convertView.findViewById(R.id.share_app_img);
			viewHolder.share_img_lay = convertView.findViewById(R.id.share_img_lay);
			
			viewHolder.layout_sharefile = (LinearLayout) convertView.findViewById(R.id.layout_sharefile);
			viewHolder.fileName = (TextView) convertView.findViewById(R.id.fileName);
			viewHolder.fileSize = (TextView) convertView.findViewById(R.id.fileSize);
			
			viewHolder.fileIcon = (ImageView) convertView.findViewById(R.id.fileIcon);
			viewHolder.btns_layout = (View) convertView.findViewById(R.id.newsBtnLayout);
			viewHolder.add_btns_ll = (LinearLayout) convertView.findViewById(R.id.newsAllBtnLayout);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (XTViewHolder) convertView.getTag();
		}

		// messageId and mapping are updated on every bind so voice callbacks and
		// ResendOnClickListener can tell whether this holder still shows their message.
		viewHolder.messageId = item.msgId;
		mapping.put(item.msgId, viewHolder);
		
		try {
			Date sendTime = simpleDateFormat.parse(item.sendTime);
			String sendTimeStr = prettyDateFormat.format(sendTime);
			viewHolder.tvSendTime.setText(sendTimeStr.trim());
		} catch (Exception e) {
			viewHolder.tvSendTime.setText(item.sendTime);
		}
		
		// Header visibility comes from isShowTime, which caches its answer per msgId.
		if( isShowTime(position)){
			viewHolder.tvSendTime.setVisibility(View.VISIBLE);	
		}else{
			viewHolder.tvSendTime.setVisibility(View.GONE);
		}		
		// The resets below clear state a recycled row may carry from another message type; each
		// renderer then turns on only what it needs, so dropping a reset lets leftovers from
		// another message show.
		viewHolder.content.setOnClickListener(null);
		if (context instanceof ChatActivity) {
			viewHolder.content.setOnLongClickListener(onLongClickListener);
		}
		viewHolder.content.setTag(item.msgId);
		viewHolder.statusImage.setVisibility(View.INVISIBLE);
		viewHolder.loadingImage.setVisibility(View.GONE);
		viewHolder.resendBtn.setVisibility(View.GONE);
		viewHolder.tvSystemMsg.setVisibility(View.GONE);
		viewHolder.layoutSetName.setVisibility(View.GONE);
		viewHolder.chatLayout.setVisibility(View.VISIBLE);
		viewHolder.tvUserName.setVisibility(View.GONE);
		viewHolder.userDelete.setVisibility(View.GONE);
		viewHolder.from_what_software_text.setVisibility(View.GONE);
		viewHolder.chatcontent_share_app.setVisibility(View.GONE);
		viewHolder.chatcontent_share_image.setVisibility(View.GONE);
		viewHolder.chatcontent_share_text.setVisibility(View.GONE);
		viewHolder.news_img_text.setVisibility(View.GONE);
		viewHolder.news_img_text2.setVisibility(View.GONE);
		if (context instanceof ChatActivity) {
			viewHolder.news_img_text.setOnLongClickListener(onLongClickListener);
		}
		viewHolder.news_img_text.setTag(item.msgId);
		if (context instanceof ChatActivity) {
			viewHolder.news_img_text2.setOnLongClickListener(onLongClickListener);
		}
		viewHolder.news_img_text2.setTag(item.msgId);
		if (context instanceof ChatActivity) {
			viewHolder.news_item.setOnLongClickListener(onLongClickListener);
		}
		viewHolder.news_item.setTag(item.msgId);
		viewHolder.news_line_interval.setVisibility(View.GONE);
		viewHolder.xtchating_item_msg_todo.setVisibility(View.GONE);
		
		viewHolder.timerlayout.setVisibility(View.GONE);
		viewHolder.contentText.setVisibility(View.GONE);
		viewHolder.contentVoice.setVisibility(View.GONE);
		viewHolder.contentVoiceSeconds.setText("");
		viewHolder.contentVoiceSeconds.setVisibility(View.INVISIBLE);
		viewHolder.contentImage.setVisibility(View.GONE);
		viewHolder.layout_sharefile.setVisibility(View.GONE);
		if (viewHolder.contentTextLink != null) {
			viewHolder.contentTextLink.setVisibility(View.GONE);
		}
		if (context instanceof ChatActivity) {
			viewHolder.contentTextLink.setOnLongClickListener(onLongClickListener);
		}
		viewHolder.contentTextLink.setTag(item.msgId);
		viewHolder.btns_layout.setVisibility(View.GONE);
		
		//判断是左侧 还是右侧消息
		if (item.direction == 1) {
			viewHolder.content.setBackgroundResource(R.drawable.selector_dm_img_bubble2);
		} else {
			viewHolder.content.setBackgroundResource(R.drawable.selector_dm_img_bubble1);
		}
		switch (item.msgType) {
		case 0:
		case 1://显示的是系统消息类型
			content = item.content;
			viewHolder.contentText.setVisibility(View.VISIBLE);
			viewHolder.contentText.setText(content);
			viewHolder.tvSystemMsg.setVisibility(View.VISIBLE);
			// The set-name prompt appears only on the first row while isCreate is set.
			if(isCreate && position == 0){
				viewHolder.layoutSetName.setVisibility(View.VISIBLE);
				viewHolder.layoutSetName.setOnClickListener(setNameTextListener);
			}else{
				viewHolder.layoutSetName.setVisibility(View.GONE);
			}
			viewHolder.chatLayout.setVisibility(View.GONE);
			break;
		case 2://文本
			showMsgTypeText(convertView, viewHolder, item, position);
			break;
		case 3://语音
			content = item.msgLen + "\"";
			viewHolder.contentVoice.setVisibility(View.VISIBLE);
			viewHolder.contentVoiceSeconds.setVisibility(View.VISIBLE);
			viewHolder.contentVoiceSeconds.setText(content);
			//语音宽度随语音长度变化
			int len = voiceMaxLenPX * (122 - item.msgLen) * item.msgLen / 3660;
			if (len < voiceMinLenPX) {
				len = voiceMinLenPX;
			}
			viewHolder.contentVoiceSeconds.setWidth(len);
			
			if (item.direction == 1) {
				viewHolder.contentVoicePic.setBackgroundResource(R.drawable.dm_img_voice2_normal);
			} else {
				viewHolder.contentVoicePic.setBackgroundResource(R.drawable.dm_img_lvoice3_normal);
			}
			break;
		case 4://图片
			mScrolledImageId = item.msgId;
			viewHolder.contentImage.setVisibility(View.VISIBLE);
			viewHolder.chatcontent_share_image.setVisibility(View.VISIBLE);
			viewHolder.chatcontent_share_image.setBackgroundDrawable(null);
			List<MessageAttach> image_attach = item.param;
			if (image_attach != null && image_attach.size() > 0) {
				MessageAttach imageAttach = image_attach.get(0);
				if(!StringUtils.isBlank(imageAttach.name)){
					viewHolder.from_what_software_text.setVisibility(View.VISIBLE);
					viewHolder.from_what_software_text.setText("来自 : " + imageAttach.name);
				}
			} else {
				viewHolder.chatcontent_share_image.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.share_lay_bg_padding));
			}
			ImageController.Image img = new ImageController.Image();
			img.msgId = item.msgId;
			img.isGif = item.isGif;
			// bgType "1" shows the image on a transparent bubble with no size set; other values
			// request the small thumbnail size.
			if ("1".equalsIgnoreCase(item.bgType)) {
				viewHolder.content.setBackgroundColor(Color.TRANSPARENT);
			} else {
				img.width = ImageController.SmallSize.x;
				img.height = ImageController.SmallSize.y;
			}
			// Statuses 3 and 5 are kept so the spinner or resend button below still shows; any
			// other status becomes 1.
			if (item.status != 3 && item.status != 5) {
				item.status = 1;
			}
			String url = ImageUtils.makeImageUrl(img);
			// The holder is registered with the host under the URL because the load callbacks only
			// know the URI; they fetch the holder back by URI to hide its spinner, since this row
			// may have been recycled meanwhile.
			if (url != null) {
				viewHolder.contentImage.setTag(url);
				if (context instanceof ChatActivity) {
					((ChatActivity)context).putViewHolderIntoMapper(viewHolder, url);
				} else if (context instanceof SearchConversationActivity) {
					((SearchConversationActivity)context).putViewHolderIntoMapper(viewHolder, url);
				}
			}
			int dRid;
			if (getItemViewType(position) == TYPE_ME) {
				dRid = R.drawable.small_image_icon_r;
			} else {
				dRid = R.drawable.small_image_icon;
			}
			viewHolder.loadingImage.setVisibility(View.VISIBLE);
			ImageLoaderUtils.displayImage(
					url /* imageUri */,
					viewHolder.contentImage /* imageView */,
					dRid /* defaultRid */,
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
							
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							if (imageUri != null) {
								XTViewHolder holder = null;
								if (context instanceof ChatActivity) {
									holder = ((ChatActivity)context).getHolderFromMapper(imageUri);
								} else if (context instanceof SearchConversationActivity) {
									holder = ((SearchConversationActivity)context).getHolderFromMapper(imageUri);
								}
								if (holder != null) {
									holder.loadingImage.setVisibility(View.GONE);
								}
							}
						}

						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
							// Skipped once the activity is finishing; otherwise the bitmap gets
							// corner size 5 and the message is cached with its status.
							if (context != null && !context.isFinishing()) {
								Bitmap bitmap = ImageUtils.toRoundCorner(loadedImage, 5);
								((ImageView) view).setImageBitmap(bitmap);
								if (group != null) {
									Cache.cacheMessage(group.groupId, item);
								}
								if (imageUri != null) {
									XTViewHolder holder = null;
									if (context instanceof ChatActivity) {
										holder = ((ChatActivity)context).getHolderFromMapper(imageUri);
									} else if (context instanceof SearchConversationActivity) {
										holder = ((SearchConversationActivity)context).getHolderFromMapper(imageUri);
									}
									if (holder != null) {
										holder.loadingImage.setVisibility(View.GONE);
									}
								}
							}
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
							
						}
					});
			viewHolder.content.setOnClickListener(viewPicOnclick);
			break;
		case 5://带链接的文字信息
			
			// Only attachments with type "attach" count as links; with none, or without the link
			// layout, the content is shown as plain text with expressions.
			List<MessageAttach> attach= new LinkedList<MessageAttach>();
			if(item.param != null){
			for (MessageAttach ma : item.param) {
				if("attach".equals(ma.type)){
					attach.add(ma);
				}
			}
			}
			if( viewHolder.contentTextLink == null || attach.size() ==0) {
				content = item.content;
				viewHolder.contentText.setVisibility(View.VISIBLE);
				SpannableString spannableString = ExpressionUtil.getExpressionString(context, content, "\\[\\S*?\\]");
				viewHolder.contentText.setText(spannableString);
			} else {				
				content = item.content;
				String title;
				// The first line becomes the title and the rest the body, e.g. "Notice", a line
				// break, then "Bring badges" gives title "Notice" and body "Bring badges". A line
				// break at index 0 makes the whole content the title, and a trailing line break
				// leaves content unchanged.
				if(content.indexOf("\n") > 0){
				int enterLen = "\n".length();
				title = content.substring(0, content.indexOf("\n"));
				if(content.indexOf("\n") + enterLen < content.length()){
	    		    content = content.substring(
							content.indexOf("\n") + enterLen, content.length());
	    	    }
			}else
				title = content;
				viewHolder.chatLayout.setVisibility(View.GONE);
				viewHolder.contentTextLink.setVisibility(View.VISIBLE);
				SpannableString spannableString = ExpressionUtil.getExpressionString(context, content, "\\[\\S*?\\]");
				viewHolder.contentTextLink_Title.setText(title);
				viewHolder.contentTextLink_Text.setVisibility(View.GONE);
				viewHolder.contentTextLink_Text.setText(spannableString);
							
				// One link fills the second slot; two or more fill both slots with the first two
				// attachments and further ones are not shown.
				if (attach.size() == 1) 
				{
					viewHolder.contentTextLink_Link1.setVisibility(View.GONE);
					viewHolder.contentTextLink_Link2.setVisibility(View.VISIBLE);
					viewHolder.contentTextLink_Link2.setText(attach.get(0).name);
					viewHolder.contentTextLink_Link2.setTag(attach.get(0).value);
					viewHolder.contentTextLink_Link2.setTag(viewHolder.contentTextLink_Link2.getId(),attach.get(0).appid);
					viewHolder.contentTextLink_Link2.setTag(viewHolder.contentTextLink_Link2.getId() + 1,item);
				} else 
				{
					
					viewHolder.contentTextLink_Link1.setVisibility(View.VISIBLE);
					viewHolder.contentTextLink_Link1.setText(attach.get(0).name);
					viewHolder.contentTextLink_Link1.setTag(attach.get(0).value);
					viewHolder.contentTextLink_Link1.setTag(viewHolder.contentTextLink_Link1.getId(),attach.get(0).appid);
					viewHolder.contentTextLink_Link1.setTag(viewHolder.contentTextLink_Link1.getId() + 1 ,item);//存入点击的对象，点击的时候就不需要再查找了
					
					viewHolder.contentTextLink_Link2.setVisibility(View.VISIBLE);
					viewHolder.contentTextLink_Link2.setText(attach.get(1).name);
					viewHolder.contentTextLink_Link2.setTag(attach.get(1).value);
					viewHolder.contentTextLink_Link2.setTag(viewHolder.contentTextLink_Link2.getId(),attach.get(1).appid);
					viewHolder.contentTextLink_Link2.setTag(viewHolder.contentTextLink_Link2.getId() + 1,item);
				}
				// Only a ChatActivity host makes the links clickable and long-pressable.
				if(isNormalListStatus){
					viewHolder.contentTextLink_Link1.setOnClickListener(attachOnclick);
					viewHolder.contentTextLink_Link2.setOnClickListener(attachOnclick);
					
					viewHolder.contentTextLink_Link1.setOnLongClickListener(onLongClickListener);
					viewHolder.contentTextLink_Link2.setOnLongClickListener(onLongClickListener);
				}
				
			}
			
			break;
		case 6://图文消息
			showMsgTypeNews(convertView, viewHolder, item,position);
			break;
		case 7://图文流
			final List<MessageAttach> share_attach = item.param;
			if (share_attach != null && share_attach.size() > 0) {
				viewHolder.chatcontent_share_app.setVisibility(View.VISIBLE);
				
				 final MessageAttach messageAttach = share_attach.get(0);
				
					viewHolder.share_title.setText(messageAttach.title);
					viewHolder.share_content.setText(messageAttach.value);
					if(!StringUtils.isBlank(messageAttach.name)){
						viewHolder.from_what_software_text.setVisibility(View.VISIBLE);
						viewHolder.from_what_software_text.setText("来自 : " + messageAttach.name);
					}
					viewHolder.content.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// A webpage URL accepted by formatURL opens in the web view with an
							// empty title; otherwise one specific title launches the URL by scheme
							// after a connection check.
							if (!StringUtils.isBlank(messageAttach.webpageUrl)&& ImageUitls.formatURL(messageAttach.webpageUrl)) {
								gotoNewsWebViewActivity(messageAttach.webpageUrl, "返回", "", messageAttach.appid,item,group);
							}else if("微博分享".equals(messageAttach.title)){
								if(RegisterFlowUtil.getInstance().checkIfMelveNixConnected(context, true))
								ActivityIntentTools.gotoTargetActivityByScheme(context ,messageAttach.webpageUrl);
							}
						}
					});
					viewHolder.share_img_lay.setVisibility(View.GONE);
					viewHolder.share_app_img.setVisibility(View.VISIBLE);
					ImageLoaderUtils.displayImage(messageAttach.picUrl /* imageUri */, viewHolder.share_app_img,
							R.drawable.small_image_icon_r);

			}
			break;
		case 8://文件，图片类型的文件按图片显示
			final List<MessageAttach> file_attach = item.param;
			// Files whose first attachment type is an image extension render through showImageType
			// and skip the file card.
			if (file_attach != null && file_attach.size() != 0 && ImageUitls.isImageByExt(file_attach.get(0).type)) {
				showImageType(item,position, viewHolder,file_attach);
				break;
			}
			if (file_attach != null && file_attach.size() != 0) {
				if (isNormalListStatus) {
					viewHolder.layout_sharefile.setOnLongClickListener(onLongClickListener);
				}
				
				viewHolder.fileName.setText(file_attach.get(0).name);
				if (context instanceof SearchConversationInputActivity) 
					Utils.textHighlight(context, viewHolder.fileName, null, ((SearchConversationInputActivity)context).getKeyWord());
				viewHolder.fileSize.setText(StringUtils.getFileSize(file_attach.get(0).value));
				
				//文件图标
				viewHolder.fileIcon.setBackgroundResource(ImageUitls.getFileIconRes(file_attach.get(0).type,false));
			    mScrolledFileId = item.msgId;
				viewHolder.layout_sharefile.setTag(item.msgId);
				viewHolder.layout_sharefile.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// In chat a preview opens with the file id from picUrl, the extension from
						// type and the length parsed from value; other hosts hand the message to
						// mContentClickListener.
						if (isNormalListStatus) {
							Intent viewFileIntent = new Intent(context,
									FilePreviewActivity.class);
							final KdDocInfos fileInfos = new KdDocInfos();
							fileInfos.fileID = file_attach.get(0).picUrl;
							fileInfos.fileExt = file_attach.get(0).type;
							fileInfos.fileName = file_attach.get(0).name;
							fileInfos.length = Long.parseLong(file_attach.get(0).value);
							fileInfos.uploadDate = file_attach.get(0).dateTime;
							fileInfos.groupName = groupName;
							viewFileIntent.putExtra("previewfile", fileInfos);
							context.startActivity(viewFileIntent);
						}else {
							mContentClickListener.onContentClick(item);
						}
					}
				});
				viewHolder.layout_sharefile.setVisibility(View.VISIBLE);
			} else {
				//没有文件显示，显示的就是文本显示
				viewHolder.contentText.setVisibility(View.VISIBLE);
				SpannableString spannableString = ExpressionUtil.getExpressionString(context, item.content, "\\[\\S*?\\]");
				viewHolder.contentText.setText(spannableString);
			}
			
			break;
		case 10:
			showImageType(item, position, viewHolder, item.param);
			break;
		// Unknown types render as text.
		default:
			showMsgTypeText(convertView, viewHolder, item, position);
			break;

		}
		// System messages (types 0 and 1) skip status, avatar and name handling and only set the
		// system text.
		if (item.msgType != 0 && item.msgType != 1) {
			
			// Statuses 2 and 3 show the spinner; status 5 shows resend, wired to
			// ResendOnClickListener only for the current user's messages.
			if (item.status == 2 || item.status == 3) {
				viewHolder.loadingImage.setVisibility(View.VISIBLE);
			} else if(item.status == 5) {
				viewHolder.resendBtn.setVisibility(View.VISIBLE);
				if (Me.get().id.equals(item.fromUserId)) {
					viewHolder.resendBtn.setOnClickListener(new ResendOnClickListener(context,item,viewHolder));
				} else {
					viewHolder.resendBtn.setOnClickListener(null);
				}
			}
			// The unread dot shows for status 0 on others' voice messages; status 4 restarts the
			// playing animation on a rebound row.
			if (item.msgType == 3) {//显示语音消息的状态
				if (!Me.get().id.equals(item.fromUserId)) {				
					viewHolder.statusImage.setVisibility(item.status == 0 ? View.VISIBLE : View.INVISIBLE);
				}
				viewHolder.content.setOnClickListener(voiceOnClickListener);
				if (item.status == 4) {
					if (item.direction == 1) {
						viewHolder.contentVoicePic.setBackgroundResource(R.drawable.animation_dm_img_rvoice);
					} else {
						viewHolder.contentVoicePic.setBackgroundResource(R.drawable.animation_dm_img_lvoice);
					}
					((AnimationDrawable) viewHolder.contentVoicePic.getBackground()).start();
				}
				
			}
			
			// News messages (type 6) show no avatar and get no avatar click handler.
			if (item.msgType != 6) {
					
			if (Me.get().id.equals(item.fromUserId)) {
				String photoUrl = ImageLoaderUtils.getResizeUrl(((Me)Me.get()).photoUrl,180);
				ImageLoaderUtils.displayImage(
						photoUrl/* imageUri */,
						viewHolder.logo /* imageView */,
						R.drawable.common_img_userpic_normal /* defaultRid */);
			} else if ("XT-10000".equals(item.fromUserId)) {
				PersonDetail person = Cache.getPersonDetail(item.fromUserId);
				String photoUrl = null;
				if (person != null) {
					photoUrl = ImageLoaderUtils.getResizeUrl(person.photoUrl,180);
				}
				ImageLoaderUtils.displayImage(
						photoUrl/* imageUri */,
						viewHolder.logo /* imageView */,
						R.drawable.common_img_userpic_normal /* defaultRid */);
				viewHolder.userHasOpen.setVisibility(View.GONE);
				
			} else {
				PersonDetail person = Cache.getPersonDetail(item.fromUserId);
				String photoUrl;
				if (person != null) {						
					// Bit 2 of hasOpened picks the raw photoUrl over the 180-pixel resized one:
					// hasOpened 4 or 5 gives (4>>2)&1 = 1 and the raw URL, 3 gives 0 and the
					// resized URL, and negative values use the resized URL.
					boolean isPhotoUrl = person.hasOpened >=0 && (person.hasOpened >> 2 & 1) == 1;
					String portaitUrl = ImageLoaderUtils.getResizeUrl(person.photoUrl,180);
					photoUrl = isPhotoUrl ? person.photoUrl :portaitUrl;
				}
				else {
					photoUrl = publicUserAvatar;
				}
				ImageLoaderUtils.displayImage(
						photoUrl/* imageUri */,
						viewHolder.logo /* imageView */,
						R.drawable.common_img_userpic_normal /* defaultRid */);
				// Names appear only with a group and either a cached person or a nickname.
				// groupType 2, 4 and 6 show the name (2 also enables the mention long-press in
				// chat); groupType 3 shows it only for direction 1 and ids starting with neither
				// XT- nor EXT_. The nickname wins over the cached name and also becomes the logo's
				// mention tag.
				if(group != null && (person != null || !StringUtils.isBlank(item.nickname))){
				if (group.groupType == 2) {
					viewHolder.tvUserName.setVisibility(View.VISIBLE);
					if (isNormalListStatus) {
						viewHolder.logo.setOnLongClickListener(logoOnLongClickListener);
					}
				} else if (group.groupType == 3) {
					if (item.direction == 1 && person != null && !person.id.startsWith("XT-") && !person.id.startsWith("EXT_")) {
						viewHolder.tvUserName.setVisibility(View.VISIBLE);
					}
				} else if (group.groupType ==  4) {
					viewHolder.tvUserName.setVisibility(View.VISIBLE);
				} else if (group.groupType == 6) {
					viewHolder.tvUserName.setVisibility(View.VISIBLE);
				}
				
				if(StringUtils.isBlank(item.nickname)){
					viewHolder.tvUserName.setText(person.name);
					viewHolder.logo.setTag(viewHolder.logo.getId(), person.name);
				}else{
					viewHolder.tvUserName.setText(item.nickname);
					viewHolder.logo.setTag(viewHolder.logo.getId(), item.nickname);
				}
				}
				if (person == null || (person.hasOpened >=0 && (person.hasOpened >> 2 & 1) == 1)){
					viewHolder.userHasOpen.setVisibility(View.GONE);
				}
				// hasOpened -1 shows the deleted-user indicator.
				if (person != null && person.hasOpened == -1) {
					viewHolder.userHasOpen.setVisibility(View.GONE);
					viewHolder.userDelete.setVisibility(View.VISIBLE);
				}
			}
			
	
			// The plain tag is set after the keyed name tag; logoOnClickListener reads this sender
			// id.
			viewHolder.logo.setTag(item.fromUserId);
			viewHolder.logo.setOnClickListener(logoOnClickListener);
			}
			
			if( viewHolder.userHasOpen != null ){
				viewHolder.userHasOpen.setVisibility(View.GONE);
			}
		} else {//系统提示消息
			viewHolder.tvSystemMsg.setText(item.content);
		}

		// Search hosts replace the content and text taps set above with a hand-off to
		// mContentClickListener.
		if (context instanceof SearchConversationActivity || context instanceof SearchConversationInputActivity) {
			viewHolder.content.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mContentClickListener.onContentClick(item);
				}
			});
			
			viewHolder.contentText.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mContentClickListener.onContentClick(item);
				}
			});
		}
		return convertView;
	}

	@Override
	public int getViewTypeCount() {
		// Must match the two values getItemViewType returns.
		return 2;
	}
	
	/**
	 * Iterates the input backward and inserts each new item at index 0, so input order is kept:
	 * [a, b, c] inserted before [d] gives [a, b, c, d]. The superclass notify skips sorting and
	 * mNotifyListener; returns the number of new items.
	 */
	public int insertToFront(List<RecMessageItem> items) {
		int  size = 0;
		for (int i = items.size() - 1; i >= 0; i--) {
			RecMessageItem item = items.get(i);
			if (messageIdSet.add(item.msgId)) {
				size++;
				messageList.add(0, item);
			}
		}
		if (size > 0) {
			super.notifyDataSetChanged();
		}
		return size;
	}
	
	/**
	 * Scans messageList itself rather than messageIdSet, so it reports what the list holds.
	 */
	public boolean isContain(String msgid){
		boolean found = false;
		for(int i = messageList.size() -1; i >= 0; i--){
			RecMessageItem item = messageList.get(i);
			if(item.msgId.equals(msgid)){
				found = true;
				break;
			}
		}
		return found;
	}
	
	/**
	 * 收藏文件
	 * @param fileId
	 * @throws JSONException 
	 */
	private void collectionFile(String fileId) throws JSONException{
		
		// The request runs in the serial task manager under the file id: run performs the call and
		// replaces resp, success reports from resp.isOk(), and a thrown AbsException goes to fail.
		// Toast duration 1 equals LENGTH_LONG.
		TrackUtil.traceEvent(context, "\tdialog_filelpfavor");

		final MyFileRequest request = new MyFileRequest(MelvenixConfiguration.ip, "/docrest/doc/user/stowfile");
		request.setFileID(fileId);
		
		TaskManager.runInSerialTaskManager(fileId, new TaskManager.TaskRunnable<String>() {
			private MyFileResponse resp = new MyFileResponse();
			@Override
			public void success(String fileId) {
				if (resp.isOk()) {
					Toast.makeText(context, "收藏成功", 1).show();
				} else {
					Toast.makeText(context, "收藏失败", Toast.LENGTH_LONG).show();
				}
			}
			
			@Override
			public void run(String p) throws AbsException {
				resp = ActivityIntentTools.operationFile(context, request);
				
			}
			
			@Override
			public void fail(String fileID,AbsException exception) {
				Toast.makeText(context, "收藏失败", Toast.LENGTH_LONG).show();
				
			}
		});
	}
	
	/**
	 * Position 0 always shows and caches true. For the last position (position > size - 2) the
	 * cached value is discarded and recomputed; elsewhere a cached value is reused. Otherwise the
	 * header shows when the gap to the previous message is 60 seconds or more, e.g. 10:00:00 then
	 * 10:00:59 hides it and 10:01:00 shows it. Unparseable times show it.
	 */
	private boolean isShowTime(int position) {
		boolean rtn = false;
		if (position < 0) {
			rtn = true;
		} else if (position == 0) {
			RecMessageItem item2 = messageList.get(position);	
			showMessageCache.put(item2.msgId, true);
			rtn = true;
		} else {
			RecMessageItem item1 = messageList.get(position - 1);
			RecMessageItem item2 = messageList.get(position);		
			if (position > messageList.size() - 2) {				
				showMessageCache.remove(item2.msgId);
			}
			if (showMessageCache.containsKey(item2.msgId)) {
				rtn = showMessageCache.get(item2.msgId);
			} else {				
				try {
					Date sendTime1 = simpleDateFormat.parse(item1.sendTime);
					Date sendTime2 = simpleDateFormat.parse(item2.sendTime);
					rtn = (sendTime2.getTime() - sendTime1.getTime()) / 1000 < 60 ? false : true;
					showMessageCache.put(item2.msgId, rtn);
				} catch (Exception e) {
					rtn = true;
				}
			}	
		}
		return rtn;
	}
	
	/**
	 * Moves every status-0 message to 1 in memory only and redraws through the superclass,
	 * skipping sorting and mNotifyListener.
	 */
	public void markAllAsRead() {
		for (RecMessageItem item : messageList) {
			if (item.status == 0) {
				item.status = 1;
			}
		}
		super.notifyDataSetChanged();
	}
	/**
	 * Every sorted notify passes through here: the list is sorted with the comparator chosen in
	 * the constructor before rows rebind, then the listener is told. Collections.sort is stable,
	 * so equal send times keep their list order.
	 */
	@Override 
	public void notifyDataSetChanged() {
		Collections.sort(messageList, RecMessageItemComparator);
		super.notifyDataSetChanged();
		if (mNotifyListener != null) {
			mNotifyListener.onNotifyDataSetChanged();
		}
	}
	
	/**
	 * 用传入的列表替换当前的消息列表
	 * @param messageLists
	 */
	public void reload(List<RecMessageItem> messageLists) {
		// Replaces the list object itself and rebuilds messageIdSet from it.
		messageList = messageLists;
		// Since the list object is adopted, later changes through the caller's reference also
		// change what the adapter shows; duplicate msgIds stay in the list although the set
		// records each once.
		messageIdSet.clear();
		for (RecMessageItem item : messageLists) {
			messageIdSet.add(item.msgId);
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Acts only when oldItem's id is tracked. If newItem's id is new, oldItem is updated in place
	 * through copy and keeps its position; if it is already present, oldItem is removed so the id
	 * appears once. Example: ids {t1, s1}, updating t1 to s1 removes t1's entry and keeps s1.
	 */
	public void updateItem(RecMessageItem oldItem, RecMessageItem newItem) {
		if (messageIdSet.remove(oldItem.msgId)) {
			if (messageIdSet.add(newItem.msgId)) {
				oldItem.copy(newItem);
			} else {
				messageList.remove(oldItem);
			}
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Same rules as updateItem without sorting or notifying.
	 */
	public void updateItemWithNoNotify(RecMessageItem oldItem, RecMessageItem newItem) {
		if (messageIdSet.remove(oldItem.msgId)) {
			if (messageIdSet.add(newItem.msgId)) {
				oldItem.copy(newItem);
			} else {
				messageList.remove(oldItem);
			}
		}
	}
	
	/**
	 * Reloads the group from the matching cache and points the voice listener's cache writes at
	 * the new id; groupName and the sort order stay as set at construction.
	 */
	public void setGroupid(String groupid) {
		if (StringUtils.isBlank(publicId)) {
			group = Cache.loadGroup(groupid);
		} else {
			group = PublicGroupCacheItem.loadGroup(groupid);
		}
		this.groupId = groupid;
		voiceOnClickListener.groupid = groupid;
	}
	
	/**
	 * May be null when the cache holds no such group.
	 */
	private Group group;
	
	
	
	/**
	 * Builds a menu entry from url, title and appid; only a ChatActivity host opens it.
	 */
	private void gotoNewsWebViewActivity(String url, String backName, String titleName, String appid,RecMessageItem recMsg,Group group){
		
		XtMenu menu = new XtMenu();
		menu.setUrl(url);
		menu.setName(titleName);
		menu.setAppid(appid);
		if (context instanceof ChatActivity) {
			((ChatActivity)context).gotoNewsWebViewActivity(menu, backName, recMsg, group);
			
		}

	}
	
	/**
	 * Called after each sorted notifyDataSetChanged.
	 */
	public  interface NotifyListener {
        void onNotifyDataSetChanged();
    }
	
	
	/**
	 * Holds the row's views, looked up once per inflated row and stored as the row's tag.
	 */
	public class XTViewHolder {
		/**
		 * Id of the message most recently bound to this row; listeners compare it to detect
		 * recycling.
		 */
		public String messageId;
		public LinearLayout timerlayout; 
		public TextView tvSendTime;
		public TextView tvSystemMsg;// 系统信息时启用
		public View layoutSetName;


		public View content;// 消息内容(根据消息类型有所区别)
		public View chatcontent_share_app;//分享出去的类型
		public View chatcontent_share_image;//分享出去的类型，包括图片和多图类型
		public View chatcontent_share_text;//分享出去的类型
		public TextView chatcontent_unread;// 未读
		public TextView chatcontent_unread_tips;// 未加入组的未读消息
		public TextView share_text;
		
		public TextView contentText;// 文字消息

		public TextView from_what_software_text;//这个消息是来自于
		
		

		public TextView news_title;

		public TextView news_datetime;
		public TextView news_content;
		public ImageView news_img1;
		public ImageView news_img2;
		public TextView news_title2;
		public TextView news_datetime2;
		public View news_line_interval;
		public View xtchating_item_msg_todo;

		public TextView share_title;
		public TextView share_content;
		public ImageView share_app_img;
		public View share_img_lay;

		public LinearLayout layout_sharefile;
		public TextView fileName;
		public TextView fileSize;
		public ImageView fileIcon;
		

		public View contentVoice;// 语音消息
		public TextView contentVoiceSeconds;
		public ImageView contentVoicePic;
		

		public ImageView contentImage;// 图片消息


		public View contentTextLink; // 带链接的文字信息
		public TextView contentTextLink_Title;
		public TextView contentTextLink_Text;
		public TextView contentTextLink_Link1;
		public TextView contentTextLink_Link2;

		public ImageView logo;
		public TextView tvUserName;
		public ImageView statusImage;
		public ImageView loadingImage;
		public Button resendBtn;// 重发按钮
		public View chatLayout;
		public ImageView userHasOpen;//用户是否开启
		public View userDelete;//用户是否已被删除
		public View news_img_text;
		public View news_img_lay;
		public View news_img_lay1;
		public View news_img_text2;
		public LinearLayout news_item_add;
		public View news_img_lay2;
		public View news_item;
		public View btns_layout;
		public LinearLayout add_btns_ll;

	}
	
	/**
	 * Receives content taps in search hosts and file-card taps outside chat.
	 */
	public interface OnContentClickListener {
		public void onContentClick(RecMessageItem item);
	}
}
