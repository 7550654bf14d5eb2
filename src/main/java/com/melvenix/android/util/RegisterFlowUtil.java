/*
 * Runs the client's login flow and the steps after it. A username and password are exchanged for
 * an OAuth token and secret, which are saved to UserPrefs and RuntimeConfig; a verify-credentials
 * request then returns user JSON that a queued task turns into a User, stores, and records in the
 * login-history table before navigating. Other flows load invited or pending team lists, log out
 * while removing the device token, check or set a password before logout, and open a chat for the
 * ids in MessageUtils.selectedPersonIds. State passes between async steps through the static
 * loginAccount/loginPwd and the instance fields ctx1, person2 and group read by two Handlers.
 */
package com.melvenix.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.melvenix.android.config.MelvenixConfiguration;
import com.melvenix.android.config.RuntimeConfig;
import com.melvenix.android.config.UserManager;
import com.melvenix.android.dao.MelvenixDbBuilder;
import com.melvenix.android.dao.LoginUserDaoHelper;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.domain.GroupInfo;
import com.melvenix.android.domain.LoginPersonTemp;
import com.melvenix.android.domain.RegisterFlow;
import com.melvenix.android.domain.User;
import com.melvenix.android.exception.ExceptionUtil;
import com.melvenix.android.exception.WeiboException;
import com.melvenix.android.localTask.GJBaseTaskPacket;
import com.melvenix.android.network.GJHttpCallBack;
import com.melvenix.android.network.HttpClientKDCommonGetPacket;
import com.melvenix.android.network.HttpClientKDCommonPostPacket;
import com.melvenix.android.network.HttpClientKDPacket;
import com.melvenix.android.network.HttpManager;
import com.melvenix.android.network.TaskManager;
import com.melvenix.android.network.base.GJHttpBasePacket;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.packet.HttpClientOauthPacket;
import com.melvenix.android.packet.HttpClientVerifyCredentialsPacket;
import com.melvenix.android.packet.account.AccountBusinessPacket;
import com.melvenix.android.packet.common.CommonBusinessPacket;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.cache.PersonCacheItem;
import com.dornemex.eas.eclite.message.CreateGroupRequest;
import com.dornemex.eas.eclite.message.CreateGroupResponse;
import com.dornemex.eas.eclite.message.GetUserIdByCodeRequest;
import com.dornemex.eas.eclite.message.GetUserIdByCodeResponse;
import com.dornemex.eas.eclite.message.PersonInfoRequest;
import com.dornemex.eas.eclite.message.PersonInfoResponse;
import com.dornemex.eas.eclite.message.PersonIsManagerDetailResponse;
import com.dornemex.eas.eclite.message.PublicAccountRequest;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.support.net.HttpRemoter;
import com.dornemex.eas.eclite.support.net.NetInterface;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.ui.ChatActivity;
import com.dornemex.eas.eclite.ui.NewsWebViewActivity;
import com.dornemex.eas.eclite.ui.async.AsynCallback;
import com.dornemex.emp.business.MCloudBusiness;
import com.dornemex.emp.shell.module.ShellContextParamsModule;

import java.util.ArrayList;
import java.util.List;

import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;

import org.json.JSONObject;

/**
 * 类描述：登录注册流程工具类
 */
public class RegisterFlowUtil {

	private static final String tag = "RegisterFlowUtil";
	/**
	 * Created lazily by getInstance; callbacks inside this class call getInstance() again and
	 * reach this same object.
	 */
	private static RegisterFlowUtil instance = null;
	/**
	 * Set by startVerifyUser and reloadUserTokenByUser. parseUser's doTask copies it into the
	 * User's email and into prefs, then resets only loginAccount to null, so a later token-only
	 * login sees null here while loginPwd keeps its value.
	 */
	public static String loginAccount = null;
	public static String loginPwd = null;

	/**
	 * Backed by UserPrefs, so the flag persists across instances; loginMelveNixSuccessOrFailed is
	 * the only writer in this class.
	 */
	public boolean isLoginMelveNixSuccess() {
		return UserPrefs.isLoginMelveNixSuccess();
	}
	
	public void setIsLoginMelveNixSuccess(boolean isSuccess) {
		UserPrefs.setLoginMelveNixSuccess(isSuccess);
	}
	
	public boolean checkIfMelveNixConnected(Context context, boolean isShowToast) {
		if (isLoginMelveNixSuccess()) {
		}
		return true;
	}

	/**
	 * Read in parseUser, where a non-blank check flag forces navigation to the home screen even
	 * after a big update.
	 */
	private ShellContextParamsModule shellContext = ShellContextParamsModule
			.getInstance();
	private RegisterFlowUtil() {
		
	}

	/**
	 * No lock is taken; the first caller creates the object and every later call returns it.
	 */
	public static RegisterFlowUtil getInstance() {
		if (instance == null) {
			instance = new RegisterFlowUtil();
		}
		return instance;
	}

	/**
	 * Reads the token pair that the OAuth success callbacks put into RuntimeConfig, and passes
	 * isNeedSaveToken=false because those callbacks have already written it to UserPrefs.
	 */
	public void startLoginMelveNixByToken(Context context, VerifyUserListener listener, boolean isInService) {
		String token = RuntimeConfig.getToken();
		String tokenSecret = RuntimeConfig.getTokenSecret();
		verifyToken(context, token, tokenSecret, false, listener, isInService);
	}
	
