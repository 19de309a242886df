/*
 * Boots the program: main prepares the log folder and the permissions of the Maestro folder in the
 * user's home, records the version from the command line, and hands control to JavaFX. JavaFX then
 * calls init, which makes HTTPS connections accept the program's own certificate and starts the
 * Spring context with the properties from props. Next comes start, which publishes a
 * StageReadyEvent carrying the window stage into that context. Last comes stop, which closes
 * everything and ends the JVM. Errors in main are logged and collected by ErrorLogReporter, which
 * sends its report whether startup failed or not.
 */
package de.sollavan.maestro;

import de.sollavan.maestro.util.ErrorLogReporter;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermission;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.stage.Stage;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * Einstéigspunkt in die Anwendung.
 *
 */
@EnableAutoConfiguration
@SpringBootApplication
public class LauncherApplication extends Application {
    private static final Logger LOGGER = LoggerFactory.getLogger(LauncherApplication.class);
    /**
     * Public and mutable; setVersion overwrites it from the command-line arguments, and without
     * arguments it keeps this initial value.
     */
    public static String VERSION = "0.0.0";
    /**
     * Assigned in init; JavaFX runs init before start and stop, which both use it.
     */
    private ConfigurableApplicationContext applicationContext;

    /**
     * Start der Anwendung. Der Einsprungspunkt.
     *
     * @param args Parameter von der Kommandozeile.
     */
    public static void main(final String[] args) {
        try {
            creadeLogDirs();
            setVersion(args);
            String os = System.getProperty("os.name");
            LOGGER.info("Start Maestro " + VERSION + " on OS: " + os);
            // launch blocks until the JavaFX application ends and calls init, start and stop in
            // that order.
            launch(LauncherApplication.class, args);
        } catch (Exception e) {
            // The exception is logged and recorded for the error report instead of propagating out
            // of main.
            LOGGER.warn("Fehler " + e.getMessage(), e);
            ErrorLogReporter.getInstance().addError("LauncherApplication.main", e);
        } finally {
            //Side Effect da wir die Exception zerstören
            ErrorLogReporter.getInstance().send();
        }
    }

    /**
     * mkdirs returns true only when it actually created a folder, so the message appears on a
     * first run or after the folder was deleted, not on every start.
     */
    private static void creadeLogDirs() {
        String logDir = System.getProperty("user.home") + "/Maestro/cache/logs/";
        boolean mkdirs = new File(logDir).mkdirs();
        if (mkdirs) {
            LOGGER.info("Created log directory: " + logDir);
        }
        String homeDir = System.getProperty("user.home");
        // Always asume / as Directorty-Seperator. Also on windows
        Path maestroPath = Paths.get(homeDir + "/Maestro");

        // Owner and group get read, write and execute and others get read and execute, which is
        // mode 775 on the Maestro folder.
        Set<PosixFilePermission> perms = new HashSet<>();
        try {
            //add owners permission
            perms.add(PosixFilePermission.OWNER_READ);
            perms.add(PosixFilePermission.OWNER_WRITE);
            perms.add(PosixFilePermission.OWNER_EXECUTE);

            //add group permissions
            perms.add(PosixFilePermission.GROUP_READ);
            perms.add(PosixFilePermission.GROUP_WRITE);
            perms.add(PosixFilePermission.GROUP_EXECUTE);

            //add others permissions, without write, so other local users cannot change the folder
            perms.add(PosixFilePermission.OTHERS_READ);
            perms.add(PosixFilePermission.OTHERS_EXECUTE);
        } catch (Exception e) {
            LOGGER.warn("Error while setting file permissions", e);
        }

        try {
            // File systems without POSIX attributes, such as those on Windows, throw
            // UnsupportedOperationException here; the catch only logs it so startup goes on.
            Files.setPosixFilePermissions(maestroPath, perms);
        } catch (Exception e) {
            LOGGER.warn("Error while setting file permissions", e);
        }
    }

    /**
     * Erzeugt die Properties um den SpringBoot zu starten.
     *
     * @return Properties für den SpringBoot/
     */
    public static Properties props() {
        // Each call builds a fresh Properties object. init passes it to Spring, and
        // trustOwnCertificate reads the keystore password and alias from it, so both always use
        // the same keystore settings.
        Properties properties = new Properties();
        properties.setProperty("file.encoding", "UTF-8");
        properties.setProperty("spring.servlet.multipart.max-file-size", "10000MB");
        properties.setProperty("spring.servlet.multipart.max-request-size", "10000MB");

        // The server speaks HTTPS on port 443 using the bundled PKCS12 keystore under the alias
        // below.
        properties.setProperty("server.port", "443");
        properties.setProperty("server.ssl.key-store-type", "PKCS12");
        properties.setProperty("server.ssl.key-store", "classpath:keystore/maestro.p12");
        properties.setProperty("server.ssl.key-store-password", "KEYSTORE_PASSWORD_PLACEHOLDER");
        properties.setProperty("server.ssl.key-alias", "maestro");
        properties.setProperty("server.ssl.enabled", "true");

        properties.setProperty("trust.store=classpath", "classpath:keystore/maestro.p12");
        properties.setProperty("trust.store.password", "changeit");

        properties.setProperty("spring.datasource.initialization-mode", "always");
        properties.setProperty("spring.datasource.maxActive", "1");
        properties.setProperty("spring.jpa.database-platform", "de.sollavan.maestro.model.database.SQLDialect");
        // Hibernate's update mode adjusts the schema to the entities at startup instead of only
        // validating it.
        properties.setProperty("spring.jpa.hibernate.ddl-auto", "update");
        properties.setProperty("spring.jpa.show-sql", "false");


        // Flyway baselines an existing database that has no migration history instead of failing,
        // and skips validation of migrations already applied.
        properties.setProperty("spring.flyway.baselineOnMigrate", "true");
        properties.setProperty("spring.flyway.validateOnMigrate", "false");

        return properties;
    }

