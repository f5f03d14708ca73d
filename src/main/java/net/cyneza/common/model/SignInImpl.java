/*
 * Builds the POST login request to /user/login from a phone number and a password, with the reply
 * parsed as Result<User>. The setters only store values, and builder() reads them when it is
 * called.
 */
package net.cyneza.common.model;

import cc.colorcat.netbird2.MRequest;
import cc.colorcat.netbird2.Method;

import com.google.gson.reflect.TypeToken;

import net.cyneza.common.model.bean.User;
import net.cyneza.common.util.CryptoUtils;

/**
 * 登录
 */

public class SignInImpl extends BaseImpl<User> implements Api.ISignIn {
    private String phoneNumber;
    private String password;

    @Override
    protected MRequest.Builder<User> builder() {
        final TypeToken<Result<User>> type = new TypeToken<Result<User>>(){};
        // userName carries the phone number; the password key gets what CryptoUtils.sha256 returns
        // for the stored password, not the stored string itself.
        return new MRequest.Builder<>(ResultParser.create(type)).path("/user/login").method(Method.POST)
                .add("userName", phoneNumber)
                .add("password", CryptoUtils.sha256(password));
    }

    @Override
    public Api.ISignIn setPhoneNumber(String phone) {
        this.phoneNumber = phone;
        return this;
    }

    @Override
    public Api.ISignIn setPassword(String pw) {
        this.password = pw;
        return this;
    }

}
