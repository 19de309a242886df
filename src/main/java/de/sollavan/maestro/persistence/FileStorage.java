/*
 * Prepares the Maestro working directory under the user's home and loads its startup files once
 * Spring has built the bean. The @PostConstruct step creates the Backup, cache and Setup
 * directories and an empty program.txt when they are missing. It then loads setup.properties if
 * present and reads program.txt into a list, which the getters hand out. Cache lookup and deletion
 * match files in one directory by a name fragment.
 */
package de.sollavan.maestro.persistence;

import jakarta.annotation.PostConstruct;
import jakarta.annotation.PreDestroy;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Configuration
@Scope("singleton")
public class FileStorage {

    private static final Logger LOGGER = LoggerFactory.getLogger(FileStorage.class);

    private static final Charset CHARSET = StandardCharsets.UTF_8;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private final String MAESTROODIRECTORY_NAME = "Maestro";

    private final String homeDir = System.getProperty("user.home");
    private final String programFileName = "program.txt";
    private final Properties setupProperties = new Properties();
    private final String setupFileName = "setup.properties";
    private final List<String> programLines = new ArrayList<>();

    public FileStorage() {

    }

    /**
     * Always ends with a slash, so callers append child names directly; for example, a home of
     * /home/u gives /home/u/Maestro/.
     */
    private String getFilePath() {
        return (homeDir + "/" + MAESTROODIRECTORY_NAME + "/");
    }

    /**
     * Prints only when the directory was missing; mkdirs also creates missing parents, and its
     * result is printed, not checked.
     */
    private void createDir(String dir) {
        File file = new File(dir);
        if (!file.exists()) {
            boolean mkdirs = file.mkdirs();
            System.out.println("Erstelle Verzeichnis " + dir + " " + mkdirs);
        }
    }

    /**
     * dir must end with a separator because the path is built by plain concatenation; an existing
     * file is kept as is, and an IOException is only printed.
     */
    private void createDirsAndFiles(String dir, String filename) {
        createDir(dir);

        File f = new File(dir + filename);
        if (!f.exists()) {
            try {
                boolean wasCreated = f.createNewFile();

                System.out.println("Erstelle Datei " + dir + filename + " " + wasCreated);
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    @PostConstruct
    private void create() {
        File file = new File(getFilePath());

        // mkdirs on Backup also creates the Maestro directory itself, so the exception branch
        // below is reached only when that directory still doesn't exist afterwards.
        createDir(getFilePath() + "Backup/");
        if (file.exists()) {
            try {
                createDir(getFilePath() + "cache/");
                createDirsAndFiles(getFilePath() + "Setup/", programFileName);
                if (new File(getFilePath() + "Setup/" + setupFileName).exists()) {
                    try (InputStreamReader reader = new InputStreamReader(new FileInputStream(getFilePath() + "Setup/" + setupFileName), CHARSET)) {
                        setupProperties.load(reader);
                    }
                }

                programLines.addAll(readFileLineByLine(getFilePath() + "Setup/" + programFileName));
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            file.mkdirs();
            throw new RuntimeException("Verzeichnis: " + getFilePath() + " nicht gefunden!");
        }
    }

    public String getMeastroDir() {
        return getFilePath();
    }

    public String getCacheDir() {
        return getMeastroDir() + "cache/";
    }

    /**
     * The needle comes first here, unlike getRelatedCacheFiles. Returns true when at least one
     * matching file was deleted; the AtomicBoolean is used because the lambda can't assign a
     * local.
     */
    public boolean deleteRelated(String needle, String cachedir) {
        AtomicBoolean hasDeleted = new AtomicBoolean(false);
        getRelatedCacheFiles(cachedir, needle).forEach(n -> {
            File file = new File(cachedir + n);
            if (file.exists() && file.delete()) {
                hasDeleted.set(true);
            }
        });
        return hasDeleted.get();
    }

    /**
     * Matches names that contain nameBeginn anywhere, not only at the start: 'abc' matches both
     * abc.png and snapshotabc.png. Subdirectories are skipped and not searched, and a missing
     * directory or a null fragment yields an empty set.
     */
    public Set<String> getRelatedCacheFiles(String dir, String nameBeginn) {
        File[] values = new File(dir).listFiles();
        if (values == null || nameBeginn == null) {
            return Collections.emptySet();
        }
        return Stream.of(values).filter(file -> !file.isDirectory()).map(File::getName).filter(Objects::nonNull).filter(n -> n.contains(nameBeginn)).collect(Collectors.toSet());
    }

    private List<String> readFileLineByLine(String path) throws IOException {
        List<String> result = new ArrayList<>();
        // Open the file
        FileInputStream fstream = new FileInputStream(path);
        BufferedReader br = new BufferedReader(new InputStreamReader(fstream, CHARSET));

        String strLine;

        // Read File Line By Line
        while ((strLine = br.readLine()) != null) {
            result.add(strLine);
        }
        // Close the input stream
        fstream.close();
        return result;
    }

    public Properties getSetupProperties() {
        return setupProperties;
    }

    public List<String> getProgramLines() {
        // Returns the live list, so a change made by one caller is seen by every later caller.
        return programLines;
    }

    /**
     * Joins the lines with no separator; for example, the lines <a> and </a> give <a></a>.
     */
    public String getProgramXML() {
        StringBuilder sb = new StringBuilder();
        getProgramLines().forEach(sb::append);
        return sb.toString();
    }

    @PreDestroy
    public void shutdown() {
        LOGGER.info("shutdown");
        executor.shutdownNow();
        LOGGER.info("shutdown done");
    }
}
