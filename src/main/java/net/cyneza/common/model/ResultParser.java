package net.cyneza.common.model;

import android.support.annotation.NonNull;

import cc.colorcat.netbird2.NetworkData;
import cc.colorcat.netbird2.Parser;
import cc.colorcat.netbird2.Response;

import com.google.gson.reflect.TypeToken;

import java.io.IOException;

/**
 * Parses the Result envelope with GsonParser and unwraps its data: code 0 gives a success with
 * data, any other code a failure with the envelope's code and msg. A body that is not an envelope
 * fails as in GsonParser (the HTTP code and the parser message); CODE_CONNECT_ERROR stays for
 * connection failures, which never reach a parser.
 */
public class ResultParser<T> implements Parser<T> {
    private final GsonParser<Result<T>> envelope;

    public static <T> ResultParser<T> create(TypeToken<Result<T>> token) {
        return new ResultParser<>(token);
    }

    private ResultParser(TypeToken<Result<T>> token) {
        envelope = new GsonParser<>(token);
    }

    @NonNull
    @Override
    public NetworkData<? extends T> parse(@NonNull Response data) throws IOException {
        NetworkData<? extends Result<T>> parsed = envelope.parse(data);
        Result<T> result = parsed.data;
        if (!parsed.isSuccess) {
            return NetworkData.newFailure(parsed.code, parsed.msg);
        } else if (result == null) {
            // An empty body parses to null.
            return NetworkData.newFailure(data.code(), data.msg() + ", empty body");
        } else if (result.getCode() == 0) {
            return NetworkData.newSuccess(result.getData());
        }
        return NetworkData.newFailure(result.getCode(), result.getMsg());
    }
}
