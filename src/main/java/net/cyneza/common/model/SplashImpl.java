/*
 * Builds the GET request to /navigation/splash with a channel parameter, with the reply parsed as
 * Result of a string map.
 */
package net.cyneza.common.model;

import cc.colorcat.netbird2.MRequest;
import cc.colorcat.netbird2.Method;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * 启动页
 */

public class SplashImpl extends BaseImpl<Map<String, String>> implements Api.ISplash {
    /**
     * Read by builder() when it runs, so setChannel must come first; whatever the field holds at
     * that moment is the value that gets added.
     */
    private String channel;

    @Override
    protected MRequest.Builder<Map<String, String>> builder() {
        TypeToken<Result<Map<String, String>>> type = new TypeToken<Result<Map<String, String>>>(){};
        return new MRequest.Builder<>(ResultParser.create(type))
                .path("/navigation/splash")
                .method(Method.GET)
                .add("channel", channel);
    }

    @Override
    public Api.ISplash setChannel(String channel) {
        this.channel = channel;
        return this;
    }
}
