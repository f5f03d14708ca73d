/*
 * Fetches upgrade information with a parameterless GET to IAppUpgrade.PATH and decodes a
 * Result<AppUpgradeInfo>; BaseImpl sends it.
 */
package net.cyneza.common.model;

import cc.colorcat.netbird2.MRequest;
import cc.colorcat.netbird2.Method;

import com.google.gson.reflect.TypeToken;

import net.cyneza.common.model.bean.AppUpgradeInfo;

public class AppUpgradeImpl extends BaseImpl<AppUpgradeInfo> implements Api.IAppUpgrade {
    @Override
    protected MRequest.Builder<AppUpgradeInfo> builder() {
        // The empty braces make an anonymous subclass, so Gson can see the generic argument
        // AppUpgradeInfo at run time.
        TypeToken<Result<AppUpgradeInfo>> token = new TypeToken<Result<AppUpgradeInfo>>() {};
        return new MRequest.Builder<>(ResultParser.create(token))
                .path(PATH)
                .method(Method.GET);
    }
}
