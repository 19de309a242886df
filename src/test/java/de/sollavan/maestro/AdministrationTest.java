/*
 * Integration tests that drive the running program through its REST API and then check the effects
 * in the settings repository, the JavaFX window, the SQLite files and the JVM. Every test uses the
 * single instance from MaestroTestApp.get(), so settings, programs and database rows changed by
 * one test are still there for the next. For that reason several tests switch things back
 * afterwards, some of them in finally blocks. The helpers from MaestroTestApp handle the HTTP
 * calls, the node walks, the SQL queries and the polling with time limits.
 */
package de.sollavan.maestro;

import static de.sollavan.maestro.MaestroTestApp.nodes;
import static de.sollavan.maestro.MaestroTestApp.query;
import static de.sollavan.maestro.MaestroTestApp.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.sollavan.maestro.model.ContextImpl;
import de.sollavan.maestro.model.database.DBPlayer;
import de.sollavan.maestro.model.database.DBPlayerRepository;
import de.sollavan.maestro.model.database.DBSettingsRepository;
import de.sollavan.maestro.model.database.layer.DBLayerRepository;
import de.sollavan.maestro.programs.editor.Editor;
import de.sollavan.maestro.service.JVMStatsStatsService;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Stream;

import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.text.Text;
import javafx.stage.Stage;
import javafx.stage.Window;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.jupiter.api.Test;

/**
 * Settings, info, backups, cloud refusal, maintenance, slide show and preview snapshots.
 */
class AdministrationTest {

    private static final ObjectMapper JSON = new ObjectMapper();
    /**
     * Counts the layer rows; it is run on the live database and on a backup to show that both hold
     * the same data.
     */
    private static final String COUNT = "SELECT count(*) FROM dblayer";

    @Test
    void settingsAreReadWrittenStoredAndFollowedByTheScreen() throws Exception {
        MaestroTestApp app = MaestroTestApp.get();
        DBSettingsRepository settings = app.bean(DBSettingsRepository.class);
        // seeded from setup.properties on the first start
        assertEquals("false", settings.findById("isOpenBrowserOnStart").orElseThrow().getValue());

        // Each POST answers the stored value as text. A playerSize of 8 must then appear as 8
        // players in the team, which can take a moment, so waitFor polls for it.
        assertEquals("8", app.call("POST", "/settings/int/playerSize", "{\"intValue\":8}").body());
        waitFor(() -> app.bean(ContextImpl.class).getTeam().getPlayerListProperty().get().size() == 8, 10);
        assertEquals("55.5", app.call("POST", "/settings/double/playerNodeArc", "{\"doubleValue\":55.5}").body());
        assertEquals("Impro", app.call("POST", "/settings/text/eventName", "{\"text\":\"Impro\"}").body());
        // The color is sent in lowercase and answered in uppercase, so the endpoint normalizes it.
        assertEquals("#00FF00", app.call("POST", "/settings/color/text", "{\"color\":\"#00ff00\"}").body());
        assertEquals("false", app.call("POST", "/settings/active/showMouseCursor", "{\"active\":false}").body());
        // Turning the cursor off must reach the first window's scene as Cursor.NONE.
        waitFor(() -> Cursor.NONE.equals(((Stage) Window.getWindows().get(0)).getScene().getCursor()), 10);
        // Both settings are set back, to cursor on and 10 players, for the tests that follow on
        // the shared instance.
        app.call("POST", "/settings/active/showMouseCursor", "{\"active\":true}");
        app.call("POST", "/settings/int/playerSize", "{\"intValue\":10}");

        // A setting is stored under its type prefix plus its name with a capital first letter:
        // playerNodeArc becomes doublePlayerNodeArc and eventName becomes textEventName.
        assertEquals("55.5", settings.findById("doublePlayerNodeArc").orElseThrow().getValue());
        assertEquals("Impro", settings.findById("textEventName").orElseThrow().getValue());
        // The GET lookup ignores case, so EVENTNAME finds eventName.
        assertEquals("Impro", app.call("GET", "/settings/text/EVENTNAME", null).body());
        assertFalse(app.call("GET", "/settings/networkaddress", null).body().isEmpty());
        // An unknown setting answers 500 rather than a default value.
        assertEquals(500, app.call("GET", "/settings/int/noSuchSetting", null).statusCode());
    }

    @Test
    void freeMemoryFigureFollowsTheRuntime() throws Exception {
        MaestroTestApp app = MaestroTestApp.get();
        JVMStatsStatsService stats = app.bean(JVMStatsStatsService.class);
        // Free memory in percent is sampled before and after the update, and the service's figure
        // must fall between the two samples with 2 points of slack, because the heap changes while
        // the test runs. For example, a before of 40 and an after of 38 accept any figure from 36
        // to 42.
        int before = freePercent();
        stats.updateJVMStats();
        int figure = stats.getFreeMemoryPercent();
        int after = freePercent();
        assertTrue(figure >= Math.min(before, after) - 2 && figure <= Math.max(before, after) + 2, figure + " free " + before);
    }

