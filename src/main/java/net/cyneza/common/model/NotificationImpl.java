/*
 * Sends a GET to /winner/indexMessage with the messageCount parameter and parses a Result wrapping
 * a list of Notification.
 */
package net.cyneza.common.model;

import cc.colorcat.netbird2.MRequest;
import cc.colorcat.netbird2.Method;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import net.cyneza.common.model.bean.Notification;

public class NotificationImpl extends BaseImpl<List<Notification>> implements Api.INotification {
    /**
     * The default of 10 is sent when setCount is never called; the value is passed on as given,
     * with no range check.
     */
    private int count = 10;

    @Override
    public Api.INotification setCount(int count) {
        this.count = count;
        return this;
    }

    @Override
    protected MRequest.Builder<List<Notification>> builder() {
        TypeToken<Result<List<Notification>>> token = new TypeToken<Result<List<Notification>>>() {
        };
        return new MRequest.Builder<>(ResultParser.create(token))
                .path("/winner/indexMessage")
                .method(Method.GET)
                .add("messageCount", Integer.toString(count));
    }
}
