/*
 * Drives the home screen: notices, home configuration (banners, play type tabs, focus matches,
 * search and message center URLs) and two paged ware streams, hot (filter 1) and latest (filter
 * 2), only one of which is checked at a time. Each stream keeps its own Page, so switching tabs
 * redraws rows already held and requests page 0 only when the stream is empty. A loading flag and
 * a sequence number keep loads in order: a load-more is dropped while a request runs, while a
 * replacing load (cleanOld true) cuts in and the success of the older load is ignored. A
 * successful page-0 load shows the cached config and requests a fresh one, which is saved and
 * drawn only where it differs from the cache.
 */
package net.cyneza.common.presenter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.cyneza.common.ClientHelper;
import net.cyneza.common.contract.IHome;
import net.cyneza.common.model.Api;
import net.cyneza.common.model.HomeConfig;
import net.cyneza.common.model.HomeConfigImpl;
import net.cyneza.common.model.NotificationImpl;
import net.cyneza.common.model.Page;
import net.cyneza.common.model.WaresWithFilterImpl;
import net.cyneza.common.model.WeakListener;
import net.cyneza.common.model.bean.Banner;
import net.cyneza.common.model.bean.Match;
import net.cyneza.common.model.bean.Notification;
import net.cyneza.common.model.bean.PlayTypeUI;
import net.cyneza.common.model.bean.Ware;
import net.cyneza.common.util.Op;

public class HomePresenter extends BasePresenter<IHome.View> implements IHome.Presenter {

    // API
    private Api.IWaresWithFilter mWaresWithFilter = new WaresWithFilterImpl();

    private IHome.View mView;

    // 商品分页数据
    private Page<List<Ware>, Map<String, String>> mHotWaresPage = new Page<>();
    /**
     * Each Page keeps its own current page, total and rows, so a stream resumes where it was after
     * switching tabs.
     */
    private Page<List<Ware>, Map<String, String>> mLatestWaresPage = new Page<>();

    // 当前选中的 filter, 1 ==> 热门; 2 ==> 最新
    private int mCurrentFilter = 1;

    // 标记是否已经在加载中
    private boolean mLoading = false;
    // Number of the latest load; a reply to an earlier one that a page-0 load replaced is dropped.
    private int mLoadSeq = 0;

    @Override
    public void onCreate(IHome.View view) {
        mView = view;

        // Notices and hot matches stay hidden until their data arrives.
        mView.hideNotification();
        mView.hideHotMatches();

        // The row lists are created only here, so the load methods that call getData() must not
        // run before onCreate.
        mHotWaresPage.setData(new ArrayList<Ware>(40));
        mLatestWaresPage.setData(new ArrayList<Ware>(40));

        // Hot is the starting tab, matching the starting value 1 of mCurrentFilter.
        mView.checkHotFilter();

        // 加载公告
        doLoadNotifications();
    }

    @Override
    public void onDestroy() {
        mView = null;
        super.onDestroy();
    }

    /**
     * 加载首页配置数据, 拿到后将同一进行校验
     */
    @Override
    public void doLoadHomeConfig() {
        // Asks for at most 4 matches. Each part of the reply is compared with its cached copy and
        // is saved and redrawn only when it differs, so an unchanged config causes no view work.
        new HomeConfigImpl()
                .setMaxMatches(4)
                .send(new WeakListener<HomeConfig, IHome.View>(mView) {
                    @Override
                    public void onSuccess(IHome.View view, HomeConfig result) {
                        // banners 需经过过滤后判定
                        List<Banner> banners = BasePresenter.cleanInvalid(result.getBanners());
                        // Banners are compared after invalid ones are removed, so a reply that
                        // differs only by an invalid banner does not redraw.
                        List<Banner> cacheBanners = ClientHelper.getBanners();
                        if (!banners.equals(cacheBanners)) {
                            ClientHelper.saveBanner(banners);
                            configBannerView(view, banners);
                        }

                        List<PlayTypeUI> playUIs = Op.nullEmpty(result.getPlayUIs());
                        List<PlayTypeUI> cachePlayUIs = ClientHelper.getPlayTypeUI();
                        // List.equals compares element by element, so the same tabs in a new order
                        // are saved and redrawn.
                        if (!playUIs.equals(cachePlayUIs)) {
                            ClientHelper.savePlayTypeUI(playUIs);
                            configPlayTypeView(view, playUIs);
                        }

                        List<Match> matches = Op.nullEmpty(result.getMatches());
                        List<Match> cacheMatches = ClientHelper.getFocusMatches();
                        if (!matches.equals(cacheMatches)) {
                            ClientHelper.saveFocusMatches(matches);
                            configHotMatchView(view, matches);
                        }

                        String searchUrl = result.getSearchUrl();
                        String cacheSearchUrl = ClientHelper.getSearchUrl();
                        // A null URL in the reply keeps the cached one; the URLs are only saved
                        // and are not passed to the view.
                        if (searchUrl != null && !cacheSearchUrl.contentEquals(searchUrl)) {
                            ClientHelper.saveSearchUrl(searchUrl);
                        }

                        String msgCenterUrl = result.getMessageCenterUrl();
                        String cacheMsgCenterUrl = ClientHelper.getMsgCenterUrl();
                        if (msgCenterUrl != null && !cacheMsgCenterUrl.contentEquals(msgCenterUrl)) {
                            ClientHelper.saveMsgCenterUrl(msgCenterUrl);
                        }
                    }
                });
    }

