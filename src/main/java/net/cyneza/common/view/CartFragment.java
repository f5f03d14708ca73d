/*
 * Shows the user's cart as a vertical list of orders with a settle panel and total, and a
 * horizontal strip of recommended wares that is hidden whenever the cart has orders. It is the
 * view half of a presenter contract. The presenter is bound in onViewCreated and released in
 * onDestroyView, and it calls back into refreshCartOrderList, deleteCartOrder,
 * updateCartItemCompleted and toUpdateRecommendWares. Those callbacks rewrite the shared mOrders
 * and mRecommendList lists that the two adapters render. Row actions (delete, count edits, settle)
 * are sent to the presenter instead of changing the lists directly. A timer posts a
 * background-refresh message every ten minutes while the fragment is visible to the user.
 */
package net.cyneza.common.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.cyneza.common.R;
import net.cyneza.common.contract.ICart;
import net.cyneza.common.model.ApiService;
import net.cyneza.common.model.CartOrder;
import net.cyneza.common.model.CartRecommendWares;
import net.cyneza.common.model.bean.Match;
import net.cyneza.common.model.bean.RecommendWare;
import net.cyneza.common.presenter.CartPresenter;
import net.cyneza.common.util.CandyBox;
import net.cyneza.common.util.CartNumSingleton;
import net.cyneza.common.util.FloatNumberUtil;
import net.cyneza.common.util.Pack;
import net.cyneza.common.util.RVAdapter;
import net.cyneza.common.util.RVAdapterEx;
import net.cyneza.common.util.Utils;
import net.cyneza.common.util.VHolder;
import net.cyneza.common.widget.InterceptSwipeRefreshLayout;

public class CartFragment extends BaseFragment implements ICart.View {

    /**
     * Created in the instance initializer, so it exists before any lifecycle callback, but it is
     * attached to this view only between onViewCreated and onDestroyView.
     */
    private ICart.Presenter mPresenter;
    /**
     * Renders mOrders; it is built in initCartOrderView and stays null until onCreateView has run.
     */
    private RVAdapter<CartOrder> mAdapter;

    /**
     * Type codes returned by CartOrder.getType; they choose the bracketed prefix in front of the
     * ware name, and rows of ORDER_TYPE_PKBUY get no count editor.
     */
    public static final int ORDER_TYPE_LISTBUY = 1;
    public static final int ORDER_TYPE_SCOREBUY = 2;
    public static final int ORDER_TYPE_PKBUY = 3;

    /**
     * Holds the background refresh task; it is cancelled and set to null in onDestroyView.
     */
    private Timer mTimer;

    private InterceptSwipeRefreshLayout mRefreshView;
    private VHolder mHolder;
    /**
     * Owned by this fragment and shared with mAdapter by reference, so it is always cleared and
     * refilled in place rather than reassigned.
     */
    private List<CartOrder> mOrders;
    /**
     * Shared the same way with mRecommendAdapter; the item click listener also indexes this list
     * directly by adapter position.
     */
    private List<RecommendWare> mRecommendList;
    private RVAdapterEx<RecommendWare> mRecommendAdapter;

    /**
     * 10 × 60 × 1000 = 600000 ms, the period of the background refresh timer.
     */
    private static final int BACKGROUND_REFRESH_PEROID = 10 * 60 * 1000;

    {
        mPresenter = new CartPresenter();
        mOrders = new ArrayList<>(20);
        mRecommendList = new ArrayList<>(20);
    }

