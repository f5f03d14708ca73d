/*
 * Hosts the app's main tabbed screen: a ViewPager of fragments tied to a bottom TabLayout, plus
 * title bar buttons for search, sharing and the message center. The presenter gets this activity
 * as its IMain.View in onCreate, and the overridden view methods (configUI, showCartNum,
 * onAppUpgrade, onUpdateUnreadMsgCount, onShareApp and the rest) are the callbacks it answers
 * through. The arrays mTitles, mUrls and mIconRes run in parallel by tab position, and
 * setTitleAndPage rebuilds the adapter and page listener from whichever titles and URLs it gets.
 * The page listener also picks title bar, status bar color and refresh broadcasts by position.
 */
package net.cyneza.common.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import net.cyneza.common.ClientHelper;
import net.cyneza.common.R;
import net.cyneza.common.contract.IMain;
import net.cyneza.common.manager.ActivityStackManager;
import net.cyneza.common.model.AppShareInfo;
import net.cyneza.common.model.NavigationConfig;
import net.cyneza.common.model.bean.AppUpgradeInfo;
import net.cyneza.common.model.bean.TabUI;
import net.cyneza.common.presenter.MainPresenter;
import net.cyneza.common.util.AndroidUtils;
import net.cyneza.common.util.CandyBox;
import net.cyneza.common.util.ImageManager;
import net.cyneza.common.util.Pack;
import net.cyneza.common.util.Utils;
import net.cyneza.common.widget.AppUpgradDialog;
import net.cyneza.common.widget.UIConfirmDialog;

public class MainActivity extends BaseActivity implements IMain.View, UMShareListener {
    /**
     * Built when the field is set, handed this view in onCreate and released in onDestroy.
     */
    private IMain.Presenter mPresenter = new MainPresenter();
    private ImageButton mBtnSearch, mBtnShare, mBtnMsgCenter;
    private LinearLayout mRightButtonLayout;
    private ViewPager mContentVp;
    private TabLayout mNavigationTl;
    /**
     * Time of the last Back press on the first tab. It starts at 0, so the first press always
     * counts as the first of the two-press exit.
     */
    private long mExitTime;
    /**
     * Default tab titles. Their length also fixes which positions the page listener treats as the
     * last ("me") and second-to-last (cart) pages.
     */
    private String[] mTitles = new String[]{"首页", "商城", "玩转断球", "购物车", "我的"};
    /**
     * An empty entry makes the adapter build the native fragment for that position, and a
     * non-empty one makes it build a WebFragment. configUI(NavigationConfig) falls back to these
     * entries for tabs that don't use the web.
     */
    private String[] mUrls = new String[]{"", "", "", "", ""};
    /**
     * Bundled tab icons by position, used when the image manager has no configured selector.
     */
    private int[] mIconRes = new int[]{R.drawable.ic_home, R.drawable.ic_mall, R.drawable.ic_play,
            R.drawable.ic_cart, R.drawable.ic_me};
    /**
     * Status bar color for every page except the last one.
     */
    private int mNormalColor;
    /**
     * Status bar color used only while the last page is selected.
     */
    private int mMeColor = Color.parseColor("#F26F52");

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mBtnSearch = (ImageButton) findViewById(R.id.ib_search);
        mRightButtonLayout=(LinearLayout) findViewById(R.id.ll_right_button_layout);
        mBtnShare = (ImageButton) findViewById(R.id.ib_share);
        mBtnMsgCenter = (ImageButton) findViewById(R.id.ib_msgcenter);
        mNormalColor = obtainColor(R.color.colorPrimaryDark);
        mContentVp = (ViewPager) findViewById(R.id.vp_content);
        mNavigationTl = (TabLayout) findViewById(R.id.tl_navigation);

        mBtnSearch.setOnClickListener(mClick);
        mBtnMsgCenter.setOnClickListener(mClick);
        mBtnShare.setOnClickListener(mClick);

