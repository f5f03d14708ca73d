/*
 * Builds the POST request to /user/security/logout with no form fields, with the reply parsed as
 * Result of a string map.
 */
package net.cyneza.common.model;

import cc.colorcat.netbird2.MRequest;
import cc.colorcat.netbird2.Method;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * 退出登录
 */

public class SignOutImpl extends BaseImpl<Map<String, String>> implements Api.ISignOut {
    private String accessToken;

    @Override
    protected MRequest.Builder<Map<String, String>> builder() {
        // The token subclass keeps the generic Result<Map<String, String>> type at runtime for
        // ResultParser.
        TypeToken<Result<Map<String, String>>> type = new TypeToken<Result<Map<String, String>>>(){};
        return new MRequest.Builder<>(ResultParser.create(type))
                .path("/user/security/logout")
                .method(Method.POST);
    }

    @Override
    public Api.ISignOut setAccessToken(String token) {
        this.accessToken = token;
        return this;
    }

}
