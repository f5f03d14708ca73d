/*
 * Fetches share information with a parameterless GET to IAppShareInfo.PATH and decodes a
 * Result<AppShareInfo> through ResultParser; BaseImpl does the sending.
 */
package net.cyneza.common.model;

import cc.colorcat.netbird2.MRequest;
import cc.colorcat.netbird2.Method;

import com.google.gson.reflect.TypeToken;

public class AppShareInfoImpl extends BaseImpl<AppShareInfo> implements Api.IAppShareInfo {

    @Override
    protected MRequest.Builder<AppShareInfo> builder() {
        // The anonymous subclass {} keeps the full generic type Result<AppShareInfo> at run time,
        // which a plain class literal would erase.
        TypeToken<Result<AppShareInfo>> token = new TypeToken<Result<AppShareInfo>>() {};
        return new MRequest.Builder<>(ResultParser.create(token))
                .path(PATH)
                .method(Method.GET);
    }
}
