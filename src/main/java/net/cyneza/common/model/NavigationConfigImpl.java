/*
 * Sends a GET to /navigation/bottomNavigation with no parameters and parses a Result wrapping
 * NavigationConfig; isValid can then check the decoded bar.
 */
package net.cyneza.common.model;

import cc.colorcat.netbird2.MRequest;
import cc.colorcat.netbird2.Method;

import com.google.gson.reflect.TypeToken;

public class NavigationConfigImpl extends BaseImpl<NavigationConfig> implements Api.INavigationConfig {

    @Override
    protected MRequest.Builder<NavigationConfig> builder() {
        // The anonymous subclass keeps the generic type Result<NavigationConfig> for Gson at
        // runtime.
        TypeToken<Result<NavigationConfig>> token = new TypeToken<Result<NavigationConfig>>() {
        };
        return new MRequest.Builder<>(ResultParser.create(token))
                .path("/navigation/bottomNavigation")
                .method(Method.GET);
    }
}
