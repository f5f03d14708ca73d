/*
 * Builds a POST to /aibei/security/pay that carries the amount and the order id as outTradeNo. It
 * adds orderData and validateToken only when Utils.isEmpty reports them non-empty. Each setter
 * stores one field and returns this for chaining. builder() reads the fields when it runs, so all
 * setters must be called before the request is built.
 */
package net.cyneza.common.model;

import cc.colorcat.netbird2.MRequest;
import cc.colorcat.netbird2.Method;

import com.google.gson.reflect.TypeToken;

import net.cyneza.common.model.bean.Order;
import net.cyneza.common.util.Utils;

public class OrderWithAiBeiImpl extends BaseImpl<Order> implements Api.IOrderWithAiBei {
    private String accessId;
    /**
     * An int defaults to 0, so 0 is sent as the string 0 when setAmount is skipped.
     */
    private int amount;
    private String orderId;
    private String validateToken;
    private String orderData;

    @Override
    protected MRequest.Builder<Order> builder() {
        TypeToken<Result<Order>> token = new TypeToken<Result<Order>>() {
        };
        // amount and outTradeNo are always added, whatever their values.
        MRequest.Builder<Order> builder = new MRequest.Builder<>(ResultParser.create(token))
                .path("/aibei/security/pay")
                .method(Method.POST)
                .add("amount", Integer.toString(amount))
                .add("outTradeNo", orderId);
        // When Utils.isEmpty reports the value empty, the key is left out of the request entirely
        // and not sent blank.
        if (!Utils.isEmpty(orderData)) {
            builder.add("orderData", orderData);
        }
        // validateToken follows the same rule as orderData: it is added only when non-empty.
        if (!Utils.isEmpty(validateToken)) {
            builder.add("validateToken", validateToken);
        }
        return builder;
    }

    @Override
    public Api.IOrderWithAiBei setAccessId(String accessId) {
        this.accessId = accessId;
        return this;
    }

    @Override
    public Api.IOrderWithAiBei setAmount(int amount) {
        this.amount = amount;
        return this;
    }

    @Override
    public Api.IOrderWithAiBei setOrderId(String orderId) {
        this.orderId = orderId;
        return this;
    }

    @Override
    public Api.IOrderWithAiBei setValidateToken(String validateToken) {
        this.validateToken = validateToken;
        return this;
    }

    @Override
    public Api.IOrderWithAiBei setOrderData(String orderData) {
        this.orderData = orderData;
        return this;
    }
}
