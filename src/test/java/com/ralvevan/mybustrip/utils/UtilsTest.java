package com.ralvevan.mybustrip.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void distanceTextSwitchesUnitsAtTheirThresholds() {
        assertEquals("250m", Utils.convertDistanceToStringWithUnit(250f, 0));
        assertEquals("1.5km", Utils.convertDistanceToStringWithUnit(1500f, 0));
        assertEquals("820ft", Utils.convertDistanceToStringWithUnit(250f, 1));
        assertEquals("0.9mi", Utils.convertDistanceToStringWithUnit(1500f, 1));
    }
}
