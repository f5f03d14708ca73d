/*
 * Settings screen that shows the cache size and version and sends taps on the cache row, the
 * update row and the sign-out button to the presenter. The presenter is attached at the end of
 * onCreate and detached in onDestroy. In between it can set the labels and the sign-out button's
 * visibility through the view methods.
 */
package net.cyneza.common.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.format.Formatter;
import android.view.View;

import com.umeng.analytics.MobclickAgent;

import net.cyneza.common.R;
import net.cyneza.common.contract.ISettings;
import net.cyneza.common.presenter.SettingsPresenter;
import net.cyneza.common.util.VHolder;

public class SettingsActivity extends BaseActivity implements ISettings.View {

  private ISettings.Presenter mPresenter = new SettingsPresenter();

  private VHolder mHolder;
  private View.OnClickListener mClick = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
          int id = v.getId();

          if (id == R.id.ib_first) {
              finish();
          }
          else if (id == R.id.ll_cache) {
              mPresenter.toCleanCache();
          }
          else if (id == R.id.ll_check_update) {
              mPresenter.toCheckUpdate();
          }
          else if (id == R.id.btn_sign_out) {
              // The analytics event is recorded before the sign-out request, so it is logged even
              // if sign-out fails.
              MobclickAgent.onEvent(SettingsActivity.this, "settings_logout");
              mPresenter.toSignOut();
          }
      }
  };

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_settings);

    mHolder = VHolder.from(this);

    setTitle(R.string.settings_page_title);
    mHolder.setVisibility(R.id.ib_first, View.VISIBLE)
        .setOnClickListener(mClick, R.id.ib_first, R.id.ll_cache, R.id.ll_check_update, R.id.btn_sign_out);

    mPresenter.onCreate(this);
  }

  @Override
  protected void onDestroy() {
    mPresenter.onDestroy();
    super.onDestroy();
  }



  // View methods

  @Override
  public void setCacheSize(long size) {
    // Formats the byte count as a localized size string with a unit. The application context is
    // enough for the formatter's locale lookup.
    mHolder.setText(R.id.tv_cache_size, Formatter.formatFileSize(getApplicationContext(), size));
  }

  @Override
  public void setVersionInfo(String versionInfo) {
    // Adds a "v" prefix, so "1.2" is shown as "v1.2".
    mHolder.setText(R.id.tv_version_name, "v" + versionInfo);
  }

  @Override
  public void showSignOut() {
    mHolder.setVisibility(R.id.btn_sign_out, View.VISIBLE);
  }

  @Override
  public void hideSignOut() {
    // GONE removes the button from the layout entirely instead of leaving a blank gap.
    mHolder.setVisibility(R.id.btn_sign_out, View.GONE);
  }
}