    /**
     * 客户端设计中只有在加载第一页的时候才刷新这些数据
     */
    private void loadHomeConfigCache() {
        // Banner
        List<Banner> cacheBanners = ClientHelper.getBanners();
        // This runs right after the fresh config request is sent, so cached values show while that
        // request is in flight; only play types pass through cleanInvalid here.
        configBannerView(mView, cacheBanners);

        // 游戏 Tab
        List<PlayTypeUI> cachePlayTypeUIs = ClientHelper.getPlayTypeUI();
        configPlayTypeView(mView, cleanInvalid(cachePlayTypeUIs));

        // 焦点赛程
        List<Match> cacheFocusMatches = ClientHelper.getFocusMatches();
        configHotMatchView(mView, cacheFocusMatches);
    }

    /**
     * 请求通知公告列表, 没有则隐藏通知组件
     */
    @Override
    public void doLoadNotifications() {
        // Up to 10 notices are asked for, and an empty reply hides the notice bar.
        new NotificationImpl()
                .setCount(10)
                .send(new WeakListener<List<Notification>, IHome.View>(mView) {
                    @Override
                    public void onSuccess(IHome.View view, List<Notification> result) {
                        List<Notification> notifications = Op.nullEmpty(result);
                        if (notifications.isEmpty()) {
                            view.hideNotification();
                        } else {
                            view.showNotification();
                            view.refreshNotification(notifications);
                        }
                    }
                });
    }

    /**
     * 自定义加载
     */
    @Override
    public void toLoadWares(int filter, int page, int pageSize) {
        // A custom load counts as replacing: it can cut in on a running load and the view gets the
        // stream's whole list, but held rows are not cleared first.
        realLoadWares(filter, page, pageSize, true);
    }

    /**
     * 加载热门数据
     */
    @Override
    public void toLoadHotWares() {
        // The filter is set before loading, so a latest load still running will store its rows but
        // not draw them.
        mCurrentFilter = 1;

        List<Ware> hotWares = mHotWaresPage.getData();
        // Rows already held are redrawn from memory with no request; an empty stream fetches page
        // 0 with 20 rows.
        if (hotWares.isEmpty()) {
            // 如果当前这页数据为空, 主动请求
            realLoadWares(mCurrentFilter, 0, 20, true);
        } else {
            // 用本地数据刷新
            mView.refreshWares(hotWares, true);
        }
    }

    /**
     * 加载最新数据
     */
    @Override
    public void toLoadLatestWares() {
        mCurrentFilter = 2;

        List<Ware> latestWares = mLatestWaresPage.getData();
        if (latestWares.isEmpty()) {
            // 如果当前这页数据为空, 主动请求
            realLoadWares(mCurrentFilter, 0, 20, true);
        } else {
            // 用本地数据刷新
            mView.refreshWares(latestWares, true);
        }
    }

    /**
     * 加载当前流的下一页数据
     */
    @Override
    public void toLoadMoreWares() {
        Page<List<Ware>, Map<String, String>> page;
        if (mCurrentFilter == 1) {
            page = mHotWaresPage;
        } else {
            page = mLatestWaresPage;
        }
        int current = page.getCurrent();
        // The next page is requested only while current is below total: current 2 with total 5
        // asks for page 3, and current 5 asks for nothing.
        if (current < page.getTotal()) {
            // Passing false means the request is dropped if a load is running, and the view gets
            // only the new rows to append.
            realLoadWares(mCurrentFilter, current + 1, 20, false);
        }
    }

