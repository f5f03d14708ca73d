/*
 * Builds a POST request that deletes one shopping-cart entry. It sends the id given to
 * setCartOrderId as the id parameter and parses the reply as a Result wrapping a String.
 */
package net.cyneza.common.model;

import cc.colorcat.netbird2.MRequest;
import cc.colorcat.netbird2.Method;

import com.google.gson.reflect.TypeToken;

public class DeleteCartOrderImpl extends BaseImpl<String> implements Api.IDeleteCartOrder {
    private String accessId;
    private String cartOrderId;

    @Override
    protected MRequest.Builder<String> builder() {
        // The empty anonymous subclass lets Gson's TypeToken keep the full generic type
        // Result<String> despite erasure.
        TypeToken<Result<String>> token = new TypeToken<Result<String>>() {
        };
        return new MRequest.Builder<>(ResultParser.create(token))
                .path("/shoppingCart/security/delShoppingCar")
                .method(Method.POST)
                .add("id", cartOrderId);
    }

    @Override
    public Api.IDeleteCartOrder setAccessId(String accessId) {
        this.accessId = accessId;
        return this;
    }

    @Override
    public Api.IDeleteCartOrder setCartOrderId(String id) {
        this.cartOrderId = id;
        return this;
    }
}
