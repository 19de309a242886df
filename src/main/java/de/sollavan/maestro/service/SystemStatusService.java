/*
 * Logs the Java version, the Java home and the user name once at startup, as a record of the
 * runtime the application runs on.
 */
package de.sollavan.maestro.service;

import jakarta.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class SystemStatusService {


    private final static Logger LOGGER = LoggerFactory.getLogger(SystemStatusService.class);



    /**
     * Spring calls this after the bean is built; it only logs and keeps no state.
     */
    @PostConstruct
    public void postInit() {
        LOGGER.info( "SystemStatusService" );

        String version = System.getProperty( "java.version" );
        LOGGER.info( "Java Version " + version );

        String javaHome = System.getProperty( "java.home" );
        LOGGER.info( "Java Home " + javaHome );

        String user = System.getProperty( "user.name" );
        LOGGER.info( "User " + user );

    }

}