    @Override
    public void toRefresh() {
        // 刷新时, 重新加载公告信息
        doLoadNotifications();

        Page<List<Ware>, Map<String, String>> page;

        if (mCurrentFilter == 1) {
            page = mHotWaresPage;
        } else {
            page = mLatestWaresPage;
        }
        // Only the checked stream is reset to an empty page 0 before reloading; the other stream
        // keeps its rows.
        page.setCurrent(0);
        page.setExtra(Collections.<String, String>emptyMap());
        page.setSize(0);
        page.setTotal(0);
        page.getData().clear();

        // A load still running is replaced by this one, so its late reply cannot fill the cleared
        // list.
        realLoadWares(mCurrentFilter, 0, 20, true);
    }

    /**
     * 实际加载操作
     */
    private void realLoadWares(final int filter, final int page, int pageSize, final boolean cleanOld) {
        // A single flag guards both streams: while one request is in flight, a load-more request
        // is ignored, not queued. A page-0 load replaces the running one.
        if (!mLoading || cleanOld) {
            // Each accepted load takes a new number. If a load-more takes 3 and a refresh then
            // takes 4, the success of load 3 is dropped and its onFinish leaves the flag to load
            // 4.
            mLoading = true;
            final int seq = ++mLoadSeq;

            mWaresWithFilter.setFilter(filter)
                    .setPage(page)
                    .setPageSize(pageSize)
                    .send(new WeakListener<Page<List<Ware>, Map<String, String>>, IHome.View>(mView) {
                        @Override
                        public void onFailure(IHome.View view, int code, String msg) {
                            super.onFailure(view, code, msg);

                            // Only onSuccess compares the sequence number, so the failure view is
                            // shown even for a load that was replaced.
                            if (view != null) {
                                view.showNetworkFailView();
                            }
                        }

                        @Override
                        public void onSuccess(IHome.View view, Page<List<Ware>, Map<String, String>> result) {
                            if (seq != mLoadSeq) {
                                return;
                            }
                            // Config is refreshed only when page 0 returns, so paging further
                            // leaves the banners and tabs alone.
                            if (page == 0) {
                                // 只在第一页的时候才请求这些将不易改变的数据
                                doLoadHomeConfig();
                                loadHomeConfigCache();
                            }

                            Page<List<Ware>, Map<String, String>> targetPage;

                            if (filter == 1) {
                                targetPage = mHotWaresPage;
                            } else {
                                targetPage = mLatestWaresPage;
                            }

                            // The paging state comes from the reply, so the current page set by
                            // the server decides what toLoadMoreWares asks for next.
                            targetPage.setCurrent(result.getCurrent());
                            targetPage.setExtra(result.getExtra());
                            targetPage.setSize(result.getSize());
                            targetPage.setTotal(result.getTotal());

                            // Rows are appended to the existing list. Callers that want a fresh
                            // list must clear it first, as toRefresh does, or duplicates build up.
                            // When appending, the view gets only the new rows. The view shows only
                            // the stream that is checked.
                            targetPage.getData().addAll(result.getData());
                            if (filter == mCurrentFilter) {
                                // If a load-more brings 20 rows onto 20 held, the view gets those
                                // 20 with false to append; a replacing load sends all held rows
                                // with true.
                                view.refreshWares(cleanOld ? targetPage.getData() : result.getData(), cleanOld);
                            }
                        }

                        @Override
                        public void onFinish(IHome.View view) {
                            // Cleared in onFinish so the next load is allowed after either success
                            // or failure, unless a newer load replaced this one.
                            if (seq == mLoadSeq) {
                                mLoading = false;
                                view.stopRefresh();
                            }
                        }
                    });
        }
    }


    /**
     * Banner 组件配置
     */
    private static void configBannerView(IHome.View view, List<Banner> banners) {
        // Each config helper hides its widget for an empty list and otherwise shows the widget and
        // fills it.
        if (banners.isEmpty()) {
            view.hideBanner();
        } else {
            view.showBanner();
            view.refreshBanner(banners);
        }
    }

    /**
     * 配置游戏 Tab 组件
     */
    private static void configPlayTypeView(IHome.View view, List<PlayTypeUI> types) {
        if (types.isEmpty()) {
            view.hidePlayType();
        } else {
            view.showPlayType();
            view.refreshPlayType(types);
        }
    }

    /**
     * 配置精彩赛程组件
     */
    private static void configHotMatchView(IHome.View view, List<Match> matches) {
        if (matches.isEmpty()) {
            view.hideHotMatches();
        } else {
            view.showHotMatches();
            view.refreshHotMatches(matches);
        }
    }
}
