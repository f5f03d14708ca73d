/*
 * Hosts a WebFragment that loads one URL, with a title bar whose first button closes this screen
 * and whose third button returns to MainActivity. The static start methods check the URL, hand
 * .apk links to an external viewer and pass everything else as extras. onCreate copies the URL and
 * refresh flag into the fragment's arguments. The fragment then calls back through IWebParent to
 * switch the title bar, reveal the third button and set the title.
 */
package net.cyneza.common.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageButton;

import com.umeng.socialize.UMShareAPI;

import net.cyneza.common.R;
import net.cyneza.common.contract.IWebParent;

/**
 * 网页载体
 *
 */
public class WebActivity extends BaseActivity implements IWebParent {
    private String mOriginalUrl;
    private WebFragment mWebFragment;
    private ImageButton mThirdIb;
    private boolean mRefreshable;
    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            if (viewId == R.id.ib_first) {
                finish();
            } else if (viewId == R.id.ib_third){
                backToMain();
            }
        }
    };

    /**
     * Shorter overloads default both refreshable and showTitle to true.
     */
    public static void start(Context context, String url) {
        start(context, url, true);
    }

    public static void start(Context context, String url, boolean refreshable) {
        start(context, url, refreshable, true);
    }

    public static void start(Context context, String url, boolean refreshable, boolean showTitle) {
        if (url == null || !url.startsWith("http")) {
            throw new IllegalArgumentException("illegal url = " + url);
        }
        // Case-insensitive, so "A.APK" also goes to ACTION_VIEW; NEW_TASK lets a non-activity
        // context launch it.
        if (url.toLowerCase().endsWith(".apk")) {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // If nothing can handle the link, nothing is started and no error is raised.
            if (i.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(i);
            }
        } else {
            Intent i = new Intent(context, WebActivity.class)
                    .putExtra("KEY_ORIGINAL_URI", url)
                    .putExtra("KEY_SHOWTITLE", showTitle)
                    .putExtra("KEY_REFRESHABLE", refreshable);
            context.startActivity(i);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_web);
        Intent i = getIntent();
        mOriginalUrl = i.getStringExtra("KEY_ORIGINAL_URI");
        // Defaults to true, the same as the start overloads.
        mRefreshable = i.getBooleanExtra("KEY_REFRESHABLE", true);
        View first = findViewById(R.id.ib_first);
        first.setVisibility(View.VISIBLE);
        first.setOnClickListener(mClick);
        // Kept as a field because showThirdButton reveals it later, after the fragment asks.
        mThirdIb = (ImageButton) findViewById(R.id.ib_third);
        mThirdIb.setOnClickListener(mClick);

        mWebFragment = new WebFragment();
        // Set before the transaction so the fragment can reach this activity for title and button
        // changes.
        mWebFragment.setCallbackParent(this);
        Bundle args = new Bundle();
        args.putString("KEY_ORIGINAL_URI", mOriginalUrl);
        args.putBoolean("KEY_REFRESHABLE", mRefreshable);
        mWebFragment.setArguments(args);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, mWebFragment)
                .commitAllowingStateLoss();
        boolean showTitle = i.getBooleanExtra("KEY_SHOWTITLE", true);
        if (showTitle) {
            showTitleBar();
        } else {
            hideTitleBar();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the UMShareAPI resources held for this activity when it is destroyed.
        UMShareAPI.get(this).release();
    }

    @Override
    public void setTitleBarVisible(boolean visible) {
        if (visible) {
            showTitleBar();
        } else {
            hideTitleBar();
        }
    }

    @Override
    public void showThirdButton() {
        mThirdIb.setVisibility(View.VISIBLE);
    }

    @Override
    public void updateTitle(String title) {
        setTitle(title);
    }

    private void backToMain() {
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP removes the activities above an existing MainActivity, this one included,
        // since it never calls finish here.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