    /**
     * One listener serves the settle button and the empty-cart tip; a click on the tip asks the
     * presenter to go to sign-in.
     */
    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btn_settle) {
                MobclickAgent.onEvent(getActivity(), "cart_generation");
                mPresenter.toSettle();
            } else if (id == R.id.ll_empty) {
                mPresenter.toSignIn();
            }
        }
    };
    private DateFormat mDateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // This timer never receives a task, because onViewCreated cancels it and schedules on a
        // fresh one.
        mTimer = new Timer();

        mHolder = VHolder.from(inflater, R.layout.fragment_cart, container);
        mRefreshView = mHolder.getView(R.id.srl_root);
        mRefreshView.setColorSchemeResources(R.color.colorPrimary);
        // A pull-to-refresh only asks the presenter; the spinner is stopped later through
        // stopRefresh.
        mRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mPresenter.toRefresh();
            }
        });
        mHolder.setOnClickListener(mClick
                , R.id.btn_settle
                , R.id.ll_empty);

        // Both recycler views are set up after the holder exists, because they are looked up from
        // its root view.
        initCartOrderView(mHolder.getView(R.id.rv_item));

        initRecommendWaresView(mHolder.getView(R.id.rv_recommend_list));

        return mHolder.getRootView();
    }

    private void initCartOrderView(RecyclerView recyclerView) {
        mAdapter = new RVAdapter<CartOrder>(mOrders, R.layout.adapter_cart_item) {

            @Override
            public void bindView(final VHolder holder, final CartOrder order) {

                ImageView thumb = holder.getView(R.id.iv_ware_thumb);
                ApiService.display(thumb, order.getWareThumbUrl());
                // A type outside the three constants matches no case, so the name view keeps
                // whatever text the recycled row last showed.
                switch (order.getType()) {
                    case ORDER_TYPE_LISTBUY:
                        holder.setText(R.id.tv_ware_name
                                , "[" + getString(R.string.cart_page_cart_item_type_listbuy) + "]" + order.getWareName());
                        break;
                    case ORDER_TYPE_SCOREBUY:
                        holder.setText(R.id.tv_ware_name
                                , "[" + getString(R.string.cart_page_cart_item_type_scorebuy) + "]" + order.getWareName());
                        break;
                    case ORDER_TYPE_PKBUY:
                        holder.setText(R.id.tv_ware_name
                                , "[" + getString(R.string.cart_page_cart_item_type_pkbuy) + "]" + order.getWareName());
                        break;
                }

                // The price line shows price × discount for one unit, while the count line and the
                // hidden editor field both start from the order's stored number.
                holder.setText(R.id.tv_ware_price, formatWarePrice(order.getWarePrice(), order.getDiscount()))
                        .setText(R.id.tv_ware_count, getString(R.string.cart_page_cart_item_count_prefix) + order.getNumber())
                        .setText(R.id.tv_ware_count_edit_content, String.valueOf(order.getNumber()))
                        .setOnClickListener(R.id.tv_delete,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Deletion needs confirmation. On OK an analytics event
                                        // records the ware name and type, and the presenter is
                                        // asked to delete. The row leaves the list only when the
                                        // presenter calls back deleteCartOrder.
                                        new AlertDialog.Builder(getContext())
                                                .setTitle(getString(R.string.general_alert_delete_confirm_title))
                                                .setMessage(getString(R.string.general_alert_delete_confirm_content))
                                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {

                                                        Map<String, String> param = new HashMap<>();
                                                        param.put("cart_name", order.getWareName());
                                                        param.put("cart_playcat", String.valueOf(order.getType()));
                                                        MobclickAgent.onEvent(getActivity(), "cart_delete", param);

                                                        mPresenter.toDeleteCartOrder(order);
                                                    }

                                                }).setNegativeButton(android.R.string.cancel, null).show();

                                    }
                                });

                // PK orders cannot change their count, so the edit toggle is hidden and none of
                // the editor listeners are attached.
                if (order.getType() == ORDER_TYPE_PKBUY) {
                    holder.setVisibility(R.id.tv_edit, View.GONE);
                } else {
                    holder.setVisibility(R.id.tv_edit, View.VISIBLE);

                    // The tag is reset to true (display mode) on every bind, so a recycled row
                    // never starts in edit mode; the edit click flips it, so the first click opens
                    // the editor and the second click commits.
                    holder.setTag(R.id.tv_edit, true);
                    holder.setOnClickListener(R.id.tv_edit,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (v instanceof TextView) {
                                        TextView tx = (TextView) v;
                                        // The cast needs the tag to be a Boolean, which the bind
                                        // step above always ensures.
                                        boolean state = (boolean) tx.getTag();
                                        if (!state) {
                                            state = true;
                                        } else {
                                            state = false;
                                        }

                                        tx.setTag(state);

                                        // Leaving edit mode: the typed count is compared as text
                                        // with the stored number, and the presenter is asked to
                                        // update only if they differ. For example, stored 2 edited
                                        // to 3 sends "3", while 2 back to 2 sends nothing.
                                        if (state) {

                                            tx.setText(v.getContext().getString(R.string.cart_page_edit));
                                            holder.setVisibility(R.id.tv_ware_count_edit_layout, View.GONE);
                                            holder.setVisibility(R.id.tv_ware_count, View.VISIBLE);

                                            String oldCount = String.valueOf(order.getNumber());
                                            String newCount = holder.getText(R.id.tv_ware_count_edit_content);
                                            if (!oldCount.contentEquals(newCount) && mPresenter != null) {
                                                mPresenter.toUpdateCartItem(order.getId(), newCount);
                                            }

                                        } else {
                                            // Entering edit mode swaps the read-only count for the
                                            // minus/plus editor and relabels the toggle as the
                                            // completion action.
                                            tx.setText(v.getContext().getString(R.string.cart_page_complete));
                                            holder.setVisibility(R.id.tv_ware_count_edit_layout, View.VISIBLE);
                                            holder.setVisibility(R.id.tv_ware_count, View.GONE);
                                        }

                                    }
                                }
                            });

                    // Minus never goes below 1: 3 becomes 2, and 1 stays 1. Text that does not
                    // parse as an int leaves the field unchanged.
                    holder.setOnClickListener(R.id.tv_ware_count_edit_minus, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            String count = holder.getText(R.id.tv_ware_count_edit_content);
                            try {
                                int nCount = Integer.parseInt(count);
                                if (nCount > 1) {
                                    --nCount;
                                }
                                holder.setText(R.id.tv_ware_count_edit_content, String.valueOf(nCount));
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }


                        }
                    });

                    // Plus only raises the shown value; nothing is sent until the edit toggle is
                    // clicked again.
                    holder.setOnClickListener(R.id.tv_ware_count_edit_plus, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String count = holder.getText(R.id.tv_ware_count_edit_content);
                            try {
                                int nCount = Integer.parseInt(count);
                                ++nCount;
                                holder.setText(R.id.tv_ware_count_edit_content, String.valueOf(nCount));
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }


                // List-buy rows have no match, so both match lines are blanked and the order's own
                // description is used as the play-type text.
                if (order.getType() == ORDER_TYPE_LISTBUY) {
                    holder.setText(R.id.tv_match_name_and_dead_line, "")
                            .setText(R.id.tv_match_info, "")
                            .setText(R.id.tv_play_type, order.getDescription());

                } else {
                    List<Match> matches = order.getMatches();
                    // Only the first match is shown; with a null or empty match list, the three
                    // match texts are left as the recycled row had them.
                    if (matches != null && !matches.isEmpty()) {
                        Match match = matches.get(0);
                        holder.setText(R.id.tv_match_name_and_dead_line, formatMatchNameAndDeadLine(match))
                                .setText(R.id.tv_match_info, formatMatchInfo(match))
                                .setText(R.id.tv_play_type, match.getExpectation());
                    }

                }
            }


        };

        // Orders scroll vertically.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(mAdapter);
    }

    private void initRecommendWaresView(RecyclerView recyclerView) {

        int[] layouts = new int[]{
                R.layout.adapter_cart_recommend_item,
                R.layout.adapter_cart_recommend_more};

        // View type comes from each ware's more value. Type 0 gets its thumbnail and name bound,
        // and any other type binds nothing and relies on its static layout.
        mRecommendAdapter = new RVAdapterEx<RecommendWare>(mRecommendList, layouts) {

            @Override
            public void bindView(VHolder holder, int viewType, RecommendWare recommendWare) {
                if (viewType == 0) {
                    ImageView thumb = holder.getView(R.id.adapter_cart_recommend_item_image);
                    ApiService.display(thumb, recommendWare.getPic());
                    holder.setText(R.id.adapter_cart_recommend_item_name, recommendWare.getName());
                }
            }

            @Override
            public int getViewType(RecommendWare recommendWare) {
                return recommendWare.getMore();
            }
        };

        mRecommendAdapter.setOnItemClickListener(new RVAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull View v, int position) {
                // The adapter position maps directly onto mRecommendList because the adapter
                // renders that same list.
                final RecommendWare ware = mRecommendList.get(position);

                // Only ordinary wares (more == 0) are logged to analytics, but every item,
                // including the "more" entry, can open its detail page.
                if (ware.getMore() == 0) {
                    Map<String, String> param = new HashMap<>();
                    param.put("prize_name", ware.getName());
                    param.put("prize_id", String.valueOf(ware.getPrizeId()));
                    MobclickAgent.onEvent(getActivity(), "cart_recommend", param);
                }

                String url = ware.getDetailPage();
                Activity act = getActivity();
                // The page opens only while the fragment is attached to an activity and the URL
                // passes Utils.isHttpUrl; otherwise the click does nothing.
                if (act != null && Utils.isHttpUrl(url)) {
                    WebActivity.start(act, url);
                }
            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        // Recommendations scroll sideways in a single row.
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(mRecommendAdapter);
    }

    /**
     * Builds prefix + discounted price and colours only the number red: the span runs from the end
     * of the prefix to the end of the text. For example, price 100 and discount 0.8 give 80
     * formatted by FloatNumberUtil.formatPrice.
     */
    private CharSequence formatWarePrice(float warePrice, float discount) {

        String prefix = getString(R.string.cart_page_cart_item_price);
        // The product is computed in float and only then widened to double.
        double wareDiscountPrice = (warePrice * discount);
        SpannableString ss = new SpannableString(prefix + FloatNumberUtil.formatPrice(wareDiscountPrice));
        ss.setSpan(new ForegroundColorSpan(Color.RED), prefix.length(), ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    private String formatMatchNameAndDeadLine(Match match) {
        return match.getName() + "    " + match.getDeadline();
    }

    private String formatMatchInfo(Match match) {
        return match.getHomeTeam() + "[主] VS " + match.getVisitingTeam();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The presenter is bound only after the view tree exists, so its callbacks can safely
        // touch mHolder and the adapters.
        mPresenter.onCreate(this);

        // Cancelling first guarantees that only one timer holds the refresh task, even if the view
        // is created again.
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer();
        // The first run comes after 100 ms, then one every ten minutes. The task runs on the
        // timer's own thread and only posts a message through CandyBox, and only while
        // getUserVisibleHint is true.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (getUserVisibleHint()) {
                    CandyBox.put(Pack.empty("refresh_shopcart_list_background"));
                }
            }
        }, 100, BACKGROUND_REFRESH_PEROID);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mPresenter != null) {
            // Reloads the cart on every resume, not only when the view is first created.
            mPresenter.toRefresh();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {

        // The presenter is detached and the timer stopped before the view is torn down, so no
        // callback or timer post targets destroyed views.
        mPresenter.onDestroy();

        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        super.onDestroyView();
    }


    /**
     * ICart.View Contract
     */

    @Override
    public void setRefreshEnabled(boolean enabled) {
        // Lets the presenter block pull-to-refresh, for example while a load is already running.
        mRefreshView.setEnabled(enabled);
    }

    @Override
    public void stopRefresh() {
        mRefreshView.setRefreshing(false);
    }

    @Override
    public void showEmptyTip() {
        mHolder.setVisibility(R.id.ll_empty, View.VISIBLE);
    }

    @Override
    public void hideEmptyTip() {
        mHolder.setVisibility(R.id.ll_empty, View.GONE);
    }

    @Override
    public void hideCartOrderList() {
        mHolder.setVisibility(R.id.rv_item, View.GONE);
        // Hiding the list also slides away the settle panel, because a panel without orders has
        // nothing to settle.
        hideCartPanel();
    }

    @Override
    public void showCartOrderList() {
        mHolder.setVisibility(R.id.rv_item, View.VISIBLE);
    }

    @Override
    public void setSettleEnabled(boolean enabled) {
        mHolder.setEnabled(R.id.btn_settle, enabled);
    }

    @Override
    public void refreshCartOrderList(List<CartOrder> orders) {
        // The list is replaced in place so mAdapter keeps its reference.
        mOrders.clear();
        mOrders.addAll(orders);
        mAdapter.notifyDataSetChanged();

        double amount = 0;
        // Empty cart: the shared cart count is reset, the panel is hidden, and the total shows the
        // formatted value of 0.
        if (orders.isEmpty()) {
            CartNumSingleton.getInstance().reset();
            hideCartPanel();
        } else {
            // Non-empty cart: recommendations are hidden and the panel is shown. The shared count
            // is the sum of order numbers, so orders of 2 and 3 give 5.
            hideRecommendList();
            showCartPanel();
            amount = calculateAmount();
            CartNumSingleton.getInstance().updateNum(calculateCount());
        }

        mHolder.setText(R.id.tv_amount, FloatNumberUtil.formatPrice(amount));
    }

    @Override
    public void deleteCartOrder(CartOrder order) {
        // The lookup uses CartOrder equality; an order not in the list is ignored and nothing else
        // changes.
        int position = mOrders.indexOf(order);
        if (position != -1) {
            mOrders.remove(position);
            // The order is removed from the list before notifyItemRemoved, so the adapter's count
            // already matches when it animates the removal.
            mAdapter.notifyItemRemoved(position);

            // The total is recomputed from the orders that remain.
            mHolder.setText(R.id.tv_amount, FloatNumberUtil.formatPrice(calculateAmount()));

            // Removing the last order switches to the empty state and asks the presenter for
            // recommendations to fill it.
            if (mOrders.isEmpty()) {
                hideCartOrderList();
                showEmptyTip();

                if (mPresenter != null) {
                    mPresenter.toLoadRecommendWares();
                }
            }

            // This still runs when the list is now empty, so the shared count becomes updateNum(0)
            // here rather than reset.
            CartNumSingleton.getInstance().updateNum(calculateCount());
        }
    }

    @Override
    public void toSignInView() {
        navigateTo(SignInActivity.class);
    }

    @Override
    public void toWebView(String url) {
        // Opens the page only for an attached activity and a URL that passes Utils.isHttpUrl.
        Activity act = getActivity();
        if (act != null && Utils.isHttpUrl(url)) {
            WebActivity.start(act, url, true);
        }
    }

    @Override
    public void updateCartItemCompleted(String itemId, String count) {

        // Finds the order by id and stores the confirmed count, which must parse as an int. index
        // is read only when a match was found, so its default of 0 never selects a row by itself.
        int index = 0;
        CartOrder changeOrder = null;
        for (int i = 0; i < mOrders.size(); ++i) {
            CartOrder order = mOrders.get(i);
            if (order.getId().contentEquals(itemId)) {
                order.setNumber(Integer.parseInt(count));
                changeOrder = order;
                index = i;
                break;
            }
        }

        if (changeOrder != null) {
            // The changed order is passed as payload so only that row is rebound.
            mAdapter.notifyItemChanged(index, changeOrder);
            mHolder.setText(R.id.tv_amount, FloatNumberUtil.formatPrice(calculateAmount()));
            CartNumSingleton.getInstance().updateNum(calculateCount());
        }


    }

    @Override
    public void toUpdateRecommendWares(CartRecommendWares data) {
        // Replaced in place so mRecommendAdapter keeps its reference.
        mRecommendList.clear();
        mRecommendList.addAll(data.getList());
        mRecommendAdapter.notifyDataSetChanged();

        if (mRecommendList.isEmpty()) {
            hideRecommendList();
        } else {

            showRecommendList();
            
            View loadmoreButton = mHolder.getView(R.id.rv_recommend_loadmore);
            // The load-more button appears only when the flag is exactly 1. Its click opens the
            // URL captured at this moment, and later updates attach a new listener.
            if (data.getIsMoreRecommend() == 1) {
                final String loadMoreUrl = data.getMoreRecommendUrl();
                loadmoreButton.setVisibility(View.VISIBLE);
                loadmoreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Activity act = getActivity();
                        if (act != null && Utils.isHttpUrl(loadMoreUrl)) {
                            WebActivity.start(act, loadMoreUrl);
                        }
                    }
                });

            } else {
                loadmoreButton.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Total quantity: the sum of getNumber over all orders, which feeds CartNumSingleton.
     */
    private int calculateCount() {
        int count = 0;
        int size = mOrders.size();
        for (int i = 0; i < size; ++i) {
            count += mOrders.get(i).getNumber();
        }

        return count;
    }

    /**
     * Sums warePrice × discount × number per order; a price of 10 at 0.5 with a count of 2 adds 10.
     */
    private double calculateAmount() {
        double amount = 0;
        int size = mOrders.size();
        for (int i = 0; i < size; ++i) {
            float warePrice = mOrders.get(i).getWarePrice();
            amount += (warePrice * mOrders.get(i).getDiscount()) * mOrders.get(i).getNumber();
        }

        return amount;
    }

    /**
     * The visibility checks make the slide animation play only on an actual change, so repeated
     * hide or show calls do nothing.
     */
    private void hideRecommendList() {
        View view = mHolder.getView(R.id.ll_recommend);
        if (view.getVisibility() == View.VISIBLE) {
            view.startAnimation(AnimationUtils.loadAnimation(view.getContext(), R.anim.cart_panel_bottom_out));
            view.setVisibility(View.GONE);
        }
    }

    private void showRecommendList() {
        View view = mHolder.getView(R.id.ll_recommend);
        if (view.getVisibility() == View.GONE) {
            view.startAnimation(AnimationUtils.loadAnimation(view.getContext(), R.anim.cart_panel_bottom_in));
            view.setVisibility(View.VISIBLE);
        }
    }

    private void hideCartPanel() {
        View view = mHolder.getView(R.id.ll_panel);
        if (view.getVisibility() == View.VISIBLE) {
            view.startAnimation(AnimationUtils.loadAnimation(view.getContext(), R.anim.cart_panel_bottom_out));
            view.setVisibility(View.GONE);
        }
    }

    private void showCartPanel() {
        View view = mHolder.getView(R.id.ll_panel);
        if (view.getVisibility() == View.GONE) {
            view.startAnimation(AnimationUtils.loadAnimation(view.getContext(), R.anim.cart_panel_bottom_in));
            view.setVisibility(View.VISIBLE);
        }
    }

}