    @Override
    public void init() {
        // The trust setup is installed before the Spring context starts, so HttpsURLConnection
        // calls made during Spring startup already use it.
        trustOwnCertificate();
        applicationContext = new SpringApplicationBuilder(LauncherApplication.class)
                .properties(props()).build().run();
    }

    /**
     * HTTPS connections trust the JVM's default certificates and the program's own certificate
     * (keystore/maestro.p12, which the server on localhost presents). Host names are checked as
     * usual.
     */
    private static void trustOwnCertificate() {
        try {
            Properties properties = props();
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            // If the resource is missing the stream is null, and KeyStore.load then yields an
            // empty keystore, so ownCertificate becomes null and every server falls back to the
            // default check.
            try (InputStream in = LauncherApplication.class.getResourceAsStream("/keystore/maestro.p12")) {
                keyStore.load(in, properties.getProperty("server.ssl.key-store-password").toCharArray());
            }
            Certificate ownCertificate = keyStore.getCertificate(properties.getProperty("server.ssl.key-alias"));
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // Passing null loads the JVM's default trust store.
            factory.init((KeyStore) null);
            // The first trust manager of the default algorithm is the X509 one, hence the cast.
            X509TrustManager defaultTrustManager = (X509TrustManager) factory.getTrustManagers()[0];
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, new X509TrustManager[]{new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain,
                                               String authType) throws CertificateException {
                    defaultTrustManager.checkClientTrusted(chain, authType);
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain,
                                               String authType) throws CertificateException {
                    // Only the leaf certificate is compared. An exact match with the bundled
                    // certificate is accepted without further chain checks, and every other chain
                    // goes through the JVM's default validation.
                    if (!chain[0].equals(ownCertificate)) {
                        defaultTrustManager.checkServerTrusted(chain, authType);
                    }
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return defaultTrustManager.getAcceptedIssuers();
                }
            }}, new SecureRandom());
            // This applies only to HttpsURLConnection instances created after this call; other
            // HTTP clients keep their own TLS settings.
            HttpsURLConnection.setDefaultSSLSocketFactory(
                    context.getSocketFactory());
        } catch (Exception e) {
            // On any failure the stack trace is printed and the JVM's default trust settings stay
            // in effect.
            e.printStackTrace();
        }
    }

    @Override
    public void start(final Stage stage) {
        // MaestroApplication listens for this event and builds the window from the stage it
        // carries.
        applicationContext.publishEvent(new StageReadyEvent(stage));
    }

    @Override
    public void stop() throws Exception {
        super.stop();
        // Platform.exit ends the JavaFX toolkit, closing the context runs @PreDestroy methods such
        // as MaestroApplication.shutdown, and System.exit(0) then ends the JVM even if non-daemon
        // threads are still running.
        Platform.exit();
        applicationContext.close();
        System.exit(0);
    }

    private static void setVersion(String[] args) {
        System.out.println(args.length);
        // Each argument overwrites VERSION, so the last one wins: for args "1.2" and "beta" the
        // version becomes "beta".
        for (String arg : args) {
            VERSION = arg;
            System.out.println("Set VERSION to " + arg);
        }
        // Only prints a message; VERSION itself keeps its initial value.
        if (args == null || args.length == 0) {
            System.out.println("Set VERSION to unknown");
        }
        ErrorLogReporter errorLogReporter = ErrorLogReporter.getInstance();
        // The version is attached to every later error report.
        errorLogReporter.addInfo("version", VERSION);
    }

    public static String getVersion() {
        return VERSION;
    }

    /**
     * Event um die Anwendung zu starten.
     */
    public static class StageReadyEvent extends ApplicationEvent {
        private static final long serialVersionUID = 3120350497481959686L;

        /**
         * Erzeugung des Events.
         *
         * @param stage Stage
         */
        public StageReadyEvent(final Stage stage) {
            // The stage is stored as the event source, and getStage casts it back.
            super(stage);
        }

        /**
         * Holt die Stage.
         *
         * @return Stage
         */
        public Stage getStage() {
            return (Stage) getSource();
        }
    }
}
