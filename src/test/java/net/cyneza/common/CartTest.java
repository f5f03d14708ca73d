package net.cyneza.common;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import net.cyneza.common.util.CandyBox;
import net.cyneza.common.util.Pack;
import net.cyneza.common.view.CartFragment;
import net.cyneza.common.view.MainActivity;
import net.cyneza.common.view.SignInActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Cart tab of the main screen against the server stand-in's carts (a tall screen shows all rows).
 */
@Config(qualifiers = "h1000dp")
public class CartTest extends AppTest {
    private View mCart;

    /** Starts the app from the launcher, as the user does, and selects the cart tab. */
    private MainActivity openCart() {
        MainActivity main = LauncherTest.launchToMain();
        selectTab(main, 3);
        mCart = tab(main, CartFragment.class).getView();
        return main;
    }

    private static void selectTab(MainActivity main, int position) {
        ((TabLayout) main.findViewById(R.id.tl_navigation)).getTabAt(position).select();
        pump(100);
    }

    private RecyclerView orders() {
        return (RecyclerView) mCart.findViewById(R.id.rv_item);
    }

    private boolean shown(int id) {
        return mCart.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The name, unit price and count of each order row as shown. */
    private String rows() {
        StringBuilder sb = new StringBuilder();
        RecyclerView rv = orders();
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            sb.append(text(row, R.id.tv_ware_name)).append(' ').append(text(row, R.id.tv_ware_price))
                    .append(' ').append(text(row, R.id.tv_ware_count)).append('\n');
        }
        return sb.toString();
    }

    private void waitRows(String what, Callable<Boolean> condition) {
        waitFor(what, 5000, condition);
        pump(100);
    }

    @Test
    public void signedOutCartShowsEmptyTipThatOpensSignIn() {
        MainActivity main = openCart();
        pump(300);
        assertTrue(shown(R.id.ll_empty));
        assertFalse(shown(R.id.rv_item));
        assertFalse(shown(R.id.ll_panel));
        mCart.findViewById(R.id.ll_empty).performClick();
        startNext(main, SignInActivity.class);
    }

    @Test
    public void cartShowsServerOrdersEditsCountsDeletesAndSettles() {
        String[] key = server.createUser("13900000001", "abc12345");
        server.addToCart(key[0], "1001", 2); // list-buy 1999 x 0.9
        server.addToCart(key[0], "1003", 1); // score-buy 2499 x 0.8
        server.addToCart(key[0], "1002", 1); // PK 299 x 0.5
        ClientHelper.saveUserKey(key[0], key[1]);
        MainActivity main = openCart();
        waitRows("the orders", () -> orders().getAdapter().getItemCount() == 3);
        assertEquals("[清单购]智能手机 64G 单价：¥1799.10 数量：2\n"
                + "[比分购]平板电脑 10 寸 单价：¥1999.20 数量：1\n"
                + "[PK购]蓝牙耳机 单价：¥149.50 数量：1\n", rows());
        // The total counts each order's quantity.
        assertEquals("¥5746.90", text(mCart, R.id.tv_amount));
        assertTrue(shown(R.id.ll_panel));
        assertFalse(shown(R.id.ll_empty));
        assertEquals(View.GONE, orders().getChildAt(2).findViewById(R.id.tv_edit).getVisibility());

        // Plus twice and minus once: 2 becomes 3 on the server; the total follows.
        final View first = orders().getChildAt(0);
        first.findViewById(R.id.tv_edit).performClick();
        assertEquals(View.VISIBLE, first.findViewById(R.id.tv_ware_count_edit_layout).getVisibility());
        first.findViewById(R.id.tv_ware_count_edit_plus).performClick();
        first.findViewById(R.id.tv_ware_count_edit_plus).performClick();
        first.findViewById(R.id.tv_ware_count_edit_minus).performClick();
        first.findViewById(R.id.tv_edit).performClick();
        waitRows("the new count", () -> rows().contains("数量：3\n[比分购]"));
        assertEquals("¥7546.00", text(mCart, R.id.tv_amount));
        assertEquals("the badge follows", "5", text(((TabLayout) main.findViewById(R.id.tl_navigation)).getTabAt(3).getCustomView(), R.id.iv_superscript));

        // Minus at 1 stays 1, and an unchanged count sends nothing.
        View second = orders().getChildAt(1);
        second.findViewById(R.id.tv_edit).performClick();
        second.findViewById(R.id.tv_ware_count_edit_minus).performClick();
        assertEquals("1", text(second, R.id.tv_ware_count_edit_content));
        second.findViewById(R.id.tv_edit).performClick();

        // Delete asks first; OK removes the PK order.
        orders().getChildAt(2).findViewById(R.id.tv_delete).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitRows("the deletion", () -> orders().getAdapter().getItemCount() == 2);
        assertEquals("¥7396.50", text(mCart, R.id.tv_amount));

        // A reload shows what the server kept.
        CandyBox.put(Pack.empty("refresh_shopcart_list_background"));
        pump(1000);
        assertEquals("[清单购]智能手机 64G 单价：¥1799.10 数量：3\n"
                + "[比分购]平板电脑 10 寸 单价：¥1999.20 数量：1\n", rows());

        mCart.findViewById(R.id.btn_settle).performClick();
        assertEquals(server.baseUrl() + "/page/settle?userId=" + key[0], openedUrl(main));
    }

    @Test
    public void emptyCartShowsRecommendedWaresAndReloadsOnAddAndTabSelection() {
        String[] key = server.createUser("13900000002", "abc12345");
        ClientHelper.saveUserKey(key[0], key[1]);
        MainActivity main = openCart();
        final RecyclerView recommended = (RecyclerView) mCart.findViewById(R.id.rv_recommend_list);
        waitRows("the recommended wares", () -> recommended.getAdapter() != null && recommended.getAdapter().getItemCount() == 6);
        assertTrue(shown(R.id.ll_recommend));
        assertTrue(shown(R.id.ll_empty));
        View hottest = recommended.getChildAt(0);
        assertEquals("智能手机 64G", text(hottest, R.id.adapter_cart_recommend_item_name));
        hottest.performClick();
        assertEquals(server.baseUrl() + "/page/ware/1001", openedUrl(main));
        mCart.findViewById(R.id.rv_recommend_loadmore).performClick();
        assertEquals(server.baseUrl() + "/page/recommend", openedUrl(main));

        // A ware page adding to the cart tells the cart, which reloads.
        server.addToCart(key[0], "1004", 1);
        CandyBox.put(Pack.empty("add_cart_order_success"));
        waitRows("the added order", () -> orders().getAdapter().getItemCount() == 1);
        assertEquals("[清单购]智能手环 单价：¥179.10 数量：1\n", rows());
        assertFalse(shown(R.id.ll_recommend));
        assertFalse(shown(R.id.ll_empty));

        // Coming back to the cart tab reloads it too.
        selectTab(main, 1);
        server.addToCart(key[0], "1004", 2);
        selectTab(main, 3);
        waitRows("the reloaded count", () -> rows().contains("数量：3"));
        assertEquals("¥537.30", text(mCart, R.id.tv_amount));
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
