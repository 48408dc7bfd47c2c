/*
 * Rounds BigDecimal values to a scale of two places, or to a scale the caller gives.
 */
package br.com.ralronex.core.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
public final class NumberUtils {

    private static final int DEFAULT_SCALE = 2;

    public static BigDecimal formatBigDecimal(BigDecimal value) {
        return formatBigDecimal(value, DEFAULT_SCALE);
    }

    public static BigDecimal formatBigDecimal(BigDecimal value, int scale) {
        // HALF_EVEN sends ties to the even digit, so 2.345 gives 2.34 and 2.355 gives 2.36; a null
        // value throws NullPointerException.
        return value.setScale(scale, RoundingMode.HALF_EVEN);
    }

}
