package net.cyneza.common.model.bean;

/**
 * A payment request from a web page; payType picks the pay handler, the other values go to the
 * server unchanged.
 */
public class Bill {
    private String payType;
    private int amount;
    private String orderId;
    private String validateToken;
    private String orderData;

    public String getPayType() {
        return payType;
    }

    public int getAmount() {
        return amount;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getValidateToken() {
        return validateToken;
    }

    public String getOrderData() {
        return orderData;
    }
}