    @Test
    void cloudRefusesWithoutLicence() throws Exception {
        MaestroTestApp app = MaestroTestApp.get();
        // Without a licence every cloud call is refused: the checks answer false, the metadata
        // reports empty, and each transfer answers success false.
        assertEquals("false", app.call("GET", "/cloud/valid", null).body());
        assertEquals("false", app.call("POST", "/cloud/hastv", null).body());
        assertTrue(JSON.readTree(app.call("GET", "/cloud/metadata", null).body()).get("empty").asBoolean());
        for (String path : new String[]{"/cloud/upload", "/cloud/download", "/cloud/copytotv"}) {
            assertFalse(JSON.readTree(app.call("POST", path, null).body()).get("success").asBoolean(), path);
        }
    }

    @Test
    void maintenanceRemovesOrphansAndListsMedia() throws Exception {
        MaestroTestApp app = MaestroTestApp.get();
        // A layer is created under a program that is then deleted, which leaves the layer
        // orphaned. /cleanup must report the layer's type, and afterwards looking up the layer
        // answers an empty body.
        String custom = app.createProgram("Custom", "");
        String orphan = app.createLayer("DBTextLayer", custom, custom, "verwaist");
        app.call("POST", "/programcreator/delete", "{\"id\":\"" + custom + "\"}");
        assertTrue(app.call("GET", "/cleanup", null).body().contains("DBTextLayer"));
        assertEquals("", app.call("GET", "/layer/" + orphan, null).body());

        // An uploaded image must appear in /mediafiles under the internal id that the program's
        // src value holds.
        String program = app.createProgram("SimpleImage", "");
        app.upload("/simpleimage/upload/" + program, "list.png", MediaTest.image(java.awt.Color.BLUE, "png"));
        String internal = app.call("GET", "/layer/stringvalue/" + program + "/src", null).body();
        assertTrue(app.call("GET", "/mediafiles", null).body().contains(internal));
    }

    @Test
    void slideShowStepsAndPausesAndSnapshotsAreRecorded() throws Exception {
        MaestroTestApp app = MaestroTestApp.get();
        // Two programs are added so that the slide show has programs to cycle through.
        app.createProgram("Black", "");
        app.createProgram("Pause", "");
        app.call("POST", "/settings/active/recordPreviewImage", "{\"active\":true}");
        // A step of one second lets the loop below see three different programs well within its 20
        // s limit.
        app.call("POST", "/settings/int/slideShowStepDurationSeconds", "{\"intValue\":1}");
        app.call("POST", "/settings/active/slideShowModus", "{\"active\":true}");
        try {
            Set<String> seen = new HashSet<>();
            long end = System.currentTimeMillis() + 20000;
            // Samples the current program every 200 ms for at most 20 s and stops as soon as three
            // different ids have been seen.
            while (System.currentTimeMillis() < end && seen.size() < 3) {
                seen.add(app.current().getId());
                Thread.sleep(200);
            }
            assertTrue(seen.size() >= 3, "programs seen " + seen.size());
            String shown = app.current().getId();
            // The snapshot file for the program now on screen must appear within 10 s.
            waitFor(() -> app.bean(de.sollavan.maestro.preview.SnapshotRecorder.class).getFileForProgramId(shown).exists(), 10);
            // served without login, as a PNG
            waitFor(() -> {
                try {
                    byte[] png = app.bytes("/public/snapshot?programId=" + shown).body();
                    // The answer counts as a PNG when bytes 1 to 3 read P, N and G, which follow
                    // the first byte of the PNG signature.
                    return png.length > 4 && png[1] == 'P' && png[2] == 'N' && png[3] == 'G';
                } catch (Exception e) {
                    // A BooleanSupplier cannot throw checked exceptions, so they are wrapped.
                    throw new RuntimeException(e);
                }
            }, 10);
            // An unknown program id gives 404.
            assertEquals(404, app.bytes("/public/snapshot?programId=no-such-program").statusCode());

            // Pausing answers true. The first 3 s wait lets a switch that has already started
            // finish before the id is read, and over the next 3 s the id must not change.
            assertEquals("true", app.call("POST", "/programcreator/togglepause", null).body());
            // a switch already under way still ends
            Thread.sleep(3000);
            String paused = app.current().getId();
            Thread.sleep(3000);
            assertEquals(paused, app.current().getId());
            assertEquals("false", app.call("POST", "/programcreator/togglepause", null).body());
        } finally {
            // The slide show and snapshot recording are switched off even when an assertion fails,
            // so later tests on the shared instance start without them.
            app.call("POST", "/settings/active/slideShowModus", "{\"active\":false}");
            app.call("POST", "/settings/active/recordPreviewImage", "{\"active\":false}");
        }
        // With the slide show off, the pause toggle answers false.
        assertEquals("false", app.call("POST", "/programcreator/togglepause", null).body());
    }

