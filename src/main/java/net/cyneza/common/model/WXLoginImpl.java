/*
 * Builds the POST login request to /user/loginWithWx from five values set through chained setters:
 * union id, open id, nickname, head URL and registration id. The reply is parsed as Result<User>.
 */
package net.cyneza.common.model;

import cc.colorcat.netbird2.MRequest;
import cc.colorcat.netbird2.Method;

import com.google.gson.reflect.TypeToken;

import net.cyneza.common.model.bean.User;

/**
 * 微信登录
 */

public class WXLoginImpl extends BaseImpl<User> implements Api.IWXLogin {
    private String unionId;
    private String openId;
    private String nickName;
    private String headUrl;
    private String regId;

    @Override
    protected MRequest.Builder<User> builder() {
        final TypeToken<Result<User>> type = new TypeToken<Result<User>>(){};
        // Each field maps to a form key of the same name except regId, which goes as
        // registrationId as in the phone login with a registration id. No value is hashed here,
        // unlike the password logins.
        return new MRequest.Builder<>(ResultParser.create(type)).path("/user/loginWithWx").method(Method.POST)
                .add("unionId", unionId)
                .add("openId", openId)
                .add("nickName", nickName)
                .add("headUrl", headUrl)
                .add("registrationId", regId);
    }

    @Override
    public Api.IWXLogin setUnionId(String unionId) {
        this.unionId = unionId;
        return this;
    }

    @Override
    public Api.IWXLogin setOpenId(String openId) {
        this.openId = openId;
        return this;
    }

    @Override
    public Api.IWXLogin setNickName(String name) {
        this.nickName = name;
        return this;
    }

    @Override
    public Api.IWXLogin setHeadUrl(String url) {
        this.headUrl = url;
        return this;
    }

    @Override
    public Api.IWXLogin setRegId(String regId) {
        this.regId = regId;
        return this;
    }
}
