/*
 * Sign-in screen for phone and password, with WeChat sign-in through the UMeng social SDK. The
 * activity is both the presenter's view and the UMAuthListener the presenter receives from
 * getUMAuthListener, so third-party auth callbacks return here. On start the progress dialog is
 * shown; on error or cancel it is closed; on completion the platform and result map go to the
 * presenter. onActivityResult passes every result on to UMShareAPI. Without WeChat,
 * showDownloadWechatDialog asks before opening a download link taken from string resources.
 */
package net.cyneza.common.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.utils.SocializeUtils;

import java.util.Map;

import net.cyneza.common.R;
import net.cyneza.common.contract.ISignIn;
import net.cyneza.common.presenter.SignInPresenter;
import net.cyneza.common.util.VHolder;
import net.cyneza.common.widget.MyProgressDialog;
import net.cyneza.common.widget.UIConfirmDialog;

public class SignInActivity extends BaseActivity implements ISignIn.View, UMAuthListener {

  private ISignIn.Presenter mPresenter = new SignInPresenter();
  /**
   * A single dialog shared by the presenter's onLoginStarted and onLoginCompleted and by the UMeng
   * callbacks. It must exist before any of them run.
   */
  private MyProgressDialog  mProgressDialog;
  private VHolder mHolder;
  /**
   * Branches with an analytics event record it first and then act, so the tap is counted whatever
   * happens next.
   */
  private View.OnClickListener mClick = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      int id = v.getId();

      if (id == R.id.ib_first) {
        finish();
      }
      else if (id == R.id.btn_sign_in) {
          MobclickAgent.onEvent(SignInActivity.this, "me_login");
        mPresenter.toSignIn();
      }
      else if (id == R.id.tv_reset_password) {
          MobclickAgent.onEvent(SignInActivity.this, "me_forget_pwd");
        toResetPasswordView();
      }
      else if (id == R.id.tv_sign_up) {
          MobclickAgent.onEvent(SignInActivity.this, "me_register");
          toSignUpView();
      }
      else if (id == R.id.btn_sign_by_wechat) {
          MobclickAgent.onEvent(SignInActivity.this, "me_login_wx");
        mPresenter.toSignByWeChat();
      }
    }
  };

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_sign_in);

    mHolder = VHolder.from(this);

    setTitle(R.string.sign_in);
    mHolder.setVisibility(R.id.ib_first, View.VISIBLE)
        .setOnClickListener(mClick, R.id.ib_first, R.id.btn_sign_in, R.id.tv_reset_password, R.id.tv_sign_up, R.id.btn_sign_by_wechat);

    // Created before the presenter is attached, so login callbacks never find a null dialog.
    mProgressDialog = new MyProgressDialog(this);
    mPresenter.onCreate(this);
  }

  @Override
  protected void onDestroy() {
    mPresenter.onDestroy();
    super.onDestroy();
  }



  // View methods

  @Override
  public String getPhoneNumber() {
    return mHolder.getTrimmedText(R.id.et_phone_number);
  }

  @Override
  public void setPhoneNumberError(CharSequence msg) {
    mHolder.setError(R.id.et_phone_number, msg);
  }

  @Override
  public void setPhoneNumberError(int id) {
    setPhoneNumberError(getString(id));
  }

  @Override
  public String getPassword() {
    return mHolder.getTrimmedText(R.id.et_password);
  }

  @Override
  public void setPasswordError(CharSequence msg) {
    mHolder.setError(R.id.et_password, msg);
  }

  @Override
  public void setPasswordError(int id) {
    setPasswordError(getString(id));
  }

  @Override
  public void setSignInEnabled(boolean enabled) {
    // Enables or disables the three sign-in buttons together. The QQ button is toggled here even
    // though onCreate gives it no click listener.
    mHolder.setEnabled(R.id.btn_sign_in, enabled);
    mHolder.setEnabled(R.id.btn_sign_by_wechat, enabled);
    mHolder.setEnabled(R.id.btn_sign_by_qq, enabled);
  }

  @Override
  public void toResetPasswordView() {
    navigateTo(ResetPasswordActivity.class);
  }

  @Override
  public void toSignUpView() {
    navigateTo(SignUpActivity.class);
  }

  @Override
  public UMAuthListener getUMAuthListener() {
    // Returns this activity, so UMeng auth callbacks arrive in onStart, onComplete, onError and
    // onCancel below.
    return this;
  }

  @Override
  public Activity getActivityContext() {
    return this;
  }

  @Override
  public void showDownloadWechatDialog() {
      // Final so the anonymous dialog callback can capture it. The URL is parsed once, before the
      // dialog opens.
      final Uri wechat_download_url = Uri.parse(getString(R.string.sign_inup_page_warning_weixin_download_url));
      UIConfirmDialog confirmDialog = new UIConfirmDialog(
          this,
          getString(R.string.sign_inup_page_warning_weixin_notinstall),
          getString(R.string.sign_inup_page_warning_weixin_download_confirm),
          getString(R.string.sign_inup_page_warning_weixin_download_cancel),
          new UIConfirmDialog.MyConfirmDialogCallbackListener()
          {
              @Override
              public void OnConfirmDialogCallback(UIConfirmDialog dialog, boolean ok)
              {
                  // Declining simply closes the dialog. Only confirming starts an intent.
                  if (ok)
                  {
                      Intent intent = new Intent(Intent.ACTION_VIEW);
                      intent.setData(wechat_download_url);
                      // NEW_TASK lets the link open in the viewing app's own task.
                      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                      Context ctx = SignInActivity.this;
                      // If no installed app can handle the link, nothing happens, which avoids
                      // ActivityNotFoundException.
                      if (intent.resolveActivity(ctx.getPackageManager()) != null)
                      {
                          ctx.startActivity(intent);
                      }
                  }
              }
          });
      confirmDialog.show();
  }

  @Override
  public void onLoginStarted() {
    mProgressDialog.show();
  }

  @Override
  public void onLoginCompleted() {
    mProgressDialog.dismiss();
  }

  // UMeng methods

  @Override
  public void onStart(SHARE_MEDIA share_media) {
      SocializeUtils.safeShowDialog(mProgressDialog);
  }

  @Override
  public void onComplete(SHARE_MEDIA share_media, int action, Map<String, String> map) {
    if (mPresenter != null) {
      // Passes only the platform and the result map. The action code is not used.
      mPresenter.onAuthCompleted(share_media, map);
    }
  }

  @Override
  public void onError(SHARE_MEDIA share_media, int action, Throwable throwable) {
      SocializeUtils.safeCloseDialog(mProgressDialog);
      // Only WeChat and QQ get an error toast. Other platforms just have the dialog closed.
      switch (share_media) {
          case WEIXIN:
              toast(R.string.sign_inup_page_warning_weixin_login_error);
              break;
          case QQ:
              toast(R.string.sign_inup_page_warning_qq_login_error);
              break;
      }
  }

  @Override
  public void onCancel(SHARE_MEDIA share_media, int action) {
      SocializeUtils.safeCloseDialog(mProgressDialog);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Forwards every result regardless of request code and lets UMShareAPI decide which ones are
    // its own.
    UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
  }

}
