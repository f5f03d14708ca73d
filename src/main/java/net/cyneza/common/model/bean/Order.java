package net.cyneza.common.model.bean;

/**
 * A payment order created by the server for the AiBei SDK; detailUrl is used to verify the result.
 */
public class Order {
    private String appid;
    private String transactionId;
    private String detailUrl;

    public String getAppid() {
        return appid;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getDetailUrl() {
        return detailUrl;
    }
}
