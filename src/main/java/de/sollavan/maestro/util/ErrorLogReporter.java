/*
 * Collects diagnostic key-value text in one process-wide instance and posts it over HTTP as a
 * single plain-text report. Info entries start with six JVM system properties and are kept across
 * sends. Error entries are cleared on every send, and send does nothing while no error is stored.
 * Each entry in the report is followed by a blank line. uploadLogs posts the report with a JSON
 * content type and 300-second timeouts, logging and swallowing any failure.
 */
package de.sollavan.maestro.util;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ErrorLogReporter {

    private static final Logger LOGGER = LoggerFactory.getLogger(ErrorLogReporter.class);
    /**
     * Created lazily by getInstance on first use.
     */
    private static ErrorLogReporter INSTANCE;
    /**
     * A later put with the same key overwrites the earlier entry; ConcurrentHashMap rejects null
     * keys and null values with a NullPointerException.
     */
    private final Map<String, String> errorMap = new ConcurrentHashMap<>();
    private final Map<String, String> infoMap = new ConcurrentHashMap<>();

    public static ErrorLogReporter getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ErrorLogReporter();
        }
        return INSTANCE;
    }

    private ErrorLogReporter() {
        fillSystemPropertyInfos();
    }

    private void fillSystemPropertyInfos() {
        fillInfoPoperty("user.name",
                "java.home",
                "java.version",
                "os.name",
                "os.version",
                "os.arch");
    }

    /**
     * Called only from send, so the date info entry holds the time of the last send, formatted as
     * day-month-year with a 24-hour clock.
     */
    private void fillDate() {
        LocalDateTime now = LocalDateTime.now();
        System.out.println("Before formatting: " + now);
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm:ss");
        String formattedDate = now.format(formatter);
        infoMap.put("datum", formattedDate);
    }

    private void fillInfoPoperty(String... names) {
        for (String name : names) {
            infoMap.put(name, System.getProperty(name));
        }
    }

    public void addInfo(String key, String value) {
        infoMap.put(key, value);
    }

    /**
     * Flattens the exception into text: a Message line, which reads null when the exception has no
     * message, then one line per stack frame. Causes and suppressed exceptions are not included.
     */
    public void addError(String key, Exception exception) {
        String message = exception.getMessage();
        StringBuilder text = new StringBuilder("Message=" + message + " " + System.lineSeparator());
        StackTraceElement[] stackTrace = exception.getStackTrace();
        text.append("stackTrace=").append(System.lineSeparator());
        for (StackTraceElement stackTraceElement : stackTrace) {
            text.append(stackTraceElement.toString()).append(System.lineSeparator());
        }
        addError(key, text.toString());
    }

    public void addError(String key, String value) {
        errorMap.put(key, value);
    }

    public void send() {
        // Errors are cleared before the upload starts, so entries whose upload fails are not kept
        // for a later send.
        if (!errorMap.isEmpty()) {
            fillDate();
            StringBuilder sb = new StringBuilder();
            sb.append("Error Log").append(System.lineSeparator());
            sb.append("InfoMap").append(System.lineSeparator());
            infoMap.forEach((key, value) -> sb.append(key).append(" = ").append(value).append(System.lineSeparator()).append(System.lineSeparator()));
            sb.append("ErrorMap").append(System.lineSeparator());
            errorMap.forEach((key, value) -> sb.append(key).append(" = ").append(value).append(System.lineSeparator()).append(System.lineSeparator()));
            errorMap.clear();
            uploadLogs(sb.toString());
        }
    }

    /**
     * The target URL joins a fixed host, an API path and the errorlog segment; the response body
     * returned by the private overload is discarded here.
     */
    public void uploadLogs(String content) {
        LOGGER.info("uploadErrorLogs");
        String hostUrl = "https://maestro.example";
        String cloudUrl = "/api/maestro/v2/";
        String url = hostUrl + cloudUrl + "errorlog/";
        LOGGER.info("uploadLogs zeichen länge " + content.length());
        uploadLogs(url, content);
        LOGGER.info("uploadErrorLogs fertig");
    }

    /**
     * Returns the response body, or null when building or sending the request throws; a new
     * HttpClient is built for every call.
     */
    private String uploadLogs(String urlName, String body) {
        try {
            HttpRequest request = HttpRequest
                    .newBuilder(URI.create(urlName))
                    .header("content-type", "application/json")
                    .timeout(Duration.of(300, ChronoUnit.SECONDS))
                    .POST(HttpRequest.BodyPublishers.ofString(body))
                    .build();
            LOGGER.debug("rufe url auf: " + urlName + " start");
            return HttpClient.newBuilder()
                    .connectTimeout(Duration.of(300, ChronoUnit.SECONDS))
                    .build()
                    .send(request, HttpResponse.BodyHandlers.ofString()).body();
        } catch (Exception e) {
            LOGGER.error("Fehler beim UploadLogs von " + urlName + " " + e.getMessage(), e);
            return null;
        } finally {
            LOGGER.debug("rufe url auf: " + urlName + " done");
        }
    }
}
