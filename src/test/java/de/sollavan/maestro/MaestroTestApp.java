/*
 * Boots the full program once per test JVM and gives the tests helpers to reach it. Construction
 * first clears the database and the backups in the user's Maestro folder and writes a setup file.
 * It then picks free ports, starts a separate story server process, starts the JavaFX platform and
 * the Spring context, and publishes a stage-ready event on the FX thread. The constructor returns
 * only once the global editor exists. After that, the instance methods send HTTPS requests with
 * basic auth and read beans and the current program. The static helpers walk node trees, run code
 * on the FX thread, query SQLite files and poll conditions.
 */
package de.sollavan.maestro;

import de.sollavan.maestro.controller.LayerController;
import de.sollavan.maestro.model.ContextImpl;
import de.sollavan.maestro.model.web.WebLayer;
import de.sollavan.maestro.programs.Program;
import de.sollavan.maestro.programs.ProgramManager;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.text.Text;
import javafx.stage.Stage;
import javafx.stage.Window;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.util.FileSystemUtils;

/**
 * Starts the whole program once per test JVM the way LauncherApplication does (Spring context with
 * props(), then the StageReadyEvent with a real stage) on a free port, and talks to its REST API.
 */
public final class MaestroTestApp {

    /**
     * Created lazily by get() and shared by every test, so the database is reset only once per
     * JVM.
     */
    private static MaestroTestApp instance;

    private final ConfigurableApplicationContext context;
    private final int port;
    private final HttpClient client;

