/*
 * Shows a signed-in or signed-out profile header plus a list of items grouped into sections, all
 * supplied by an IMe presenter attached in onViewCreated and detached in onDestroyView. The
 * presenter pushes the avatar, nickname, id and balance text, sets the web links behind the
 * recharge, red-package and cloud-currency entries, and chooses which header panel is visible.
 * Taps on the signed-out panel, settings, avatar and nickname go through the shared mClick
 * listener. List items and link entries open WebActivity with their URL.
 */
package net.cyneza.common.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.Space;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.List;

import net.cyneza.common.ClientHelper;
import net.cyneza.common.R;
import net.cyneza.common.contract.IMe;
import net.cyneza.common.model.ApiService;
import net.cyneza.common.model.bean.MeItemUI;
import net.cyneza.common.presenter.MePresenter;
import net.cyneza.common.util.AndroidUtils;
import net.cyneza.common.util.VHolder;

/**
 * 我的界面，用于显示用户资料和设置选项
 */

public class MeFragment extends BaseFragment implements IMe.View {

    /**
     * Wraps the inflated fragment root; every later lookup and text update goes through it, so it
     * must exist before the presenter is attached.
     */
    private VHolder mHolder;
    private LinearLayout mItemLl;
    private IMe.Presenter mPresenter = new MePresenter();

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mHolder = VHolder.from(inflater, R.layout.fragment_me, container);
        // The settings entry doubles as the app version label, prefixed with "V ".
        mHolder.setText(R.id.tv_settings, "V " + ClientHelper.client().versionName());
        mItemLl = (LinearLayout) mHolder.getView(R.id.ll_item);

