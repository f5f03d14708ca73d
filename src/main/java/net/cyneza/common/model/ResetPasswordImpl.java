/*
 * Builds the POST request to /user/forget that resets a password from a phone number, a
 * verification code and a new password, with the reply parsed as Result<UserKey>. The chained
 * setters only store values, and builder() reads them when it runs, so every setter must be called
 * before it.
 */
package net.cyneza.common.model;

import cc.colorcat.netbird2.MRequest;
import cc.colorcat.netbird2.Method;

import com.google.gson.reflect.TypeToken;

import net.cyneza.common.model.bean.UserKey;
import net.cyneza.common.util.CryptoUtils;

public class ResetPasswordImpl extends BaseImpl<UserKey> implements Api.IResetPassword {
    private String phoneNumber;
    private String verificationCode;
    private String password;

    @Override
    protected MRequest.Builder<UserKey> builder() {
        // The anonymous subclass keeps the full Result<UserKey> type at runtime despite erasure,
        // so ResultParser.create receives it whole.
        TypeToken<Result<UserKey>> type = new TypeToken<Result<UserKey>>(){};
        return new MRequest.Builder<>(ResultParser.create(type)).path("/user/forget").method(Method.POST)
                .add("userName", phoneNumber)
                .add("captcha", verificationCode)
                .add("password", CryptoUtils.sha256(password));
    }

    @Override
    public Api.IResetPassword setPhoneNumber(String phone) {
        this.phoneNumber = phone;
        return this;
    }

    @Override
    public Api.IResetPassword setVerificationCode(String code) {
        this.verificationCode = code;
        return this;
    }

    @Override
    public Api.IResetPassword setPassword(String pw) {
        this.password = pw;
        return this;
    }

}
