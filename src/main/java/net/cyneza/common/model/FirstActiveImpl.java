/*
 * Sends a POST to /generalize/firstActive with no parameters and parses the reply as a Result
 * wrapping FirstActiveInfo.
 */
package net.cyneza.common.model;

import cc.colorcat.netbird2.MRequest;
import cc.colorcat.netbird2.Method;

import com.google.gson.reflect.TypeToken;

import net.cyneza.common.model.bean.FirstActiveInfo;

public class FirstActiveImpl extends BaseImpl<FirstActiveInfo> implements Api.IFirstActive {

    @Override
    protected MRequest.Builder<FirstActiveInfo> builder() {
        // The anonymous subclass keeps the generic type Result<FirstActiveInfo> available to the
        // parser at runtime.
        TypeToken<Result<FirstActiveInfo>> token = new TypeToken<Result<FirstActiveInfo>>() {
        };
        return new MRequest.Builder<>(ResultParser.create(token))
                .path("/generalize/firstActive")
                .method(Method.POST);
    }
}
