/*
 * Builds the POST request to /shoppingCart/security/updateShoppingCarCount that sets the quantity
 * of one cart item, with the reply parsed as Result<String>.
 */
package net.cyneza.common.model;

import cc.colorcat.netbird2.MRequest;
import cc.colorcat.netbird2.Method;

import com.google.gson.reflect.TypeToken;

/**
 * 更改购物车商品数量
 */

public class UpdateCartItemCountImpl extends BaseImpl<String> implements Api.IUpdateCartItemCount {
    private String accessId;
    private String itemId;
    /**
     * Kept as a String and sent as-is under num, so the caller does the formatting; for example,
     * setItemCount("3") sends num=3.
     */
    private String count;

    @Override
    protected MRequest.Builder<String> builder() {
        TypeToken<Result<String>> type = new TypeToken<Result<String>>(){};
        // itemId goes out as id, and both values are read when builder() runs, not when they are
        // set.
        return new MRequest.Builder<>(ResultParser.create(type))
                .path("/shoppingCart/security/updateShoppingCarCount")
                .method(Method.POST)
                .add("id", itemId)
                .add("num", count);
    }

    @Override
    public Api.IUpdateCartItemCount setAccessId(String accessId) {
        this.accessId = accessId;
        return this;
    }

    @Override
    public Api.IUpdateCartItemCount setItemId(String itemId) {
        this.itemId = itemId;
        return this;
    }

    @Override
    public Api.IUpdateCartItemCount setItemCount(String count) {
        this.count = count;
        return this;
    }
}
