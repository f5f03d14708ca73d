/*
 * Builds the GET request to /user/security/info without parameters, whose reply is parsed as
 * Result<UserBaseInfo>.
 */
package net.cyneza.common.model;

import cc.colorcat.netbird2.MRequest;
import cc.colorcat.netbird2.Method;

import com.google.gson.reflect.TypeToken;

import net.cyneza.common.model.bean.UserBaseInfo;

/**
 * 获取个人中心基本数据
 */

public class UserBaseInfoImpl extends BaseImpl<UserBaseInfo> implements Api.IUserBaseInfo {
    private String accessToken;

    @Override
    protected MRequest.Builder<UserBaseInfo> builder() {
        // Capturing Result<UserBaseInfo> in a TypeToken subclass lets ResultParser.create receive
        // the full generic type despite erasure.
        TypeToken<Result<UserBaseInfo>> type = new TypeToken<Result<UserBaseInfo>>(){};
        return new MRequest.Builder<>(ResultParser.create(type))
                .path("/user/security/info")
                .method(Method.GET);
    }

    @Override
    public Api.IUserBaseInfo setAccessToken(String token) {
        this.accessToken = token;
        return this;
    }

}
