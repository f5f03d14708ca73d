/*
 * Builds the GET request to /navigation/userAgreement with no parameters, with the reply parsed as
 * Result<UserAgreement>; the class holds no state.
 */
package net.cyneza.common.model;

import cc.colorcat.netbird2.MRequest;
import cc.colorcat.netbird2.Method;

import com.google.gson.reflect.TypeToken;

/**
 * 协议
 */

public class UserAgreementImpl extends BaseImpl<UserAgreement> implements Api.IUserAgreement {

    @Override
    protected MRequest.Builder<UserAgreement> builder() {
        // The anonymous TypeToken subclass keeps the generic Result type at runtime.
        final TypeToken<Result<UserAgreement>> type = new TypeToken<Result<UserAgreement>>(){};
        return new MRequest.Builder<>(ResultParser.create(type)).path("/navigation/userAgreement").method(Method.GET);
    }

}
