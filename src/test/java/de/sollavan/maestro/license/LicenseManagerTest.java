/*
 * Checks that LicenseManager.isValid refuses an unknown address and password, null for both, and a
 * known licensee whose licence has expired.
 */
package de.sollavan.maestro.license;

import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

class LicenseManagerTest {

    @Test
    void unknownAndExpiredCredentialsAreRefused() {
        LicenseManager licenseManager = new LicenseManager();
        assertFalse(licenseManager.isValid("someone@example.org", "secret"));
        assertFalse(licenseManager.isValid(null, null));
        // known credentials whose licence ended in 2023
        assertFalse(licenseManager.isValid("licensee1@licensee1.example", "LICENSE_PASSWORD_1"));
    }
}
