/*
 * Builds the POST login request to /user/loginWithRegistrationId. It sends the same
 * phone-and-password form as the plain sign-in plus a registrationId, and the reply is parsed as
 * Result<User>.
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

public class SignInWithRegIdImpl extends BaseImpl<User> implements Api.ISignInWithRegId {
    private String phoneNumber;
    private String password;
    private String regId;

    @Override
    protected MRequest.Builder<User> builder() {
        final TypeToken<Result<User>> type = new TypeToken<Result<User>>(){};
        // Fields are read at call time, so a regId set after builder() runs is not in the returned
        // form; the password goes out as the CryptoUtils.sha256 result rather than as set.
        return new MRequest.Builder<>(ResultParser.create(type)).path("/user/loginWithRegistrationId").method(Method.POST)
                .add("userName", phoneNumber)
                .add("password", CryptoUtils.sha256(password))
                .add("registrationId", regId);
    }

    @Override
    public Api.ISignInWithRegId setPhoneNumber(String phone) {
        this.phoneNumber = phone;
        return this;
    }

    @Override
    public Api.ISignInWithRegId setPassword(String pw) {
        this.password = pw;
        return this;
    }

    @Override
    public Api.ISignInWithRegId setRegId(String regId) {
        this.regId = regId;
        return this;
    }
}
