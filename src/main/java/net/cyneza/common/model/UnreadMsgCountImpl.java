/*
 * Builds the GET request to /message/hasNoReadMessage, whose reply is decoded as Result<Integer>.
 */
package net.cyneza.common.model;

import cc.colorcat.netbird2.MRequest;
import cc.colorcat.netbird2.Method;

import com.google.gson.reflect.TypeToken;

/**
 * 获取未读消息数量
 */

public class UnreadMsgCountImpl extends BaseImpl<Integer> implements Api.IUnreadMsgCount {
    /**
     * Holds the value given to setAccessId; it goes out under the form key userId, not accessId,
     * so a server-side rename affects only that key.
     */
    private String mAccessId;

    @Override
    protected MRequest.Builder<Integer> builder() {
        TypeToken<Result<Integer>> type = new TypeToken<Result<Integer>>(){};
        return new MRequest.Builder<>(ResultParser.create(type))
                .path("/message/hasNoReadMessage")
                .method(Method.GET)
                .add("userId", mAccessId);
    }

    @Override
    public Api.IUnreadMsgCount setAccessId(String accessId) {
        this.mAccessId = accessId;
        return this;
    }

}