	/**
	 * isInService=false means parseUser will cast the context to Activity, set its result and
	 * possibly navigate.
	 */
	public void startLoginMelveNixByToken(Context context, VerifyUserListener listener) {
		startLoginMelveNixByToken(context, listener, false);
	}

	/**
	 * Defaults isInService to false, so the context passed here must be an Activity for the
	 * success path.
	 */
	public void startVerifyUser(Context context, String userName, String pwd,
			VerifyUserListener mListener) {
		startVerifyUser(context, userName, pwd, mListener, false);
	}

	/**
	 * A fresh consumer with the app key and secret is installed first, then the token pair is set
	 * on it; the order matters because verifyCredentialsPacket builds its packet from
	 * getAuthConsumer(), so it signs with exactly this consumer and token.
	 */
	private void verifyToken(final Context context, String token,
			String tokenSecret, boolean isNeedSaveToken,
			final VerifyUserListener listener, boolean isInService) {
        HttpManager.getInstance()
                .setAuthConsumer(
                        new CommonsHttpOAuthConsumer(
                                MelvenixConfiguration.CONSUMER_KEY,
                                MelvenixConfiguration.CONSUMER_SECRET));
        
        HttpManager.getInstance().getAuthConsumer().setTokenWithSecret(token, tokenSecret);
        
        if (isNeedSaveToken) {
        	UserPrefs.setToken(token, tokenSecret);
        }
        // Runs on its own and its result does not affect the verify request that follows.
        remoteGetPublicAccountIsBoss();
        // The caller's listener goes in as vListener, so on success parseUser reports straight to
        // it and this wrapper's onSuccess is not used; on failure the wrapper takes precedence and
        // converts the exception to a code and message. If listener is null, the wrapper is
        // adapted and its onSuccess only records success.
        getInstance().verifyCredentialsPacket(context, listener,
				new RegisterFlowListener() {
					@Override
					public void onSuccess(User user) {
						getInstance().
						loginMelveNixSuccessOrFailed(context, true);
						if (listener != null) {
							listener.onSuccess(user);
						}
					}

					@Override
					public void onFailed(AbsException exception) {
						int code = ExceptionUtil.getWeiboExceptionCode(exception);
						String errMsg = ExceptionUtil.getWeiboExceptionMsg(exception);
						if (listener != null) {
							listener.onFailed(code, errMsg);
						}
					}
				}, false, isInService);
	}
	
	/**
	 * Null userName or pwd returns with no callback; empty strings still go through, unlike
	 * reloadUserTokenByUser. The credentials are kept statically so parseUser can store them once
	 * the user JSON arrives.
	 */
	public void startVerifyUser(Context context, String userName, String pwd,
			VerifyUserListener mListener, boolean isInService) {
		if (userName != null && pwd != null) {
			loginAccount = userName;
			loginPwd = pwd;

			// #加载数据库，如果存在直接读数据库
			MelvenixDbBuilder.getDBHelper();

			// Replaces any consumer left from an earlier session before the password exchange.
			HttpManager.getInstance()
					.setAuthConsumer(
							new CommonsHttpOAuthConsumer(
									MelvenixConfiguration.CONSUMER_KEY,
									MelvenixConfiguration.CONSUMER_SECRET));
            HttpClientKDPacket packet = new HttpClientOauthPacket(userName, pwd);
            HttpManager.getInstance().getConcurrentEngineManager()
					.putHttpEngine(packet, context,
							new GJHttpCallBack<HttpClientOauthPacket>() {
								@Override
								public void onSuccess(int Id,
										HttpClientOauthPacket packet) {
									// 保存登录成功的token
									UserPrefs.setToken(packet.mOauthToken, packet.mTokenSecret);
									// RuntimeConfig must hold the new pair before the next call,
									// because startLoginMelveNixByToken reads it back from there.
									RuntimeConfig.setToken(packet.mOauthToken);
									RuntimeConfig.setTokenSecret(packet.mTokenSecret);
									KLog.d("login", "token received");
									// isInService is not forwarded, so the chained verify always
									// runs with isInService=false whatever this method received.
									startLoginMelveNixByToken(context, mListener);
								}
								
								@Override
								public void onFail(int Id,
										HttpClientOauthPacket packet,
										AbsException exception) {
								    // Failure of the password exchange ends the flow here; no
								    // verify request is sent.
								    int code = ExceptionUtil.getWeiboExceptionCode(exception);
									String errMsg = ExceptionUtil.getWeiboExceptionMsg(exception);
									if (mListener != null) {
										mListener.onFailed(code, errMsg);
									}
								}
							});
		}
	}
	
	/**
	 * Only refreshes the stored token: no verify-credentials request or parseUser task follows.
	 * Empty or null name or password returns silently with no callback. Because parseUser does not
	 * run, loginAccount stays set after this call.
	 */
	public void reloadUserTokenByUser(Context context, String userName, String pwd,
			VerifyUserListener mListener) {
		if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(pwd)) {
			return;
		}
		loginAccount = userName;
		loginPwd = pwd;

