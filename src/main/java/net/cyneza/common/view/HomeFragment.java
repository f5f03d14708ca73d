/*
 * Builds the home screen: a looping banner pager, a row of play-type tabs, a notification
 * switcher, a pager of hot matches and a two-column grid of wares with a hot/latest filter.
 * onCreateView wires every view and listener once, and onViewCreated then hands the fragment to
 * the presenter, which drives it through the IHome.View callbacks to show or hide sections,
 * refresh lists, stop the refresh spinner and swap in the network-failure view. The banner, match
 * and ware lists are owned here: they are changed in place and the matching adapter is then
 * notified. Clicks on banners, matches, wares and play types all open their URL through toWebView.
 * A non-empty play-type refresh may start a two-step new-user guide overlay.
 */
package net.cyneza.common.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.cyneza.common.ClientHelper;
import net.cyneza.common.R;
import net.cyneza.common.contract.IHome;
import net.cyneza.common.model.ApiService;
import net.cyneza.common.model.bean.Banner;
import net.cyneza.common.model.bean.Match;
import net.cyneza.common.model.bean.Notification;
import net.cyneza.common.model.bean.PlayTypeUI;
import net.cyneza.common.model.bean.Ware;
import net.cyneza.common.presenter.HomePresenter;
import net.cyneza.common.util.AndroidUtils;
import net.cyneza.common.util.FloatNumberUtil;
import net.cyneza.common.util.L;
import net.cyneza.common.util.RVAdapter;
import net.cyneza.common.util.RvOnLoadMoreScrollListener;
import net.cyneza.common.util.Utils;
import net.cyneza.common.util.VHolder;
import net.cyneza.common.util.VPAdapter;
import net.cyneza.common.widget.InterceptSwipeRefreshLayout;
import net.cyneza.common.widget.NewUserGuideManager;
import net.cyneza.common.widget.TextSwitcherView;

import zhy.com.highlight.HighLight;
import zhy.com.highlight.position.OnBaseCallback;
import zhy.com.highlight.shape.BaseLightShape;

public class HomeFragment extends BaseFragment implements IHome.View {

    /**
     * Receives this fragment through onCreate in onViewCreated, and onDestroy is called in
     * onDestroyView; the listeners below call it in between.
     */
    private IHome.Presenter mPresenter = new HomePresenter();

    private VHolder mHolder;
    private PagerAdapter mBannerAdapter;
    /**
     * Index of the next banner page the auto-loop timer will show. It starts at 1 while page 0 is
     * on screen, so the first tick, two seconds in, moves to page 1.
     */
    private int mCurrentBanner = 1;
    private List<Banner> mBanners = new ArrayList<>(6);
    /**
     * Delay in milliseconds between banner auto-loop ticks, passed to postDelayed.
     */
    private static long INTERVAL_BANNER_SWITCH = 2000;

    private InterceptSwipeRefreshLayout mRefreshLayout;
    private CoordinatorLayout mScrollContainer;
    /**
     * Cleared in onPause and set again in onResume. The banner timer keeps running either way and
     * only skips the page change while this is false.
     */
    private boolean mAutoLoop = true;

    // play type
    private TabLayout mPlayTypeTl;

    // notification
    private TextSwitcherView mNotificationTs;
    private static long INTERVAL_NOTIFICATION_SWITCH = 2000;


    private PagerAdapter mMatchesAdapter;
    /**
     * Backs the hot-match pager. The page-change listener indexes it by pager position, so it must
     * stay in step with mMatchesAdapter.
     */
    private List<Match> mMatches = new ArrayList<>(10);

    private RVAdapter<Ware> mWaresAdapter;
    /**
     * Backs the ware grid. Item clicks index it by adapter position, and refreshWares either
     * replaces or appends to it.
     */
    private List<Ware> mWares = new ArrayList<>();
    private RadioGroup mWareFilterRg;

    private View mNetworkFailedView;
    private Button mReloadButton;

    // true while the app bar is scrolled away, so the refresh layout must not intercept
    private boolean mCanScrollUp = false;

