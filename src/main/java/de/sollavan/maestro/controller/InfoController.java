/*
 * Declares plain-text info endpoints for the running server: its version, the end of its license
 * validity and the share of free memory.
 */
package de.sollavan.maestro.controller;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@Tag(name = "InfoController", description = "InfoController")
@RestController
public interface InfoController {

    @Operation(summary = "Versionnummer")
    @RequestMapping(value = "/info/version", method = RequestMethod.GET)
    String getVersion();

    @Operation(summary = "Lizenz ist gültig bis")
    @RequestMapping(value = "/info/licensevalidto", method = RequestMethod.GET)
    String getLicenseValidTo();

    /**
     * Returned as a whole number of percent.
     */
    @Operation(summary = "Freier RAM Speicher in Prozent")
    @RequestMapping(value = "/info/freememorypercent", method = RequestMethod.GET)
    int getFreeMemoryPercent();
}
