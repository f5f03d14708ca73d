/*
 * Gson model of the shopping cart. The order list is read from the JSON key orderList and the
 * detail-page URL from detailPage, exposed as cartOrders and settlementUrl.
 */
package net.cyneza.common.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Cart {
    @SerializedName("orderList")
    private List<CartOrder> cartOrders;

    @SerializedName("detailPage")
    private String settlementUrl;


    public List<CartOrder> getCartOrders() {
        return cartOrders;
    }

    public void setCartOrders(List<CartOrder> cartOrders) {
        this.cartOrders = cartOrders;
    }

    public String getSettlementUrl() {
        return settlementUrl;
    }

    public void setSettlementUrl(String settlementUrl) {
        this.settlementUrl = settlementUrl;
    }

    @Override
    public String toString() {
        return "Cart{" +
                "cartOrders=" + cartOrders +
                ", settlementUrl='" + settlementUrl + '\'' +
                '}';
    }
}
