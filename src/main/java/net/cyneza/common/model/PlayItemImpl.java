/*
 * Sends a GET to /navigation/wanZhuanDuanQiuList with no parameters and parses a Result wrapping a
 * list of PlayItem.
 */
package net.cyneza.common.model;

import cc.colorcat.netbird2.MRequest;
import cc.colorcat.netbird2.Method;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import net.cyneza.common.model.bean.PlayItem;

public class PlayItemImpl extends BaseImpl<List<PlayItem>> implements Api.IPlayItem {

    @Override
    protected MRequest.Builder<List<PlayItem>> builder() {
        // The anonymous TypeToken subclass keeps the element type of the list so Gson can decode
        // each PlayItem.
        TypeToken<Result<List<PlayItem>>> token = new TypeToken<Result<List<PlayItem>>>() {
        };
        return new MRequest.Builder<>(ResultParser.create(token))
                .path("/navigation/wanZhuanDuanQiuList")
                .method(Method.GET);
    }
}
