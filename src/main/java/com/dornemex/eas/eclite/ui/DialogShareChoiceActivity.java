/*
 * Shows a confirmation dialog for content shared in from another app and sends it as a chat
 * message to a group or a user. onCreate reads the intent extras and fills the preview according
 * to shareType (text, image, news or light app). Send goes through sendMessage. When personIdArray
 * was supplied, sendMessage first creates a group and then runs again. Each type has its own send
 * path, and each can send the typed remark as a second text message. Every successful path ends in
 * gotoDialogShareActivity, which forwards the original extras plus the resolved groupId. Worker
 * threads and network callbacks share state through the fields groupId, msgItem, logoFile and
 * share_edit_text.
 */
package com.dornemex.eas.eclite.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvenix.android.network.GJHttpCallBack;
import com.melvenix.android.network.HttpClientKDNormalUrlPostPacket;
import com.melvenix.android.network.HttpManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.packet.task.TaskBusinessPacket;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.message.CreateGroupRequest;
import com.dornemex.eas.eclite.message.CreateGroupResponse;
import com.dornemex.eas.eclite.message.MessageUtils;
import com.dornemex.eas.eclite.message.SendRequest;
import com.dornemex.eas.eclite.message.SendResponse;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.MessageAttach;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.dornemex.eas.eclite.model.ShareConstants;
import com.dornemex.eas.eclite.support.lib.DialogFactory;
import com.dornemex.eas.eclite.support.net.HttpRemoter;
import com.dornemex.eas.eclite.support.net.NetInterface;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.ui.async.AsynCallback;
import com.dornemex.eas.eclite.ui.image.lib.ImageUitls;
import com.dornemex.eas.eclite.ui.utils.AndroidUtils;
import com.dornemex.eas.eclite.ui.utils.Base64;
import com.dornemex.eas.eclite.ui.utils.LogUtil;
import com.dornemex.eas.eclite.ui.utils.MD5;
import com.dornemex.eas.eclite.ui.utils.StringUtils;
import com.dornemex.eas.eclite.ui.utils.T;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 类描述：<br/>
 * 用作跨应用分享
 * </p>
 */
public class DialogShareChoiceActivity extends Activity {

	/**
	 * Points to this activity so anonymous callbacks can use it where `this` would mean the
	 * callback object.
	 */
	private Activity that = this;
	private TextView share_title, share_content, share_app_name;
	private ImageView share_img,share_img_data;
	private EditText share_edit;
	private Button share_cancel, share_send;
	private View share_rl_3;
	private TextView come_from_app_name;

	//传递过来的参数
	private Bundle bundle;
	/**
	 * share_edit_text is captured when Send is tapped and read later by worker threads and
	 * callbacks to decide whether to send a remark. img_name is the MD5 of imageData and names the
	 * cached image file.
	 */
	private String type, appid, appName, title, content, thumbData, webpageUrl, text, share_edit_text,imageData ,cellContent , callbackUrl,lightAppId,userId,img_name;
	/**
	 * Each send method replaces this with a freshly built item, so it always holds the most
	 * recently prepared message.
	 */
	private SendMessageItem msgItem;
	/**
	 * Set by logoWriter only after the byte write succeeds. If it stays null, sendMessageImage
	 * skips the encrypt-and-upload step.
	 */
	private File logoFile;
	private Thread logoWriter;
	/**
	 * Becomes non-null after remoteCreateGroup succeeds, which stops sendMessage from creating a
	 * second group.
	 */
	private Group group = null;
	private String[] mPersonId = null;
	/**
	 * Taken from the extras, else from Cache.getSingleGroupid, else from a newly created group. It
	 * may remain blank, in which case messages carry only toUserId.
	 */
	private String groupId;

