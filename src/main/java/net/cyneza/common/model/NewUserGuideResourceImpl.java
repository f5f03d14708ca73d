/*
 * Sends a GET to /navigation/newbieGuide with no parameters and parses a Result wrapping a list of
 * NewUserGuideResource.
 */
package net.cyneza.common.model;

import cc.colorcat.netbird2.MRequest;
import cc.colorcat.netbird2.Method;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import net.cyneza.common.model.bean.NewUserGuideResource;

public class NewUserGuideResourceImpl extends BaseImpl<List<NewUserGuideResource>> implements Api.INewUserGuideResource {

    @Override
    protected MRequest.Builder<List<NewUserGuideResource>> builder() {
        // The anonymous TypeToken subclass keeps the element type of the list so Gson can decode
        // each NewUserGuideResource.
        TypeToken<Result<List<NewUserGuideResource>>> token = new TypeToken<Result<List<NewUserGuideResource>>>() {
        };
        return new MRequest.Builder<>(ResultParser.create(token))
                .path("/navigation/newbieGuide")
                .method(Method.GET);
    }
}
