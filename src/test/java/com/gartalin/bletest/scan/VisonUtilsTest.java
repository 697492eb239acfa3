/*
 * Checks that getVison turns "sM.N..." into the two digits M and N, so s1.2.0 gives 12, and gives
 * -1 for null, a missing dot, a missing leading s or a non-digit.
 */
package com.gartalin.bletest.scan;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The firmware version that decides between login and upgrade. */
@RunWith(RobolectricTestRunner.class)
public class VisonUtilsTest {

    @Test
    public void versionIsMajorAndMinorDigits() {
        assertEquals(12, VisonUtils.getVison("s1.2.0"));
        assertEquals(11, VisonUtils.getVison("s1.1.0"));
        for (String bad : new String[]{null, "s120", "1.2.0", "sx.2.0"}) {
            assertEquals(-1, VisonUtils.getVison(bad));
        }
    }
}
