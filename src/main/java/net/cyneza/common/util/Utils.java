package net.cyneza.common.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Text checks and small platform helpers.
 */
public final class Utils {
    /**
     * A mainland mobile number: 11 digits starting with 13 to 19.
     */
    private static final Pattern MOBILE_PHONE = Pattern.compile("^1[3-9]\\d{9}$");
    /**
     * 6 to 16 visible ASCII characters (letters, digits, punctuation), no spaces.
     */
    private static final Pattern PASSWORD = Pattern.compile("^[\\x21-\\x7E]{6,16}$");
    private static final int NICKNAME_MAX_LENGTH = 16;

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /**
     * True for an http:// or https:// address with something after the scheme; null gives false.
     */
    public static boolean isHttpUrl(String url) {
        if (url == null) {
            return false;
        }
        String lower = url.trim().toLowerCase(Locale.US);
        return (lower.startsWith("http://") && lower.length() > 7)
                || (lower.startsWith("https://") && lower.length() > 8);
    }

    public static boolean isMobilePhone(String phone) {
        return phone != null && MOBILE_PHONE.matcher(phone).matches();
    }

    public static boolean isValidPassword(String password) {
        return password != null && PASSWORD.matcher(password).matches();
    }

    /**
     * True when Color.parseColor accepts the text (#RRGGBB, #AARRGGBB or a colour name).
     */
    public static boolean isValidColor(String color) {
        if (isEmpty(color)) {
            return false;
        }
        try {
            Color.parseColor(color);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * Opens the URI in an external browser; without one the request is only logged.
     */
    public static void openWebBrowser(Context ctx, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            ctx.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            L.e(e);
        }
    }

    /**
     * Nickname input: at most 16 characters, only letters (Chinese included), digits, '_' and
     * '-'; spaces, punctuation and emoji are dropped as they are typed.
     */
    public static void setEtFilter(EditText et) {
        InputFilter charFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                StringBuilder sb = new StringBuilder(end - start);
                for (int i = start; i < end; ++i) {
                    char c = source.charAt(i);
                    if (Character.isLetterOrDigit(c) || c == '_' || c == '-') {
                        sb.append(c);
                    }
                }
                // null keeps the input unchanged.
                return sb.length() == end - start ? null : sb.toString();
            }
        };
        et.setFilters(new InputFilter[]{charFilter, new InputFilter.LengthFilter(NICKNAME_MAX_LENGTH)});
    }

    public static String format(String format, Object... args) {
        return String.format(Locale.US, format, args);
    }

    private Utils() {
        throw new AssertionError("no instance");
    }
}
