/*
 * Drives the shopping cart screen. It loads the cart for an access id, decides whether the order
 * list or the empty tip is shown, and sends delete, quantity and recommendation requests whose
 * replies update the view. onCreate must run first because it stores the view and registers the
 * event listener; onDestroy unregisters it and drops the view. The last cart that loaded
 * successfully is kept so that settlement can open its URL. CandyBox events for sign-in, password
 * reset, added items, expired sign-in and background refresh reload or clear the list.
 */
package net.cyneza.common.presenter;

import android.support.annotation.NonNull;

import java.util.Collections;
import java.util.List;

import net.cyneza.common.ClientHelper;
import net.cyneza.common.contract.ICart;
import net.cyneza.common.model.Api;
import net.cyneza.common.model.Cart;
import net.cyneza.common.model.CartImpl;
import net.cyneza.common.model.CartOrder;
import net.cyneza.common.model.CartRecommendWares;
import net.cyneza.common.model.DeleteCartOrderImpl;
import net.cyneza.common.model.ShopCartRecommendWaresImpl;
import net.cyneza.common.model.UpdateCartItemCountImpl;
import net.cyneza.common.model.WeakListener;
import net.cyneza.common.model.bean.RecommendWare;
import net.cyneza.common.util.CandyBox;
import net.cyneza.common.util.L;
import net.cyneza.common.util.Op;
import net.cyneza.common.util.Pack;

public class CartPresenter extends BasePresenter<ICart.View> implements ICart.Presenter {

    // Api
    private Api.ICart mCartService = new CartImpl();

    // View 存有它的引用才能进行控制
    private ICart.View mView;

    // 购物车数据
    private Cart mCart;

    @Override
    public void onCreate(ICart.View view) {
        mView = view;

        // The screen starts in the empty state with refresh off; doLoadCart turns refresh on once
        // it finds orders.
        mView.hideCartOrderList();
        mView.showEmptyTip();
        mView.setRefreshEnabled(false);

        // Registered here and unregistered in onDestroy, so events reach this presenter only
        // between those two calls.
        CandyBox.register(mEater);
    }

    @Override
    public void onDestroy() {
        CandyBox.unregister(mEater);

        mView = null;
        super.onDestroy();
    }

    /**
     * 加载物品列表
     */
    @Override
    public void doLoadCart(String accessId) {
        mCartService.setAccessId(accessId).send(new WeakListener<Cart, ICart.View>(mView) {
            @Override
            public void onSuccess(ICart.View view, Cart result) {
                L.i("doLoadCart = " + result.toString());

                // mCart is set only on success and stays null until then, which is what toSettle
                // checks.
                mCart = result;

                List<CartOrder> orders = Op.nullEmpty(mCart.getCartOrders());
                // Pull-to-refresh is enabled only when the cart holds at least one order.
                if (orders.isEmpty()) {
                    // 数据为空时, 禁用下拉刷新
                    view.setRefreshEnabled(false);
                } else {
                    // 有数据就开启
                    view.setRefreshEnabled(true);
                }

                // With no orders, realRefreshCartOrders shows the empty tip and fetches
                // recommended wares.
                realRefreshCartOrders(view, orders);
            }

            @Override
            public void onFailure(ICart.View view, int code, String msg) {

                // 错误码 2 不做提示
                if (code != 2) {
                    // Code 2 skips the default failure handling, but the list is still cleared to
                    // the empty state below.
                    super.onFailure(view, code, msg);
                }

                realRefreshCartOrders(view, Collections.<CartOrder>emptyList());
            }

            @Override
            public void onFinish(ICart.View view) {
                super.onFinish(view);
                view.stopRefresh();
            }
        });
    }

    /**
     * 下拉刷新
     */
    @Override
    public void toRefresh() {
        if (ClientHelper.userExists()) {
            doLoadCart(ClientHelper.accessId());
        }
    }