        // The presenter is attached before the first tab is selected and before any notification
        // intent is handled.
        mPresenter.onCreate(this);
        checkTab(0);
        ShowTitleBarEx(true);
        // A launch from a notification opens its URL in a web screen on top of this one.
        handleIntent(getIntent());
    }

    @Override
    protected void onDestroy() {
        // The presenter is released before the activity's own teardown.
        mPresenter.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mPresenter != null) {
            // The unread count is fetched again each time the screen comes back to the foreground,
            // and the answer arrives through onUpdateUnreadMsgCount.
            mPresenter.getUnreadMsgCount();
        }
    }

    /**
     * Acts only when the intent carries the notification bundle, and opens the URL stored under
     * bundle_url_key in it.
     */
    private void handleIntent(Intent intent) {
        Bundle bd = intent.getBundleExtra("bundle_from_notification");
        if (bd != null) {
            String url = bd.getString("bundle_url_key");
            WebActivity.start(MainActivity.this, url);
        }
    }

    /**
     * One listener shared by the three title bar buttons, dispatching on view id. Each branch logs
     * an analytics event before acting, and sharing carries on asynchronously through the
     * presenter into onShareApp.
     */
    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.ib_search) {
                MobclickAgent.onEvent(getActivity(), "index_search");
                goSearch();
            } else if (id == R.id.ib_share) {
                MobclickAgent.onEvent(getActivity(), "index_share");
                if (mPresenter != null) {
                    mPresenter.getShareInfo();
                }
            } else if (id == R.id.ib_msgcenter) {
                MobclickAgent.onEvent(getActivity(), "index_message");
                goMsgCenter();
            }
        }
    };

    private void goSearch() {
        String listUrl = ClientHelper.getSearchUrl();
        // Does nothing when no search URL is set up.
        if (!listUrl.isEmpty()) {
            WebActivity.start(this, listUrl, true, false);
        }
    }

    private void goMsgCenter() {
        String url = ClientHelper.getMsgCenterUrl();
        if (!url.isEmpty()) {
            // The userId parameter is always appended and stays empty for a guest. For a logged-in
            // user it becomes "...?userId=" followed by the access id.
            url = url + "?userId=";
            if (ClientHelper.userExists()) {
                url = url + ClientHelper.accessId();
            }
            WebActivity.start(this, url);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A running activity that receives a new intent handles it the same way as at creation.
        handleIntent(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handle = true;
        // On the first tab, Back exits only on a second press within 2000 ms. For example, a press
        // at t=0 shows a toast, one at t=1500 exits, and one at t=2500 would toast again. On any
        // other tab, Back returns to the first tab. Other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mNavigationTl.getSelectedTabPosition() == 0) {
                if (System.currentTimeMillis() - mExitTime > 2 * 1000) {
                    toast(R.string.general_exit_application);
                    mExitTime = System.currentTimeMillis();
                } else {
                    // Every other activity in the stack is finished before this one, so the whole
                    // app closes.
                    ActivityStackManager.getInstance().finishAllExceptMe(MainActivity.this);
                    finish();
                }
            } else {
                checkTab(0);
            }
        } else {
            handle = super.onKeyDown(keyCode, event);
        }
        return handle;
    }

    @Override
    public void configUI() {
        // The tabs exist only after setTitleAndPage has bound the pager. Each tab then gets a
        // custom icon and label view, and the loop reads mIconRes by tab index.
        setTitleAndPage(mTitles, mUrls);
        ColorStateList txtColor = obtainColorStateList(R.color.txt_grey_black);
        for (int i = 0, cnt = mNavigationTl.getTabCount(); i < cnt; i++) {
            Drawable icon = obtainDrawable(mIconRes[i]);
            View view = buildTabView(icon, mTitles[i], txtColor);
            mNavigationTl.getTabAt(i).setCustomView(view);
        }
    }

    @Override
    public void toNewWeb(String url) {
        // Only URLs that Utils.isHttpUrl accepts are opened, and anything else is ignored.
        if (Utils.isHttpUrl(url)) {
            WebActivity.start(MainActivity.this, url);
        }
    }

    @Override
    public Activity getActivity() {
        return MainActivity.this;
    }

    @Override
    public void showCartNum(int num) {
        TextView superscriptTv = null;
        TabLayout.Tab shopcartTab;
        int count = mNavigationTl.getTabCount();
        // The cart tab is taken to be second from the end, and the badge is looked up only when
        // there are more than two tabs.
        if (count > 2) {
            shopcartTab = mNavigationTl.getTabAt(count - 2);
            if (shopcartTab != null) {
                View tabview = shopcartTab.getCustomView();
                if (tabview != null) {
                    superscriptTv = (TextView) tabview.findViewById(R.id.iv_superscript);

                }
            }
        }
        if (superscriptTv != null) {
            if (num > 0) {
                // The badge shows the count modulo 100, so 123 shows "23" and 100 shows "0". A
                // zero or negative count hides it.
                superscriptTv.setText(String.valueOf(num % 100));
                superscriptTv.setVisibility(View.VISIBLE);
            } else {
                superscriptTv.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onAppUpgrade(AppUpgradeInfo info) {
        // Method 1 is an optional upgrade and method 2 a forced one, and any other value shows
        // nothing.
        switch (info.getMethod()) {
            case 1:
                onAppNormalUpgrade(info); //正常升级
                break;
            case 2:
                onAppForceUpgrade(info); //强制升级
                break;
        }
    }

    @Override
    public void onUpdateUnreadMsgCount(Integer unreadCount) {
        // The bell icon with a red dot stands for any positive unread count.
        if (unreadCount > 0) {
            mBtnMsgCenter.setImageResource(R.drawable.toolbar_msgcenter_button_white_with_redpoint);
        } else {
            mBtnMsgCenter.setImageResource(R.drawable.toolbar_msgcenter_button_white);
        }
    }

    @Override
    public void onShareApp(AppShareInfo info) {
        // Builds a web share card from the presenter's share info and offers only WeChat Moments
        // and WeChat chat, with the outcome reported to this activity.
        UMWeb web = new UMWeb(info.getUrl());
        web.setTitle(info.getTitle());
        web.setThumb(new UMImage(this, info.getIcon()));
        web.setDescription(info.getContent());
        new ShareAction(this)
                .withMedia(web)
                .setDisplayList(
                        SHARE_MEDIA.WEIXIN_CIRCLE,
                        SHARE_MEDIA.WEIXIN)
                .setCallback(this)
                .open();
    }

    @Override
    public void onStart(SHARE_MEDIA share_media) {

    }

    @Override
    public void onResult(SHARE_MEDIA share_media) {
    }

    @Override
    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
        switch (share_media) {
            case WEIXIN:
            case WEIXIN_CIRCLE:
                // Both WeChat targets check whether WeChat is installed, and the download prompt
                // appears only when it is missing. Errors from other platforms are ignored.
                if (!UMShareAPI.get(MainActivity.this).isInstall(MainActivity.this, SHARE_MEDIA.WEIXIN)) {
                    showDownloadWechatDialog();
                }
                break;
        }
    }

    @Override
    public void onCancel(SHARE_MEDIA share_media) {
    }

    @Override
    public void showDownloadWechatDialog() {
        // The download URL comes from string resources and is parsed once for the confirm
        // callback.
        final Uri wechat_download_url = Uri.parse(getString(R.string.sign_inup_page_warning_weixin_download_url));

        UIConfirmDialog confirmDialog = new UIConfirmDialog(this, getString(R.string.sign_inup_page_warning_weixin_notinstall),
                getString(R.string.sign_inup_page_warning_weixin_download_confirm),
                getString(R.string.sign_inup_page_warning_weixin_download_cancel),
                new UIConfirmDialog.MyConfirmDialogCallbackListener() {
                    @Override
                    public void OnConfirmDialogCallback(UIConfirmDialog dialog, boolean bOK) {
                        // 如果要确定按钮
                        if (bOK) {
                            Intent i = new Intent("android.intent.action.VIEW");
                            i.setData(wechat_download_url);
                            //跳转到外部浏览器
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            final Context ctx = MainActivity.this;
                            // The view intent is started only if some activity can handle it, so a
                            // device without a browser just does nothing. NEW_TASK opens the page
                            // in the browser's own task.
                            if (i.resolveActivity(ctx.getPackageManager()) != null) {
                                ctx.startActivity(i);
                            }
                        }
                    }
                });
        confirmDialog.show();
    }


    private void onAppNormalUpgrade(final AppUpgradeInfo info) {
        boolean bShow = false;
        // The dialog is shown unless the user has already turned down this exact version. For
        // example, with "2.1" stored and an offer of "2.1" nothing shows, while an offer of "2.2"
        // shows it.
        String lastVersion = ClientHelper.getAppUpgradeLastVersion();
        if (lastVersion.isEmpty()) {
            bShow = true;
        } else if (!lastVersion.contentEquals(info.getLastVersion())) {
            bShow = true;
        }
        if (bShow) {
            AppUpgradDialog diaolog = new AppUpgradDialog(MainActivity.this,
                    info.getHead(), info.getContent(), 0);
            diaolog.setDialogClickListener(new AppUpgradDialog.OnDialogClickListener() {
                @Override
                public void OnDialogClick(Dialog dlg, boolean bOK) {
                    dlg.dismiss();
                    if (bOK) {
                        Utils.openWebBrowser(MainActivity.this, Uri.parse(info.getUrl()));
                    } else {
                        // Only a refusal stores the version. After accepting, the same offer
                        // appears again next time.
                        ClientHelper.saveAppUpgradeLastVersion(info.getLastVersion());
                    }
                }
            });
            diaolog.show();
        }
    }

    private void onAppForceUpgrade(final AppUpgradeInfo info) {
        // Flag 1 marks the dialog as forced, where the optional path passes 0. OK opens the
        // download page without dismissing the dialog, and Cancel closes this activity.
        AppUpgradDialog diaolog = new AppUpgradDialog(MainActivity.this,
                info.getHead(), info.getContent(), 1);
        diaolog.setDialogClickListener(new AppUpgradDialog.OnDialogClickListener() {
            @Override
            public void OnDialogClick(Dialog dlg, boolean bOK) {
                if (bOK) {
                    Utils.openWebBrowser(MainActivity.this, Uri.parse(info.getUrl()));
                } else {
                    finish();
                }
            }
        });
        diaolog.show();
    }

    @Override
    public void configUI(NavigationConfig config) {
        TabUI[] tabs = config.tabUIs();
        int size = tabs.length;
        String[] titles = new String[size];
        String[] urls = new String[size];
        for (int i = 0; i < size; i++) {
            TabUI tab = tabs[i];
            titles[i] = tab.getName();
            // A tab uses its configured URL only when getIsUseWeb is 1. Otherwise it keeps the
            // default entry at that position, which leads to the native fragment.
            urls[i] = (tab.getIsUseWeb() == 1) ? tab.getUrl() : mUrls[i];
        }
        setTitleAndPage(titles, urls);
        // The background and text colors come from the server config as color strings.
        int bgColor = Color.parseColor(config.getBgColor());
        mNavigationTl.setBackgroundColor(bgColor);
        ColorStateList txtColor = AndroidUtils.buildSelected(config.getTextNormalColor(),
                config.getTextSelectedColor());
        ImageManager manager = ClientHelper.imageManager();
        for (int i = 0; i < size; i++) {
            String name = titles[i];
            // Icons are looked up by tab name with "_selected" and "_unselected" suffixes at size
            // 22 by 22. When that fails, the bundled icon at the same position is used.
            Drawable icon = manager.getSelector(name + "_selected", name + "_unselected", 22, 22);
            if (icon == null) {
                icon = obtainDrawable(mIconRes[i]);
            }
            View view = buildTabView(icon, name, txtColor);
            mNavigationTl.getTabAt(i).setCustomView(view);
        }
    }
    private void ShowTitleBarEx(boolean isHome) {
        // The title bar is always shown, and the search button and right-hand buttons appear only
        // for the home page.
        showTitleBar();
        if(isHome){
            mBtnSearch.setVisibility(View.VISIBLE);
            mRightButtonLayout.setVisibility(View.VISIBLE);
        }else{
            mBtnSearch.setVisibility(View.GONE);
            mRightButtonLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void checkTab(int position) {
        // Changing pages this way also fires onPageSelected, which updates the title and bars.
        mContentVp.setCurrentItem(position, true);
    }

    @Override
    public void showAlert(String msg) {
        // A plain system alert with only an OK button that simply closes it.
        new AlertDialog.Builder(MainActivity.this)
                .setTitle(android.R.string.dialog_alert_title)
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    private void setTitleAndPage(final String[] titles, String[] urls) {
        // The title starts as the first tab's name to match the first page.
        setTitle(titles[0]);
        // The limit equals the page count, so every page stays alive while switching tabs.
        mContentVp.setOffscreenPageLimit(titles.length);
        mContentVp.setAdapter(new FragmentViewpagerAdapter(getSupportFragmentManager(), titles, urls));
        // Each page change sets the title from the titles passed in and logs one analytics event
        // per position from 0 to 4.
        mContentVp.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                setTitle(titles[position]);
                switch (position) {
                    case 0:
                        MobclickAgent.onEvent(MainActivity.this, "main_to_home");
                        break;
                    case 1:
                        MobclickAgent.onEvent(MainActivity.this, "main_to_mall");
                        break;
                    case 2:
                        MobclickAgent.onEvent(MainActivity.this, "main_to_play");
                        break;
                    case 3:
                        MobclickAgent.onEvent(MainActivity.this, "main_to_cart");
                        break;
                    case 4:
                        MobclickAgent.onEvent(MainActivity.this, "main_to_me");
                        break;
                }
                // Positions are measured against the titles passed in. The last page hides the
                // title bar, switches the status bar color and asks for the user info to be
                // refreshed.
                if (position == titles.length - 1) {
                    hideTitleBar(); //我的页面不需要显示titlebar，把content充满
                    setStatusBarColor(mMeColor);
                    CandyBox.put(Pack.empty("refresh_user_info"));//通知刷新用户信息
                } else if (titles.length > 2 && position == titles.length - 2) {
                    //超过两个tab且选中购物车页面时，通知刷新购物车列表
                    ShowTitleBarEx(false);
                    setStatusBarColor(mNormalColor);
                    // Sends a broadcast asking the cart list to refresh whenever the cart page is
                    // selected.
                    CandyBox.put(Pack.empty("refresh_shopcart_list_background"));
                } else if (position == 0) {
                    ShowTitleBarEx(true);
                    setStatusBarColor(mNormalColor);
                } else {
                    ShowTitleBarEx(false);
                    setStatusBarColor(mNormalColor);
                }
            }
        });
        // Creates one tab per adapter page. The adapter supplies no page titles, so the labels
        // come only from the custom views set afterwards.
        mNavigationTl.setupWithViewPager(mContentVp);
    }

    private View buildTabView(Drawable iconDrawable, CharSequence txt, ColorStateList txtColor) {
        // Inflated without a parent, because the tab adopts it as its custom view.
        View view = LayoutInflater.from(this).inflate(R.layout.ic_tab, null);
        ImageView iconIv = (ImageView) view.findViewById(R.id.iv_icon);
        iconIv.setImageDrawable(iconDrawable);
        TextView labelTv = (TextView) view.findViewById(R.id.tv_label);
        labelTv.setTextColor(txtColor);
        labelTv.setText(txt);
        return view;
    }

    /**
     * Keeps the title and URL arrays it is given and maps each position to a web or native
     * fragment.
     */
    private static class FragmentViewpagerAdapter extends FragmentStatePagerAdapter {
        private String[] mTitles;
        private String[] mUrls;

        private FragmentViewpagerAdapter(FragmentManager fm, String[] titles, String[] urls) {
            super(fm);
            mTitles = titles;
            mUrls = urls;
        }

        @Override
        public int getCount() {
            return mTitles.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Positions at or beyond the page count are rejected with the valid range in the
            // message.
            if (position >= mTitles.length) {
                throw new IndexOutOfBoundsException(
                        Utils.format("position[0, %d) = %d", mTitles.length, position));
            }
            BaseFragment fragment;
            // A non-empty URL always wins, whatever the position. Without one, only positions 0 to
            // 4 have native fragments, and anything higher throws.
            if (!mUrls[position].isEmpty()) {
                fragment = WebFragment.newInstance(mUrls[position], true);
            } else {
                switch (position) {
                    case 0:
                        fragment = new HomeFragment();
                        break;
                    case 1:
                        fragment = new MallFragment();
                        break;
                    case 2:
                        fragment = new PlayFragment();
                        break;
                    case 3:
                        fragment = new CartFragment();
                        break;
                    case 4:
                        fragment = new MeFragment();
                        break;
                    default:
                        throw new IndexOutOfBoundsException(
                                Utils.format("position[0, %d) = %d", mTitles.length, position));
                }
            }
            return fragment;
        }
    }
}
