/*
 * Asks the server for the shopping-cart count with a POST. It sends the value from setAccessId
 * under the parameter name userId and parses a Result wrapping CartNum.
 */
package net.cyneza.common.model;

import cc.colorcat.netbird2.MRequest;
import cc.colorcat.netbird2.Method;

import com.google.gson.reflect.TypeToken;

public class GetCartNumImpl extends BaseImpl<CartNum> implements Api.IGetCartNum {
    private String accessId;

    @Override
    protected MRequest.Builder<CartNum> builder() {
        TypeToken<Result<CartNum>> token = new TypeToken<Result<CartNum>>() {
        };
        return new MRequest.Builder<>(ResultParser.create(token))
                .path("/shoppingCart/getShoppingCarCount")
                .method(Method.POST)
                .add("userId", accessId);
    }

    /**
     * builder() reads this field when it runs, so call this setter before the request is built.
     */
    @Override
    public Api.IGetCartNum setAccessId(String accessId) {
        this.accessId = accessId;
        return this;
    }
}
