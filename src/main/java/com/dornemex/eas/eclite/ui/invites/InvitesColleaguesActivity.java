/*
 * Shows the invite-colleagues screen, which offers invitations by QQ, link, QR code, a typed phone
 * number or the device contacts; the WeChat row is built but hidden. The screen keeps three pieces
 * of state: isAdmin, invitation and isInvitationApprove. isAdmin comes from an intent extra or
 * from the server, and the other two are filled in by a second server call for non-admins. One
 * click listener checks these fields before sending a tap to its channel. Both the phone screens
 * and the invite-URL request receive the approval flag, and each tracked tap records it.
 */
package com.dornemex.eas.eclite.ui.invites;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvenix.android.dailog.DialogBottom;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.domain.MediaMessage;
import com.melvenix.android.network.GJHttpCallBack;
import com.melvenix.android.network.HttpClientKDCommonGetPacket;
import com.melvenix.android.network.HttpManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.packet.common.CommonBusinessPacket;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.adapter.CommonMemberHolder;
import com.melvenix.android.util.KLog;
import com.melvenix.android.util.LoadingDialog;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtil;
import com.melvenix.android.util.VerifyTools;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.support.lib.DialogFactory;
import com.dornemex.eas.eclite.support.net.NetInterface;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.ui.async.AsynCallback;
import com.dornemex.emp.net.message.mcloud.GetAdminParamsResponse;
import com.dornemex.emp.net.message.mcloud.GetAdminValueRequest;
import com.dornemex.emp.net.message.mcloud.GetAdminValueResponse;
import com.dornemex.emp.shell.module.AppSPConfigModule;
import com.dornemex.emp.shell.module.ShellContextParamsModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邀请同事 Activity
 */
public class InvitesColleaguesActivity extends SwipeBackActivity {
	
	/**
	 * Used only by doInviteDialog, to pick the dialog title and to decide whether a chosen item
	 * leads to doQrcodeInvite or to jumpLinkInvite.
	 */
	private static final int SHARE_QRCODE = 1;
	private static final int SHARE_LINK = 2;
	
	/**
	 * Replaced by the server value in checkNotAdminRight; only the exact string "1" lets a
	 * non-admin past the click gate.
	 */
	private String invitation = "0";//非管理员是否有邀请同事的权限，0：无，1：有
	/**
	 * Forwarded as the KEY_ISINVITATION_APPROVE extra and sent with the invite-URL request.
	 * Tracking treats only "1" as needing approval and any other string as not.
	 */
	private String isInvitationApprove = "1";//是否需要审核，0：不需要，1：需要
	private boolean isAdmin = false;
	/**
	 * getLinkUrl sends this field; the same-named parameters of the goto and jump methods do not
	 * change it.
	 */
	private String source_type = "5";
	/**
	 * Reused for every tracking event; all four keys are rewritten on each call, so no value from
	 * an earlier tap survives.
	 */
	private HashMap<String, String> invite_umeng = new HashMap<>();
	
	public static final String KEY_NAME = "name";
	public static final String KEY_PHONE = "phone";
	public static final String KEY_ORGID = "orgId";
	public static final String KEY_DEPARMENT = "deparment";
	public static final String KEY_ISINVITATION_APPROVE = "key_isinvitation_approve";
	
	/**
	 * Passed as the "type" extra so the next screen knows which entry row opened it.
	 */
	public static final int INPUT_PHONE = 1;// 手机号类型
	public static final int SYSTEM_PHONE = 2;//通讯录类型
	
	private TextView invites_netwkname;
	/**
	 * Replaced by the FROMWHERE extra, which is null when the extra is absent; that null is then
	 * tracked as-is.
	 */
	private String fromWhere = "";
	
