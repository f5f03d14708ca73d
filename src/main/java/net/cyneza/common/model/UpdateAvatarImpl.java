/*
 * Builds the POST request to /user/security/updateUserPic that uploads one file under the part
 * name file, with the reply parsed as Result of a string map.
 */
package net.cyneza.common.model;

import cc.colorcat.netbird2.MRequest;
import cc.colorcat.netbird2.Method;

import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.Map;

/**
 * 更新头像
 */

public class UpdateAvatarImpl extends BaseImpl<Map<String, String>> implements Api.IUpdateAvatar {
    private File avatar;
    private String accessId;

    @Override
    protected MRequest.Builder<Map<String, String>> builder() {
        TypeToken<Result<Map<String, String>>> type = new TypeToken<Result<Map<String, String>>>(){};
        // The file is declared with content type image/png whatever its actual format, and it is
        // read from the field when builder() runs.
        return new MRequest.Builder<>(ResultParser.create(type))
                .path("/user/security/updateUserPic")
                .method(Method.POST)
                .addFile("file", "image/png", avatar);
    }

    @Override
    public Api.IUpdateAvatar setAvatarPath(File path) {
        this.avatar = path;
        return this;
    }

    @Override
    public Api.IUpdateAvatar setAccessId(String accessId) {
        this.accessId = accessId;
        return this;
    }

}
