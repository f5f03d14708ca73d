/*
 * Startup screen. It shows a splash image (a stored bitmap if one exists, otherwise the client's
 * default background) with a scale animation and the app name and version, then lets its presenter
 * decide what comes next. The presenter is bound in onCreate and released in onDestroy. Through
 * the view contract it pauses the animation, schedules delayed work on the main thread, and opens
 * either the main screen or the splash-image screen. Both navigations forward any notification
 * bundle that started this activity and then finish it.
 */
package net.cyneza.common.view;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.widget.ImageView;
import android.widget.TextView;

import net.cyneza.common.ClientHelper;
import net.cyneza.common.IClient;
import net.cyneza.common.R;
import net.cyneza.common.contract.ILauncher;
import net.cyneza.common.presenter.LauncherPresenter;
import net.cyneza.common.util.L;

public class LauncherActivity extends BaseActivity implements ILauncher.View {

    private ILauncher.Presenter mPresenter = new LauncherPresenter();

    private Animator mSplashAnimator;
    /**
     * Bound to the main looper, so runnables from postDelayedOnUI always run on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);

        ImageView splash = (ImageView) findViewById(R.id.iv_splash);

        // A bitmap stored under "splash" wins; without one, the client's built-in launcher
        // background is used.
        Bitmap bitmap = ClientHelper.imageManager().getBitmap("splash");
        if (bitmap != null) {
            splash.setImageBitmap(bitmap);
        } else {
            splash.setImageResource(ClientHelper.client().launcherBg());
        }

        mSplashAnimator = AnimatorInflater.loadAnimator(this, R.animator.splash_scale);
        mSplashAnimator.setTarget(splash);

        TextView versionInfo = (TextView) findViewById(R.id.tv_version_info);
        IClient client = ClientHelper.client();
        versionInfo.setText(client.appName() + "v" + client.versionName());

        mPresenter.onCreate(this);
    }

    @Override
    protected void onResume() {
        // The animator restarts on every resume; cancelAnimation only pauses it.
        mSplashAnimator.start();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        mPresenter.onDestroy();
        super.onDestroy();
    }

    /**
     * ILauncher.View Contract
     */

    @Override
    public void cancelAnimation() {
        mSplashAnimator.pause();
    }

    @Override
    public void toMainView() {
        Intent intent = new Intent(this, MainActivity.class);
        // Passes along the bundle a notification put on this launch, so the next screen can act on
        // it.
        Bundle bundle = getIntent().getBundleExtra("bundle_from_notification");
        if(bundle != null){
            L.i("dev", "toMainView bundle is not null");
            intent.putExtra("bundle_from_notification", bundle);
        }
        startActivity(intent);
        // Finishing removes the launcher from the back stack, so Back from the next screen does
        // not return here.
        finish();
    }

    @Override
    public void toSplashImage() {
        Intent intent = new Intent(this, SplashImageActivity.class);
        Bundle bundle = getIntent().getBundleExtra("bundle_from_notification");
        if(bundle != null){
            L.i("dev", "toSplashImage bundle is not null");
            intent.putExtra("bundle_from_notification", bundle);
        }
        startActivity(intent);
        finish();
    }

    @Override
    public void postDelayedOnUI(Runnable runnable, long millis) {
        mHandler.postDelayed(runnable, millis);
    }
}
