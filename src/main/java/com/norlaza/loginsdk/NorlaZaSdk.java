/*
 * Entry point the game calls. init hands the activity, keys and channel to the three platform
 * centers and keeps the delegate. The other methods show login, payment and exit dialogs built in
 * code, send role reports and forward lifecycle calls to analytics. Login and register results
 * pass through MainThreadListener, which runs them on the UI thread, shows a toast with the error
 * on failure, and on success lets the caller dismiss the dialog and notify the delegate. init must
 * run first, because activity and delegate are null until then.
 */
package com.norlaza.loginsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.norlaza.center.GAGSCenter;
import com.norlaza.center.GALoginCenter;
import com.norlaza.center.GAPaymentCenter;
import com.norlaza.center.TDCenter;

public class NorlaZaSdk {

	private static NorlaZaSdk instance = null;
	private Activity activity;
	private NorlaZaDelegate delegate;

	private NorlaZaSdk() {
	}

	public static NorlaZaSdk getInstance() {
		if (instance == null) {
			instance = new NorlaZaSdk();
		}
		return instance;
	}

	public void init(Activity activity, String appId, String appKey, String channelId, NorlaZaDelegate delegate) {
		this.activity = activity;
		this.delegate = delegate;
		// The context must be set before the channel is read, because getAccountInfo opens the
		// preferences through it.
		SdkUtil.getInstance().setContext(activity);
		// 登录后查到的真实渠道号优先
		String savedChannelId = SdkUtil.getInstance().getAccountInfo().getChannelId();
		// A channel saved by an earlier session overrides the one passed in. For example, if 1001
		// is passed and 20002 is saved, all three centers get 20002; null means nothing has been
		// saved.
		if (savedChannelId != null) {
			channelId = savedChannelId;
		}
		GALoginCenter.getInstance().init(activity, appId, appKey, channelId);
		GAGSCenter.getInstance().init(activity, appId, appKey, channelId);
		GAPaymentCenter.getInstance().init(activity, appId, appKey, channelId);
		// Init success only means that appId and appKey are non-empty; no network check is made.
		delegate.onInitFinish(!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appKey));
	}

	/***
	 * 登录框
	 */
	public void showLogin() {
		final Dialog dialog = new Dialog(activity);
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		final EditText accountEdit = new EditText(activity);
		accountEdit.setHint("账号");
		final EditText pwdEdit = new EditText(activity);
		pwdEdit.setHint("密码");
		pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		Button loginBtn = new Button(activity);
		loginBtn.setText("登录");
		Button registerBtn = new Button(activity);
		registerBtn.setText("注册");
		layout.addView(accountEdit);
		layout.addView(pwdEdit);
		layout.addView(loginBtn);
		layout.addView(registerBtn);
		dialog.setContentView(layout);

		loginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login(dialog, accountEdit.getText().toString(), pwdEdit.getText().toString());
			}
		});
		registerBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String account = accountEdit.getText().toString();
				final String pwd = pwdEdit.getText().toString();
				// Register passes 0 as the third argument. On success it reports the account to
				// the delegate and then logs in with the same credentials, so a successful
				// registration also ends in onLoginFinish.
				GALoginCenter.getInstance().register(account, pwd, 0, new MainThreadListener() {
					@Override
					void onSuccess() {
						delegate.onRegister(account);
						login(dialog, account, pwd);
					}
				});
			}
		});
		dialog.show();
	}

	private void login(final Dialog dialog, String account, String pwd) {
		final GALoginCenter center = GALoginCenter.getInstance();
		center.login(account, pwd, new MainThreadListener() {
			@Override
			void onSuccess() {
				// The dialog only closes on success; a failed login leaves it showing with a toast
				// so the user can retry.
				dialog.dismiss();
				delegate.onLoginFinish(center.getAccount(), center.getToken(), center.getUid());
			}
		});
	}

	/***
	 * 回到主线程处理结果, 失败时提示错误
	 */
	private abstract class MainThreadListener implements GALoginCenter.GALoginCenterListener {
		abstract void onSuccess();

		@Override
		public void completion(final Boolean isSuccess, final String err) {
			// Both outcomes touch views, so they are posted to the UI thread of the activity saved
			// at init.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (isSuccess) {
						onSuccess();
					} else {
						Toast.makeText(activity, err, Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}

	public void logout() {
		// The login center clears its session before the delegate is told.
		GALoginCenter.getInstance().logout();
		delegate.onLogout();
	}

	/***
	 * 支付页面
	 */
	public void showPayment(int money, String productName, String uid, String roleId, String serverId, String orderId, String ext) {
		Dialog dialog = new Dialog(activity);
		WebView webView = new WebView(activity);
		webView.getSettings().setJavaScriptEnabled(true);
		dialog.setContentView(webView);
		// The page URL is built and signed at call time, so its timestamp is current when the page
		// loads.
		webView.loadUrl(GAPaymentCenter.getInstance().getPayUrl(money, productName, uid, roleId, serverId, orderId, ext));
		dialog.show();
	}

	public void roleLogin(String roleId, String roleName) {
		GAGSCenter.getInstance().sendRole("roleLogin", roleId, roleName);
	}

	public void roleRegist(String roleId, String roleName) {
		GAGSCenter.getInstance().sendRole("roleRegist", roleId, roleName);
	}

	/***
	 * 退出框
	 */
	public void exit(Activity activity, final NorlaZaExit exit) {
		// Builds the dialog on the activity passed here rather than the one from init; each button
		// maps to one NorlaZaExit callback.
		new AlertDialog.Builder(activity)
				.setMessage("确定退出游戏吗？")
				.setPositiveButton("退出", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						exit.onsuccessful();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						exit.oncancel();
					}
				})
				.show();
	}

	public void onResume() {
		TDCenter.getInstance().onResume(activity);
	}

	public void onPause() {
		TDCenter.getInstance().onPause(activity);
	}
}
