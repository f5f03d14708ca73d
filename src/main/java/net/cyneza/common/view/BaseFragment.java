/*
 * A base fragment that provides permission requests with a one-shot listener, lazy lookup of the
 * title bar and title views, and toasts and navigation that do nothing when the fragment is
 * inactive or detached. mActive marks the span from onViewCreated to onDestroyView, and toast
 * shows text only inside it. A listener passed to requestPermissions is kept until the grant
 * result arrives and is then dropped, so it is called at most once. The title views are found by
 * id on first use and cached until onDestroyView clears them.
 */
package net.cyneza.common.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.cyneza.common.ClientHelper;
import net.cyneza.common.R;
import net.cyneza.common.contract.IBase;

public abstract class BaseFragment extends Fragment implements IBase.View {
    /**
     * onRequestPermissionsResult checks this code to tell results of this class's requests from
     * others.
     */
    private static final int CODE_REQUEST_PERMISSION = 30243;

    /**
     * Listener of the pending request; each requestPermissions call replaces it, and it is cleared
     * once it has been called.
     */
    private PermissionListener mPermissionListener;
    private TextView mTitleTv;
    private View mTitleBar;
    private boolean mActive = false;

    /**
     * Asks only for the permissions not yet granted. For example, with CAMERA already granted, a
     * call for CAMERA and RECORD_AUDIO requests just RECORD_AUDIO. When every permission is
     * already granted, or the array is empty, onAllGranted runs at once. With no activity attached
     * nothing happens and the listener is never called.
     */
    protected final void requestPermissions(String[] permissions, @Nullable PermissionListener listener) {
        Activity act = getActivity();
        if (act != null) {
            mPermissionListener = listener;
            List<String> noPermissions = null;

            for (String p : permissions) {
                if (ContextCompat.checkSelfPermission(act, p) != PackageManager.PERMISSION_GRANTED) {
                    if (noPermissions == null) {
                        noPermissions = new ArrayList<>(permissions.length);
                    }
                    noPermissions.add(p);
                }
            }
            if (noPermissions != null) {
                // This is Fragment's own two-argument overload; its result comes back through
                // onRequestPermissionsResult.
                requestPermissions(noPermissions.toArray(new String[noPermissions.size()]), CODE_REQUEST_PERMISSION);
            } else if (mPermissionListener != null) {
                mPermissionListener.onAllGranted();
                mPermissionListener = null;
            }
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (mPermissionListener != null) {
            int length = grantResults.length;
            // An empty result, which the platform delivers when the request is interrupted, or a
            // different request code drops the listener without calling it.
            if (length > 0 && requestCode == CODE_REQUEST_PERMISSION) {
                List<String> deniedPermissions = null;
                for (int i = 0; i < length; ++i) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        if (deniedPermissions == null) {
                            deniedPermissions = new ArrayList<>(length);
                        }
                        deniedPermissions.add(permissions[i]);
                    }
                }
                if (deniedPermissions == null) {
                    mPermissionListener.onAllGranted();
                } else {
                    mPermissionListener.onDenied(deniedPermissions.toArray(new String[deniedPermissions.size()]));
                }
            }
            mPermissionListener = null;
        }
    }

    @CallSuper
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mActive = true;
    }

    @CallSuper
    @Override
    public void onDestroyView() {
        mActive = false;
        // The title views belong to this view; a new view looks them up again.
        mTitleTv = null;
        mTitleBar = null;
        super.onDestroyView();
    }

    public void hideTitleBar(@NonNull View root) {
        setTitleBarVisibility(root, View.GONE);
    }

    public void showTitleBar(@NonNull View root) {
        setTitleBarVisibility(root, View.VISIBLE);
    }

    /**
     * Looks the title bar up under root only while none is cached. Once it is found, later calls
     * use the cached view whatever root is passed, until onDestroyView. Without a tb_title view
     * the call does nothing, and the lookup repeats next time.
     */
    public void setTitleBarVisibility(@NonNull View root, int visibility) {
        if (mTitleBar == null) {
            mTitleBar = root.findViewById(R.id.tb_title);
        }
        if (mTitleBar != null) {
            mTitleBar.setVisibility(visibility);
        }
    }

    public void hideTitleBar() {
        setTitleBarVisibility(View.GONE);
    }

    public void showTitleBar() {
        setTitleBarVisibility(View.VISIBLE);
    }

    /**
     * Works like the root overload but finds the view through getView(), so it does nothing before
     * the fragment's view exists; inside onCreateView the root overloads must be used.
     */
    public void setTitleBarVisibility(int visibility) {
        if (mTitleBar == null) {
            View root = getView();
            if (root != null) {
                mTitleBar = root.findViewById(R.id.tb_title);
            }
        }
        if (mTitleBar != null) {
            mTitleBar.setVisibility(visibility);
        }
    }

    public void setTitle(@NonNull View root, @StringRes int titleId) {
        setTitle(root, getText(titleId));
    }

    /**
     * Caches tv_title the same way the title bar is cached; the cast requires that id to be a
     * TextView.
     */
    public void setTitle(@NonNull View root, CharSequence title) {
        if (mTitleTv == null) {
            mTitleTv = (TextView) root.findViewById(R.id.tv_title);
        }
        if (mTitleTv != null) {
            mTitleTv.setText(title);
        }
    }

    public void setTitle(@StringRes int titleId) {
        setTitle(getText(titleId));
    }

    /**
     * Like the root overload, but uses getView(), so it does nothing until the view exists.
     */
    public void setTitle(CharSequence title) {
        if (mTitleTv == null) {
            View root = getView();
            if (root != null) {
                mTitleTv = (TextView) root.findViewById(R.id.tv_title);
            }
        }
        if (mTitleTv != null) {
            mTitleTv.setText(title);
        }
    }

    @Override
    public final boolean isActive() {
        return mActive;
    }

    @Override
    public final void toast(@StringRes int resId) {
        toast(getText(resId));
    }

    /**
     * Drops the text while the view is inactive, so a late callback after onDestroyView shows no
     * toast.
     */
    @Override
    public final void toast(CharSequence text) {
        if (isActive()) {
            ClientHelper.client().toast(text);
        }
    }

    @Override
    public Context getViewContext() {
        return getContext();
    }

    /**
     * Starts cls from the attached activity; with no activity the call is ignored.
     */
    protected final void navigateTo(Class<? extends BaseActivity> cls) {
        Activity act = getActivity();
        if (act != null) {
            startActivity(new Intent(act, cls));
        }
    }
}
