/*
 * Adapts Gson to the netbird2 Parser interface. The response body is read as a string and decoded
 * into the type captured by the TypeToken, and the outcome is wrapped in NetworkData as either a
 * success or a failure.
 */
package net.cyneza.common.model;

import android.support.annotation.NonNull;

import cc.colorcat.netbird2.NetworkData;
import cc.colorcat.netbird2.Parser;
import cc.colorcat.netbird2.Response;

import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;

import net.cyneza.common.util.JsonUtils;

@SuppressWarnings("unchecked")
public class GsonParser<T> implements Parser<T> {
    private TypeToken<T> token;

    /**
     * A null token is rejected here, so parse always has a type to decode into.
     */
    public GsonParser(TypeToken<T> token) {
        if (token == null) {
            throw new NullPointerException("token == null");
        }
        this.token = token;
    }

    @NonNull
    @Override
    public NetworkData<? extends T> parse(@NonNull Response data) throws IOException {
        NetworkData networkData;
        try {
            // Only a JsonParseException becomes a failure result; an IOException from reading the
            // body goes on to the caller.
            T t = JsonUtils.fromJson(data.body().string(), token.getType());
            networkData = NetworkData.newSuccess(t);
        } catch (JsonParseException e) {
            // The failure keeps the response code and joins the response message and the Gson
            // message with a comma, e.g. msg OK and error X give OK, X.
            networkData = NetworkData.newFailure(data.code(), data.msg() + ", " + e.getMessage());
        }
        // The raw NetworkData is cast back to the generic type, which is why the class suppresses
        // unchecked warnings.
        return (NetworkData<? extends T>) networkData;
    }
}
