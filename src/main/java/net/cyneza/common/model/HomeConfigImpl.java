package net.cyneza.common.model;

import cc.colorcat.netbird2.MRequest;
import cc.colorcat.netbird2.Method;

import com.google.gson.reflect.TypeToken;

/**
 * Requests home data, with the number of matches capped at number.
 */
public class HomeConfigImpl extends BaseImpl<HomeConfig> implements Api.IHomeConfig {
    /**
     * The default is 0 when setMaxMatches is never called, and 0 is sent as-is.
     */
    private int number;

    @Override
    public Api.IHomeConfig setMaxMatches(int number) {
        this.number = number;
        return this;
    }

    @Override
    protected MRequest.Builder<HomeConfig> builder() {
        TypeToken<Result<HomeConfig>> token = new TypeToken<Result<HomeConfig>>() {
        };
        MRequest.Builder<HomeConfig> builder = new MRequest.Builder<>(ResultParser.create(token))
                .path("/navigation/index")
                .method(Method.GET)
                .add("maxDisplayMatchs", Integer.toString(number));
        return builder;
    }
}
