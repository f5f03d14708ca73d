package net.cyneza.common.model;

import android.support.annotation.NonNull;

import cc.colorcat.netbird2.NetworkData;
import cc.colorcat.netbird2.Parser;
import cc.colorcat.netbird2.Response;

import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;

import net.cyneza.common.util.JsonUtils;

/**
 * Parses the Result envelope and unwraps its data: code 0 gives a success with data, any other
 * code a failure with the envelope's code and msg. A body that is not an envelope keeps the HTTP
 * code and adds the parser message, as GsonParser does; CODE_CONNECT_ERROR stays for connection
 * failures, which never reach a parser.
 */
@SuppressWarnings("unchecked")
public class ResultParser<T> implements Parser<T> {
    private TypeToken<Result<T>> token;

    public static <T> ResultParser<T> create(TypeToken<Result<T>> token) {
        return new ResultParser<>(token);
    }

    private ResultParser(TypeToken<Result<T>> token) {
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
            Result<T> result = JsonUtils.fromJson(data.body().string(), token.getType());
            if (result == null) {
                // An empty body parses to null.
                networkData = NetworkData.newFailure(data.code(), data.msg() + ", empty body");
            } else if (result.getCode() == 0) {
                networkData = NetworkData.newSuccess(result.getData());
            } else {
                networkData = NetworkData.newFailure(result.getCode(), result.getMsg());
            }
        } catch (JsonParseException e) {
            networkData = NetworkData.newFailure(data.code(), data.msg() + ", " + e.getMessage());
        }
        return (NetworkData<? extends T>) networkData;
    }
}
