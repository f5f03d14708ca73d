/*
 * Screen for resetting a password with a phone number, a verification code and a new password. The
 * two buttons pass through one shared click listener to the presenter. As the presenter's view,
 * the activity exposes the trimmed field values, shows field errors, runs the countdown on the
 * verify button and sets whether the confirm button is enabled. The presenter is attached at the
 * end of onCreate and detached in onDestroy.
 */
package net.cyneza.common.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;

import net.cyneza.common.R;
import net.cyneza.common.contract.IResetPassword;
import net.cyneza.common.presenter.ResetPasswordPresenter;
import net.cyneza.common.util.CountTimer;
import net.cyneza.common.util.SimpleCountTimer;
import net.cyneza.common.util.VHolder;

public class ResetPasswordActivity extends BaseActivity implements IResetPassword.View {

  private IResetPassword.Presenter mPresenter = new ResetPasswordPresenter();
  private CountTimer<Button> mCountTimer;

  private VHolder mHolder;
  /**
   * One listener serves all three registered ids. Any other id reaching it is ignored.
   */
  private View.OnClickListener mClick = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      int id = v.getId();

      if (id == R.id.ib_first) {
        finish();
      }
      else if (id == R.id.btn_verify) {
        mPresenter.toSendVerificationCode();
      }
      else if (id == R.id.btn_confirm) {
        mPresenter.toResetPassword();
      }
    }
  };

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_reset_password);

    setTitle(R.string.reset_password_page_title);

    // Built after setContentView, because the ids used below belong to activity_reset_password.
    mHolder = VHolder.from(this);
    mHolder.setVisibility(R.id.ib_first, View.VISIBLE)
        .setOnClickListener(mClick, R.id.ib_first, R.id.btn_verify, R.id.btn_confirm);

    // Attached last, once the listeners and the holder exist, so the presenter can use any view
    // method straight away.
    mPresenter.onCreate(this);
  }

  @Override
  protected void onDestroy() {
    // Detaches the presenter before the activity is destroyed.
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
    // The resource-id overloads resolve the string and then delegate to the CharSequence version,
    // so errors are shown in one place.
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
  public void startCountTimer() {
    // Created lazily on the first send, then reused, so later sends restart the same timer on the
    // same button.
    if (mCountTimer == null) {
      mCountTimer = new SimpleCountTimer<>(mHolder.<Button>getView(R.id.btn_verify));
    }
    mCountTimer.start();
  }

  @Override
  public void cancelCountTimer() {
    // Does nothing if no code was ever requested, because the timer does not exist yet.
    if (mCountTimer != null) {
      mCountTimer.cancel();
    }
  }

  @Override
  public void setResetPasswordEnabled(boolean enabled) {
    mHolder.setEnabled(R.id.btn_confirm, enabled);
  }
}