    private MaestroTestApp() throws Exception {
        Path maestro = Path.of(System.getProperty("user.home"), "Maestro");
        // Deleting the database file and the Backup folder first gives each run a fresh database.
        Files.deleteIfExists(maestro.resolve("maestroDatabase.db"));
        FileSystemUtils.deleteRecursively(maestro.resolve("Backup"));
        Files.createDirectories(maestro.resolve("Setup"));
        // Keeps the browser from opening on start; the settings test expects this value to be
        // seeded.
        Files.writeString(maestro.resolve("Setup/setup.properties"), "isOpenBrowserOnStart=false\n");
        // Port 0 lets the operating system choose a free port; the socket is closed again so the
        // server can bind to that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // Set as a system property before the Spring context starts, so the server reads it when
        // it binds.
        System.setProperty("server.port", String.valueOf(port));
        startStoryServer(maestro.getParent().resolve("stories"));
        // Platform.startup must finish before any Stage is created, and the future blocks until
        // the FX toolkit is running.
        CompletableFuture<Void> started = new CompletableFuture<>();
        Platform.startup(() -> started.complete(null));
        started.get();
        context = new SpringApplicationBuilder(LauncherApplication.class).properties(LauncherApplication.props()).run();
        // A Stage must be built on the FX thread, which is why runLater is used here.
        Platform.runLater(() -> context.publishEvent(new LauncherApplication.StageReadyEvent(new Stage())));
        // Startup counts as finished only once the global editor exists, with a limit of 180 s.
        waitFor(() -> bean(ContextImpl.class).getGlobalEditor() != null, 180);

        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(null, new TrustManager[]{new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        }}, new SecureRandom());
        client = HttpClient.newBuilder().sslContext(ssl).build();
    }

    /**
     * Starts the story server stand-in from stubs/ on a free port and points storyServerUrl at it.
     */
    private static void startStoryServer(Path folder) throws Exception {
        Files.createDirectories(folder);
        int storyPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            storyPort = socket.getLocalPort();
        }
        // Runs stubs/StoryServer.java with the JDK's java launcher in source-file mode and passes
        // it the port and the folder; the child's output goes to this console.
        Process server = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "stubs/StoryServer.java", String.valueOf(storyPort), folder.toString()).inheritIO().start();
        // The child process is destroyed when this JVM shuts down.
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        // storyServerUrl is set as a system property that points at localhost and the chosen port.
        System.setProperty("storyServerUrl", "http://localhost:" + storyPort);
    }

    /**
     * Synchronized so that tests running in parallel cannot build two instances.
     */
    public static synchronized MaestroTestApp get() throws Exception {
        if (instance == null) {
            instance = new MaestroTestApp();
        }
        return instance;
    }

    public <T> T bean(Class<T> type) {
        return context.getBean(type);
    }

    public Program current() {
        return bean(ProgramManager.class).getCurrentProgram();
    }

    public HttpResponse<String> call(String method, String path, String json) throws IOException, InterruptedException {
        // Uses the fixed test login for every request made through this overload.
        return call(method, path, json, "Maestro", "Maestro!");
    }

    public HttpResponse<String> call(String method, String path, String json, String user, String password)
            throws IOException, InterruptedException {
        HttpRequest.Builder builder = HttpRequest.newBuilder(URI.create("https://localhost:" + port + path));
        // A null user sends no Authorization header, which tests access without login.
        if (user != null) {
            builder.header("Authorization", "Basic " + Base64.getEncoder()
                    .encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8)));
        }
        // A null json sends an empty body with no Content-Type header.
        if (json == null) {
            builder.method(method, HttpRequest.BodyPublishers.noBody());
        } else {
            builder.header("Content-Type", "application/json").method(method, HttpRequest.BodyPublishers.ofString(json));
        }
        return client.send(builder.build(), HttpResponse.BodyHandlers.ofString());
    }

    public HttpResponse<byte[]> bytes(String path) throws IOException, InterruptedException {
        // Sends no Authorization header, so it only reaches paths that are open without login,
        // such as /public/snapshot.
        HttpRequest request = HttpRequest.newBuilder(URI.create("https://localhost:" + port + path)).build();
        return client.send(request, HttpResponse.BodyHandlers.ofByteArray());
    }

    public HttpResponse<String> upload(String path, String fileName, byte[] content) throws IOException, InterruptedException {
        String boundary = "----maestro-test";
        // Builds a multipart/form-data body by hand: a part header that names the field file and
        // the given file name, then the raw bytes, then the closing boundary.
        byte[] head = ("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName
                + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8);
        byte[] tail = ("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8);
        // The three arrays are laid end to end. The tail is 24 bytes, so a 120-byte head with 500
        // bytes of content puts the content at offset 120 and the tail at 620, for 644 bytes in
        // all.
        byte[] body = new byte[head.length + content.length + tail.length];
        System.arraycopy(head, 0, body, 0, head.length);
        System.arraycopy(content, 0, body, head.length, content.length);
        System.arraycopy(tail, 0, body, head.length + content.length, tail.length);
        HttpRequest request = HttpRequest.newBuilder(URI.create("https://localhost:" + port + path))
                .header("Authorization", "Basic " + Base64.getEncoder().encodeToString("Maestro:Maestro!".getBytes(StandardCharsets.UTF_8)))
                .header("Content-Type", "multipart/form-data; boundary=" + boundary)
                .POST(HttpRequest.BodyPublishers.ofByteArray(body)).build();
        return client.send(request, HttpResponse.BodyHandlers.ofString());
    }

    /**
     * Creates a program layer through POST /layer and answers its id.
     */
    public String createProgram(String programType, String key) throws Exception {
        // A program is a DBProgramLayer with no parent and no program, and its type goes in
        // programType.
        return postLayer("", "", "DBProgramLayer", "", key, programType);
    }

    /**
     * Creates a child layer through POST /layer and answers its id.
     */
    public String createLayer(String layerType, String parentId, String programId, String text) throws Exception {
        return postLayer(programId, parentId, layerType, text, "", "");
    }

    private String postLayer(String programId, String parentId, String layerType, String text, String key,
                             String programType) throws Exception {
        // Most fields stay empty or at default values; only the program, parent, layer type, text,
        // key and program type change between calls.
        WebLayer layer = new WebLayer(programId, parentId, "", "", layerType, 0, 1, 0, 0, 0, text, key, "", "", "",
                programType, "", 1, false, false, null, null, false);
        ObjectMapper json = new ObjectMapper();
        String body = call("POST", "/layer", json.writeValueAsString(new LayerController.PostLayer(layer))).body();
        // The answer is JSON, and the new layer's id is in the field id.
        return json.readTree(body).get("id").asText();
    }

    /**
     * The node with this id under the current program, or null.
     */
    public Node find(String id) {
        // Searches the current program's node tree depth first and returns the first node whose id
        // matches.
        return nodes(current().getNode()).stream().filter(n -> id.equals(n.getId())).findFirst().orElse(null);
    }

    /**
     * Switches through POST /program/next, which blocks until the switch ends.
     */
    public HttpResponse<String> switchTo(String id, int winnerNumber, String color) throws Exception {
        // The JSON is built by joining strings, so id and color must not contain quotes.
        return call("POST", "/program/next", "{\"id\":\"" + id + "\",\"winnerNumber\":" + winnerNumber
                + ",\"color\":\"" + color + "\"}");
    }

    /**
     * Sends a key press or release to the program's scene, as the keyboard does.
     */
    public static void key(boolean pressed, KeyCode code) throws Exception {
        fx(() -> {
            Scene scene = ((Stage) Window.getWindows().get(0)).getScene();
            // The character is the key's text in lowercase, as a plain key press would give.
            KeyEvent event = new KeyEvent(pressed ? KeyEvent.KEY_PRESSED : KeyEvent.KEY_RELEASED, "", code.getChar().toLowerCase(), code,
                    false, false, false, false);
            if (pressed) {
                // Calls the scene's handler directly instead of firing the event through the node
                // tree, and throws if no handler is set.
                scene.getOnKeyPressed().handle(event);
            } else {
                scene.getOnKeyReleased().handle(event);
            }
        });
    }

    /**
     * Holds the first key while the second is typed.
     */
    public static void combination(KeyCode hold, KeyCode type) throws Exception {
        key(true, hold);
        key(true, type);
        key(false, type);
        key(false, hold);
    }

    /**
     * The node and everything below it.
     */
    public static List<Node> nodes(Node node) {
        List<Node> result = new ArrayList<>();
        if (node != null) {
            result.add(node);
            if (node instanceof Parent parent) {
                // The children are copied first so that a change to the scene graph during the
                // walk cannot break the iteration; the result is in pre-order, with each parent
                // before its children.
                List.copyOf(parent.getChildrenUnmodifiable()).forEach(child -> result.addAll(nodes(child)));
            }
        }
        return result;
    }

    /**
     * All texts shown under the node.
     */
    public static List<String> texts(Node node) {
        return nodes(node).stream().filter(n -> n instanceof Text).map(n -> ((Text) n).getText()).toList();
    }

    /**
     * Runs on the FX thread and waits for it.
     */
    public static void fx(Runnable runnable) throws Exception {
        CompletableFuture<Void> done = new CompletableFuture<>();
        // A failure is passed to the future, so get rethrows it in the calling test wrapped in an
        // ExecutionException.
        Platform.runLater(() -> {
            try {
                runnable.run();
                done.complete(null);
            } catch (Throwable e) {
                done.completeExceptionally(e);
            }
        });
        // Throws a TimeoutException after 30 s if the FX thread stays busy.
        done.get(30, TimeUnit.SECONDS);
    }

    /**
     * The first column of the first row that the query answers on this SQLite file.
     */
    public static Object query(String file, String sql, String... values) throws Exception {
        // Opens a new JDBC connection on each call, and the values fill the ? placeholders in
        // order, starting at index 1.
        try (Connection connection = DriverManager.getConnection("jdbc:sqlite:" + file);
             PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                statement.setString(i + 1, values[i]);
            }
            // The first column is returned as a Java object, so a SQL NULL gives null, as the
            // backup test checks.
            return statement.executeQuery().getObject(1);
        }
    }

    public static void waitFor(BooleanSupplier condition, int seconds) throws InterruptedException {
        // The deadline is checked only after a failed check, so the condition runs at least once
        // and then about every 100 ms. With 10 seconds it gives up only once more than 10 000 ms
        // have passed.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                // Thrown as an AssertionError so that JUnit reports it as a test failure.
                throw new AssertionError("condition not met within " + seconds + " s");
            }
            Thread.sleep(100);
        }
    }
}
