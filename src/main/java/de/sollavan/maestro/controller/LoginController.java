/*
 * Declares the connect endpoint. A client calls it to check that the server is reachable, and it
 * answers with a JSON boolean.
 */
package de.sollavan.maestro.controller;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@Tag(name = "Login", description = "Login zur Maestro Server")
@RestController
public interface LoginController {

    /**
     * A successful call answers true with status 200.
     */
    @Operation(summary = "gibt true zurück wenn eine Verbindung besteht")
    @RequestMapping(value = "/connect", produces = { MediaType.APPLICATION_JSON_VALUE }, method = RequestMethod.GET)
    ResponseEntity<Boolean> connect();
}
