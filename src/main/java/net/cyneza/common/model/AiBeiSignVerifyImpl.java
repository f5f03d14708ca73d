/*
 * Builds the signature-verification request as a POST to IAiBeiSignVerify.PATH. The caller sets
 * the sign value, which is stored URL-encoded, and BaseImpl turns builder() into a sent or
 * executed request.
 */
package net.cyneza.common.model;

import cc.colorcat.netbird2.MRequest;
import cc.colorcat.netbird2.Method;

import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class AiBeiSignVerifyImpl extends BaseImpl<String> implements Api.IAiBeiSignVerify {

    private String accessId;

    private String signValue;

    @Override
    protected MRequest.Builder<String> builder() {
        TypeToken<Result<String>> token = new TypeToken<Result<String>>() {};
        // A new builder is made on every send or execute call, so signValue is read at that moment
        // and must be set beforehand.
        return new MRequest.Builder<>(ResultParser.create(token))
                .path(PATH)
                .method(Method.POST)
                .add("sign", signValue);
    }

    @Override
    public Api.IAiBeiSignVerify setAccessId(String accessId) {
        this.accessId = accessId;
        return this;
    }

    @Override
    public Api.IAiBeiSignVerify setSignValue(String signValue) {
        try {
            // Encodes as UTF-8, so a space becomes '+' and '=' becomes '%3D'. Every Java platform
            // must support UTF-8, so the catch that keeps the raw value is not expected to run. A
            // null argument throws NullPointerException here rather than being stored.
            this.signValue = URLEncoder.encode(signValue, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            this.signValue = signValue;
        }
        return this;
    }
}
