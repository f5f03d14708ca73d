package net.cyneza.common.util;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Money formatting: format gives at most two decimals without trailing zeros (80, 80.5),
 * formatPrice the currency symbol and exactly two decimals (¥80.00). Halves round up.
 */
public final class FloatNumberUtil {
    private static final String CURRENCY_SYMBOL = "¥";

    public static String format(double number) {
        return build("0.##").format(number);
    }

    public static String formatPrice(double price) {
        return CURRENCY_SYMBOL + build("0.00").format(price);
    }

    public static String getCurrenySymbol() {
        return CURRENCY_SYMBOL;
    }

    /**
     * A new format each call, as DecimalFormat is not thread-safe; US symbols keep '.' as the
     * decimal point.
     */
    private static DecimalFormat build(String pattern) {
        DecimalFormat format = new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.US));
        format.setRoundingMode(RoundingMode.HALF_UP);
        return format;
    }

    private FloatNumberUtil() {
        throw new AssertionError("no instance");
    }
}
