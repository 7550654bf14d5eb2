/*
 * Builds the body of a chat message row inside two caller-supplied containers, one for the main
 * content and one for a side tip, and recycles their child views between calls.
 * BuildMessageContentView first hands the views already in both containers back to three caches
 * through cacheView and addToCache. It then picks a layout from the bits of the message's
 * attachment type, taking a cached view from getCacheById before inflating a new one. The caches
 * live on the one builder returned by getBuilder, so every row built through it shares the same
 * pool. Static helpers find and restyle the voice icon and unread marker of a row already built,
 * and a listener swaps the video thumbnail and its play logo as the image loads.
 */
package com.melvenix.android.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvenix.android.domain.Attachment;
import com.melvenix.android.domain.CommonSession;
import com.melvenix.android.domain.CommonSession.MessageSign;
import com.melvenix.android.domain.CommonSession.MessageType;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.util.ExpressionUtil;
import com.melvenix.android.util.Utils;
import com.melvenix.client.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class SessionMsgBodyViewBuilder {

	/**
	 * Holds recycled text views and combination containers. addToCache and getCacheById route ids
	 * to this list and the two below by the same three id groups, so a view goes back to the list
	 * it was taken from.
	 */
	private ArrayList<View> mMainCacheViews;
	/**
	 * Holds recycled photo, video and file blocks, which are placed inside the combination
	 * container.
	 */
	private ArrayList<View> mSecondCacheViews;
	/**
	 * Holds recycled location and voice bodies plus all tip views: voice duration, failure image
	 * and progress indicator.
	 */
	private ArrayList<View> mThirdCacheViews;

	/**
	 * Shared by all callers; getBuilder creates it on the first call and never replaces it.
	 */
	public static SessionMsgBodyViewBuilder instance;

	public static SessionMsgBodyViewBuilder getBuilder() {
		if (instance == null) {
			instance = new SessionMsgBodyViewBuilder();
		}
		return instance;
	}

	private SessionMsgBodyViewBuilder() {
		this.mMainCacheViews = new ArrayList<View>();
		this.mSecondCacheViews = new ArrayList<View>();
		this.mThirdCacheViews = new ArrayList<View>();
	}

	/**
	 * Always returns false, so in BuildMessageContentView the attachment checks that follow it
	 * never decide anything and any non-empty text is shown.
	 */
	public static boolean isDefaultText(String str) {
		return false;
	}

	/**
	 * Fills contentLayout and contentTipLayout in place and always returns null, so callers read
	 * the result from the two containers. Voice is checked first, then location. The combined
	 * text, photo, video and file block is built only when neither bit is set, so those bits are
	 * ignored for a voice or location message.
	 */
	public View BuildMessageContentView(Context act, ViewGroup contentLayout,
			ViewGroup contentTipLayout, CommonSession sessionMessage,
			ImageLoader mImageLoader, DisplayImageOptions mOptions,
			View.OnClickListener photoCkickListener, View.OnClickListener vedioCkickListener,
			View.OnClickListener fileCkickListener){

		// If either container is null, nothing is recycled or added.
		if (contentLayout != null && contentTipLayout != null) {
			// 回收
			cacheView(contentLayout, contentTipLayout);

			// 正文部分
			View target = null;

			// Each branch tests one bit of mAttachmentType: 2 here for voice, then 0x20 location,
			// 0x10 photo, 8 video and 4 file. A value such as 0x18 builds both a photo block and a
			// video block.
			int mask = 0;

			// 此消息为语音
			mask = 2;
			if ((sessionMessage.mAttachmentType & mask) > 0) {
				// 获取我或别人的语音消息
				if (sessionMessage.getType() == MessageType.ME) {
					// 当前消息为我发送的
					target = getCacheById(R.id.session_message_content_voice_me_fl_root);
					// A cached view is reused as it is, so layout params are set only when a view
					// is first inflated.
					if (target == null) {
						target = LayoutInflater.from(act).inflate(
								R.layout.session_message_content_voice_me_item,
								null);
						target.setLayoutParams(new FrameLayout.LayoutParams(
								FrameLayout.LayoutParams.WRAP_CONTENT,
								FrameLayout.LayoutParams.WRAP_CONTENT,
								Gravity.CENTER));
					}
					
					ImageView img = (ImageView) target.findViewById(R.id.session_message_content_voice_me_imageview);
					// NORMAL shows the still icon and any other sign plays the animation. A
					// recycled view may still hold a running animation from the message it showed
					// before, so that animation is stopped and cleared before the animated
					// resource is set and started.
					if (sessionMessage.mSign == MessageSign.NORMAL) {
						// 重置时
						img.setImageResource(R.drawable.dm_img_voice2_normal);
					} else {
						Drawable tmpDrawable = img.getDrawable();
						if (tmpDrawable instanceof AnimationDrawable) {
							((AnimationDrawable) tmpDrawable).stop();
							img.setImageDrawable(null);
						}
						// The cast assumes this resource inflates to an AnimationDrawable. The
						// same stop-and-start sequence appears again in updateVoiceView.
						img.setImageResource(R.drawable.animation_dm_img_rvoice);
						((AnimationDrawable) img.getDrawable()).start();
					}
					
				} else {
					// 当前消息是别人发送的
					target = getCacheById(R.id.session_message_content_voice_other_fl_root);
					if (target == null) {
						target = LayoutInflater
								.from(act)
								.inflate(
										R.layout.session_message_content_voice_other_item,
										null);
						target.setLayoutParams(new FrameLayout.LayoutParams(
								FrameLayout.LayoutParams.WRAP_CONTENT,
								FrameLayout.LayoutParams.WRAP_CONTENT,
								Gravity.CENTER));
					}
					
					ImageView img = (ImageView) target.findViewById(R.id.session_message_content_voice_other_imageview);
					// Same handling as the sender's branch, but with the left-facing icons.
					if (sessionMessage.mSign == MessageSign.NORMAL) {
						// 重置时
						img.setImageResource(R.drawable.dm_img_lvoice3_normal);
					} else {
						Drawable tmpDrawable = img.getDrawable();
						if (tmpDrawable instanceof AnimationDrawable) {
							((AnimationDrawable) tmpDrawable).stop();
							img.setImageDrawable(null);
						}
						img.setImageResource(R.drawable.animation_dm_img_lvoice);
						((AnimationDrawable) img.getDrawable()).start();
					}
				}
				contentLayout.addView(target);

				// 附加信息部分：语音时长与未读标记
				final Attachment attachment = sessionMessage.mAttachments.get(0);
				// Reads the first attachment, so a voice message must carry at least one. The tip
				// is added only for a positive time, which is divided by 1000 with integer
				// division and followed by a quote mark, so 4500 shows as 4".
				if (attachment.getFileTime() > 0) {
					target = getCacheById(R.id.session_message_content_additionn_voice_root);
					if (target == null) {
						target = LayoutInflater
								.from(act)
								.inflate(
										R.layout.session_message_content_addition_voice_item,
										null);
					}
					
					TextView txtView = (TextView)target.findViewById(R.id.session_message_content_additionn_voice_text);
					txtView.setText(String.format("%d\"", attachment.getFileTime() / 1000));
					
					ImageView tipImg = (ImageView)target.findViewById(R.id.session_message_content_additionn_voice_imageview);
					// A hidden marker is INVISIBLE, not GONE, so it still takes up its space and
					// the tip keeps the same width whether or not the message is read.
					tipImg.setVisibility(sessionMessage.mUnread ? View.VISIBLE : View.INVISIBLE);
					
					contentTipLayout.addView(target);
				}
			} else {
				mask = 0x20;
				if ((sessionMessage.mAttachmentType & mask) > 0) {
					// 此消息为位置
					int length = act.getResources().getDisplayMetrics().widthPixels / 2;
					// The map is requested as a square half the screen width on each side, for
					// example 540 by 540 pixels on a 1080-pixel-wide screen.
					String locatonURL = Utils.getSosoMapUrl(sessionMessage.getLat(), sessionMessage.getLon(), length, length);
					
					target = getCacheById(R.id.session_message_content_location_ll_root);
					if (target == null) {
						target = LayoutInflater
								.from(act)
								.inflate(
										R.layout.session_message_content_location_item,
										null);
						// The image and caption get that size only on first inflation. A recycled
						// view keeps the size it was built with.
						target.setLayoutParams(new FrameLayout.LayoutParams(
								FrameLayout.LayoutParams.WRAP_CONTENT,
								FrameLayout.LayoutParams.WRAP_CONTENT,
								Gravity.CENTER));
						target.findViewById(
								R.id.session_message_content_location_imageview).setLayoutParams(
										new FrameLayout.LayoutParams(length, length, Gravity.CENTER));
						
						target.findViewById(
								R.id.session_message_content_location_featuretext).setLayoutParams(
										new FrameLayout.LayoutParams(length, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
					}
					
					TextView txtView = (TextView)target.findViewById(R.id.session_message_content_location_featuretext);
					txtView.setText(sessionMessage.getFeatureName());
					
					ImageView img = (ImageView) target.findViewById(R.id.session_message_content_location_imageview);
					img.setTag(locatonURL);
					ImageLoaderUtils.displayImage(locatonURL, img, R.drawable.dm_img_forlocation_normal, ScaleType.CENTER_INSIDE, ScaleType.CENTER_CROP);
					contentLayout.addView(target);
					
				} else {
					// 此消息为图片，视频，文档
					LinearLayout combinationLayout = (LinearLayout) getCacheById(R.id.session_message_content_combination_ll_root);
					// cacheView empties the combination container before caching it, so children
					// are added fresh below. They stack in the order text, photo, video, file.
					if (combinationLayout == null) {
						combinationLayout = (LinearLayout) LayoutInflater
								.from(act)
								.inflate(
										R.layout.session_message_content_combination_item,
										null);
						combinationLayout.setLayoutParams(new FrameLayout.LayoutParams(
								FrameLayout.LayoutParams.WRAP_CONTENT,
								FrameLayout.LayoutParams.WRAP_CONTENT,
								Gravity.CENTER));
					}
					
					// 文本：非默认文本，或没有图片、视频、文档附件时显示
					String txt = sessionMessage.getText();
					if (!Utils.isEmptyString(txt)) {
						if(!isDefaultText(txt) || ((sessionMessage.mAttachmentType&0x10) <= 0
								&& (sessionMessage.mAttachmentType&8) <= 0
								&& (sessionMessage.mAttachmentType&4) <= 0)){
								
							target = getCacheById(R.id.session_message_content_combination_text_tv_root);
							if (target == null) {
								target = LayoutInflater.from(act).inflate(
										R.layout.session_message_content_combination_text_item,
										null);
							}
							
							// Bracketed tokens such as [smile] are matched as the shortest run
							// with no whitespace and handed to ExpressionUtil to build the
							// spannable. The cast requires the root of the text layout to be a
							// HighLightTextView.
							SpannableString spannableString = ExpressionUtil
									.getExpressionString(act, txt, "\\[\\S*?\\]");
							((HighLightTextView)target).setText(spannableString, "", "");
							combinationLayout.addView(target);
						}
					}

					// 设置图片
					mask = 0x10;
					if ((sessionMessage.mAttachmentType & mask) > 0) {
						target = getCacheById(R.id.session_message_content_combination_photo_fl_root);
						if (target == null) {
							target = LayoutInflater.from(act).inflate(
									R.layout.session_message_content_combination_photo_item,
									null);
						}
						
						ImageView img = (ImageView) target.findViewById(R.id.session_message_content_combination_photo_imageview);
						String url = sessionMessage.mPhotos.get(0).original_pic;
						// 如果是本地文件
						if (url != null && url.startsWith("/")) {
							url = String.format("file://%s", url);
						}
						
						img.setTag(url);
						// The message is stored under a keyed tag, apart from the plain tag that
						// holds the URL.
						img.setTag(R.id.session_message_tag_key, sessionMessage);
						ImageLoaderUtils.displayImage(url, img, R.drawable.dm_img_forpic_normal,
								ScaleType.CENTER_INSIDE, ScaleType.CENTER_CROP);
						
						// The more marker is set in both branches because a recycled block may
						// still show it from an earlier message.
						if(sessionMessage.mPhotos.size() > 1){
							target.findViewById(R.id.session_message_content_combination_photo_more).setVisibility(View.VISIBLE);
						}else{
							target.findViewById(R.id.session_message_content_combination_photo_more).setVisibility(View.GONE);
						}
						
						combinationLayout.addView(target);
					}

					// 设置视频
					mask = 8;
					if ((sessionMessage.mAttachmentType & mask) > 0) {
						target = getCacheById(R.id.session_message_content_combination_video_fl_root);
						if (target == null) {
							target = LayoutInflater.from(act).inflate(
									R.layout.session_message_content_combination_video_item,
									null);
						}
						
						Attachment attachment = sessionMessage.mAttachments
								.get(0);
						ImageView img = (ImageView)target.findViewById(R.id.session_message_content_combination_video_imageview);
						// Thumbnail URL of the first attachment, with the same local-path rewrite
						// as for photos.
						String url = attachment.getThumbUrl();
						// 如果是本地文件
						if (url != null && url.startsWith("/")) {
							url = String.format("file://%s", url);
						}
						
						// The URL goes on the container's tag, and the container goes on the
						// image's plain tag. This lets mVideoImageLoadingListener reach the play
						// logo from the image view it receives.
						target.setTag(url);
						img.setTag(target);
						img.setTag(R.id.session_message_tag_key, sessionMessage);
						// Loaded through the caller's ImageLoader and options rather than
						// ImageLoaderUtils, so the listener controls the placeholder, scale type
						// and logo.
						mImageLoader.displayImage(url, img, mOptions, mVideoImageLoadingListener);
						
						combinationLayout.addView(target);
					}

					// 设置文件
					mask = 4;
					if ((sessionMessage.mAttachmentType & mask) > 0) {
						target = getCacheById(R.id.session_message_content_combination_file_ll_root);
						if (target == null) {
							target = LayoutInflater.from(act).inflate(
									R.layout.session_message_content_combination_file_item,
									null);
						}
						
						ImageView img = (ImageView)target.findViewById(R.id.session_message_content_combination_file_imageview);
						img.setTag(R.id.session_message_tag_key, sessionMessage);
						TextView txtView = (TextView)target.findViewById(R.id.session_message_content_combination_file_numtext);
						// Counts every attachment of the message, so three attachments show as
						// 3个文档.
						txtView.setText(String.format("%d个文档", sessionMessage.mAttachments.size()));
						combinationLayout.addView(target);
					}
					
					contentLayout.addView(combinationLayout);
				}
			}

			// 附加信息部分：发送状态
			int status = sessionMessage.getMsgState();
			// Status 2 and status 4 leave the tip as built above. Any other status recycles the
			// tip again, so a voice duration just added is replaced. Status 3 shows the failure
			// image and every other value shows the progress indicator.
			if (status != 4 && status != 2) {
				cacheView(null, contentTipLayout);
				if (status == 3) {
					target = getCacheById(R.id.session_message_content_additionn_image_ig_root);
					if (target == null) {
						target = LayoutInflater
								.from(act)
								.inflate(
										R.layout.session_message_content_addition_image_item,
										null);
					}
					((ImageView)target).setImageResource(R.drawable.dm_img_fail_normal);
					contentTipLayout.addView(target);
				} else {
					target = getCacheById(R.id.session_message_content_additionn_progress_pg_root);
					if (target == null) {
						target = LayoutInflater.from(act).inflate(
								R.layout.session_message_content_addition_progress_item,
								null);
						
						// On first inflation only, the progress view is sized as a square from a
						// dimension resource.
						int length = (int) act.getResources().getDimension(R.dimen.session_message_item_progresssize);
						target.setLayoutParams(new FrameLayout.LayoutParams(length, length));
					}
					
					contentTipLayout.addView(target);
				}
			}
		}
		return null;
	}

	/**
	 * Looks only at the first child of each container, then removes every child. A view whose id
	 * is not listed here is removed but not cached, so a new one is inflated later.
	 */
	private void cacheView(ViewGroup contentLayout, ViewGroup contentTipLayout) {
		// 消息内容
		if (contentLayout != null
				&& contentLayout.getChildCount() > 0) {
			View target = contentLayout.getChildAt(0);
			int targetID = target.getId();
			if (targetID == R.id.session_message_content_combination_ll_root) {
				LinearLayout ll = (LinearLayout) target;
				addToCache(targetID, target);
				// The inner blocks are cached from the last child downward before the container is
				// emptied. removeAllViews detaches them, and a view must have no parent before it
				// can be added to another layout.
				int len = ll.getChildCount() - 1;
				View view = null;
				while (len > 0) {
					view = ll.getChildAt(len);
					addToCache(view.getId(), view);
					len--;
				}
				ll.removeAllViews();
			} else if (targetID == R.id.session_message_content_location_ll_root){
				addToCache(targetID, target);
			} else if (targetID == R.id.session_message_content_voice_me_fl_root){
				addToCache(targetID, target);
			} else if (targetID == R.id.session_message_content_voice_other_fl_root){
				addToCache(targetID, target);
			}
			
			contentLayout.removeAllViews();
		}

		if (contentTipLayout != null && contentTipLayout.getChildCount() > 0) {
			View target = contentTipLayout.getChildAt(0);
			int targetID = target.getId();
			
			if (targetID == R.id.session_message_content_additionn_voice_root) {
				addToCache(targetID, target);
			} else if (targetID == R.id.session_message_content_additionn_image_ig_root){
				addToCache(targetID, target);
			} else if (targetID == R.id.session_message_content_additionn_progress_pg_root){
				addToCache(targetID, target);
			}
			
			contentTipLayout.removeAllViews();
		}
	}
	
	/**
	 * A view whose id matches none of the groups is dropped, not cached. The same id may be cached
	 * many times.
	 */
	private void addToCache(int targetID, View target){
		if (targetID == R.id.session_message_content_combination_text_tv_root
				|| targetID == R.id.session_message_content_combination_ll_root) {
			// 该这一级缓存的
			this.mMainCacheViews.add(target);
		} else if (targetID == R.id.session_message_content_combination_file_ll_root
				|| targetID == R.id.session_message_content_combination_photo_fl_root
				|| targetID == R.id.session_message_content_combination_video_fl_root) {
			// 这二级缓存
			this.mSecondCacheViews.add(target);
		} else if (targetID == R.id.session_message_content_location_ll_root
				|| targetID == R.id.session_message_content_voice_me_fl_root
				|| targetID == R.id.session_message_content_voice_other_fl_root
				|| targetID == R.id.session_message_content_additionn_voice_root
				|| targetID == R.id.session_message_content_additionn_image_ig_root
				|| targetID == R.id.session_message_content_additionn_progress_pg_root) {
			// 这三级缓存
			this.mThirdCacheViews.add(target);
		}

	}

	/**
	 * Removes and returns the first cached view whose own id equals id, so a view is never handed
	 * out twice. It returns null when nothing matches or the id is in no group, which tells
	 * callers to inflate. The search walks the group's list in order.
	 */
	private View getCacheById(int id) {
		// 是否应该寻找这个级别的缓存
		View view = null;
		ArrayList<View> ll = null;
		if (id == R.id.session_message_content_combination_text_tv_root
				|| id == R.id.session_message_content_combination_ll_root) {
			// 该这一级缓存的
			ll = this.mMainCacheViews;
		} else if (id == R.id.session_message_content_combination_file_ll_root
				|| id == R.id.session_message_content_combination_photo_fl_root
				|| id == R.id.session_message_content_combination_video_fl_root) {
			// 这二级缓存
			ll = this.mSecondCacheViews;
		} else if (id == R.id.session_message_content_location_ll_root
				|| id == R.id.session_message_content_voice_me_fl_root
				|| id == R.id.session_message_content_voice_other_fl_root
				|| id == R.id.session_message_content_additionn_voice_root
				|| id == R.id.session_message_content_additionn_image_ig_root
				|| id == R.id.session_message_content_additionn_progress_pg_root) {
			// 这三级缓存
			ll = this.mThirdCacheViews;
		}

		if(ll != null){
			int i = 0, len = ll.size();
			while (i < len) {
				if (ll.get(i).getId() == id) {
					view = ll.remove(i);
					break;
				}
				i++;
			}
		}
		return view;
	}
	
	/**
	 * Picks the sender's or the other party's icon by message type. It gets null from findViewById
	 * if contentLayout holds the other layout.
	 */
	public static ImageView getImageViewFromVoiceView(View contentLayout, CommonSession sessionMessage){
		if(sessionMessage.getType() == MessageType.ME){
			return (ImageView)contentLayout.findViewById(R.id.session_message_content_voice_me_imageview);
		}else{
			return (ImageView)contentLayout.findViewById(R.id.session_message_content_voice_other_imageview);
		}
	}
	
	/**
	 * Only messages from the other party have the unread marker. For every other type it returns
	 * null.
	 */
	public static ImageView getTipViewFromVoiceView(View contentLayout, CommonSession sessionMessage){
		if(sessionMessage.getType() == MessageType.OTHER){
			return (ImageView)contentLayout.findViewById(R.id.session_message_content_additionn_voice_imageview);
		}
		
		return null;
	}
	
	/**
	 * Changes both the message's mUnread flag and the marker, and only for OTHER messages.
	 * Messages of other types are left untouched.
	 */
	public static void updateVoiceTipView(ImageView imageview, boolean unread, CommonSession sessionMessage){
		if(sessionMessage.getType() == MessageType.OTHER){
			sessionMessage.mUnread = unread;
			imageview.setVisibility(sessionMessage.mUnread ? View.VISIBLE : View.INVISIBLE);
		}
	}
	
	/**
	 * Mirrors the voice branch of BuildMessageContentView, but is driven by play instead of mSign.
	 * Any type other than ME gets the left-facing icons.
	 */
	public static void updateVoiceView(ImageView img, boolean play, CommonSession sessionMessage){
		if(sessionMessage.getType() == MessageType.ME){
			if(play){
				Drawable tmpDrawable = img.getDrawable();
				if (tmpDrawable instanceof AnimationDrawable) {
					((AnimationDrawable) tmpDrawable).stop();
					img.setImageDrawable(null);
				}
				
				img.setImageResource(R.drawable.animation_dm_img_rvoice);
				((AnimationDrawable) img.getDrawable()).start();
			}else{
				img.setImageResource(R.drawable.dm_img_voice2_normal);
			}
		}else{
			if(play){
				Drawable tmpDrawable = img.getDrawable();
				if (tmpDrawable instanceof AnimationDrawable) {
					((AnimationDrawable) tmpDrawable).stop();
					img.setImageDrawable(null);
				}
				
				img.setImageResource(R.drawable.animation_dm_img_lvoice);
				((AnimationDrawable) img.getDrawable()).start();
			}else{
				img.setImageResource(R.drawable.dm_img_lvoice3_normal);
			}
		}
	}
	
	/**
	 * Expects view to be the video image whose plain tag is the block container set in
	 * BuildMessageContentView. Both the tag and the view are cast without checks.
	 */
	private ImageLoadingListener mVideoImageLoadingListener = new ImageLoadingListener(){

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			View target = (View) view.getTag();
			ImageView img = (ImageView)view;
			// While loading, the placeholder is centered and the play logo is hidden.
			img.setScaleType(ScaleType.CENTER_INSIDE);
			img.setImageResource(R.drawable.dm_img_forvideo_normal);
			target.findViewById(R.id.session_message_content_combination_video_logo).setVisibility(View.INVISIBLE);
		}

		// Failure and cancel change nothing, so the placeholder stays and the logo stays hidden.
		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
			
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// Only on success does the logo reappear and the bitmap fill the view, cropped.
			View target = (View) view.getTag();
			target.findViewById(R.id.session_message_content_combination_video_logo).setVisibility(View.VISIBLE);
			ImageView img = (ImageView)view;
			img.setScaleType(ScaleType.CENTER_CROP);
			img.setImageBitmap(loadedImage);
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			
		}
		
	};
	
}
