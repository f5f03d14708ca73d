/*
 * Registers each activity with ActivityStackManager in onCreate and removes it in onDestroy.
 * Between those two calls mActive is true, and it gates toasts. requestPermissions asks the system
 * only for the permissions still missing. It reports through a single PermissionListener, either
 * at once or from onRequestPermissionsResult, then clears it. The title-bar helpers look views up
 * by id and do nothing when the layout lacks them.
 */
package net.cyneza.common.view;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import net.cyneza.common.ClientHelper;
import net.cyneza.common.R;
import net.cyneza.common.contract.IBase;
import net.cyneza.common.manager.ActivityStackManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of every activity: the IBase.View of its screen, the title bar (R.id.tb_title with
 * R.id.tv_title, as in BaseFragment), resource helpers and the permission flow.
 */
public abstract class BaseActivity extends AppCompatActivity implements IBase.View {
    /**
     * Request code that onRequestPermissionsResult matches; a result with any other code goes only
     * to super and leaves the listener waiting.
     */
    private static final int CODE_REQUEST_PERMISSION = 30244;

    /**
     * Listener of the most recent request; each requestPermissions call overwrites it, and it is
     * set to null after it has been answered once.
     */
    private PermissionListener mPermissionListener;
    /**
     * True from onCreate until onDestroy; isActive returns it and toast checks it.
     */
    private boolean mActive = false;

    @CallSuper
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is added to the stack only after super.onCreate has run.
        ActivityStackManager.getInstance().add(this);
        mActive = true;
    }

    @CallSuper
    @Override
    protected void onDestroy() {
        // Cleared before leaving the stack and before super.onDestroy, so a toast asked for during
        // teardown is dropped.
        mActive = false;
        ActivityStackManager.getInstance().remove(this);
        super.onDestroy();
    }

    /**
     * Example: asking for CAMERA and RECORD_AUDIO when CAMERA is already granted requests only
     * RECORD_AUDIO, so a later onDenied can name only that one.
     */
    protected final void requestPermissions(String[] permissions, @Nullable PermissionListener listener) {
        mPermissionListener = listener;
        List<String> noPermissions = new ArrayList<>(permissions.length);
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(this, p) != PackageManager.PERMISSION_GRANTED) {
                noPermissions.add(p);
            }
        }
        // When nothing is missing no system dialog appears and onAllGranted runs synchronously,
        // before this method returns.
        if (!noPermissions.isEmpty()) {
            ActivityCompat.requestPermissions(this, noPermissions.toArray(new String[noPermissions.size()]), CODE_REQUEST_PERMISSION);
        } else if (mPermissionListener != null) {
            mPermissionListener.onAllGranted();
            mPermissionListener = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (mPermissionListener != null && requestCode == CODE_REQUEST_PERMISSION) {
            // Example: permissions [A, B] with results [GRANTED, DENIED] gives onDenied([B]); all
            // GRANTED gives onAllGranted.
            List<String> denied = new ArrayList<>(grantResults.length);
            for (int i = 0; i < grantResults.length; ++i) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    denied.add(permissions[i]);
                }
            }
            if (denied.isEmpty()) {
                mPermissionListener.onAllGranted();
            } else {
                mPermissionListener.onDenied(denied.toArray(new String[denied.size()]));
            }
            // Cleared so a later result with the same code cannot call the listener a second time.
            mPermissionListener = null;
        }
    }

    public void showTitleBar() {
        setTitleBarVisibility(View.VISIBLE);
    }

    public void hideTitleBar() {
        setTitleBarVisibility(View.GONE);
    }

    /**
     * findViewById returns null when the current layout has no R.id.tb_title, and then the call
     * does nothing.
     */
    private void setTitleBarVisibility(int visibility) {
        View titleBar = findViewById(R.id.tb_title);
        if (titleBar != null) {
            titleBar.setVisibility(visibility);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        // Keeps the activity title and the custom title TextView showing the same text.
        super.setTitle(title);
        TextView titleTv = (TextView) findViewById(R.id.tv_title);
        if (titleTv != null) {
            titleTv.setText(title);
        }
    }

    @Override
    public void setTitle(@StringRes int titleId) {
        // getText keeps any styled spans of the string resource.
        setTitle(getText(titleId));
    }

    public void setStatusBarColor(@ColorInt int color) {
        // Window.setStatusBarColor exists only from API 21, so on older devices this does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(color);
        }
    }

    @ColorInt
    public int obtainColor(@ColorRes int colorId) {
        return ContextCompat.getColor(this, colorId);
    }

    public ColorStateList obtainColorStateList(@ColorRes int colorId) {
        return ContextCompat.getColorStateList(this, colorId);
    }

    public Drawable obtainDrawable(@DrawableRes int drawableId) {
        return ContextCompat.getDrawable(this, drawableId);
    }

    /**
     * Starts the target with a bare Intent, with no extras or flags.
     */
    protected final void navigateTo(Class<? extends BaseActivity> cls) {
        startActivity(new Intent(this, cls));
    }

    @Override
    public Context getViewContext() {
        return this;
    }

    @Override
    public boolean isActive() {
        return mActive;
    }

    @Override
    public final void toast(@StringRes int resId) {
        toast(getText(resId));
    }

    @Override
    public final void toast(CharSequence text) {
        // Drops toasts once onDestroy has cleared mActive.
        if (isActive()) {
            ClientHelper.client().toast(text);
        }
    }
}
