/*
 * Sends a GET to /navigation/play with no parameters and parses a Result wrapping a list of
 * PlayTypeUI.
 */
package net.cyneza.common.model;

import cc.colorcat.netbird2.MRequest;
import cc.colorcat.netbird2.Method;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import net.cyneza.common.model.bean.PlayTypeUI;

public class PlayTypeUIImpl extends BaseImpl<List<PlayTypeUI>> implements Api.IPlayTypeUI {

    @Override
    protected MRequest.Builder<List<PlayTypeUI>> builder() {
        // The anonymous TypeToken subclass keeps the element type of the list so Gson can decode
        // each PlayTypeUI.
        TypeToken<Result<List<PlayTypeUI>>> token = new TypeToken<Result<List<PlayTypeUI>>>() {
        };
        return new MRequest.Builder<>(ResultParser.create(token))
                .path("/navigation/play")
                .method(Method.GET);
    }
}
