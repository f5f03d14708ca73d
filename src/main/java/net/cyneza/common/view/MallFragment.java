/*
 * Shows a two-pane mall screen: a category ListView beside a two-column staggered grid of wares,
 * both inside a pull-to-refresh layout and driven by an IMall presenter. The presenter is attached
 * in onViewCreated and detached in onDestroyView. It pushes data back through showCategories,
 * setCategoryChecked, refreshWares and the progress and failure methods. Every ware request
 * (select, refresh, load more) passes the checked category position and that category's id, so the
 * list's checked item is the shared state that decides which wares are shown.
 */
package net.cyneza.common.view;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cyneza.common.R;
import net.cyneza.common.contract.IMall;
import net.cyneza.common.model.ApiService;
import net.cyneza.common.model.bean.Category;
import net.cyneza.common.model.bean.Ware;
import net.cyneza.common.presenter.MallPresenter;
import net.cyneza.common.util.FloatNumberUtil;
import net.cyneza.common.util.LVAdapter;
import net.cyneza.common.util.LVHolder;
import net.cyneza.common.util.RVAdapter;
import net.cyneza.common.util.RvOnLoadMoreScrollListener;
import net.cyneza.common.util.Utils;
import net.cyneza.common.util.VHolder;
import net.cyneza.common.widget.InterceptSwipeRefreshLayout;

public class MallFragment extends BaseFragment implements IMall.View {

    /**
     * Hidden entirely while the network failure view is shown; its spinner is driven by
     * showProgressView and stopRefresh.
     */
    private InterceptSwipeRefreshLayout mRefreshView;
    private ListView mCategoryLv;
    private RVAdapter<Ware> mWaresAdapter;
    private LVAdapter<Category> mCategoryAdapter;
    private View mNetworkFailedView;
    private Button mReloadButton;

    /**
     * Created with the fragment and bound to this view only between onViewCreated and
     * onDestroyView.
     */
    private IMall.Presenter mPresenter = new MallPresenter();

    public MallFragment() {
        // Both lists are created once here and afterwards only cleared and refilled, never
        // reassigned. The references handed to the adapters in onCreateView therefore stay the
        // ones that showCategories and refreshWares fill. The capacities are only initial sizes.
        mCategories = new ArrayList<>(20);
        mWares = new ArrayList<>(40);
    }

    private List<Category> mCategories;