	public static final String FROMWHERE = "fromwhere";
	public static final String BUNDLE_ISADMIN="IsAdmin";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invites_colleagues);
		// Must run before initLinearLayout, because that method attaches select_phoneNumberLs to
		// each row; with the order reversed, every row would get a null listener.
		initInvitesUserListenerAndView();

		initLinearLayout();//添加布局
		// isAdmin has to be read here, before the check below decides whether the server is asked.
		initIntentDatas(getIntent());//获取intent
		// Without the IsAdmin extra the server is asked whether this user is an admin; a non-admin
		// then gets the permission fetch. Both are asynchronous, so until they answer, invitation
		// stays "0" and every tap shows the not-allowed dialog. An admin, by the extra or by the server's
		// answer, never needs approval.
		if (!isAdmin) {
			checkIsAdmin();//是否管理员，非管理员再取权限
		}else {
			isInvitationApprove = "0";
		}
	}

	private void initIntentDatas(Intent intent) {
		if(intent != null) {
			// A missing extra yields false, which sends the screen through the server admin check.
			isAdmin = intent.getBooleanExtra(BUNDLE_ISADMIN, false);
			fromWhere = intent.getStringExtra(FROMWHERE);
		}
		
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		// The right button is hidden, and back calls finish, which plays the reverse slide.
		mTitleBar.setRightBtnStatus(View.INVISIBLE);
		mTitleBar.setTopTitle(getResources().getString(R.string.invites_colleagues_txt));
		mTitleBar.setTopLeftClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	/**
	 * 显示对话框，让用户去绑定手机号.
	 */
	public void showDialogForMobileBind() {
		// Shown by both phone-based invite paths when the bound phone fails
		// VerifyTools.isPhoneNumber; the first button only dismisses the dialog.
		final String message = "你的账号没有绑定手机号码，为保证系统安全，无法执行当前操作，请先绑定手机号码后再操作。";
		DialogFactory.showAlert(this, "绑定手机号码", message, "以后再说",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}, "马上绑定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}, null);
	}

	/**
	 * Opens the typed-number screen only when the account has a valid bound phone, passing the
	 * entry type and the current approval flag.
	 */
	private void gotoInvitesPhoneNumberActivity(int type, String source_type) {

		String loginPhone = UserPrefs.getBindPhone();
		if(!VerifyTools.isPhoneNumber(loginPhone)) {
			showDialogForMobileBind();
		}else {
			Intent it = new Intent();
			it.setClass(this, InvitesPhoneNumberActivity.class);
			it.putExtra("type", type);
			it.putExtra(KEY_ISINVITATION_APPROVE, isInvitationApprove);
			startActivity(it);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}

	}
	/**
	 * Same check and extras as the typed-number path, but opens the contacts picker screen.
	 */
	private void gotoInvitesSystemNumberActivity(int type, String source_type) {

		String loginPhone = UserPrefs.getBindPhone();
		if(!VerifyTools.isPhoneNumber(loginPhone)) {
			showDialogForMobileBind();
		}else {
			Intent it = new Intent();
			it.setClass(this, InvitesSystemNumberActivity.class);
			it.putExtra("type", type);
			it.putExtra(KEY_ISINVITATION_APPROVE, isInvitationApprove);
			startActivity(it);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
		

	}

	@Override
	public void finish() {
		super.finish();
		// Mirrors the in_from_right/out_to_left pair used when opening the phone screens, so every
		// exit, including the one from getFail, slides back the other way.
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);

	}

	private void showNotInviteRoleDialog() {
		AlertDialog dialog = new AlertDialog.Builder(this).setMessage("你的工作圈只有管理员可以邀请用户，你可以通知管理员开通全员邀请权限。")
				.setPositiveButton("发消息通知管理员",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								ToastUtils.showMessage(InvitesColleaguesActivity.this, "已发送消息给管理员");
							}
						}).create();

		// The dialog cannot be dismissed by touching outside it, so the user has to press its
		// single button.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	
	private void returnCheckInvitationFailed(String msg) {
		ToastUtils.showMessage(this, msg);
	}
	
	private void checkIsAdmin() {
		// The loading dialog is dismissed in the callback for both success and failure.
		LoadingDialog.getInstance().showLoading(this, "请稍候", true, false);
		GetAdminValueRequest req = new GetAdminValueRequest();
		req.method = "isadmin";
		req.eid = Me.get().open_eid;
		req.openid = Me.get().openId;
		// The request carries the circle id, the user's openId and the stored open token.
		req.token = AppSPConfigModule.getInstance().fetchString("openToken");
		NetInterface.doSimpleHttpRemoter(req, new GetAdminValueResponse(), new AsynCallback<Response>() {

			@Override
			public void callback(Response r) {
				LoadingDialog.getInstance().dismissLoading();
				if(r.isOk()) {
					GetAdminValueResponse response = (GetAdminValueResponse)r;
					// If the response is null, isAdmin keeps the value from the intent, which is
					// false on this path.
					if (null != response ) {
						isAdmin = response.isAdmin;
					}
					if(!isAdmin){
						// A non-admin chains a second request, so a new loading dialog appears
						// right after this one closes.
						checkNotAdminRight();//非管理员权限
					}else {
						isInvitationApprove = "0";
					}
				} else {
					// A failed admin check ends the screen once the user acknowledges it, since
					// the permissions stay unknown.
					getFail();
				}
			}
		});
	}
	
	private void getFail() {
		AlertDialog dialog = new AlertDialog.Builder(this)
		.setMessage("网络请求失败！")
		.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				// Closing here leaves the screen, not just the dialog.
				finish();
			}
		} )
		.create();
		dialog.show();
	}
	
	
	private void checkNotAdminRight() {
		LoadingDialog.getInstance().showLoading(this, "请稍候", true, false);
		GetAdminValueRequest req = new GetAdminValueRequest();
		// Unlike the admin check, this request sends no openId; it asks for circle-wide
		// parameters.
		req.method = "getParam";
		req.eid = Me.get().open_eid;
		req.token = AppSPConfigModule.getInstance().fetchString("openToken");
		NetInterface.doSimpleHttpRemoter(req, new GetAdminParamsResponse(), new AsynCallback<Response>() {

			@Override
			public void callback(Response r) {
				LoadingDialog.getInstance().dismissLoading();
				// On failure nothing is shown and the defaults remain, so invitation stays "0" and
				// a non-admin is blocked at every tap.
				if(r.isOk()) {
					GetAdminParamsResponse response = (GetAdminParamsResponse)r;
					invitation = response.invitation;
					isInvitationApprove = response.isInviteApprove;
					KLog.d("invites","invitation:"+invitation+"|"+isInvitationApprove );
				}
			}
		});
	}
	
	
	public void initInvitesUserListenerAndView(){
		invites_netwkname = (TextView) findViewById(R.id.invites_netwkname);
		// The label shows the name of the circle currently selected in the shell context.
		invites_netwkname.setText("当前工作圈：" +ShellContextParamsModule.getInstance().getCurCustName());
		

		select_phoneNumberLs = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// A tap passes if the user is an admin or if invitation is "1". For example, a
				// non-admin with invitation "0" gets the not-allowed dialog whatever row is
				// tapped.
				if(!isAdmin && !"1".equals(invitation)){
					showNotInviteRoleDialog();
				}else{
					int id = v.getId();
					if (id == R.id.weixin_invite) {
						AppPrefs.setIsColleagesWX(true);
						shareToWXAndQQ(R.id.weixin_invite);
						sendInviteMsgToUmeng("微信");
					} else if (id == R.id.qq_invite) {
						shareToWXAndQQ(R.id.qq_invite);
						sendInviteMsgToUmeng("QQ");
					} else if (id == R.id.input_phone) {
						gotoInvitesPhoneNumberActivity(INPUT_PHONE,"1");
						sendInviteMsgToUmeng("手机号");
					} else if (id == R.id.system_phone) {
						gotoInvitesSystemNumberActivity(SYSTEM_PHONE, "2");
						sendInviteMsgToUmeng("通讯录");
					} else if (id == R.id.link_invite) {
						// Unlike the four branches above, link and QR-code taps send no tracking
						// event.
						jumpLinkInvite(isInvitationApprove, "3");
					} else if (id == R.id.qrcode_invite) {
						doQrcodeInvite(isInvitationApprove,isAdmin);
					}
				}
			}
		};
		
	}
	/**
	 * Null until initInvitesUserListenerAndView assigns it.
	 */
	public View.OnClickListener select_phoneNumberLs;
	
	public void initLinearLayout(){
		//微信邀请
		LinearLayout invite_weixin = (LinearLayout) findViewById(R.id.weixin_invite);
		// Every row follows the same steps: inflate a holder view, hide its department line, set
		// the label and icon, add the view into the row and attach the shared listener.
		View invite_weixin_view = CommonMemberHolder.initConvertView(this, null);
		CommonMemberHolder w_holder = CommonMemberHolder.returnHolder(invite_weixin_view);
		w_holder.tvDepartment.setVisibility(View.GONE);
		w_holder.tvName.setText(getString(R.string.invites_by_weixin));
		w_holder.avatar.setImageResource(R.drawable.invite_img_wechat_normal);
		invite_weixin.addView(invite_weixin_view);
		invite_weixin.setOnClickListener(select_phoneNumberLs);
		//隐藏微信分享
		invite_weixin.setVisibility(View.GONE);

		//QQ邀请
		LinearLayout invite_qq = (LinearLayout) findViewById(R.id.qq_invite);
		View invite_qq_view = CommonMemberHolder.initConvertView(this, null);
		CommonMemberHolder qq_holder = CommonMemberHolder.returnHolder(invite_qq_view);
		qq_holder.tvDepartment.setVisibility(View.GONE);
		qq_holder.tvName.setText(getString(R.string.invites_by_qq));
		qq_holder.avatar.setImageResource(R.drawable.invite_img_qq2_normal);
		invite_qq.addView(invite_qq_view);
		invite_qq.setOnClickListener(select_phoneNumberLs);
		
		//连接邀请
		LinearLayout invite_link = (LinearLayout) findViewById(R.id.link_invite);
		View invite_link_view = CommonMemberHolder.initConvertView(this, null);
		CommonMemberHolder l_holder = CommonMemberHolder.returnHolder(invite_link_view);
		l_holder.tvDepartment.setVisibility(View.GONE);
		l_holder.tvName.setText(getString(R.string.invites_by_link));
		l_holder.avatar.setImageResource(R.drawable.invite_img_link_normal);
		invite_link.addView(invite_link_view);
		invite_link.setOnClickListener(select_phoneNumberLs);
		
		//二维码邀请
		LinearLayout invite_qrcode = (LinearLayout) findViewById(R.id.qrcode_invite);
		View invite_qrcode_view = CommonMemberHolder.initConvertView(this, null);
		CommonMemberHolder q_holder = CommonMemberHolder.returnHolder(invite_qrcode_view);
		q_holder.tvDepartment.setVisibility(View.GONE);
		q_holder.tvName.setText(getString(R.string.invites_by_qrcode));
		q_holder.avatar.setImageResource(R.drawable.invite_img_2weima_normal);
		invite_qrcode.addView(invite_qrcode_view);
		invite_qrcode.setOnClickListener(select_phoneNumberLs);
		
		//输入手机号码
		LinearLayout input_phone = (LinearLayout) findViewById(R.id.input_phone);
		View invinputView =CommonMemberHolder.initConvertView(this, null);
		CommonMemberHolder p_holder = CommonMemberHolder.returnHolder(invinputView);	
		p_holder.tvDepartment.setVisibility(View.GONE);
		p_holder.tvName.setText(getString(R.string.invites_input_phone));
		p_holder.avatar.setImageResource(R.drawable.invite_img_phone_normal);
		input_phone.addView(invinputView);
		input_phone.setOnClickListener(select_phoneNumberLs);
		//通讯录
		LinearLayout system_phone = (LinearLayout) findViewById(R.id.system_phone);
		View sysnputView =CommonMemberHolder.initConvertView(this, null);
		CommonMemberHolder s_holder = CommonMemberHolder.returnHolder(sysnputView);	
		s_holder.tvDepartment.setVisibility(View.GONE);
		s_holder.tvName.setText(getString(R.string.invites_system_phone));
		s_holder.avatar.setImageResource(R.drawable.invite_img_tongxunlu_normal);
		system_phone.addView(sysnputView);
		system_phone.setOnClickListener(select_phoneNumberLs);

	}
	
	private void doQrcodeInvite(String invitation_type, boolean isADmin) {
	}
	
	private void jumpLinkInvite(String invitation_type, String source_type){
		// The chosen approval value goes out as the extra; this path adds no slide animation,
		// unlike the phone screens.
		Intent it = new Intent(this,InvitesLinkActivity.class);
		it.putExtra(KEY_ISINVITATION_APPROVE, invitation_type);
		startActivity(it);
	}
	
	/**
	 * Created on first use and reused afterwards; its items are rebuilt on every call.
	 */
	DialogBottom dialog = null;
	private void doInviteDialog(final int shareType) {
		if(dialog == null) {
			dialog = new DialogBottom(this);
		}
		dialog.setTitle(shareType == SHARE_QRCODE ? R.string.invite_qrcode_title : R.string.invite_link_title);
		List<Integer> itemIDs = new ArrayList<Integer>();
		itemIDs.add(R.string.invite_hours);
		itemIDs.add(R.string.invite_admin);
		itemIDs.add(R.string.invite_cancel);
		dialog.setItemStrsAndListeners(itemIDs, new DialogBottom.DialogBottomItemStrIDsListener() {
			@Override
			public void onItemStrClick(int itemStrID) {
				dialog.dismiss();
				// For example, with SHARE_LINK, picking invite_admin calls
				// jumpLinkInvite("1","3"). The cancel item matches no branch, so it only
				// dismisses.
				if(shareType == SHARE_QRCODE) {
					if(itemStrID == R.string.invite_hours) {
						doQrcodeInvite("0",isAdmin);
					}else if(itemStrID == R.string.invite_admin) {
						doQrcodeInvite("1",isAdmin);
					}
				}else if(itemStrID == R.string.invite_hours) {
					jumpLinkInvite("0","3");
				}else if(itemStrID == R.string.invite_admin) {
					jumpLinkInvite("1","3");
				}
			}
		});
	}
	
	/**
	 * Filled by the first successful getLinkUrl; once both are non-empty, later shares skip the
	 * network.
	 */
	private String shareUrl = null;
	private String shareContext = null;
	private void shareToWXAndQQ(int platform) {
		String ticket = "123" ;
		// Both cached strings must be present before a MediaMessage is built from them.
		if(!TextUtils.isEmpty(shareUrl) && !TextUtils.isEmpty(shareContext)) {
			MediaMessage media = new MediaMessage();
			media.shareTitle = shareContext;
			media.shareUrl = shareUrl;
			media.shareContent = shareContext;
			media.shareType = 3;
			media.shareTarget = 2;
		}else {
			// A fetch that succeeds calls back into this method, which then takes the cached
			// branch. A fetch that fails ends with a toast, so there is no loop.
			getLinkUrl(ticket, platform);
		}
	}
	
	private void getLinkUrl(String ticket, final int platform) {
		LoadingDialog.getInstance().showLoading(this, "正在加载，请稍后");
		String eid = Me.get().open_eid;
		String openId = Me.get().openId;
		// Sends the approval flag as it is now and the source_type field "5".
		HttpClientKDCommonGetPacket p = CommonBusinessPacket.getInviteUrl(openId, eid,isInvitationApprove,source_type);
		HttpManager.getInstance().getConcurrentEngineManager()
		.putHttpEngine(p, this, new GJHttpCallBack<HttpClientKDCommonGetPacket>() {

			@Override
			public void onSuccess(int Id, HttpClientKDCommonGetPacket packet) {
				LoadingDialog.getInstance().dismissLoading();
				JSONObject json = packet.mJsonObject;
				// A missing "success" key reads as false and leads to the failure toast.
				boolean success = json.optBoolean("success");
				if(success) {
					try {
						// get throws JSONException when "data" is absent; that is only printed,
						// and the loading dialog has already closed.
						JSONObject jb = (JSONObject) json.get("data");
						// optString returns an empty string for a missing url, which the check
						// below rejects.
						shareUrl = jb.optString("url");
						String shareTime = jb.optString("timeline");
						shareContext = getResources().getString(R.string.invite_link_friend, 
								Me.get().name, 
								ShellContextParamsModule.getInstance().getCurCustName(),
								shareUrl, "有效期至："+ shareTime);
						
						if(!TextUtils.isEmpty(shareUrl) && !TextUtils.isEmpty(shareContext)) {
							shareToWXAndQQ(platform);
						}else {
							ToastUtils.showMessage( InvitesColleaguesActivity.this,"获取邀请链接失败");
						}
					
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					ToastUtils.showMessage( InvitesColleaguesActivity.this,"获取邀请链接失败");
				}
				
			}
			
			@Override
			public void onFail(int Id, HttpClientKDCommonGetPacket packet,
					AbsException exception) {
				// A transport failure also clears the loading dialog before the toast.
				LoadingDialog.getInstance().dismissLoading();
				ToastUtils.showMessage( InvitesColleaguesActivity.this,"获取邀请链接失败");
			}
		});
	}
	
	private void sendInviteMsgToUmeng(String invite_type) {
		// For example, an admin with approval "0", opened from "x", tapping QQ, produces an
		// "invite_open" event recorded as admin, no approval needed, location "x", type QQ.
		if(isAdmin){
			invite_umeng.put("邀请人", "管理员");
		}else{
			invite_umeng.put("邀请人", "非管理员");
		}
		if("1".equals(isInvitationApprove)){
			invite_umeng.put("邀请状态", "需要审核");
		}else{
			invite_umeng.put("邀请状态", "不需要审核");
		}
		invite_umeng.put("打开位置", fromWhere);
		invite_umeng.put("邀请类型", invite_type);
		TrackUtil.traceEvent(this, "invite_open", invite_umeng);
	}
}
