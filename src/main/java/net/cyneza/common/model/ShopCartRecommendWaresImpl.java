/*
 * Builds the GET request to /prize/recommend with no parameters, with the reply parsed as
 * Result<CartRecommendWares>; the class keeps no state, so each call builds the same request.
 */
package net.cyneza.common.model;

import cc.colorcat.netbird2.MRequest;
import cc.colorcat.netbird2.Method;

import com.google.gson.reflect.TypeToken;

/**
 * 购物车推荐
 */

public class ShopCartRecommendWaresImpl extends BaseImpl<CartRecommendWares> implements Api.IShopCartRecommendWares {

    @Override
    protected MRequest.Builder<CartRecommendWares> builder() {
        TypeToken<Result<CartRecommendWares>> type = new TypeToken<Result<CartRecommendWares>>(){};
        return new MRequest.Builder<>(ResultParser.create(type))
                .path("/prize/recommend")
                .method(Method.GET);
    }

}
