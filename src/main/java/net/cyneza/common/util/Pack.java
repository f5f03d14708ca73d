package net.cyneza.common.util;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * A message for CandyBox: a type that eaters switch on, and an optional candy (payload).
 */
public final class Pack {
    private final String mType;
    private final Object mCandy;

    private Pack(@NonNull String type, @Nullable Object candy) {
        mType = type;
        mCandy = candy;
    }

    /**
     * A pack of the given type without candy.
     */
    public static Pack empty(@NonNull String type) {
        return new Pack(type, null);
    }

    public static Pack pack(@NonNull String type, @Nullable Object candy) {
        return new Pack(type, candy);
    }

    @NonNull
    public String getType() {
        return mType;
    }

    @Nullable
    public Object getCandy() {
        return mCandy;
    }
}