    /**
     * 删除购买记录
     */
    @Override
    public void toDeleteCartOrder(final CartOrder order) {
        if (ClientHelper.userExists()) {
            new DeleteCartOrderImpl()
                    .setAccessId(ClientHelper.accessId())
                    .setCartOrderId(order.getId())
                    .send(new WeakListener<String, ICart.View>(mView) {
                        @Override
                        public void onSuccess(ICart.View view, String result) {
                            L.i("toDeleteCartOrder = " + result);
                            // Only this order is removed from the view; the cart is not reloaded
                            // and mCart still holds the deleted order.
                            view.deleteCartOrder(order);
                        }
                    });
        }
    }

    @Override
    public void toSignIn() {
        if (!ClientHelper.userExists()) {
            // A signed-out user is sent to sign-in; for a signed-in user a check_mall event with
            // value 1 goes out to other listeners.
            mView.toSignInView();
        } else {
            // 已登录时, 通知外部
            CandyBox.put(Pack.pack("check_mall", 1));
        }
    }

    /**
     * H5 结算
     */
    @Override
    public void toSettle() {
        // Nothing happens until a cart has loaded, since mCart is null before that.
        if (mCart != null) {
            mView.toWebView(mCart.getSettlementUrl());
        }
    }

    /**
     * 对应商品加减操作
     */
    @Override
    public void toUpdateCartItem(final String item_id, final String count) {
        if (ClientHelper.userExists()) {
            // On success the view gets back the same item id and count string that was sent; the
            // cart is not reloaded.
            new UpdateCartItemCountImpl()
                    .setAccessId(ClientHelper.accessId())
                    .setItemId(item_id)
                    .setItemCount(count)
                    .send(new WeakListener<String, ICart.View>(mView) {
                        @Override
                        public void onFailure(ICart.View view, int code, String msg) {
                            super.onFailure(view, code, msg);
                        }

                        @Override
                        public void onSuccess(ICart.View view, String result) {
                            L.i("toUpdateCartItem = " + result);

                            if (view != null) {
                                view.updateCartItemCompleted(item_id, count);
                            }
                        }
                    });
        }
    }

    @Override
    public void toLoadRecommendWares() {
        new ShopCartRecommendWaresImpl()
                .send(new WeakListener<CartRecommendWares, ICart.View>(mView) {
                    @Override
                    public void onSuccess(ICart.View view, CartRecommendWares result) {
                        // The more flag of every recommended ware is set to 0 before the view sees
                        // the list.
                        for (RecommendWare ware : result.getList()) {
                            ware.setMore(0);
                        }

                        view.toUpdateRecommendWares(result);
                    }
                });
    }


    /**
     * 刷新 CartOrder 列表
     */
    private void realRefreshCartOrders(ICart.View view, List<CartOrder> orders) {
        // The view's list is replaced first and then visibility is switched; every empty result
        // also requests recommended wares.
        view.refreshCartOrderList(orders);

        if (orders.isEmpty()) {
            view.hideCartOrderList();
            view.showEmptyTip();
            toLoadRecommendWares();
        } else {
            view.showCartOrderList();
            view.hideEmptyTip();
        }
    }


    // 数据变动通知
    private CandyBox.Eater mEater = new CandyBox.Eater() {
        @Override
        public void onEat(@NonNull Pack pack) {
            // The reload events all call doLoadCart with the current access id and do nothing when
            // no user exists.
            switch (pack.getType()) {
                case "sign_in_success":
                case "reset_password_success":
                    if (ClientHelper.userExists()) {
                        doLoadCart(ClientHelper.accessId());

                        // Refresh is enabled at once, before the reply; doLoadCart turns it off
                        // again if the cart comes back empty.
                        mView.setRefreshEnabled(true);
                    } else {
                        mView.setRefreshEnabled(false);
                    }
                    break;

                case "add_cart_order_success":
                    if (ClientHelper.userExists()) {
                        doLoadCart(ClientHelper.accessId());
                    }
                    break;

                case "sign_expired":
                    // The view is checked for null and activity before the list is cleared to the
                    // empty state, which also loads recommendations.
                    if (mView != null && mView.isActive()) {
                        realRefreshCartOrders(mView, Collections.<CartOrder>emptyList());
                    }
                    break;

                case "refresh_shopcart_list_background":
                    if (ClientHelper.userExists()) {
                        doLoadCart(ClientHelper.accessId());
                    }
                    break;
            }
        }
    };

}