		HttpManager.getInstance()
				.setAuthConsumer(
						new CommonsHttpOAuthConsumer(
								MelvenixConfiguration.CONSUMER_KEY,
								MelvenixConfiguration.CONSUMER_SECRET));
        HttpClientKDPacket packet = new HttpClientOauthPacket(userName, pwd);
        HttpManager.getInstance().getConcurrentEngineManager()
				.putHttpEngine(packet, context,
						new GJHttpCallBack<HttpClientOauthPacket>() {
							@Override
							public void onSuccess(int Id,
									HttpClientOauthPacket packet) {
								// 保存登录成功的token
								UserPrefs.setToken(packet.mOauthToken, packet.mTokenSecret);
								RuntimeConfig.setToken(packet.mOauthToken);
								RuntimeConfig.setTokenSecret(packet.mTokenSecret);
								KLog.d("login", "token received");
								if (mListener != null) {
									// null is passed because this path never fetches the user.
									mListener.onSuccess(null);
								}
							}
							
							@Override
							public void onFail(int Id,
									HttpClientOauthPacket packet,
									AbsException exception) {
							    int code = ExceptionUtil.getWeiboExceptionCode(exception);
								String errMsg = ExceptionUtil.getWeiboExceptionMsg(exception);
								if (mListener != null) {
									mListener.onFailed(code, errMsg);
								}
							}
						});
	}

	/**
	 * Only a false flag navigates (to HomeMainFragmentActivity); the success path leaves
	 * navigation to parseUser. Every call in this class passes true.
	 */
	public void loginMelveNixSuccessOrFailed(Context context, boolean isSuccess) {
		DebugTool.info(tag, "loginMelveNixSuccessOrFailed == " + isSuccess);
		setIsLoginMelveNixSuccess(isSuccess);

		if (!isSuccess) {
			ActivityIntentTools.gotoActivity(context,
					HomeMainFragmentActivity.class);
		}
	}

	/***
	 * @Description: 验证用户
	 * @param ctx
	 * @param listener
	 */
	public int verifyCredentialsPacket(Context ctx,
			RegisterFlowListener listener, boolean isShowLoading) {
		// No VerifyUserListener and isInService=false; returns the id that putHttpEngine gives the
		// queued request.
		return verifyCredentialsPacket(ctx, null, listener, isShowLoading, false);
	}
	
	/**
	 * The packet is built from the consumer currently held by HttpManager, so a token must already
	 * be set on it. When isShowLoading is true the dialog stays up until parseUser's task or this
	 * request fails.
	 */
	public int verifyCredentialsPacket(final Context ctx, final VerifyUserListener vListener,
			final RegisterFlowListener listener, boolean isShowLoading, final boolean isInService) {
		if (isShowLoading) {
		DebugTool.info(tag, "verifyCredentialsPacket == " + "正在验证登录");
		LoadingDialog.getInstance().showLoading(ctx, "正在验证登录");
		}
		HttpClientKDPacket packet = new HttpClientVerifyCredentialsPacket(
				HttpManager.getInstance().getAuthConsumer());
		return HttpManager
				.getInstance()
				.getConcurrentEngineManager()
				.putHttpEngine(packet, ctx,
						new GJHttpCallBack<HttpClientVerifyCredentialsPacket>() {
							@Override
							public void onSuccess(int Id,
									HttpClientVerifyCredentialsPacket packet) {
								JSONObject json = packet.mJSONObject;
								// vListener wins when present; otherwise the RegisterFlowListener
								// is adapted, and the adapter's onFailed does nothing, so a parse
								// failure reaches no one in that case. With both listeners null,
								// target is null and parseUser makes no callback.
								VerifyUserListener target = vListener;
								if (target == null && listener != null) {
									target = new VerifyUserListener() {
										@Override
										public void onSuccess(User user) {
											listener.onSuccess(user);
										}

										@Override
										public void onFailed(int code, String errMsg) {
										}
									};
								}
								parseUser(ctx, json, target, isInService);
							}

							@Override
							public void onFail(int Id,
									HttpClientVerifyCredentialsPacket packet,
									AbsException exception) {
								// Exactly one listener is told of a request failure, and the
								// RegisterFlowListener is preferred when both are given.
								LoadingDialog.getInstance().dismissLoading();
								if (listener != null) {
									listener.onFailed(exception);
								} else if (vListener != null) {
									int code = ExceptionUtil.getWeiboExceptionCode(exception);
									String errMsg = ExceptionUtil.getWeiboExceptionMsg(exception);
									vListener.onFailed(code, errMsg);
								}
							}
						});
	}
	
	/**
	 * Same as the four-argument form but with the loading dialog shown.
	 */
	public int verifyCredentialsPacket(
			Context ctx, RegisterFlowListener listener) {
		return verifyCredentialsPacket(ctx, null, listener, true, false);
	}
	
	/**
	 * True only for the exact string "VIRTUAL"; null or any other value, including lower case,
	 * gives false.
	 */
	public boolean ifNotInNetwork(String networkType) {
		boolean ifIsThird = false;
		if ("VIRTUAL".equals(networkType)) {
			ifIsThird = true;
		}
		
		return ifIsThird;
	}

	/**
	 * doTask builds and stores the User off the callback path, carrying input and output in a
	 * HolderUser; onSuccess or onFail then closes the dialog and notifies. The success branch
	 * either opens an invitation URL or, outside a service, sets the Activity result and may go to
	 * the home or chat screen.
	 */
	private void parseUser(final Context ctx, final JSONObject json, final VerifyUserListener listener, final boolean isInService) {
		class HolderUser {
			JSONObject json;
			User user;
		}
		HolderUser holder = new HolderUser();
		holder.json = json;
		GJBaseTaskPacket<HolderUser> task = new GJBaseTaskPacket<HolderUser>(
				holder) {
			@Override
			public void onSuccess(int Id, HolderUser data) {
				LoadingDialog.getInstance().dismissLoading();
				DebugTool.info(tag, "HolderUser == " + data.user.toString());
				// Passes true, so this call only stores the flag and never navigates.
				getInstance().loginMelveNixSuccessOrFailed(ctx, true);
				if (listener != null) {
					listener.onSuccess(data.user);
				}
				InvitedParamUtil.inOnlyOneLoginSuccess = true;
				// An invitation for a single company replaces the normal navigation with a web
				// view of the invitation URL; a blank URL opens nothing.
				if (InvitedParamUtil.get().isFromInvited() && InvitedParamUtil.isOnlyOneCompany) {
					String webUrl = InvitedParamUtil.get().getInvitedUrl();
					if(!com.dornemex.eas.eclite.ui.utils.StringUtils.isBlank(webUrl)) {
						Intent it = new Intent(ctx,
								NewsWebViewActivity.class);
						if (webUrl.startsWith("http://")
								|| webUrl.startsWith("https://")
								|| webUrl.startsWith("http%3A%2F%2F")
								|| webUrl.startsWith("https%3A%2F%2F")) {
							it.putExtra("webviewUrl", webUrl);
						} else {
							it.putExtra("webviewUrl", "http://" + webUrl);
						}
						ctx.startActivity(it);
					}
				} else {
					// Only outside a service is the context cast to Activity, so callers with
					// isInService=true may pass a non-Activity context.
					if (!isInService) {
						((Activity) ctx).setResult(Activity.RESULT_OK);
						// Navigation is skipped only when this is a new or big update and the
						// check flag is blank after trimming; in every other case
						// checkForGotoHomeMainActivity runs.
						boolean is_big_update = ActivityUtils.is_new_or_big_update();
						// 邀请，注册，绑定成功后，跳转至聊天主界面
						if (!is_big_update || shellContext.getCheckFlag().trim().length() != 0) {
							checkForGotoHomeMainActivity(ctx);
						}
					}
				}
			}

			@Override
			public void onFail(int Id, HolderUser data, AbsException exception) {
				// The dialog is closed first so a failed parse does not leave it showing.
				LoadingDialog.getInstance().dismissLoading();
				if (listener != null) {
					int code = ExceptionUtil.getWeiboExceptionCode(exception);
					String errMsg = ExceptionUtil.getWeiboExceptionMsg(exception);
					listener.onFailed(code, errMsg);
				}
			}

			// Order: build the User, overwrite its email with loginAccount, save account, password
			// and user, reset RuntimeConfig before giving it the user, then record history. On a
			// token-only start with loginAccount null, email becomes null and the history save is
			// skipped.
			@Override
			public void doTask(HolderUser data, Context context)
					throws AbsException {
				data.user = new User(json);
				data.user.email = loginAccount;
				UserPrefs.setUserAccount(loginAccount);
				UserPrefs.setUserPasswd(loginPwd);
				// Clearing it means a later token-only verify cannot reuse an account name from an
				// earlier password login.
				loginAccount = null;
				UserPrefs.setUser(data.user);
				RuntimeConfig.init();
				RuntimeConfig.setUser(data.user);
				if (!VerifyTools.isEmpty(data.user.email)) {
					DebugTool.info(tag, "saveLoginUser data.user.email == "
							+ data.user.email);
					saveLoginUser(data.user);
				} else {
					DebugTool.info(tag, "data.user.email == null");
				}
			}
		};
		TaskManager.getInstance().getConcurrentEngineManager()
				.putHttpEngine(task, ctx);
	}

	/**
	 * Replaced with a new helper on each save that has a non-blank name.
	 */
	private LoginUserDaoHelper mLoginUserDaoHelper;
	/**
	 * Keeps one history row per id and email: an existing row is deleted and a new one inserted,
	 * so repeat logins do not add duplicates. A blank email writes nothing.
	 */
	public void saveLoginUser(User user) {
		LoginPersonTemp login = new LoginPersonTemp();
		login.id = user.id;
		login.name = user.email;
		login.profile = user.profileImageUrl;

		if (!com.dornemex.eas.eclite.ui.utils.StringUtils.isBlank(login.name)) {
			mLoginUserDaoHelper = new LoginUserDaoHelper();
			// 判断记录是否存在
			// 查询数据
			if (mLoginUserDaoHelper.queryByIdAndName(login.id,
					login.name) != null) {
				// 删除
				mLoginUserDaoHelper.deleteLogin(login.id,
						login.name);
				DebugTool.info(tag, "已经存在，删除 " + login.name);
			} else {
				DebugTool.info(tag, "不存在，直接insert " + login.name);
			}
			mLoginUserDaoHelper.bulkInsert(login);
		}
	}
	
	/**
	 * 自动加入邀请组织
	 */
	public void loadInvitedList(final Context ctx) {
		// With no listener, an empty or unsuccessful invited list falls through to loadApplyList.
		loadInvitedList(ctx, null);
	}
	
	/**
	 * 自动加入邀请组织
	 */
	public void loadInvitedList(final Context ctx, final InvitedListListener mInvitedListListener) {
		// Success with an empty array gives onFailed, or loadApplyList when there is no listener.
		// A non-empty list gives onSuccess, or onFailed if parsing failed. Without a listener the
		// Activity result is set to RESULT_OK and gotoGroupOperator runs on parse failure. A
		// request failure behaves like the empty case.
		HttpClientKDCommonGetPacket p = AccountBusinessPacket
				.getInvitedTeamsList();
		HttpManager
				.getInstance()
				.getConcurrentEngineManager()
				.putHttpEngine(p, ctx,
						new GJHttpCallBack<HttpClientKDCommonGetPacket>() {
							@Override
							public void onSuccess(int Id,
									HttpClientKDCommonGetPacket packet) {
								JSONObject json = packet.mJsonObject;
								DebugTool.info(tag,
										"loadInvitedList == " + json.toString());
								RegisterFlow registerFlow = new RegisterFlow(json);
								if (registerFlow.success) {
									// 成功时检查返回数据
									if (VerifyTools
											.isJsonArrayStrNull(registerFlow.data)) {
										if (mInvitedListListener != null) {
											mInvitedListListener.onFailed();
										} else {
											loadApplyList(ctx);
										}
									} else {
										// A parse exception is only printed; listGroups stays null
										// and the null checks below pick the failure branch.
										ArrayList<GroupInfo> listGroups = null;
										try {
											listGroups = GroupInfo
													.getGroupInfoList(registerFlow.data);
										} catch (WeiboException e) {
											e.printStackTrace();
										}
										if (mInvitedListListener != null && listGroups == null) {
											mInvitedListListener.onFailed();
										} else if (mInvitedListListener != null) {
											mInvitedListListener.onSuccess(listGroups);
										} else {
											((Activity) ctx).setResult(Activity.RESULT_OK);
											Bundle bundle = new Bundle();
											bundle.putInt("LayoutViewType", 2);
											if (listGroups == null) {
												gotoGroupOperator(ctx);
											} else {
												bundle.putSerializable("ListGroups", listGroups);
											}
										}
									}
								} else {
									// An unsuccessful response goes to loadApplyList even when a
									// listener is set, so that listener gets no callback here.
									loadApplyList(ctx);
								}
							}

							@Override
							public void onFail(int Id,
									HttpClientKDCommonGetPacket packet,
									AbsException exception) {
								DebugTool.info(tag,
										"loadInvitedList =onFail= "
												+ exception.toString());
								if (mInvitedListListener != null) {
									mInvitedListListener.onFailed();
								} else {
									loadApplyList(ctx);
								}
							}
						});
	}
	
	/**
	 * 申请加入已提交
	 */
	private void loadApplyList(final Context ctx) {
		// Same shape as loadInvitedList without a listener: empty data, a failed parse, an
		// unsuccessful response or a request failure each end in gotoGroupOperator; a parsed list
		// only sets RESULT_OK.
		HttpClientKDCommonGetPacket p = AccountBusinessPacket
				.applyingJoinTeams();
		HttpManager
				.getInstance()
				.getConcurrentEngineManager()
				.putHttpEngine(p, ctx,
						new GJHttpCallBack<HttpClientKDCommonGetPacket>() {
							@Override
							public void onSuccess(int Id,
									HttpClientKDCommonGetPacket packet) {
								JSONObject json = packet.mJsonObject;
								DebugTool.info(tag,
										"loadApplyList == " + json.toString());
								RegisterFlow registerFlow = new RegisterFlow(json);
								if (registerFlow.success) {
									// 成功时检查返回数据
									if (VerifyTools
											.isJsonArrayStrNull(registerFlow.data)) {
										gotoGroupOperator(ctx);
									} else {
										((Activity) ctx).setResult(Activity.RESULT_OK);
										Bundle bundle = new Bundle();
										bundle.putInt("LayoutViewType", 1);
										ArrayList<GroupInfo> listGroups = null;
										try {
											listGroups = GroupInfo
													.getGroupInfoList(registerFlow.data);
										} catch (WeiboException e) {
											e.printStackTrace();
										}
										if (listGroups == null) {
											gotoGroupOperator(ctx);
										} else {
											bundle.putSerializable("ListGroups", listGroups);
										}
									}
								} else {
									gotoGroupOperator(ctx);
								}
							}

							@Override
							public void onFail(int Id,
									HttpClientKDCommonGetPacket packet,
									AbsException exception) {
								DebugTool.info(tag,
										"loadApplyList =onFail= "
												+ exception.toString());
								gotoGroupOperator(ctx);
							}
						});
	}

	/**
	 * Only sets RESULT_OK; the context must be an Activity or the cast throws.
	 */
	public void gotoGroupOperator(Context context) {
		((Activity) context).setResult(Activity.RESULT_OK);
	}

	public void gotoSetPwd(Context context) {
		Bundle bundle = new Bundle();
		// 注册时设置密码
		bundle.putInt("FromType", 0);
	}

	/**
	 * Queues two independent jobs, the local logout task and the device-token removal request, and
	 * nothing here waits for either before the other. Both of their outcomes are ignored or only
	 * logged.
	 */
	public void userLogout(final Activity act) {
		HttpClientKDCommonPostPacket removeDeviceToken = CommonBusinessPacket.removeDeviceToken();
		TaskManager.runInConcurrentTaskManager(null,
				new TaskManager.TaskRunnable<Object>() {
					@Override
					public void success(final Object data) {
					}

					@Override
					public void run(Object data) throws AbsException {
						UserManager.logoutUser(act);
					}

					@Override
					public void fail(Object data, AbsException exception) {
					}
				});
		
		// Removal succeeds or fails without affecting the local logout.
		HttpManager
				.getInstance()
				.getConcurrentEngineManager()
				.putHttpEngine(
						removeDeviceToken,
						act, new GJHttpCallBack<GJHttpBasePacket>() {

							@Override
							public void onSuccess(int Id,
									GJHttpBasePacket packet) {
								KLog.d("RegisterFlowUtil",
										"remove deviceToke success.");
							}

							@Override
							public void onFail(int Id,
									GJHttpBasePacket packet,
									AbsException exception) {
								KLog.d("RegisterFlowUtil",
										"remove deviceToke fail."
												+ exception.msg);
							}
						});
	}
	
	public void checkIfHasPwd(final Activity act) {
	    checkIfHasPwd(act, false);
	}

	/**
	 * A password already recorded in prefs leads straight to logout. Otherwise the server is
	 * asked: hasRestPassword true is saved and logs out, false closes the dialog and goes to
	 * gotoSetPwd, and a null body or failed request logs out anyway.
	 */
	public void checkIfHasPwd(final Activity act, boolean isRegiseter) {
		LoadingDialog.getInstance().showLoading(act, "正在退出，请稍候...");
		if (UserPrefs.getIfHasSetPwd()) {
			DebugTool.info(tag, "已经设置了密码，注销");
			userLogout(act);
		} else {
			DebugTool.info(tag, "没有设置密码，进行密码检测");
			HttpClientKDCommonGetPacket p = AccountBusinessPacket.checkIfHasPwd();
			HttpManager
					.getInstance()
					.getConcurrentEngineManager()
					.putHttpEngine(p, act,
							new GJHttpCallBack<HttpClientKDCommonGetPacket>() {
								@Override
								public void onSuccess(int Id,
										HttpClientKDCommonGetPacket packet) {
									JSONObject json = packet.mJsonObject;
									if (json != null) {
										DebugTool.info(tag,
												"checkIfHasPwd == " + json.toString());
										// optBoolean returns false when the key is missing, so an
										// answer without it leads to the set-password branch.
										boolean hasRestPassword = json
												.optBoolean("hasRestPassword");
										UserPrefs.setIfHasSetPwd(hasRestPassword);
										if (hasRestPassword) {
    //注册时设置密码的情况下注销
                                            userLogout(act);
										} else {
											LoadingDialog.getInstance()
													.dismissLoading();
											gotoSetPwd(act);
										}
									} else {
										DebugTool.info(tag, "checkIfHasPwd == null");
										userLogout(act);
									}
								}

								@Override
								public void onFail(int Id,
										HttpClientKDCommonGetPacket packet,
										AbsException exception) {
									DebugTool.info(tag,
											"checkIfHasPwd =onFail= "
													+ exception.toString());
									userLogout(act);
								}
							});
		}
	}

	/**
	 * Closes whichever loading dialog setPwd left open before showing the toast.
	 */
	public void returnSetPwdFailed(final Activity act) {
		LoadingDialog.getInstance().dismissLoading();
		ToastUtils.showMessage(act, "操作失败，请重试");
	}
	
	/**
	 * The dialog text switches to the logout message as soon as any response arrives; only a
	 * successful RegisterFlow saves the flag, toasts and logs out, while a null body or
	 * unsuccessful response closes the dialog via returnSetPwdFailed.
	 */
	public void setPwd(final Activity act, String pwd) {
		LoadingDialog.getInstance().showLoading(act, "正在提交密码...");
		HttpClientKDCommonPostPacket p = AccountBusinessPacket.setPwd(pwd);
		HttpManager
				.getInstance()
				.getConcurrentEngineManager()
				.putHttpEngine(p, act,
						new GJHttpCallBack<HttpClientKDCommonPostPacket>() {
							@Override
							public void onSuccess(int Id,
									HttpClientKDCommonPostPacket packet) {
								JSONObject json = packet.mJsonObject;
								// 设置成功后注销帐号
								LoadingDialog.getInstance().showLoading(act,
										"正在退出，请稍候...");
								if (json != null) {
									DebugTool.info(tag, "setPwd == " + json.toString());
									RegisterFlow registerFlow = new RegisterFlow(json);
									if (registerFlow.success) {
										UserPrefs.setIfHasSetPwd(true);
										ToastUtils.showMessage(act,
												R.string.toast_set_pwd_success);
										userLogout(act);
									} else {
										returnSetPwdFailed(act);
									}
								} else {
									DebugTool.info(tag, "setPwd == null");
									returnSetPwdFailed(act);
								}
							}

							@Override
							public void onFail(int Id,
									HttpClientKDCommonPostPacket packet,
									AbsException exception) {
								DebugTool.info(tag,
										"setPwd =onFail= " + exception.msg);
								returnSetPwdFailed(act);
							}
						});
	}
	
	/**
	 * Does nothing offline or when bosstalkshow is blank. On an OK response with details, manager
	 * == 1 sets the boss-member flag to true; this method never sets it back to false.
	 */
	public static void remoteGetPublicAccountIsBoss() {
		if (com.dornemex.eas.eclite.ui.utils.AndroidUtils.System
				.isNetworkAvailable()) {
			String bossTalkShow = ShellContextParamsModule.getInstance().bosstalkshow;
			if (!com.dornemex.eas.eclite.ui.utils.StringUtils.isBlank(bossTalkShow)) {
				PublicAccountRequest req = new PublicAccountRequest(
						bossTalkShow);
				NetInterface.doSimpleHttpRemoter(
						req,
						new PersonIsManagerDetailResponse(),
						new AsynCallback<Response>() {
							@Override
							public void callback(Response r) {
								if (r.isOk()) {
									PersonDetail account = ((PersonIsManagerDetailResponse) r)
											.getPersonDetail();
									if (account != null) {
										// 判断该用户是否为公众号管理员
										if (account.manager == 1) {
											MCloudBusiness.setIsBossMember(true);
										}

										// The cache is only filled when the person is absent, so
										// an existing entry is not overwritten.
										PersonDetail personDetail = PersonCacheItem.getPersonDetail(account.id);
										if (personDetail == null) {
											PersonCacheItem.insertOrUpdate(account);
										}
									}
								}
							}
						});
			}
		}
	}
	
	/**     
	 * 是否引导      
	 * @param ctx  
	 */
	public void checkForGotoHomeMainActivity(Context ctx) {
		// With no selected people the home screen opens without finishing the current one;
		// otherwise the selected ids are resolved and a chat is opened.
		if (MessageUtils.selectedPersonIds.isEmpty()) {
			ActivityIntentTools.gotoActivityNotFinish(ctx, HomeMainFragmentActivity.class);
			return;
		}
		createPersonId(ctx);
	}

	/*
	 * 
	 * 按照用户名创建组 进入聊天界面
	 */
	private Group group;
	/**
	 * Filled by the person-info callback in gotoChatActivity(String, Context) and read later by
	 * handler, which runs only after that callback posts.
	 */
	private PersonDetail person2;
	/**
	 * Saves the context in ctx1 for handler1, then on a new thread joins the selected ids with
	 * commas and resolves them in one blocking request. The resolved ids come back through
	 * handler1 rather than being used on this thread.
	 */
	private void createPersonId(Context ctx) {
		ctx1 = ctx;
		new Thread(new Runnable() {
			@Override
			public void run() {
				GetUserIdByCodeRequest req = new GetUserIdByCodeRequest();
				req.setCurrent3gNo("102");
				req.setCurrentUserId(Me.get().id);
				StringBuffer sb = new StringBuffer();
				List<String> ids = MessageUtils.selectedPersonIds;
				for (int i = 0; i < ids.size(); i++) {
					sb.append(ids.get(i) + ",");
				}
				// Drops the trailing comma: ["a","b","c"] becomes "a,b,c"; an empty list sends "".
				req.setUserids(sb.length() > 0 ? sb.substring(0, sb.length() - 1) : "");
				GetUserIdByCodeResponse resp = new GetUserIdByCodeResponse();
				HttpRemoter.doRemote(req, resp);
				String userids = resp.getUserids();
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("userids", userids);
				msg.setData(bundle);
				handler1.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Created with the no-argument constructor, so it runs on the looper of the thread that built
	 * the singleton. A blank result does nothing; one id opens a direct chat and two or more
	 * create a group.
	 */
	Handler handler1 = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String userids = msg.getData().getString("userids", "");
			if (!StringUtils.isBlank(userids)) {
				List<String> idsnew = new ArrayList<String>();
				idsnew.clear();
				// String.split drops trailing empty parts, so "u1," yields one id and opens a
				// direct chat.
				for (int j = 0; j < userids.split(",").length; j++) {
					idsnew.add(userids.split(",")[j]);
				}
				int len = idsnew.size();
				// Given the len == 1 check first, the second branch covers two or more ids.
				if (len == 1) {
					gotoChatActivity(idsnew.toArray(new String[idsnew.size()])[0], ctx1);
				} else if (len > 0) {
					remoteCreateGroup(idsnew.toArray(new String[idsnew.size()]),ctx1);
				}
			}

		}
	};

	/**
	 * Each id is added to both request and response; on success the group is kept in the field and
	 * its chat opened, otherwise a short toast shows the error. The context must be an Activity
	 * for the request.
	 */
	private void remoteCreateGroup(String[] personId, final Context ctx) {
		CreateGroupRequest requst = new CreateGroupRequest();
		CreateGroupResponse response = new CreateGroupResponse();
		for (int i = 0; i < personId.length; i++) {
			requst.addUserId(personId[i]);
			response.addUserId(personId[i]);
		}
		NetInterface
				.doHttpRemote((Activity) ctx, requst, response,
						new AsynCallback<Response>() {
							@Override
							public void callback(Response r) {
								if (r.isSuccess()) {
									group = ((CreateGroupResponse) r).getGroup();
									gotoChatActivity(group,ctx);
								} else {
                                    com.dornemex.eas.eclite.ui.utils.AndroidUtils.toastShort("创建失败:" + r.getError());
								}
								
							}
						});
	}
	
	/**
	 * Starts the chat for a person fetched from the server; it is only posted after person2 has
	 * been filled and ctx1 set.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String userId = msg.getData().getString("userId", "");
			Intent intent = new Intent();
			intent.putExtra("userId", userId);
			intent.putExtra("header", person2);
			intent.putExtra("title", person2.name);
			intent.putExtra("hasOpened", person2.hasOpened);
			intent.putExtra("defaultPhone", person2.defaultPhone);
			intent.setClass(ctx1, ChatActivity.class);
			ctx1.startActivity(intent);
		}
	};

	/**
	 * A chat opened from a new group is marked isCreate, and userId is added only when the group
	 * has exactly one participant.
	 */
	private void gotoChatActivity(Group group, Context ctx) {
		Intent intent = new Intent();
		intent.setClass(ctx, ChatActivity.class);
		intent.putExtra("isCreate", true);
		intent.putExtra("groupId", group.groupId);
		intent.putExtra("header", group);
		intent.putExtra("title", group.groupName);
		if (group.paticipant.size() == 1) {
			intent.putExtra("userId", group.paticipant.get(0).id);
		}
		ctx.startActivity(intent);
	}

	/**
	 * Shared by createPersonId, the person-info callback and both Handlers; the last writer
	 * decides which context starts the activity.
	 */
	private Context ctx1 = null;
	/**
	 * A cached person opens the chat at once. Otherwise the details are fetched, copied into
	 * person2, cached, and the chat is started via handler; a response that is not OK opens
	 * nothing.
	 */
	private void gotoChatActivity(final String userId, final Context ctx) {
		final PersonDetail person = Cache.getPersonDetail(userId);
		if (person == null) {
			person2 = new PersonDetail();

			PersonInfoRequest req = new PersonInfoRequest();
			req.setPersonId(userId);
			NetInterface.doHttpRemote((Activity) ctx, req, new PersonInfoResponse(),
					new AsynCallback<Response>() {
						@Override
						public void callback(Response r) {
							if (r.isOk()) {
								PersonInfoResponse resp = (PersonInfoResponse) r;
								person2.name = resp.getName();
								person2.wbUserId = resp.wbUserId;
								person2.jobTitle = resp.getJobTitle();
								person2.department = resp.getDepartment();
								person2.photoUrl = resp.getPhotoUrl();
								person2.photoId = resp.getPhotoId();
								person2.id = resp.getId();
								// Converts the boolean to the 1/0 form the cached details use.
								person2.hasOpened = resp.isOpen() ? 1 : 0;
								person2.defaultPhone = resp.getDefaultPhone();
								person2.pinyin = resp.getFullPinyin();
								PersonCacheItem.insertOrUpdate(person2);
								ctx1 = ctx;
								Message msg = new Message();
								Bundle bundle = new Bundle();
								bundle.putString("userId", userId);
								msg.setData(bundle);
								handler.sendMessage(msg);
							}
						}
					});

		} else {
			Intent intent = new Intent();
			intent.putExtra("userId", userId);
			intent.putExtra("header", person);
			intent.putExtra("title", person.name);
			intent.putExtra("hasOpened", person.hasOpened);
			intent.putExtra("defaultPhone", person.defaultPhone);
			intent.setClass(ctx, ChatActivity.class);
			ctx.startActivity(intent);
		}
	}
	/**
	 * @Description: 跳动消息大厅
	 */
	public void gotoMsgActivity(Context ctx) {
		// Skips the empty check in checkForGotoHomeMainActivity, so with no selected ids the
		// request still goes out with an empty id list.
		createPersonId(ctx);
	}

	/**
	 * Failures carry the raw exception, leaving the caller to extract a code or message.
	 */
	public interface RegisterFlowListener {
		public void onSuccess(User user);

		public void onFailed(AbsException exception);
	}
	
	/**
	 * Failures arrive already converted to a code and message by ExceptionUtil.
	 */
	public interface VerifyUserListener {
		public void onSuccess(User user);

		public void onFailed(int code, String errMsg);
	}

	/**
	 * onFailed carries no detail; empty lists, parse failures and request failures all look the
	 * same to the caller.
	 */
	public interface InvitedListListener {
		public void onSuccess(ArrayList<GroupInfo> listGroups);

		public void onFailed();
	}
}
