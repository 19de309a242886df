// Stand-in for the story server that StoryDownloader and StoryNode read (property storyServerUrl);
// the real server cannot be had on these machines. It serves the images of each story from a
// folder, one sub-folder per story name:
//   GET /api/maestro/v2/story/?storyname=N        -> {"images":[{"name","checksum","timestamp"}]}
//                                                    (404 with an empty body for an unknown story)
//   GET /api/maestro/v2/story/download/?filename=F&storyname=N -> the bytes of the file
// checksum is the MD5 hex of the file (32 digits), timestamp its last change in epoch seconds.
// Start: java stubs/StoryServer.java <port> <folder>
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class StoryServer {

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        File root = new File(args[1]);
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/api/maestro/v2/story/", exchange -> {
            try {
                Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
                File story = new File(root, new File(query.getOrDefault("storyname", "")).getName());
                if (exchange.getRequestURI().getPath().endsWith("/download/")) {
                    File file = new File(story, new File(query.getOrDefault("filename", "")).getName());
                    answer(exchange, file.isFile() ? 200 : 404, file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0]);
                } else if (!story.isDirectory()) {
                    // An unknown story is answered with an empty body, which StoryDownloader
                    // stores without notifying its listener.
                    answer(exchange, 404, new byte[0]);
                } else {
                    answer(exchange, 200, list(story).getBytes(StandardCharsets.UTF_8));
                }
            } catch (Exception e) {
                answer(exchange, 500, String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
        System.out.println("StoryServer on port " + port + " serving " + root.getAbsolutePath());
    }

    private static String list(File story) throws Exception {
        File[] files = story.listFiles(File::isFile);
        StringBuilder json = new StringBuilder("{\"images\":[");
        if (files != null) {
            Arrays.sort(files);
            for (int i = 0; i < files.length; i++) {
                byte[] hash = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(files[i].toPath()));
                json.append(i == 0 ? "" : ",")
                        .append("{\"name\":\"").append(files[i].getName().replace("\\", "\\\\").replace("\"", "\\\""))
                        .append("\",\"checksum\":\"").append(String.format("%032x", new BigInteger(1, hash)))
                        .append("\",\"timestamp\":").append(files[i].lastModified() / 1000).append("}");
            }
        }
        return json.append("]}").toString();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> result = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] parts = pair.split("=", 2);
                result.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                        parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        return result;
    }

    private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
