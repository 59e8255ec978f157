/*
 * Checks that both setScaleNotNull overloads round 2.345 half-up to 2.35 at DEFAULT_SCALE, the
 * second one through DEFAULT_ROUNDING_MODE.
 */
package com.briberio.infrastructure.support.decimal;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.junit.Test;

public class AbstractDecimalScaleUtilTest {

    @Test
    public void bothOverloadsRoundHalfUp() {
        BigDecimal decimal = new BigDecimal("2.345");

        // BigDecimal.equals also compares scale, so this assertion also pins DEFAULT_SCALE to two
        // places.
        assertEquals(new BigDecimal("2.35"), AbstractDecimalScaleUtil.setScaleNotNull(decimal, AbstractDecimalScaleUtil.DEFAULT_SCALE, RoundingMode.HALF_UP));
        assertEquals(new BigDecimal("2.35"), AbstractDecimalScaleUtil.setScaleNotNull(decimal, AbstractDecimalScaleUtil.DEFAULT_SCALE, AbstractDecimalScaleUtil.DEFAULT_ROUNDING_MODE));
    }
}
