/*
 * Builds the POST registration request to /user/regist from the phone number, verification code,
 * password and channel that the setters store. The reply is parsed as Result<UserKey>.
 */
package net.cyneza.common.model;

import cc.colorcat.netbird2.MRequest;
import cc.colorcat.netbird2.Method;

import com.google.gson.reflect.TypeToken;

import net.cyneza.common.model.bean.UserKey;
import net.cyneza.common.util.CryptoUtils;

/**
 * 注册
 */

public class SignUpImpl extends BaseImpl<UserKey> implements Api.ISignUp {
    private String phone;
    private String verificationCode;
    private String password;
    private String channel;

    @Override
    protected MRequest.Builder<UserKey> builder() {
        TypeToken<Result<UserKey>> type = new TypeToken<Result<UserKey>>(){};
        // Form keys differ from the field names: phone goes as userName and verificationCode as
        // captcha, and the password is replaced by its CryptoUtils.sha256 result.
        return new MRequest.Builder<>(ResultParser.create(type)).path("/user/regist").method(Method.POST)
                .add("userName", phone)
                .add("captcha", verificationCode)
                .add("password", CryptoUtils.sha256(password))
                .add("channel", channel);
    }

    @Override
    public Api.ISignUp setPhoneNumber(String phone) {
        this.phone = phone;
        return this;
    }

    @Override
    public Api.ISignUp setVerificationCode(String code) {
        this.verificationCode = code;
        return this;
    }

    @Override
    public Api.ISignUp setPassword(String pw) {
        this.password = pw;
        return this;
    }

    /**
     * The channel is stored and later sent unchanged, as the splash request also does.
     */
    @Override
    public Api.ISignUp setChannel(String channel) {
        this.channel = channel;
        return this;
    }

}
