/*
 * Fetches the cart with a GET to ICart.PATH and decodes a Result<Cart>. setAccessId stores the id
 * on this object and returns it for chaining.
 */
package net.cyneza.common.model;

import cc.colorcat.netbird2.MRequest;
import cc.colorcat.netbird2.Method;

import com.google.gson.reflect.TypeToken;

public class CartImpl extends BaseImpl<Cart> implements Api.ICart {

    private String accessId;

    @Override
    protected MRequest.Builder<Cart> builder() {
        // The anonymous subclass keeps Result<Cart> intact at run time for the parser.
        TypeToken<Result<Cart>> token = new TypeToken<Result<Cart>>() {};
        return new MRequest.Builder<>(ResultParser.create(token))
                .path(PATH)
                .method(Method.GET);
    }

    @Override
    public Api.ICart setAccessId(String accessId) {
        this.accessId = accessId;
        return this;
    }
}
