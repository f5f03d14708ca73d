/*
 * Builds a GET to /navigation/index and parses a Result wrapping HomeConfig. The value from
 * setMaxMatches is sent as the maxDisplayMatchs parameter.
 */
package net.cyneza.common.model;

import cc.colorcat.netbird2.MRequest;
import cc.colorcat.netbird2.Method;

import com.google.gson.reflect.TypeToken;

/**
 * Requests home data, with the number of matches capped at maxMatches.
 */
public class HomeConfigImpl extends BaseImpl<HomeConfig> implements Api.IHomeConfig {
    /**
     * Defaults to 0 when setMaxMatches is never called, and 0 is then sent as the string 0.
     */
    private int maxMatches;

    @Override
    public Api.IHomeConfig setMaxMatches(int maxMatches) {
        this.maxMatches = maxMatches;
        return this;
    }

    @Override
    protected MRequest.Builder<HomeConfig> builder() {
        TypeToken<Result<HomeConfig>> token = new TypeToken<Result<HomeConfig>>() {
        };
        // The key maxDisplayMatchs must match the server exactly, spelling included;
        // Integer.toString turns 5 into 5.
        return new MRequest.Builder<>(ResultParser.create(token))
                .path("/navigation/index")
                .method(Method.GET)
                .add("maxDisplayMatchs", Integer.toString(maxMatches));
    }
}
