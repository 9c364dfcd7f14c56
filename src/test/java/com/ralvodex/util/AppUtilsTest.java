/*
 * Checks formatSize at unit edges: bytes up to 1023, then whole KB and MB, and gigabytes with one
 * decimal.
 */
package com.ralvodex.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {
    @Test
    public void sizesReadInTheLargestWholeUnitAndGigabytesWithOneDecimal() {
        // 12 MB + 300 KB reads "12 MB"; 3 << 29 is 1.5 GB; 5 << 40 reads "5120.0 GB", so GB is the
        // top unit.
        long[] bytes = {0, 1023, 1024, 12 * 1048576L + 300 * 1024, 1023L << 20, 3L << 29, 5L << 40};
        String[] text = {"0 B", "1023 B", "1 KB", "12 MB", "1023 MB", "1.5 GB", "5120.0 GB"};
        for (int i = 0; i < bytes.length; i++) {
            assertEquals(text[i], AppUtils.formatSize(bytes[i]));
        }
    }
}
