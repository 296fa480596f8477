/*
 * Checks DDApplication.md5 under Robolectric with the app's own application class: the result is
 * lowercase hex with leading zero bytes kept, and empty or null input gives null instead of a
 * digest.
 */
package com.alsavo.app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = DDApplication.class)
public class DDApplicationTest {

    @Test
    public void md5KeepsLeadingZerosAndRefusesEmptyInput() {
        // md5("jk8ssl") = 0000000018e6137ac2caab16074784a6: leading zero bytes must stay
        assertEquals("0000000018e6137ac2caab16074784a6", DDApplication.md5("jk8ssl"));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", DDApplication.md5("abc"));
        assertNull(DDApplication.md5(""));
        assertNull(DDApplication.md5(null));
    }
}