        mHolder.setOnClickListener(mClick,
                R.id.layout_signed_out,
                R.id.tv_settings,
                R.id.civ_avatar_signed,
                R.id.tv_nickname);
        return mHolder.getRootView();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPresenter.onCreate(this);
    }

    @Override
    public void onDestroyView() {
        mPresenter.onDestroy();
        super.onDestroyView();
    }

    @Override
    public void setAvatar(String url) {
        ImageView avatar = (ImageView) mHolder.getView(R.id.civ_avatar_signed);
        ApiService.displayRound(avatar, url, 5.f, Color.WHITE);
    }

    @Override
    public void setNickname(String name) {
        mHolder.setText(R.id.tv_nickname, name);
    }

    @Override
    public void setUserId(String userId) {
        mHolder.setText(R.id.tv_user_id, getString(R.string.me_page_my_userid) + userId);
    }

    @Override
    public void setBalance(String balance) {
        // The balance sits between a localized label and a unit string, just as the user id
        // follows its own label.
        mHolder.setText(R.id.tv_balance, getString(R.string.me_page_balance) + balance + getString(R.string.me_page_dqcoin));
    }

    @Override
    public void setRecharge(final String rechargeUrl) {
        // Each call replaces the click handler with one that captures the given URL, so a tap
        // always opens the most recent link, with refresh enabled. Before this is called, no
        // handler for the entry is set here.
        mHolder.setOnClickListener(R.id.tv_recharge, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getActivity(), "me_recharge");//友盟统计
                toWebView(rechargeUrl, true);
            }
        });
    }

    @Override
    public void setRedPackage(final String redPackageUrl) {
        mHolder.setOnClickListener(R.id.tv_red_package, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toWebView(redPackageUrl, true);
            }
        });
    }

    @Override
    public void setCloudCurrency(final String cloudCurrencyUrl) {
        mHolder.setOnClickListener(R.id.tv_cloud_currency, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toWebView(cloudCurrencyUrl, true);
            }
        });
    }

    @Override
    public void switchToSignedInView() {
        // Exactly one of the two header panels is visible at a time; the signed-out one leads to
        // SignInActivity through mClick.
        mHolder.setVisibility(R.id.layout_signed_in, View.VISIBLE)
                .setVisibility(R.id.layout_signed_out, View.GONE);
    }

    @Override
    public void switchToSignedOutView() {
        mHolder.setVisibility(R.id.layout_signed_out, View.VISIBLE)
                .setVisibility(R.id.layout_signed_in, View.GONE);
    }

    @Override
    public void showMeItem(List<List<MeItemUI>> meItemUIs) {
        // Old rows are always removed first, so an empty input or a missing context leaves the
        // container empty and isMeItemEmpty returns true.
        mItemLl.removeAllViews();
        if (meItemUIs.isEmpty()) {
            return;
        }

        // 每组间隔高度
        int groupLineHeight = (int) AndroidUtils.toPx(8);
        Context ctx = getContext();
        if (ctx == null)
            return;

        LinearLayout.LayoutParams lineLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int size = meItemUIs.size();
        // Builds a flat child list: a Space of AndroidUtils.toPx(8) height between groups and a
        // 1px Space before every item. Example: groups of 2 and 3 items give 2+2 children, then 1
        // group spacer, then 3+3, for 11 in all.
        for (int i = 0; i < size; i++) {
            if (i != 0) {
                Space groupLine = new Space(ctx);
                groupLine.setMinimumHeight(groupLineHeight);
                mItemLl.addView(groupLine, lineLP);
            }
            List<MeItemUI> items = meItemUIs.get(i);
            int itemCount = items.size();
            for (int j = 0; j < itemCount; j++) {
                Space line = new Space(ctx);
                line.setMinimumHeight(1);
                mItemLl.addView(line, lineLP);

                View view = buildView(ctx, items.get(j));
                mItemLl.addView(view);
            }
        }
    }

    @Override
    public void toPersonalView() {
        navigateTo(PersonalActivity.class);
    }

    @Override
    public boolean isMeItemEmpty() {
        // True before showMeItem has added anything, after an empty list, or when the context was
        // missing.
        return mItemLl.getChildCount() == 0;
    }

    /**
     * Shared handler for the header views, told apart by id; the avatar and nickname both hand
     * over to the presenter.
     */
    private View.OnClickListener mClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            if (viewId == R.id.layout_signed_out) {
                navigateTo(SignInActivity.class);
            } else if (viewId == R.id.tv_settings) {
                MobclickAgent.onEvent(getActivity(), "me_settings");//友盟统计
                navigateTo(SettingsActivity.class);
            } else if (viewId == R.id.civ_avatar_signed || viewId == R.id.tv_nickname) {
                MobclickAgent.onEvent(getActivity(), "me_profile");//友盟统计
                mPresenter.toUpdatePersonal();
            }
        }
    };

    private View buildView(Context ctx, final MeItemUI itemUI) {
        // Inflated with no parent, so the root's XML layout params are not applied and addView in
        // showMeItem gives it default ones.
        View view = LayoutInflater.from(ctx).inflate(R.layout.item_me, null);
        ImageView ic = (ImageView) view.findViewById(R.id.iv_icon);
        ApiService.display(ic, itemUI.getIcon());

        TextView name = (TextView) view.findViewById(R.id.tv_name);
        name.setText(itemUI.getName());
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Known idents log their own analytics event; any other ident just opens the page.
                // Item pages open with refresh disabled.
                switch (itemUI.getIdent()) {
                    case "my_address" :
                        MobclickAgent.onEvent(getActivity(), "me_address");
                        break;
                    case "my_order" :
                        MobclickAgent.onEvent(getActivity(), "me_order");
                        break;
                    case "my_winnerOrder" :
                        MobclickAgent.onEvent(getActivity(), "me_winner_order");
                        break;
                    case "my_rechargeHistory" :
                        MobclickAgent.onEvent(getActivity(), "me_recharge_history");
                        break;
                    case "my_feedback" :
                        MobclickAgent.onEvent(getActivity(), "me_feedback");
                        break;
                }
                toWebView(itemUI.getUrl(), false);
            }
        });
        return view;
    }

    private void toWebView(String url, boolean refreshable) {
        // Skipped when the fragment is no longer attached to a context.
        Context ctx = getContext();
        if (ctx != null)
            WebActivity.start(ctx, url, refreshable);
    }
}