	private byte[] img;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.share_dialog_choice);
		initCon();
	}

	/**
	 * 初始化组件
	 */
	private void initCon() {
		share_title = (TextView) findViewById(R.id.share_title);
		share_content = (TextView) findViewById(R.id.share_content);
		share_app_name = (TextView) findViewById(R.id.share_app_name);
		share_img = (ImageView) findViewById(R.id.share_img);
		share_edit = (EditText) findViewById(R.id.share_edit);
		share_cancel = (Button) findViewById(R.id.share_cancel);
		share_send = (Button) findViewById(R.id.share_send);
		share_rl_3 = (View)findViewById(R.id.share_rl_3);
		share_img_data = (ImageView) findViewById(R.id.share_img_data);
		come_from_app_name = (TextView) findViewById(R.id.come_from_app_name);

		// The whole extras bundle is kept so gotoDialogShareActivity can pass it on unchanged.
		bundle = getIntent().getExtras();
		type = getIntent().getStringExtra("shareType");
		appid = getIntent().getStringExtra("appId");
		appName = getIntent().getStringExtra("appName");
		title = getIntent().getStringExtra("title");
		content = getIntent().getStringExtra("content");
		thumbData = getIntent().getStringExtra("thumbData");
		webpageUrl = getIntent().getStringExtra("webpageUrl");
		text = getIntent().getStringExtra("text");
		imageData = getIntent().getStringExtra("imageData");
		cellContent = getIntent().getStringExtra("cellContent");
		callbackUrl = getIntent().getStringExtra("callbackUrl");
		lightAppId = getIntent().getStringExtra("lightAppId");
		userId = getIntent().getStringExtra("userId");
		groupId = getIntent().getStringExtra("groupId");
		if(bundle != null){
			mPersonId = bundle.getStringArray("personIdArray");
		}
		// Light-app shares hide the remark input row.
		if(ShareConstants.ShareTypes.LIGHT_APP.value().equals(type)) {
			findViewById(R.id.share_edit_lay).setVisibility(View.GONE);
		}
		// Without an explicit groupId, the cached single-chat group id for userId is used instead.
		if(StringUtils.isBlank(groupId)){
			groupId = Cache.getSingleGroupid(userId);
		}
		// Chooses the preview layout. An unrecognised shareType leaves the preview unfilled, and
		// sendMessage then sends nothing for it.
		if (ShareConstants.ShareTypes.NEWS.value().equals(type) || ShareConstants.ShareTypes.LIGHT_APP.value().equals(type)) {
			ShareType3();
		}else if(ShareConstants.ShareTypes.TEXT.value().equals(type)){
			ShareType1();
		}else if(ShareConstants.ShareTypes.IMAGE.value().equals(type)){
			ShareType2();
		}

		share_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		//点击发送
		share_send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Read on the UI thread before any worker thread runs, so the background code sees
				// a plain string instead of touching the view.
				share_edit_text = share_edit.getText().toString();
				// Passing true allows group creation when person ids were supplied.
				sendMessage(true);
			}
		});


	}

	/**
	 * 文本分享
	 */
	public void ShareType1() {

		// A blank text leaves nothing to share, so the dialog toasts and closes.
		if(StringUtils.isBlank(text)){
			AndroidUtils.toastShort("error:text is null");
			finish();
		}else {
			share_rl_3.setVisibility(View.GONE);
			share_title.setText(text);
			share_title.setSingleLine(false);
			share_title.setMaxLines(4);
			come_from_app_name.setVisibility(View.VISIBLE);
			come_from_app_name.setText(StringUtils.isBlank(appName) ? "来自 : 未审核应用" : "来自 : " + appName);
		}
	}

	/**
	 * 图片分享
	 */
	public void ShareType2(){

		if(StringUtils.isBlank(imageData)){
			AndroidUtils.toastShort("error:imageData is null");
			finish();
		}else {
			share_rl_3.setVisibility(View.GONE);
			share_title.setVisibility(View.GONE);
			share_img_data.setVisibility(View.VISIBLE);
			come_from_app_name.setVisibility(View.VISIBLE);
			// The decoded bytes are reused for the preview, for msgLen in sendMessageImage and for
			// the cache file write.
			img = Base64.decode(imageData);
			Bitmap bm;
			ImageUitls.ImageStatus status = ImageUitls.ImageStatus.IMAGEDATA;
			// Hashing the Base64 string means the same image data always maps to the same cache
			// file name.
			img_name = MD5.toMD5(imageData);
			try {
				// Prefers the bitmap from getNewBitmap and falls back to the raw decode if that
				// returns null. Any exception is only printed, which leaves the preview empty.
				bm = ImageUitls.getNewBitmap(status, DialogShareChoiceActivity.this, AndroidUtils.Image.bytes2bitmap(img));
				share_img_data.setImageBitmap(bm==null?AndroidUtils.Image.bytes2bitmap(img):bm);
			} catch (Exception e) {
				e.printStackTrace();
			}
			come_from_app_name.setText(StringUtils.isBlank(appName)?"来自 : 未审核应用":"来自 : "+appName);

			// Writes the image file off the UI thread. sendMessageImage joins this thread before
			// reading logoFile.
			logoWriter = new Thread(new Runnable() {
				@Override
				public void run() {
					Looper.prepare();
					File file = new File(ImageUitls.Cache.cachePathAppLogo + img_name);
					try {
						FileUtils.writeByteArrayToFile(file, img);
						logoFile = file;
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			});
			logoWriter.start();

		}


	}

	/**
	 * 新闻分享
	 */
	public void ShareType3() {
		share_title.setText(title);
		// A non-blank text replaces the title as the displayed heading, although the message
		// content still uses title.
		if(!StringUtils.isBlank(text)){
			share_title.setText(text);
		}
		share_app_name.setText(StringUtils.isBlank(appName)?"来自 : 未审核应用":"来自 : "+appName);//无审核应用
		share_content.setText(content);
		// The thumbnail is decoded and shown only when thumbData is present.
		if(!StringUtils.isBlank(thumbData)){
			img = Base64.decode(thumbData);
			ImageUitls.ImageStatus status = ImageUitls.ImageStatus.THUMBDATA;
			try {
				share_img.setImageBitmap(AndroidUtils.Image.bytes2bitmap(img));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 发送图片类型消息
	 */
	public void sendMessageImage(){
		final ProgressDialog dialog = DialogFactory.getProgressDlg(
				DialogShareChoiceActivity.this,
				AndroidUtils.s(R.string.gzit_loading_dialog_content));
		dialog.show();

		msgItem = new SendMessageItem();
		// A nanoTime string serves as both the temporary message id and the placeholder content.
		String tmpMsgId = "" + System.nanoTime();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("appId", appid);
			msgItem.msgId = tmpMsgId;
			msgItem.groupId = groupId;
			msgItem.toUserId = userId;
			// img is set only in ShareType2, so this path relies on the image branch having run
			// first.
			msgItem.msgLen = img.length;
			msgItem.msgType = 4;
			msgItem.content = tmpMsgId;
			msgItem.param = jsonObject.toString();

			//带进度
			new Thread(new Runnable() {
				@Override
				public void run() {
					Looper.prepare();
					if (logoWriter != null) {
						try {
							// Joining ensures the file write has finished and logoFile is set
							// before it is checked below.
							logoWriter.join();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

					//真正响应结果
					SendResponse resp = new SendResponse();
					boolean encrypted = false;
					if (logoFile != null) {
						File base64File = null;
						FileInputStream fis = null;
						FileOutputStream fos = null;
						try {
							// The image is encrypted into a temporary file, which is uploaded and
							// then deleted whether the upload succeeded or not.
							base64File = File.createTempFile("pic_", "xttmp");
							fis = new FileInputStream(logoFile);
							fos = new FileOutputStream(base64File);
							MessageUtils.encrypt(fis, fos);
							encrypted = true;
						} catch (Exception e) {
							LogUtil.i("sendImage", e.getMessage(), e);
						} finally {
							IOUtils.closeQuietly(fis);
							IOUtils.closeQuietly(fos);
						}
						if (encrypted) {
							resp = MessageUtils.sendFileToServer(msgItem, base64File);
						}
						if (base64File != null) {
							base64File.delete();
						}
					}
					// On success the plain cached image is deleted before the optional remark is
					// sent.
					if (resp.isOk()) {
						if (logoFile != null) {
							logoFile.delete();
						}
						// The remark is sent synchronously on this worker thread. The success
						// screen opens only when both sends succeed, and a failed remark shows a
						// toast instead.
						if (!StringUtils.isBlank(share_edit_text)) {
							boolean isOk = sendMessageNoThread();
							if (isOk) {
								dialog.dismiss();
								gotoDialogShareActivity();
							} else {
								dialog.dismiss();
								// The toast is posted through a view so it runs on the UI thread.
								share_title.post(new Runnable() {
									@Override
									public void run() {
										AndroidUtils.toastShort("分享失败");
									}
								});
							}

						} else {
							dialog.dismiss();
							gotoDialogShareActivity();
						}
						resp.setSourceMsg(msgItem);
					} else {
						dialog.dismiss();
						share_title.post(new Runnable() {
							@Override
							public void run() {
								AndroidUtils.toastShort("分享失败");
							}
						});
					}
				}
			}).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 发送应用类型消息
	 * @param data
	 */
	public void sendMessageNews(String data){
		SendResponse resp = new SendResponse();
		SendRequest req = new SendRequest();
		msgItem = new SendMessageItem();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("title", title);
			jsonObject.put("thumbData", thumbData);
			// Light-app shares append the server data to webpageUrl. With data "x=2", "h/p?a=1"
			// becomes "h/p?a=1&x=2", "h/p?" becomes "h/p?x=2" and "h/p" becomes "h/p?x=2".
			if (ShareConstants.ShareTypes.LIGHT_APP.value().equals(type)) {
				jsonObject.put("pubAccId", appid);
				String url = webpageUrl;
				if (url.contains("?")) {
					if (url.endsWith("?")) {
						url += data;
					} else {
						url = url + "&" + data;
					}
				} else {
					url += "?" + data;
				}
				jsonObject.put("webpageUrl", url);
				jsonObject.put("content", cellContent);
				jsonObject.put("appId", appid);
				jsonObject.put("lightAppId", lightAppId);
			} else {
				jsonObject.put("appId", appid);
				jsonObject.put("webpageUrl", webpageUrl);
				jsonObject.put("content", content);
			}
			// The message content is the title, and the remaining share details travel as JSON in
			// param.
			msgItem.msgType = 7;
			msgItem.content = title;
			msgItem.groupId = groupId;
			msgItem.toUserId = userId;
			msgItem.param = jsonObject.toString();

		} catch (JSONException e) {
			e.printStackTrace();
		}
		req.setMessage(msgItem);
		// Sends asynchronously. On success, a remark goes out through sendMessageText. Without a
		// remark, light-app shares broadcast "light_app_share_chat" and then the success screen
		// opens.
		NetInterface.doHttpRemote(DialogShareChoiceActivity.this, req, resp, new AsynCallback<Response>() {
			@Override
			public void callback(Response r) {
				if (r.isOk()) {
					if (!StringUtils.isBlank(share_edit_text)) {
						sendMessageText();
					} else {
						if (ShareConstants.ShareTypes.LIGHT_APP.value().equals(type)) {
							that.sendBroadcast(new Intent("light_app_share_chat"));
						}
						gotoDialogShareActivity();
					}
				} else {
					AndroidUtils.toastShort("分享失败");
				}
			}
		});

		// This runs as soon as the request is queued, before the callback fires.
		resp.setSourceMsg(msgItem);
	}

	/**
	 * 分享文字类消息
	 */
	public void sendMessageShareText(){

		final ProgressDialog dialog = DialogFactory.getProgressDlg(
				DialogShareChoiceActivity.this,
				AndroidUtils.s(R.string.gzit_loading_dialog_content));
		dialog.show();

		msgItem = new SendMessageItem();
		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put("appId", appid);
			msgItem.msgType = 2;
			msgItem.groupId = groupId;
			msgItem.toUserId = userId;
			msgItem.param = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		new Thread(new Runnable() {


			@Override
			public void run() {
				Looper.prepare();
				SendResponse resp = new SendResponse();
				SendRequest req = new SendRequest();

				// The text was already checked as non-blank in ShareType1. Only a non-empty string
				// is sent.
				String s = text;

				if (s.length() > 0) {
					msgItem.content = s;

					req.setMessage(msgItem);
					HttpRemoter.doRemote(req, resp);

					if (resp.isOk()) {
						// The remark goes out as a second blocking send. The dialog is dismissed
						// and the success screen opened only when that send also succeeds.
						if (!StringUtils.isBlank(share_edit_text)) {
							boolean isOk = sendMessageNoThread();
							if (isOk) {
								dialog.dismiss();
								gotoDialogShareActivity();
							}
						} else {
							dialog.dismiss();
							gotoDialogShareActivity();
						}
						resp.setSourceMsg(msgItem);
					} else {
						dialog.dismiss();
						share_title.post(new Runnable() {
							@Override
							public void run() {
								AndroidUtils.toastShort("分享失败");
							}
						});
					}
				}
			}
		}).start();
	}

	/**
	 * Blocking send of the remark as a text message, so it must run on a worker thread. It
	 * overwrites msgItem and returns whether the server accepted the message.
	 */
	public boolean sendMessageNoThread(){
		SendResponse resp = new SendResponse();
		SendRequest req = new SendRequest();
		msgItem = new SendMessageItem();
		msgItem.groupId = groupId;
		msgItem.toUserId = userId;
		msgItem.msgType = 2;
		msgItem.content = share_edit_text;
		req.setMessage(msgItem);
		HttpRemoter.doRemote(req, resp);
		resp.setSourceMsg(msgItem);
		return resp.isOk();
	}

	/**
	 * Asynchronous form of the remark send, used from UI-thread callbacks. Only a successful
	 * response moves on to the success screen.
	 */
	public void sendMessageText() {
		SendResponse resp = new SendResponse();
		SendRequest req = new SendRequest();
		msgItem = new SendMessageItem();
		msgItem.groupId = groupId;
		msgItem.toUserId = userId;
		msgItem.msgType = 2;
		msgItem.content = share_edit_text;
		req.setMessage(msgItem);
		NetInterface.doHttpRemote(this, req, resp, new AsynCallback<Response>() {
			@Override
			public void callback(Response r) {
				if (r.isOk()) {
					gotoDialogShareActivity();
				}
			}
		});
		resp.setSourceMsg(msgItem);

	}

	/**
	 * Builds a received-message record from msgItem and the server response, attaches one
	 * MessageAttach carrying the app and share details, and caches it under groupId or, if that is
	 * blank, the response's group id.
	 */
	public void insertData(SendResponse response) {
		RecMessageItem recItem = msgItem.changeToRec(response);
		List<MessageAttach> attachs = new ArrayList<MessageAttach>();
		MessageAttach attach = new MessageAttach();
		attach.type = appid;// 小应用的APP_ID
		attach.name = appName;// 应用名称
		attach.value = content;
		attach.picUrl = img_name;
		attach.title = title;
		attach.webpageUrl = webpageUrl;// 跳转地址
		attachs.add(attach);
		recItem.param = attachs;
		Cache.cacheMessage(!StringUtils.isBlank(groupId) ? groupId : response.getGroupId(), recItem);

	}

	private void gotoDialogShareActivity(){

		Intent intent = new Intent();
		// groupId is added only when StringUtils.isStickBlank reports it non-blank, so a blank id
		// never overwrites the forwarded extras.
		if(!StringUtils.isStickBlank(groupId)){
			bundle.putString("groupId", groupId);
		}

		intent.putExtras(bundle);
		intent.setClass(this, DialogShareSuccessActivity.class);
		startActivity(intent);
		// Reports RESULT_OK to the launching activity before this dialog closes.
		DialogShareChoiceActivity.this.setResult(RESULT_OK);
		finish();
	}

	private void getLightApp() {
		final ProgressDialog dialog = DialogFactory.getProgressDlg(
				this,
				AndroidUtils.s(R.string.gzit_loading_dialog_content));
		dialog.show();
		// The server receives the group id when one is known, otherwise the user id.
		String s = (StringUtils.isBlank(groupId)) ? userId : groupId;
		// The request carries callbackUrl, the target id, the current user's open_eid and oId, and
		// the share content.
		HttpClientKDNormalUrlPostPacket pack = TaskBusinessPacket.getXTLightAPP(callbackUrl, s, Me.get().open_eid, Me.get().oId,content);
		HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(pack, that, new GJHttpCallBack<HttpClientKDNormalUrlPostPacket>() {
            @Override
            public void onSuccess(int Id, HttpClientKDNormalUrlPostPacket packet) {
                dialog.dismiss();
                JSONObject jsonObject = packet.mJsonObject;
				// On success, the "data" string is passed to sendMessageNews, which appends it to
				// webpageUrl.
				String data = jsonObject.optString("data");
                boolean success = jsonObject.optBoolean("success");
                if (success) {// 成功的回调，调用发送消息接口
                    sendMessageNews(data);
                } else {// 失败的回调
					// The full reply is logged before the user is told the request failed.
					LogUtil.d("XTLightAPP", jsonObject.toString());
					T.showShort(that, "请求失败");
                }
            }

            @Override
            public void onFail(int Id, HttpClientKDNormalUrlPostPacket packet, AbsException exception) {
                dialog.dismiss();
                LogUtil.d("XTLightAPP", exception.msg);
                T.showShort(that, "请求失败");
            }
		});
	}

	private void remoteCreateGroup(String[] personId) {
		// 新建群
		CreateGroupRequest request = new CreateGroupRequest();
		CreateGroupResponse response = new CreateGroupResponse();
		// Every supplied person id becomes a member of the new group, which is created
		// asynchronously.
		for (int i = 0; i < personId.length; i++) {
			request.addUserId(personId[i]);
		}
		NetInterface.doHttpRemote(this, request, response, new AsynCallback<Response>() {

			@Override
			public void callback(Response r) {
				// Storing group and groupId before calling sendMessage(false) makes the second
				// call skip group creation and perform the actual send to the new group.
				if (r.isSuccess()) {
					group = ((CreateGroupResponse)r).getGroup();
					groupId = group.groupId;
					sendMessage(false);
				} else {
					T.showShort(that, "分享失败");
				}
			}
		});
	}

	/**
	 * Creates a group first only when person ids exist, no group has been made yet and the caller
	 * allows it. Otherwise it dispatches on shareType.
	 */
	private void sendMessage(boolean isCreateGroup) {
		if (mPersonId != null && group == null && isCreateGroup)
			remoteCreateGroup(mPersonId);
		else {
			if (ShareConstants.ShareTypes.IMAGE.value().equals(type)) {
				sendMessageImage();
			} else if (ShareConstants.ShareTypes.NEWS.value().equals(type)) {
				sendMessageNews("");
			} else if (ShareConstants.ShareTypes.TEXT.value().equals(type)) {
				sendMessageShareText();
			} else if (ShareConstants.ShareTypes.LIGHT_APP.value().equals(type)) {
				getLightApp();
			}
		}
	}
}