    /**
     * Prints at most two decimals and drops trailing zeros; formatDiscount feeds it ten times the
     * raw discount.
     */
    private DecimalFormat mDiscountFormat = new DecimalFormat("#.##");
    private DateFormat mDeadLineFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);

    /**
     * Maximum number of play types shown in fixed tab mode. -1 means it is not computed yet;
     * refreshPlayType fills it in once and reuses it afterwards.
     */
    private int mLimit = -1;

    /**
     * Holds the guide overlay currently shown. Step 1 replaces the step 0 instance, so each close
     * button removes the overlay its own step created.
     */
    private HighLight mHighLight;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflates fragment_home; every later getView, setText and setVisibility call on mHolder
        // looks up views in this root.
        mHolder = VHolder.from(inflater, R.layout.fragment_home, container);

        // refresh layout
        mRefreshLayout = (InterceptSwipeRefreshLayout) mHolder.getView(R.id.srl_content);
        mRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mPresenter.toRefresh();
            }
        });
        // The refresh layout asks this callback before it starts a pull-to-refresh. It returns the
        // flag kept by the app-bar offset listener below.
        mRefreshLayout.setCanChildScrollUpIntercept(new InterceptSwipeRefreshLayout.CanChildScrollUpIntercept() {
            @Override
            public boolean canScrollUp() {
                return mCanScrollUp;
            }
        });

        mScrollContainer = (CoordinatorLayout) mHolder.getView(R.id.srl_scrollcontent);
        AppBarLayout headApl = (AppBarLayout) mHolder.getView(R.id.apl_head);
        headApl.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The offset is 0 when the app bar is fully expanded and negative once it scrolls.
                // Collapsing it by even one pixel therefore blocks pull-to-refresh until it is
                // fully expanded again.
                mCanScrollUp = verticalOffset < 0;
            }
        });

        // banner
        View bannerView = mHolder.getView(R.id.layout_banner);
        ViewPager bannerVp = (ViewPager) bannerView.findViewById(R.id.vp_content);
        TabLayout bannerTl = (TabLayout) bannerView.findViewById(R.id.tl_indicator);
        initBannerView(bannerVp, bannerTl);

        // play type
        mPlayTypeTl = (TabLayout) mHolder.getView(R.id.tl_play_type);
        // notification
        mNotificationTs = (TextSwitcherView) mHolder.getView(R.id.ts_notification);

        // hot match
        View hotMatchView = mHolder.getView(R.id.layout_hot_match);
        ViewPager hotMatchVp = (ViewPager) hotMatchView.findViewById(R.id.vp_content);
        TabLayout hotMatchTl = (TabLayout) hotMatchView.findViewById(R.id.tl_indicator);
        initHotMatchView(hotMatchVp, hotMatchTl);

        // wares
        RecyclerView waresView = (RecyclerView) mHolder.getView(R.id.rv_wares);
        initWaresView(waresView);
        mWareFilterRg = (RadioGroup) mHolder.getView(R.id.rg_wares_filter);
        // Selecting a different radio button logs an analytics event and asks the presenter for
        // that list. checkLatestFilter and checkHotFilter go through this same listener, because
        // RadioGroup.check fires it whenever the checked id changes. Checking the id that is
        // already checked fires nothing.
        mWareFilterRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                if (checkedId == R.id.rb_hot) {
                    MobclickAgent.onEvent(getActivity(), "index_popularity");
                    mPresenter.toLoadHotWares();
                } else if (checkedId == R.id.rb_latest) {
                    MobclickAgent.onEvent(getActivity(), "index_latest");
                    mPresenter.toLoadLatestWares();
                }
            }
        });
        
        // network failed
        mNetworkFailedView = mHolder.getView(R.id.lw_fail_layout);
        mReloadButton = (Button) mHolder.getView(R.id.lw_fail_reload);
        mReloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The reload button asks the presenter for a full refresh. When that load
                // succeeds, refreshWares hides this failure view again.
                if (mPresenter != null) {
                    mPresenter.toRefresh();
                }
            }
        });

        return mHolder.getRootView();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView has set every field the presenter's view callbacks use.
        mPresenter.onCreate(this);
    }

    /**
     * Sets up the banner pager and its dot indicator, then starts a self-reposting timer that
     * advances the pager every INTERVAL_BANNER_SWITCH milliseconds.
     */
    private void initBannerView(final ViewPager bannerVp, TabLayout indicator) {
        ViewGroup.LayoutParams lp = indicator.getLayoutParams();
        // The indicator is moved to the bottom-end corner only when its parent gives it
        // FrameLayout params. With any other parent, its gravity is left as the layout sets it.
        if (lp instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) lp).gravity = Gravity.END | Gravity.BOTTOM;
        }
        // Keeps up to three pages on each side of the current one alive, so swiping between a few
        // banners does not rebuild their image views.
        bannerVp.setOffscreenPageLimit(3);
        mBannerAdapter = new VPAdapter<Banner>(mBanners) {
            @NonNull
            @Override
            protected View getView(ViewGroup container, final Banner data) {
                ImageView view = new ImageView(container.getContext());
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                view.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.MATCH_PARENT));
                // Loads the banner image into the page. A tap on the page opens the banner URL
                // through toWebView.
                ApiService.display(view, data.getImage());
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        toWebView(data.getUrl());
                    }
                });
                return view;
            }
        };
        bannerVp.setAdapter(mBannerAdapter);
        // Passing true makes the indicator rebuild its dots whenever the adapter changes, so
        // refreshBanner needs no extra indicator call.
        indicator.setupWithViewPager(bannerVp, true);
        bannerVp.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Stores the page after the one the user landed on, so the timer carries on from
                // there instead of jumping back.
                mCurrentBanner = position + 1;
            }
        });
        bannerVp.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mAutoLoop) {
                    // With no banners the count is 0, so the index resets to 0 on every tick.
                    if (mCurrentBanner >= mBannerAdapter.getCount()) {
                        mCurrentBanner = 0;
                    }
                    // Posts the saved index, the page after the one shown, so after a swipe to
                    // page 2 the next tick moves to page 3. Once the index reaches the page count
                    // it wraps to 0 before the post, so with 3 banners the order runs 0, 1, 2, 0.
                    bannerVp.setCurrentItem(mCurrentBanner++, true);
                }
                // Reposts on every tick whether or not mAutoLoop is set, so pausing stops page
                // changes but not the timer itself.
                bannerVp.postDelayed(this, INTERVAL_BANNER_SWITCH);
            }
        }, INTERVAL_BANNER_SWITCH);
    }

    /**
     * Builds each hot-match page from adapter_focus, showing both team icons and names plus the
     * win, draw and lose discounts. It keeps the shared match tip above the pager in step with the
     * page that is selected.
     */
    private void initHotMatchView(ViewPager hotMatchVp, TabLayout indicator) {
        mMatchesAdapter = new VPAdapter<Match>(mMatches) {
            @NonNull
            @Override
            protected View getView(ViewGroup container, final Match data) {
                View view = LayoutInflater.from(container.getContext()).inflate(R.layout.adapter_focus,
                        container,
                        false);
                ImageView homeTeamIcon = (ImageView) view.findViewById(R.id.iv_home_team);
                TextView homeTeamWin = (TextView) view.findViewById(R.id.tv_home_team);
                TextView homeTeamWinResult = (TextView) view.findViewById(R.id.tv_home_team_result);
                TextView draw = (TextView) view.findViewById(R.id.tv_draw);
                TextView drawResult = (TextView) view.findViewById(R.id.tv_draw_result);
                TextView visitingTeamWin = (TextView) view.findViewById(R.id.tv_visiting_team);
                TextView visitingTeamWinResult = (TextView) view.findViewById(R.id.tv_visiting_team_result);
                ImageView visitingTeamIcon = (ImageView) view.findViewById(R.id.iv_visiting_team);

                ApiService.display(homeTeamIcon, data.getHomeTeamIcon());
                homeTeamWin.setText(data.getHomeTeam());
                // The away side's label uses getDiscountOnLose, the home side's loss read as the
                // visitors' win.
                homeTeamWinResult.setText(getString(R.string.general_win) + " " +
                        formatDiscount(data.getDiscountOnWin()) + " " +
                        getString(R.string.general_discount));
                draw.setText(getString(R.string.general_draw));
                drawResult.setText(formatDiscount(data.getDiscountOnDraw()) + " " +
                        getString(R.string.general_discount));
                visitingTeamWin.setText(data.getVisitingTeam());
                visitingTeamWinResult.setText(getString(R.string.general_win) + " " +
                        formatDiscount(data.getDiscountOnLose()) + " " +
                        getString(R.string.general_discount));
                ApiService.display(visitingTeamIcon, data.getVisitingTeamIcon());
                // onPageSelected does not fire for the page the pager first shows. The tip is
                // therefore filled by the first page built while the tip text is empty, and later
                // page builds leave it alone.
                if (mHolder.getText(R.id.tv_match_tip).isEmpty()) {
                    mHolder.setText(R.id.tv_match_tip,
                            formatMatchTip(data));
                }
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        toWebView(data.getUrl());
                    }
                });
                return view;
            }
        };
        hotMatchVp.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Each page change overwrites the tip with the selected match's message and
                // deadline.
                mHolder.setText(R.id.tv_match_tip,
                        formatMatchTip(mMatches.get(position)));
            }
        });
        hotMatchVp.setAdapter(mMatchesAdapter);
        indicator.setupWithViewPager(hotMatchVp, true);
    }

    private String formatDiscount(double discount) {
        // Multiplies by ten before formatting: 0.85 prints as "8.5", 0.875 as "8.75" and 1.0 as
        // "10".
        return mDiscountFormat.format(10 * discount);
    }

    /**
     * The message and the deadline are joined by four spaces only when a message is present.
     * Either part may be null or empty; if both are missing the result is "", which lets the page
     * builder in initHotMatchView fill the tip later.
     */
    private String formatMatchTip(Match match) {
        StringBuilder tip = new StringBuilder();
        String msg = match.getMsg();
        String deadLine = match.getDeadline();
        // A present message is followed by four spaces, so it stays apart from the deadline text
        // appended after it.
        if (!Utils.isEmpty(msg)) {
            tip.append(msg).append("    ");
        }
        if (deadLine != null && !deadLine.isEmpty()) {
            tip.append(match.getDeadline());
            // The deadline string is printed as the bean returns it, followed by the localized
            // deadline suffix.
            tip.append(getString(R.string.home_page_ware_deadline));
        }
        return tip.toString();
    }

    /**
     * Each ware cell shows a thumbnail, a name, the original price struck through, the latest
     * price with a currency symbol and a play-type icon. Item clicks log analytics and open the
     * ware URL, and scrolling near the end asks the presenter for more wares.
     */
    private void initWaresView(RecyclerView waresRv) {
        mWaresAdapter = new RVAdapter<Ware>(mWares, R.layout.adapter_ware) {
            @Override
            public void bindView(VHolder holder, Ware ware) {
                ImageView thumb = (ImageView) holder.getView(R.id.iv_thumb);
                ApiService.display(thumb, ware.getImage());
                holder.setText(R.id.tv_name, ware.getName());
                TextView tvPrice = (TextView) holder.getView(R.id.tv_price);
                // Sets the paint's whole flag word to strike-through plus anti-alias rather than
                // adding to it, so a recycled holder gets the same result each time it is rebound.
                tvPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                tvPrice.setText(getString(R.string.home_page_ware_price) +
                        FloatNumberUtil.formatPrice(ware.getPrice()));
                holder.setText(R.id.tv_latestprice_prefix, FloatNumberUtil.getCurrenySymbol());
                holder.setText(R.id.tv_latestprice_content, FloatNumberUtil.format(ware.getLatestPrice()));
                ImageView type = (ImageView) holder.getView(R.id.iv_type);
                ApiService.display(type, ware.getPlayTypeIcon());
            }
        };
        mWaresAdapter.setOnItemClickListener(new RVAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull View v, int position) {
                // The adapter position indexes mWares directly, because the adapter was built over
                // that list.
                Ware ware = mWares.get(position);
                if (mWareFilterRg != null) {
                    // Falls back to the popularity event when neither filter button is checked.
                    String event = "index_popularity_prize";
                    int selected_id = mWareFilterRg.getCheckedRadioButtonId();
                    if (selected_id == R.id.rb_hot) {
                        event = "index_popularity_prize";
                    } else if (selected_id == R.id.rb_latest) {
                        event = "index_latest_prize";
                    }

                    Map<String, String> param = new HashMap<>();
                    param.put("prize_name", ware.getName());
                    param.put("prize_id", ware.getId());
                    // The play type is sent as text because the event parameters form a
                    // String-to-String map.
                    param.put("prize_playcat", String.valueOf(ware.getPlayType()));
                    MobclickAgent.onEvent(getActivity(), event, param);
                }

                toWebView(ware.getUrl());
            }
        });
        // Lays the wares out in two vertical columns whose cells can differ in height.
        waresRv.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        waresRv.setAdapter(mWaresAdapter);
        waresRv.addOnScrollListener(new RvOnLoadMoreScrollListener() {
            @Override
            public void onLoadMore() {
                mPresenter.toLoadMoreWares();
            }
        });
    }

    @Override
    public void onResume() {
        // Starts the notification switcher cycling again and re-enables the banner timer's page
        // changes.
        if (mNotificationTs != null) {
            mNotificationTs.enableAutoLoop(true);
        }
        mAutoLoop = true;
        super.onResume();
    }

    @Override
    public void onPause() {
        // Stops the notification switcher cycling and the banner's page changes while the fragment
        // is not in front.
        if (mNotificationTs != null) {
            mNotificationTs.enableAutoLoop(false);
        }
        mAutoLoop = false;
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        mPresenter.onDestroy();
        super.onDestroyView();
    }

    @Override
    public void showBanner() {
        mHolder.setVisibility(R.id.layout_banner, View.VISIBLE);
    }

    @Override
    public void hideBanner() {
        mHolder.setVisibility(R.id.layout_banner, View.GONE);
    }

    @Override
    public void refreshBanner(List<Banner> banners) {
        // Replaces the list contents in place and then notifies the adapter that was given
        // mBanners when it was built. The next timer tick compares the index against the new
        // count.
        mBanners.clear();
        mBanners.addAll(banners);
        mBannerAdapter.notifyDataSetChanged();
    }

    @Override
    public void showPlayType() {
        mPlayTypeTl.setVisibility(View.VISIBLE);
    }

    @Override
    public void hidePlayType() {
        mPlayTypeTl.setVisibility(View.GONE);
    }

    @Override
    public void refreshPlayType(List<PlayTypeUI> playTypeUIs) {
        // Old tabs are always removed first. An empty list therefore leaves the tab bar empty and
        // schedules no guide.
        mPlayTypeTl.removeAllTabs();
        if (!playTypeUIs.isEmpty()) {

            // Computed only once. For example, if screenWidth returns 1080 and toPx(64) returns
            // 192, the limit is 5.
            if (mLimit < 0) {
                mLimit = (int) (AndroidUtils.screenWidth() / AndroidUtils.toPx(64));
            }
            int mode;
            // With a limit of 5, five play types share the width equally in fixed mode, and a
            // sixth switches the bar to scrollable mode.
            if (playTypeUIs.size() <= mLimit) {
                mode = TabLayout.MODE_FIXED;
            } else {
                mode = TabLayout.MODE_SCROLLABLE;
            }
            mPlayTypeTl.setTabMode(mode);

            for (final PlayTypeUI type : playTypeUIs) {
                // Each tab gets a custom view with an icon and a label. It is inflated without a
                // parent, and the TabLayout attaches it when addTab runs.
                View view = LayoutInflater.from(mPlayTypeTl.getContext()).inflate(R.layout.item_tab,
                        null);
                ImageView icon = (ImageView) view.findViewById(R.id.iv_icon);
                ApiService.display(icon, type.getIcon());
                TextView label = (TextView) view.findViewById(R.id.tv_label);
                label.setText(type.getName());
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The four known idents log an event of the same name. Any other ident
                        // logs nothing but still opens its URL.
                        switch (type.getIdent()) {
                            case "index_ccg":
                                MobclickAgent.onEvent(getActivity(), "index_ccg");
                                break;
                            case "index_bfg":
                                MobclickAgent.onEvent(getActivity(), "index_bfg");
                                break;
                            case "index_pkg":
                                MobclickAgent.onEvent(getActivity(), "index_pkg");
                                break;
                            case "index_rule":
                                MobclickAgent.onEvent(getActivity(), "index_rule");
                                break;
                        }
                        toWebView(type.getUrl());
                    }
                });
                mPlayTypeTl.addTab(mPlayTypeTl.newTab().setCustomView(view));
            }
            // A plain Handler posts to the looper of the calling thread, so the guide check runs
            // there 200 ms later. Every non-empty refresh schedules another check.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ShowGuide();
                }
            }, 200);
        }
    }

    private void ShowGuide(){
        // Asks the guide manager which guide step is due for this fragment, keyed by the
        // fragment's class name.
        NewUserGuideManager guideManager = NewUserGuideManager.getInstance(getActivity());
        int nStep = guideManager.NeedShowGuide(HomeFragment.class.getName());
        // Only step 0 is started from here; its next button goes on to step 1.
        if (nStep == 0) {
            ShowGuideStep0();
        }
    }

    private View findFirstPrizeView() {
        // wares
        View retView = null;
        RecyclerView waresView = (RecyclerView) mHolder.getView(R.id.rv_wares);
        RecyclerView.LayoutManager layoutManager = waresView.getLayoutManager();
        if (layoutManager != null) {
            // Returns null when item 0 is not laid out, for example when the grid is empty or
            // scrolled past it. ShowGuideStep1 then shows nothing.
            retView= layoutManager.findViewByPosition(0);
        }
        return retView;
    }

    private void ShowGuideStep0() {

        // The overlay stays until the next button removes it, because autoRemove is off. The step
        // 0 layout is placed just below the tab bar's bottom edge and against the left side of the
        // screen.
        mHighLight = new HighLight(getActivity())
                .autoRemove(false)
                .addHighLight(mPlayTypeTl,
                        R.layout.new_user_guide_step0,
                        new OnBaseCallback() {
                            @Override
                            public void getPosition(float rightMargin, float bottomMargin, RectF rectF, HighLight.MarginInfo marginInfo) {
                                L.i("kevin", "ShowGuideStep0 getPosition rightMargin=" + rightMargin + ",bottomMargin=" + bottomMargin
                                        + ",rectF=" + rectF.toString());
                                marginInfo.topMargin = rectF.bottom;
                                marginInfo.leftMargin = 0;
                            }
                        }, new BaseLightShape(0.0f, 0.0f) {
                    @Override
                    protected void resetRectF4Shape(RectF viewPosInfoRectF, float dx, float dy) {
                        viewPosInfoRectF.inset(dx, dy);
                    }

                    @Override
                    protected void drawShape(Bitmap bitmap, HighLight.ViewPosInfo viewPosInfo) {
                        // Draws the highlight as a rounded rectangle with 6-pixel corners and a
                        // solid 10-pixel blur around its edge.
                        Canvas canvas = new Canvas(bitmap);
                        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                        paint.setDither(true);
                        paint.setAntiAlias(true);
                        paint.setMaskFilter(new BlurMaskFilter(10, BlurMaskFilter.Blur.SOLID));
                        canvas.drawRoundRect(viewPosInfo.rectF, 6, 6, paint);
                    }
                });
        mHighLight.show();

        // The step 0 layout's next button and picture are looked up inside the overlay view that
        // HighLight returns after show().
        View decorLayout = mHighLight.getHightLightView();
        Button knownView = (Button) decorLayout.findViewById(R.id.new_user_guide_step0_button_next);
        knownView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes the step 0 overlay while mHighLight still refers to it, records step 0
                // as completed and only then starts step 1. Step 1 reassigns the field.
                mHighLight.remove();
                NewUserGuideManager guideManager = NewUserGuideManager.getInstance(getActivity());
                guideManager.setGuideCompleted(getActivity(), 0);
                ShowGuideStep1();
            }
        });

        ImageView imageView = (ImageView) decorLayout.findViewById(R.id.new_user_guide_step0_image);
        // Uses the cached guide picture when the image manager has one, and otherwise loads it
        // from the URL ClientHelper gives for step 0.
        Bitmap bitmap = ClientHelper.imageManager().getBitmap("new_user_guide_res0");
        if (bitmap == null) {
            String picUrl = ClientHelper.getNewUserGuideUrl(0);
            ApiService.display(imageView, picUrl);
        } else {
            imageView.setImageBitmap(bitmap);
        }
    }

    private void ShowGuideStep1() {

        View view = findFirstPrizeView();
        if (view != null) {
            // Highlights the first ware cell with the step 1 layout. The only handler wired here
            // is the close button, which removes the overlay.
            mHighLight = new HighLight(getActivity())
                    .autoRemove(false)
                    .addHighLight(view,
                            R.layout.new_user_guide_step1,
                            new OnBaseCallback() {
                                @Override
                                public void getPosition(float rightMargin, float bottomMargin, RectF rectF, HighLight.MarginInfo marginInfo) {
                                    // For example, with a bottomMargin of 800 and a highlighted
                                    // cell 300 pixels high, the guide layout gets a bottom margin
                                    // of 650.
                                    marginInfo.bottomMargin = bottomMargin - rectF.height()/2;
                                    marginInfo.rightMargin = 0;
                                }
                            }, new BaseLightShape(0.0f, 0.0f) {
                        @Override
                        protected void resetRectF4Shape(RectF viewPosInfoRectF, float dx, float dy) {
                            viewPosInfoRectF.inset(dx, dy);
                        }

                        @Override
                        protected void drawShape(Bitmap bitmap, HighLight.ViewPosInfo viewPosInfo) {
                            Canvas canvas = new Canvas(bitmap);
                            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                            paint.setDither(true);
                            paint.setAntiAlias(true);
                            paint.setMaskFilter(new BlurMaskFilter(10, BlurMaskFilter.Blur.SOLID));
                            canvas.drawRoundRect(viewPosInfo.rectF, 6, 6, paint);
                        }
                    });
            mHighLight.show();

            View decorLayout = mHighLight.getHightLightView();
            Button knownView = (Button) decorLayout.findViewById(R.id.new_user_guide_step1_button_known);
            knownView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mHighLight.remove();
                }
            });
        }
    }

    @Override
    public void showNotification() {
        mHolder.setVisibility(R.id.ll_notification, View.VISIBLE);
    }

    @Override
    public void hideNotification() {
        mHolder.setVisibility(R.id.ll_notification, View.GONE);
    }

    @Override
    public void refreshNotification(List<Notification> notifications) {
        // The switcher receives the whole list and cycles it while auto-loop is on.
        if (mNotificationTs != null) {
            mNotificationTs.setData(notifications);
        }
    }

    @Override
    public void showHotMatches() {
        mHolder.setVisibility(R.id.rl_focus, View.VISIBLE);
    }

    @Override
    public void hideHotMatches() {
        mHolder.setVisibility(R.id.rl_focus, View.GONE);
    }

    @Override
    public void refreshHotMatches(List<Match> matches) {
        // mMatches is refilled in place because the pager's page-change listener reads it by
        // position.
        mMatches.clear();
        mMatches.addAll(matches);
        mMatchesAdapter.notifyDataSetChanged();
    }

    @Override
    public void refreshWares(List<Ware> wares, boolean clearOld) {
        // Any successful ware load hides the network-failure view and shows the content again.
        hideNetworkFailedView();
        // A full replace notifies the whole data set. An append notifies only the new range; for
        // example, 20 existing wares plus 10 new ones gives notifyItemRangeInserted(20, 10).
        if (clearOld) {
            mWares.clear();
            mWares.addAll(wares);
            mWaresAdapter.notifyDataSetChanged();
        } else {
            int last = mWares.size();
            mWares.addAll(wares);
            mWaresAdapter.notifyItemRangeInserted(last, wares.size());
        }
    }

    @Override
    public void stopRefresh() {
        // Ends the pull-to-refresh spinner once the presenter finishes loading.
        mRefreshLayout.setRefreshing(false);
    }

    @Override
    public void checkLatestFilter() {
        mWareFilterRg.check(R.id.rb_latest);
    }

    @Override
    public void checkHotFilter() {
        mWareFilterRg.check(R.id.rb_hot);
    }

    /**
     * Opens only URLs that Utils.isHttpUrl accepts, and only while the fragment has an activity.
     * Every caller, whether a banner, match, ware or play type, logs the same index_banner event
     * with the URL.
     */
    private void toWebView(String url) {
        Activity act = getActivity();
        if (act != null && Utils.isHttpUrl(url)) {
            Map<String, String> param = new HashMap<>();
            param.put("url", url);
            MobclickAgent.onEvent(getActivity(), "index_banner", param);
            WebActivity.start(act, url);
        }
    }

    @Override
    public void showNetworkFailView() {
        // Hides the refresh layout along with its content and shows the failure view with its
        // reload button in its place.
        mRefreshLayout.setVisibility(View.GONE);
        mNetworkFailedView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideNetworkFailedView() {
        // Reverses showNetworkFailView. refreshWares calls it on each successful load.
        mRefreshLayout.setVisibility(View.VISIBLE);
        mNetworkFailedView.setVisibility(View.GONE);
    }

}
