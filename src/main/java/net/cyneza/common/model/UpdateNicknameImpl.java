/*
 * Builds the POST request to /user/security/updateUserName that changes the nickname, with the
 * reply parsed as Result of a string map.
 */
package net.cyneza.common.model;

import cc.colorcat.netbird2.MRequest;
import cc.colorcat.netbird2.Method;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * 修改昵称
 */

public class UpdateNicknameImpl extends BaseImpl<Map<String, String>> implements Api.IUpdateNickname {
    /**
     * Read by builder() at call time.
     */
    private String nickname;
    private String accessId;

    @Override
    protected MRequest.Builder<Map<String, String>> builder() {
        TypeToken<Result<Map<String, String>>> type = new TypeToken<Result<Map<String, String>>>(){};
        // The nickname is sent under the key userName, the same key the sign-in and sign-up forms
        // fill with a phone number.
        return new MRequest.Builder<>(ResultParser.create(type))
                .path("/user/security/updateUserName")
                .method(Method.POST)
                .add("userName", nickname);
    }

    @Override
    public Api.IUpdateNickname setNickname(String nickname) {
        this.nickname = nickname;
        return this;
    }

    @Override
    public Api.IUpdateNickname setAccessId(String accessId) {
        this.accessId = accessId;
        return this;
    }
}
