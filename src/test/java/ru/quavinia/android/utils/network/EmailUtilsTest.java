/*
 * Feeds EmailUtils.isValidEmail padded, null, empty, partial and comma-joined inputs, expecting
 * true only for one complete address.
 */
package ru.quavinia.android.utils.network;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The address check of the login, registration and feedback forms.
 */
public class EmailUtilsTest {

    @Test
    public void wholeAddressesPassAndEverythingElseIsRefused() {
        assertTrue(EmailUtils.isValidEmail("olga@mail.ru"));
        // Surrounding spaces are accepted, as are plus tags, dots in the local part and nested
        // subdomains.
        assertTrue(EmailUtils.isValidEmail(" olga.k+news@sub.host.com "));
        assertFalse(EmailUtils.isValidEmail(null));
        assertFalse(EmailUtils.isValidEmail(""));
        assertFalse(EmailUtils.isValidEmail("olga"));
        assertFalse(EmailUtils.isValidEmail("olga@"));
        assertFalse(EmailUtils.isValidEmail("@mail.ru"));
        assertFalse(EmailUtils.isValidEmail("olga@mail ru"));
        // Two addresses in one string are refused, even though each is complete.
        assertFalse(EmailUtils.isValidEmail("olga@mail.ru, ivan@mail.ru"));
    }
}