    @Test
    void backupsAreNamedListedRestoredAndEmptied() throws Exception {
        MaestroTestApp app = MaestroTestApp.get();
        String marker = app.createProgram("Pause", "");
        // The name a/b:c is stored, and the backup comes out as abc.db, so the slash and the colon
        // are dropped from the file name.
        app.call("POST", "/settings/text/backupFileName", "{\"text\":\"a/b:c\"}");
        app.call("POST", "/settings/active/backupIncremental", "{\"active\":false}");
        assertEquals("Backup/abc.db", JSON.readTree(app.call("POST", "/backup/create", null).body()).get("filename").asText());
        app.call("POST", "/settings/active/backupIncremental", "{\"active\":true}");
        // An incremental backup puts date and time in the form yyyy-MM-dd_HH-mm-ss and a space
        // before the name, as the pattern below checks.
        String incremental = JSON.readTree(app.call("POST", "/backup/create", null).body()).get("filename").asText();
        assertTrue(incremental.matches("Backup/\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d abc\\.db"), incremental);
        // The list holds bare names without the Backup/ folder, with the incremental backup first;
        // substring(7) removes the seven characters of Backup/.
        List<String> names = JSON.readerForListOf(String.class).readValue(app.call("GET", "/backup/files", null).body());
        assertEquals(incremental.substring(7), names.get(0));
        assertTrue(names.contains("abc.db"));

        String home = System.getProperty("user.home") + "/Maestro/";
        // The backup must hold as many layer rows as the live database.
        assertEquals(query(home + "maestroDatabase.db", COUNT), query(home + "Backup/abc.db", COUNT));
        // No permission for others may be set on the backup file. The check needs a POSIX file
        // system, because otherwise getPosixFilePermissions throws.
        assertTrue(Files.getPosixFilePermissions(Path.of(home + "Backup/abc.db")).stream().noneMatch(p -> p.name().startsWith("OTHERS")));

        // a backup that does not exist is refused and changes nothing
        assertFalse(JSON.readTree(app.call("POST", "/backup/restore", "{\"filename\":\"missing\"}").body()).get("success").asBoolean());
        // The refused restore must not create the file either.
        assertFalse(new File(home + "Backup/missing.db").exists());
        // so is one whose copy into the temp folder fails
        String tmp = System.getProperty("java.io.tmpdir");
        // Pointing java.io.tmpdir at a folder that does not exist makes the restore's copy fail.
        // The old value is put back in finally, because the property applies to the whole JVM.
        System.setProperty("java.io.tmpdir", home + "no-such-folder");
        try {
            assertFalse(JSON.readTree(app.call("POST", "/backup/restore", "{\"filename\":\"abc.db\"}").body()).get("success").asBoolean());
        } finally {
            System.setProperty("java.io.tmpdir", tmp);
        }

        // Player 2 is changed so that the empty backup can be shown to reset it to Player2 with 0
        // points.
        DBPlayerRepository players = app.bean(DBPlayerRepository.class);
        DBPlayer player = players.findById(2).orElseThrow();
        player.setName("Lisa");
        player.setPoints(7);
        players.save(player);
        // createempty replaces the global editor, so waiting for a different instance, for up to
        // 120 s, shows that the reload has finished.
        Editor before = app.bean(ContextImpl.class).getGlobalEditor();
        assertTrue(JSON.readTree(app.call("POST", "/backup/createempty", null).body()).get("success").asBoolean());
        waitFor(() -> app.bean(ContextImpl.class).getGlobalEditor() != before, 120);
        assertEquals(0, app.bean(DBLayerRepository.class).count());
        DBPlayer reset = players.findById(2).orElseThrow();
        assertEquals("Player2", reset.getName());
        assertEquals(0, reset.getPoints());
        // The hint for an empty program must become visible on screen.
        waitFor(AdministrationTest::emptyProgramHintShown, 30);

        // Restoring abc.db must bring back the program that was created at the start of this test.
        Editor empty = app.bean(ContextImpl.class).getGlobalEditor();
        assertTrue(JSON.readTree(app.call("POST", "/backup/restore", "{\"filename\":\"abc.db\"}").body()).get("success").asBoolean());
        waitFor(() -> app.bean(ContextImpl.class).getGlobalEditor() != empty, 120);
        waitFor(() -> app.bean(de.sollavan.maestro.programs.ProgramManager.class).getProgramByUuid(marker).isPresent(), 30);
        // an empty value stays empty
        assertNull(query(home + "maestroDatabase.db", "SELECT valid_from FROM dblayer WHERE id = ?", marker));
    }

    /**
     * The hint "Sie haben ein leeres Programm geladen." is in the window and neither it nor a parent is hidden.
     */
    private static boolean emptyProgramHintShown() {
        // Stream.iterate stops at the first null parent, so the chain it checks runs from the Text
        // up to the scene root.
        return nodes(((Stage) Window.getWindows().get(0)).getScene().getRoot()).stream()
                .filter(n -> n instanceof Text text && text.getText().startsWith("Sie haben ein leeres Programm"))
                .anyMatch(n -> Stream.iterate(n, Objects::nonNull, Node::getParent).allMatch(Node::isVisible));
    }

    private static int freePercent() {
        Runtime runtime = Runtime.getRuntime();
        // Free memory divided by total heap, times 100 and cut to an int: 300 MB free out of 1000
        // MB gives 30.
        return (int) (runtime.freeMemory() * 100.0 / runtime.totalMemory());
    }

}
