/*
 * Sends a GET to /navigation/myFunctionList and parses a Result wrapping a list of lists of
 * MeItemUI.
 */
package net.cyneza.common.model;

import cc.colorcat.netbird2.MRequest;
import cc.colorcat.netbird2.Method;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import net.cyneza.common.model.bean.MeItemUI;

public class MeItemUIImpl extends BaseImpl<List<List<MeItemUI>>> implements Api.IMeItemUI {

    @Override
    protected MRequest.Builder<List<List<MeItemUI>>> builder() {
        // The anonymous TypeToken subclass keeps the nested generic type List<List<MeItemUI>> so
        // Gson can decode both list levels.
        TypeToken<Result<List<List<MeItemUI>>>> token = new TypeToken<Result<List<List<MeItemUI>>>>() {
        };
        return new MRequest.Builder<>(ResultParser.create(token))
                .path("/navigation/myFunctionList")
                .method(Method.GET);
    }
}
