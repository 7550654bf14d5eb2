/*
 * Builds a three-link Chain for login: the auth link yields the server address, the token link
 * yields the openToken, and the last link logs in with the device id. Each link's onResponse
 * either goes on or hands the response to a Finisher, which hides the loading dialog and calls the
 * AuthDelegate. Account and password are read once when remoteAuth starts, and the AuthResponse
 * and LoginResponse objects are shared by the links and the Finisher.
 */
package com.dornemex.emp.business;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.dornemex.eas.eclite.support.net.Chain;
import com.dornemex.eas.eclite.support.net.HttpRemoter;
import com.dornemex.eas.eclite.support.net.Request;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.ui.EContactApplication;
import com.dornemex.eas.eclite.ui.async.LoadingCallback;
import com.dornemex.eas.eclite.ui.utils.AndroidUtils;
import com.dornemex.emp.net.message.mcloud.AuthRequest;
import com.dornemex.emp.net.message.mcloud.AuthResponse;
import com.dornemex.emp.net.message.mcloud.AuthTokenRequest;
import com.dornemex.emp.net.message.mcloud.AuthTokenResponse;
import com.dornemex.emp.net.message.mcloud.LoginRequest;
import com.dornemex.emp.net.message.mcloud.LoginResponse;
import com.dornemex.emp.shell.module.AppSPConfigModule;
import com.dornemex.emp.shell.module.ShellContextParamsModule;
import com.dornemex.emp.shell.module.ShellSPConfigModule;

/**
 * 云平台登录：以当前帐号密码向云服务器认证（得到协同服务器地址），取 openToken 与用户信息，
 * 再登录协同服务器。地址与 openToken 会保存，供下次启动直接使用。
 */
public class MCloudBusiness {
	private static boolean isBossMember = false;

	/**
	 * 登录各步的回调。onFinish 与 afterLoginToEmpServer 在主线程调用。
	 */
	public static abstract class AuthDelegate {
		/**
		 * 登录期间是否显示加载对话框。
		 */
		public boolean isLoading() {
			return true;
		}

		/**
		 * 登录结束（成功时为协同服务器的响应，失败时为出错那一步的响应）。默认在失败时提示错误。
		 */
		public boolean onFinish(Response resp) {
			if (!resp.isOk()) {
				AndroidUtils.toastShort(resp.getError());
			}
			return true;
		}

		public abstract boolean afterLoginToEmpServer(AuthResponse authResponse, LoginResponse loginEasReponse);
	}

	public static void setIsBossMember(boolean bossMember) {
		isBossMember = bossMember;
	}

	public static Chain remoteAuth(Activity ctx, final AuthDelegate delegate) {
		final ShellContextParamsModule shell = ShellContextParamsModule.getInstance();
		final String userName = shell.getCurUserName();
		final String password = shell.getCurPassword();
		// A delegate whose isLoading returns false gets LoadingCallback.EMPTY in place of a
		// dialog; the show and hide calls below are made either way.
		final LoadingCallback loading = delegate.isLoading() ? new LoadingCallback.DefaultLoadingCallback(ctx) : LoadingCallback.EMPTY;
		// Created up front so the first and third links hand out these exact objects as their
		// responses and the Finisher can recognise and pass them on.
		final AuthResponse authResponse = new AuthResponse();
		final LoginResponse loginResponse = new LoginResponse();
		final Finisher finisher = new Finisher(loading, delegate, authResponse, loginResponse);

		Chain chain = new Chain();
		chain.add(new Chain.Link() {
			public Request request() {
				return new AuthRequest(userName, password, shell.getCurCust3gNo(), shell.getDeviceID());
			}

			public Response response() {
				return authResponse;
			}

			public boolean onResponse(Response resp) {
				if (!resp.isOk()) {
					finisher.finish(resp);
					return false;
				}
				// The address is taken from the shared authResponse rather than resp, then
				// registered with HttpRemoter and stored in ShellSPConfigModule.
				String serverUrl = authResponse.getServerUrl();
				HttpRemoter.setupEMPServerEndPoint(serverUrl);
				ShellSPConfigModule.getInstance().setServerUrl(serverUrl);
				return true;
			}
		}).add(new Chain.Link() {
			public Request request() {
				return new AuthTokenRequest(userName, password, shell.getCurCust3gNo());
			}

			public Response response() {
				return new AuthTokenResponse();
			}

			public boolean onResponse(Response resp) {
				if (!resp.isOk()) {
					finisher.finish(resp);
					return false;
				}
				// The token is registered with HttpRemoter, stored as "openToken" in
				// AppSPConfigModule, and the whole response goes to EContactApplication.onMessage.
				String openToken = ((AuthTokenResponse) resp).getOpenToken();
				HttpRemoter.regOpenToken(openToken);
				AppSPConfigModule.getInstance().putString("openToken", openToken);
				EContactApplication.getInstance().onMessage(resp);
				return true;
			}
		}).add(new Chain.Link() {
			public Request request() {
				return new LoginRequest(shell.getDeviceID());
			}

			public Response response() {
				return loginResponse;
			}

			public boolean onResponse(Response resp) {
				// Success and failure both go to the Finisher here; it tells them apart.
				finisher.finish(resp);
				return true;
			}
		});

		// The dialog is shown before the chain starts and only the Finisher hides it, so each
		// link's outcome has to end in finisher.finish.
		loading.showLoading();
		return chain.start();
	}

	/**
	 * 在主线程结束登录：关闭加载框，协同服务器登录成功时调用 afterLoginToEmpServer，然后 onFinish。
	 */
	private static class Finisher {
		private final Handler main = new Handler(Looper.getMainLooper());
		private final LoadingCallback loading;
		private final AuthDelegate delegate;
		private final AuthResponse authResponse;
		private final LoginResponse loginResponse;

		Finisher(LoadingCallback loading, AuthDelegate delegate, AuthResponse authResponse, LoginResponse loginResponse) {
			this.loading = loading;
			this.delegate = delegate;
			this.authResponse = authResponse;
			this.loginResponse = loginResponse;
		}

		void finish(final Response resp) {
			main.post(new Runnable() {
				@Override
				public void run() {
					loading.hideLoading();
					// The identity test lets afterLoginToEmpServer run only for an ok answer of
					// the third link; failures of the first two links carry other objects and
					// reach only onFinish.
					if (resp == loginResponse && resp.isOk()) {
						delegate.afterLoginToEmpServer(authResponse, loginResponse);
					}
					delegate.onFinish(resp);
				}
			});
		}
	}
}
