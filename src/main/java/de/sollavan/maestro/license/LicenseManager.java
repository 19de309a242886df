/*
 * Checks a licence name and password against a fixed in-memory list of licences, each carrying an
 * end instant. The constructor fills the list and no method changes it afterwards.
 * isValid(Context) reads the credentials from the setup, delegates to the string overload, and
 * records the user and the result with the error log reporter. getValidEndOfLicense matches the
 * same way but returns the end instant of a running licence instead of a flag.
 */
package de.sollavan.maestro.license;

import de.sollavan.maestro.model.Context;
import de.sollavan.maestro.model.Setup;
import de.sollavan.maestro.util.ErrorLogReporter;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.springframework.stereotype.Component;

@Component
public class LicenseManager {

    /**
     * One licence: the licensee's e-mail, its password, and the instant from which it no longer
     * counts as valid.
     */
    record License(String email, String password, Instant endOfLicense) {
    }

    /**
     * Several entries may share an e-mail, and the lookups visit the matching entries in list
     * order.
     */
    private final List<License> licenseList = new ArrayList<>();

    public LicenseManager() {
        licenseList.add(new License("licensee1@licensee1.example", "LICENSE_PASSWORD_1",
            Instant.parse("2023-11-01T00:00:00.00Z")));
        licenseList.add(new License("licensee2@licensee2.example", "LICENSE_PASSWORD_2",
            Instant.parse("2024-07-01T00:00:00.00Z")));
        licenseList.add(new License("licensee3@licensee3.example", "LICENSE_PASSWORD_3",
            Instant.parse("2024-09-01T00:00:00.00Z")));
        licenseList.add(new License("licensee4@licensee4.example", "LICENSE_PASSWORD_4",
            Instant.parse("2026-11-01T00:00:00.00Z")));
        licenseList.add(new License("licensee5@licensee5.example", "LICENSE_PASSWORD_5",
            Instant.parse("2025-01-01T00:00:00.00Z")));
        licenseList.add(new License("licensee6@licensee6.example", "LICENSE_PASSWORD_6",
            Instant.parse("2025-05-01T00:00:00.00Z")));
        licenseList.add(new License("licensee7@licensee7.example", "LICENSE_PASSWORD_7",
            Instant.parse("2028-05-01T00:00:00.00Z")));
    }

    public boolean isValid(Context context) {
        final String user = context.getSetup().getTextProperty(Setup.TextField.LICENZE_USERNAME)
            .get();
        final String pass = context.getSetup().getTextProperty(Setup.TextField.LICENZE_PASSWORD)
            .get();
        // Only the user name and the boolean outcome go to the reporter, not the password.
        boolean valid = isValid(user, pass);
        final ErrorLogReporter errorLogReporter = ErrorLogReporter.getInstance();
        errorLogReporter.addInfo("user", user);
        errorLogReporter.addInfo("isValid", "" + valid);
        return valid;
    }

    /**
     * Both the e-mail and the password are compared ignoring case, and equalsIgnoreCase returns
     * false for a null argument, so null credentials give false. Among entries with the same
     * e-mail, the first whose password matches decides the result, even when it has expired.
     */
    public boolean isValid(final String email, final String pass) {
        final List<License> all = licenseList.stream()
            .filter(
                license -> license.email().equalsIgnoreCase(email)
            )
            .toList();
        for (License license : all) {
            if (license.password().equalsIgnoreCase(pass)) {
                // Valid only strictly before the end instant, so at that exact instant the licence
                // already counts as expired.
                return Instant.now().isBefore(license.endOfLicense());
            }
        }
        return false;
    }

    public Optional<Instant> getValidEndOfLicense(Context context) {
        final String email = context.getSetup().getTextProperty(Setup.TextField.LICENZE_USERNAME)
            .get();
        final String pass = context.getSetup().getTextProperty(Setup.TextField.LICENZE_PASSWORD)
            .get();

        final List<License> all = licenseList.stream()
            .filter(
                license -> license.email().equalsIgnoreCase(email)
            )
            .toList();
        // Unlike isValid, an expired match does not end the search, so a later running entry with
        // the same e-mail and password is still found.
        for (License license : all) {
            if (license.password().equalsIgnoreCase(pass)) {
                if (Instant.now().isBefore(license.endOfLicense())) {
                    return Optional.of(license.endOfLicense());
                }
            }
        }
        // Empty when nothing matches or every match has expired.
        return Optional.empty();
    }

}
