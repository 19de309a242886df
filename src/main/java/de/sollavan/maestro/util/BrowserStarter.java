/*
 * When the setup flag for opening a browser on start is set, this Spring bean starts a background
 * thread once injection is complete. The thread waits five seconds and then asks the login
 * controller for its last call time. It opens the local web address in the desktop browser only if
 * that call is more than two minutes old. openUrl chooses the launch command from the detected
 * operating system.
 */
package de.sollavan.maestro.util;

import de.sollavan.maestro.controller.LoginControllerImpl;
import de.sollavan.maestro.model.Context;
import de.sollavan.maestro.model.Setup;

import jakarta.annotation.PostConstruct;

import java.io.IOException;
import java.time.Instant;
import java.time.temporal.ChronoUnit;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class BrowserStarter {

    @Autowired
    private Context context;
    @Autowired
    private LoginControllerImpl loginController;

    @PostConstruct
    private void init() {
        if (context.getSetup().getBooleanProperty(Setup.BooleanField.OPEN_BROWSER_ON_START).get()) {
            new Thread(() -> {
                try {
                    // If the sleep is interrupted, the interruption is ignored and the check below
                    // runs after a shorter wait.
                    Thread.sleep(5_000);
                } catch (InterruptedException e) {
                }

                Instant lastCall = loginController.getLastCall();
                // Example: a last call three minutes ago is before the two-minute cutoff, so the
                // browser opens; a call one minute ago skips it.
                if (lastCall.isBefore(Instant.now().minus(2, ChronoUnit.MINUTES))) {
                    openUrl("https://localhost");
                }
            }).

                    start();
        }
    }

    private static void openUrl(String url) {
        System.out.println("open Url " + url);
        try {
            Runtime runtime = Runtime.getRuntime();
            OperationSystems.OperationSystem operationSystem = OperationSystems.get();
            if (operationSystem.isMacOs()) {
                // The command is started but not awaited, and its exit code and output are never
                // read; only an IOException while starting it is printed.
                runtime.exec("open " + url);
            } else if (operationSystem.isUnix()) {
                runtime.exec("xdg-open " + url);
            } else if (operationSystem.isWindows()) {
                runtime.exec("rundll32 url.dll,FileProtocolHandler " + url);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
