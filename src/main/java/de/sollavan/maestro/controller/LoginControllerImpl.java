/*
 * Answers connect requests and remembers when the last one arrived. A single shared timestamp is
 * written on each connect and exposed through getLastCall for other code to read.
 */
package de.sollavan.maestro.controller;

import java.time.Instant;

import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;

/**
 * Bei jedem connect muss das flag timer neu gesetzt werden.
 */

@Controller
@Scope(ConfigurableListableBeanFactory.SCOPE_SINGLETON)
public class LoginControllerImpl implements LoginController {

    /**
     * Volatile because request threads write it while other threads read it; Instant.MIN means no
     * connect has happened yet.
     */
    private volatile Instant lastCall = Instant.MIN;

    @Override
    public ResponseEntity<Boolean> connect() {

        // The timestamp is refreshed before answering, so a reader sees the newest call even while
        // the response is still being sent.
        lastCall = Instant.now();

        return new ResponseEntity<>(true, HttpStatus.OK);
    }

    public Instant getLastCall() {
        return lastCall;
    }
}
