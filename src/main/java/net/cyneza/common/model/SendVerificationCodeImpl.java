/*
 * Builds the POST request to /sms/sendVerifyCodeForRegister that asks for a code for a phone, with
 * the reply parsed as Result of a string map. The phone and the use type must be set before
 * builder() runs.
 */
package net.cyneza.common.model;

import cc.colorcat.netbird2.MRequest;
import cc.colorcat.netbird2.Method;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * 获取验证码
 */

public class SendVerificationCodeImpl extends BaseImpl<Map<String, String>> implements Api.ISendVerificationCode {
    private String phone;
    /**
     * Sent as useVerifyCode in decimal; if it is never set it stays 0 and goes out as "0".
     */
    private int type;

    @Override
    protected MRequest.Builder<Map<String, String>> builder() {
        TypeToken<Result<Map<String, String>>> token = new TypeToken<Result<Map<String, String>>>(){};
        return new MRequest.Builder<>(ResultParser.create(token))
                .path("/sms/sendVerifyCodeForRegister")
                .method(Method.POST)
                .add("phone", phone)
                .add("useVerifyCode", Integer.toString(type));
    }

    @Override
    public Api.ISendVerificationCode setPhoneNumber(String phone) {
        this.phone = phone;
        return this;
    }

    @Override
    public Api.ISendVerificationCode setUseType(int type) {
        this.type = type;
        return this;
    }

}
