/*
 * Cart screen contract: the presenter loads, refreshes, settles and edits cart orders and loads
 * recommended wares. It drives the view through show and hide toggles, list refreshes and
 * navigation to sign-in or web pages.
 */
package net.cyneza.common.contract;

import java.util.List;

import net.cyneza.common.model.CartOrder;
import net.cyneza.common.model.CartRecommendWares;

public interface ICart {
    interface View extends IBase.View {
        void setRefreshEnabled(boolean enabled);

        void stopRefresh();

        void showCartOrderList();

        void hideCartOrderList();

        void refreshCartOrderList(List<CartOrder> orders);

        void showEmptyTip();

        void hideEmptyTip();

        /**
         * Takes the same order id and quantity strings as toUpdateCartItem, both passed as text.
         */
        void updateCartItemCompleted(String orderId, String quantity);

        void deleteCartOrder(CartOrder order);

        void setSettleEnabled(boolean enable);

        void toSignInView();

        void toUpdateRecommendWares(CartRecommendWares wares);

        void toWebView(String url);
    }

    /**
     * Binding IBase.Presenter to ICart.View means onCreate accepts only a cart view.
     */
    interface Presenter extends IBase.Presenter<ICart.View> {
        /**
         * Loads the cart for the given access id, which is passed in rather than read by the
         * presenter.
         */
        void doLoadCart(String accessId);

        void toRefresh();

        void toSettle();

        void toLoadRecommendWares();

        void toDeleteCartOrder(CartOrder order);

        void toUpdateCartItem(String orderId, String quantity);

        void toSignIn();
    }

}
