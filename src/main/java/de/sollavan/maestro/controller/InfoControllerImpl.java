/*
 * Answers the info endpoints by delegating each one to a single source. The version comes from the
 * launcher class and the license end from the LicenseManager, which is evaluated against the
 * shared Context. The free memory percentage comes from the JVM stats service. No state is kept
 * between calls.
 */
package de.sollavan.maestro.controller;

import de.sollavan.maestro.LauncherApplication;
import de.sollavan.maestro.license.LicenseManager;
import de.sollavan.maestro.model.Context;
import de.sollavan.maestro.service.JVMStatsStatsService;

import java.time.Instant;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class InfoControllerImpl implements InfoController {

    @Autowired
    private LicenseManager licenseManager;

    @Autowired
    private JVMStatsStatsService jvmStatsStatsService;

    @Autowired
    private Context context;

    @Override
    public String getVersion() {
        return LauncherApplication.getVersion();
    }

    @Override
    public String getLicenseValidTo() {
        Optional<Instant> validEndOfLicense = licenseManager.getValidEndOfLicense(context);
        // An instant is rendered in ISO-8601 form by Instant.toString; an empty result, meaning no
        // valid license end, yields the text "Ungültig".
        return validEndOfLicense.map(Instant::toString).orElse("Ungültig");
    }

    @Override
    public int getFreeMemoryPercent() {
        return jvmStatsStatsService.getFreeMemoryPercent();
    }
}
