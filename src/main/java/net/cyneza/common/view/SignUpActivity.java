/*
 * Sign-up screen that collects phone number, verification code, password and agreement consent. It
 * sends the verify, agreement and sign-up taps to the presenter. As the presenter's view, the
 * activity exposes the trimmed field values and checkbox state and shows field errors. It also
 * runs the verify-button countdown, toggles the sign-up button and shows or hides a progress
 * dialog. Opening the agreement takes two steps: toAgreementView asks the presenter for the
 * agreement info, and WebActivity is opened only when onGetUserAgreementInfoCompleted is called
 * back.
 */
package net.cyneza.common.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;

import net.cyneza.common.R;
import net.cyneza.common.contract.ISignUp;
import net.cyneza.common.model.UserAgreement;
import net.cyneza.common.presenter.SignUpPresenter;
import net.cyneza.common.util.CountTimer;
import net.cyneza.common.util.SimpleCountTimer;
import net.cyneza.common.util.VHolder;
import net.cyneza.common.widget.MyProgressDialog;

public class SignUpActivity extends BaseActivity implements ISignUp.View {

  private ISignUp.Presenter mPresenter = new SignUpPresenter();

  /**
   * Created on the first verification request and reused afterwards.
   */
  private CountTimer<Button> mCountTimer;
  private MyProgressDialog mProgressDialog;

  private VHolder mHolder;
  private View.OnClickListener mClick = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      int id = v.getId();

      // A single listener handles all four ids registered in onCreate.
      if (id == R.id.ib_first) {
        finish();
      }
      else if (id == R.id.btn_verify) {
        mPresenter.toSendVerificationCode();
      }
      else if (id == R.id.tv_agreement) {
        toAgreementView();
      }
      else if (id == R.id.btn_sign_up) {
        mPresenter.toSignUp();
      }
    }
  };

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_sign_up);

    mHolder = VHolder.from(this);

    setTitle(R.string.sign_up);
    mHolder.setVisibility(R.id.ib_first, View.VISIBLE)
        .setOnClickListener(mClick, R.id.ib_first, R.id.btn_verify, R.id.tv_agreement, R.id.btn_sign_up);

    // Created before the presenter is attached, because ShowProgressDialog uses it without a null
    // check.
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
  public String getVerificationCode() {
    return mHolder.getTrimmedText(R.id.et_verification_code);
  }

  @Override
  public void setVerificationCodeError(CharSequence msg) {
    mHolder.setError(R.id.et_verification_code, msg);
  }

  @Override
  public void setVerificationCodeError(int id) {
    setVerificationCodeError(getString(id));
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
  public boolean isAgree() {
    // Consent is read from the checkbox at the moment of asking, not cached.
    return mHolder.isChecked(R.id.cb_agree);
  }

  @Override
  public void toAgreementView() {
    // Starts only the request. The agreement page opens in onGetUserAgreementInfoCompleted.
    if (mPresenter != null) {
      mPresenter.toGetUserAgreementInfo();
    }
  }

  @Override
  public void startCountTimer() {
    // A single timer bound to the verify button is restarted on each send.
    if (mCountTimer == null) {
      mCountTimer = new SimpleCountTimer<>(mHolder.<Button>getView(R.id.btn_verify));
    }
    mCountTimer.start();
  }

  @Override
  public void cancelCountTimer() {
    // Safe to call before any send, because a missing timer is skipped.
    if (mCountTimer != null) {
      mCountTimer.cancel();
    }
  }

  @Override
  public void setSignUpEnabled(boolean enabled) {
    mHolder.setEnabled(R.id.btn_sign_up, enabled);
  }

  @Override
  public void onGetUserAgreementInfoCompleted(UserAgreement userAgreement) {
    // The page shown is whatever URL the agreement info carries.
    WebActivity.start(this, userAgreement.getUrl());
  }

  @Override
  public void ShowProgressDialog(boolean show) {
    // true shows the shared dialog and false dismisses it.
    if (show) {
      mProgressDialog.show();
    }
    else {
      mProgressDialog.dismiss();
    }
  }
}