    private List<Ware> mWares;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.fragment_mall, container, false);
        mCategoryLv = (ListView) root.findViewById(R.id.lv_goods_category);
        initCategoryListView(mCategoryLv);

        RecyclerView goodsDetail = (RecyclerView) root.findViewById(R.id.rv_goods_detail);
        initWareRecyclerView(goodsDetail);

        mRefreshView = (InterceptSwipeRefreshLayout) root.findViewById(R.id.srl_content);
        mRefreshView.setColorSchemeResources(R.color.colorPrimary);
        mRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Refreshes whatever category is checked. getCheckedItemPosition gives -1 when
                // nothing is checked, for example before categories arrive, and then the gesture
                // starts no request.
                int index = mCategoryLv.getCheckedItemPosition();
                if (index >= 0) {
                    String categoryId = mCategories.get(index).getId();
                    mPresenter.toRefresh(index, categoryId);
                }
            }
        });
        // Reports the category list as able to scroll up when it has rows and is not at its very
        // top: either the first visible row is past 0, or row 0 sits above the top padding.
        // Example: first visible 0, child top -12, padding 0 gives true; first visible 0, top 0
        // gives false.
        mRefreshView.setCanChildScrollUpIntercept(new InterceptSwipeRefreshLayout.CanChildScrollUpIntercept() {

            @Override
            public boolean canScrollUp() {
                return mCategoryLv.getChildCount() > 0 &&
                        (mCategoryLv.getFirstVisiblePosition() > 0 || mCategoryLv.getChildAt(0).getTop() < mCategoryLv.getPaddingTop());
            }
        });
        mNetworkFailedView = root.findViewById(R.id.lw_fail_layout);
        mReloadButton = (Button) root.findViewById(R.id.lw_fail_reload);
        mReloadButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Retry reloads categories from scratch; a successful load reaches showCategories,
                // which hides the failure view again.
                if (null != mPresenter) {
                    mPresenter.doLoadCategory();
                }
            }
        });

        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The presenter is attached only after the view hierarchy exists, since it calls back into
        // the views set up in onCreateView.
        mPresenter.onCreate(this);
    }

    @Override
    public void onDestroyView() {
        // Detaching first ends the presenter's hold on this view before the superclass tears the
        // view down.
        mPresenter.onDestroy();
        super.onDestroyView();
    }

    private void initCategoryListView(final ListView listView) {
        mCategoryAdapter = new LVAdapter<Category>(mCategories, R.layout.adapter_ware_category) {

            @Override
            public void bindView(LVHolder holder, Category category) {
                holder.setText(R.id.ctv_category, category.getName());
            }
        };
        listView.setAdapter(mCategoryAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The ware request uses the checked position, the same one refresh and load-more
                // read, so all three agree on the current category.
                int index = listView.getCheckedItemPosition();
                Category category = mCategories.get(index);
                mPresenter.toLoadWares(index, category.getId());

                Map<String, String> param = new HashMap<>();
                param.put("category_name", category.getName());
                param.put("category_id", category.getId());
                MobclickAgent.onEvent(getActivity(), "mall_category", param);

                smoothScrollCheckedItemToCenter(listView, position);
            }
        });
    }

    private void smoothScrollCheckedItemToCenter(ListView listView, int nSelectedPosition) {
        // Finds the middle of the visible range. With first 4 and last 10 this gives 4 + 6/2 = 7;
        // clicking position 9 scrolls by an offset of 2 rows, and position 5 by -2.
        int nCenterPosition = listView.getFirstVisiblePosition()
                + (listView.getLastVisiblePosition() - listView.getFirstVisiblePosition()) / 2;
        listView.smoothScrollByOffset(nSelectedPosition - nCenterPosition);
    }

    private void initWareRecyclerView(RecyclerView recyclerView) {
        mWaresAdapter = new RVAdapter<Ware>(mWares, R.layout.adapter_ware_detail) {

            @Override
            public void bindView(VHolder holder, Ware ware) {
                ImageView thumb = (ImageView) holder.getView(R.id.iv_ware_thumb);
                ApiService.display(thumb, ware.getImage());
                holder.setText(R.id.tv_ware_name, ware.getName());
                TextView price = (TextView) holder.getView(R.id.tv_ware_price);
                // setFlags replaces all paint flags, leaving only strike-through and
                // anti-aliasing. The original price is shown struck out after a label, while the
                // latest price goes into separate currency-symbol and amount fields.
                price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                price.setText(getString(R.string.home_page_ware_price) +
                        FloatNumberUtil.formatPrice(ware.getPrice()));
                holder.setText(R.id.tv_ware_latestprice_prefix, FloatNumberUtil.getCurrenySymbol());
                holder.setText(R.id.tv_ware_latestprice_content, FloatNumberUtil.format(ware.getLatestPrice()));
            }
        };
        mWaresAdapter.setOnItemClickListener(new RVAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(@NonNull View v, int position) {
                // Logs the ware's name, id and play type, then opens its URL.
                Ware ware = mWares.get(position);

                Map<String, String> param = new HashMap<>();
                param.put("prize_name", ware.getName());
                param.put("prize_id", ware.getId());
                param.put("prize_playcat", String.valueOf(ware.getPlayType()));
                MobclickAgent.onEvent(getActivity(), "mall_category_prize", param);

                toNewWeb(ware.getUrl());
            }
        });

        // Two vertical columns whose item heights may differ.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        recyclerView.setAdapter(mWaresAdapter);
        // Load-more pages through the same category the list has checked.
        recyclerView.addOnScrollListener(new RvOnLoadMoreScrollListener() {

            @Override
            public void onLoadMore() {
                // As with refresh, nothing is loaded while no category is checked (-1).
                int position = mCategoryLv.getCheckedItemPosition();
                if (position >= 0) {
                    mPresenter.toLoadMore(position, mCategories.get(position).getId());
                }
            }
        });
    }

    @Override
    public void showCategories(List<Category> categories) {
        // Arriving categories mean the network is back, so the failure view is hidden first; the
        // list is then refilled in place and the adapter notified. The selection is not changed
        // here; the presenter does that through setCategoryChecked.
        hideNetworkFailedView();
        mCategories.clear();
        mCategories.addAll(categories);
        mCategoryAdapter.notifyDataSetChanged();
    }

    @Override
    public void setCategoryChecked(int position) {
        // Requests wares before marking the row checked; the request takes the position and id
        // explicitly, so it does not depend on the check state.
        mPresenter.toLoadWares(position, mCategories.get(position).getId());
        mCategoryLv.setItemChecked(position, true);
    }

    @Override
    public void refreshWares(List<Ware> wares) {
        // Replaces rather than appends, so a load-more page shows only if the list passed in also
        // holds the earlier wares.
        mWares.clear();
        mWares.addAll(wares);
        mWaresAdapter.notifyDataSetChanged();
    }

    @Override
    public void stopRefresh() {
        mRefreshView.setRefreshing(false);
    }

    @Override
    public void showNetworkFailView() {
        // The failure view takes the refresh layout's place, which also removes the category list
        // and the grid from view.
        mRefreshView.setVisibility(View.GONE);
        mNetworkFailedView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideNetworkFailedView() {
        mRefreshView.setVisibility(View.VISIBLE);
        mNetworkFailedView.setVisibility(View.GONE);
    }

    @Override
    public void showProgressView(boolean show) {
        if (show) {
            // The spinner changes only when its state differs from the requested one.
            if (!mRefreshView.isRefreshing()) {
                mRefreshView.setRefreshing(true);
            }
        } else {
            if (mRefreshView.isRefreshing()) {
                mRefreshView.setRefreshing(false);
            }
        }
    }

    private void toNewWeb(String url) {
        Activity act = getActivity();
        // Nothing happens when the fragment is detached or the URL fails Utils.isHttpUrl.
        if (act != null && Utils.isHttpUrl(url)) {
            WebActivity.start(act, url);
        }
    }
}
