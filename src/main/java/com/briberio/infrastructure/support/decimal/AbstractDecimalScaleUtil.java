/*
 * Static helpers that rescale BigDecimal values, with two places and half-up as published
 * defaults.
 */
package com.briberio.infrastructure.support.decimal;

import java.math.BigDecimal;
import java.math.RoundingMode;

public abstract class AbstractDecimalScaleUtil {
    public static final int DEFAULT_SCALE = 2;
    public static final int DEFAULT_ROUNDING_MODE = BigDecimal.ROUND_HALF_UP;

    /**
     * decimal must be non-null; for example 1.005 at scale 2 with HALF_UP gives 1.01.
     */
    public static BigDecimal setScaleNotNull(BigDecimal decimal, int scale, RoundingMode roundingMode) {
        return decimal.setScale(scale, roundingMode);
    }

    public static BigDecimal setScaleNotNull(BigDecimal decimal, int scale, int roundingMode) {
        return decimal.setScale(scale, roundingMode);
    }
}
