/*
 * Tests the operator's controls during a show: switching programs, choosing winners and colours,
 * toggling actions, sending messages, changing player points and moving the picture. Input comes
 * through REST calls and through simulated keys sent with key and combination, and effects are
 * checked on app.current(), on Player objects and on database rows. player looks up a team member
 * by number. fill reads the first colour rectangle of a MultiColorBackground. Tests that change
 * shared state, such as points, edit mode or editor modifications, restore it in finally blocks or
 * with a reset.
 */
package de.sollavan.maestro;

import static de.sollavan.maestro.MaestroTestApp.combination;
import static de.sollavan.maestro.MaestroTestApp.fx;
import static de.sollavan.maestro.MaestroTestApp.key;
import static de.sollavan.maestro.MaestroTestApp.texts;
import static de.sollavan.maestro.MaestroTestApp.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.sollavan.maestro.model.ContextImpl;
import de.sollavan.maestro.model.Player;
import de.sollavan.maestro.model.database.DBEditorModification;
import de.sollavan.maestro.model.database.DBEditorModificationRepository;
import de.sollavan.maestro.model.database.DBPlayer;
import de.sollavan.maestro.model.database.DBPlayerRepository;
import de.sollavan.maestro.nodes.background.MultiColorBackground;
import de.sollavan.maestro.programs.Program;

import java.util.Comparator;
import java.util.concurrent.atomic.AtomicReference;

import javafx.scene.Group;
import javafx.scene.input.KeyCode;
import javafx.scene.paint.Color;
import javafx.scene.paint.Paint;
import javafx.scene.shape.Rectangle;
import javafx.scene.text.Text;

import org.junit.jupiter.api.Test;

/**
 * Jobs of the operator during a show, driven through the REST API and the keyboard.
 */
class ShowControlTest {

    @Test
    void programsAreListedAndSwitchedByRestAndHotKey() throws Exception {
        MaestroTestApp app = MaestroTestApp.get();
        // The second argument to createProgram is the program's hot key, K for the Black program.
        String pause = app.createProgram("Pause", "J");
        String black = app.createProgram("Black", "K");
        assertTrue(app.call("GET", "/programs", null).body().contains(pause));

        // The switch reply marks the program shown as active.
        assertTrue(app.switchTo(pause, -1, "").body().contains("\"isActive\":true"));
        assertEquals(pause, app.current().getId());
        // an unknown id answers the program shown and changes nothing
        assertTrue(app.switchTo("no-such-program", -1, "").body().contains(pause));

        // Pressing and releasing K switches to the Black program, and a play request switches
        // back.
        key(true, KeyCode.K);
        key(false, KeyCode.K);
        waitFor(() -> black.equals(app.current().getId()), 10);

        app.call("POST", "/programcreator/play", "{\"id\":\"" + pause + "\"}");
        waitFor(() -> pause.equals(app.current().getId()), 10);
    }

    @Test
    void winnerShowsThePlayerWithTheTermForTheGender() throws Exception {
        MaestroTestApp app = MaestroTestApp.get();
        String winner = app.createProgram("Winner", "");
        Player player4 = player(app, 4);
        // Player 4's gender is set to FEMALE on the FX thread before the winner is shown, so the
        // winner text must use GEWINNERIN.
        fx(() -> player4.getWebPlayerObjectProperty().set(player4.getWebPlayerObjectProperty().get().setGender("FEMALE")));

        app.switchTo(winner, 4, "");
        waitFor(() -> texts(app.current().getNode()).contains("Player4"), 10);
        assertTrue(texts(app.current().getNode()).contains("GEWINNERIN"));

        // a number that no player has leaves the winner as it is
        app.switchTo(winner, 99, "");
        assertTrue(texts(app.current().getNode()).contains("Player4"));

        // The key combination G then 6 picks player 6 as winner, and the term changes to
        // GEWINNER:IN.
        combination(KeyCode.G, KeyCode.DIGIT6);
        waitFor(() -> texts(app.current().getNode()).contains("Player6"), 10);
        assertTrue(texts(app.current().getNode()).contains("GEWINNER:IN"));
    }

    @Test
    void colourIsChosenFromThePaletteByRestAndKeys() throws Exception {
        MaestroTestApp app = MaestroTestApp.get();
        String color = app.createProgram("Color", "");
        // The program list carries the palette colours, among them #6A5ACD, which JavaFX names
        // SLATEBLUE.
        assertTrue(app.call("GET", "/programs", null).body().contains("#6A5ACD"));

        app.switchTo(color, -1, "#6A5ACD");
        waitFor(() -> Color.SLATEBLUE.equals(fill(app.current())), 10);
        // a colour outside the palette changes nothing
        app.switchTo(color, -1, "#123456");
        Thread.sleep(300);
        assertEquals(Color.SLATEBLUE, fill(app.current()));

        // The key combination C then 1 picks red from the palette.
        combination(KeyCode.C, KeyCode.DIGIT1);
        waitFor(() -> Color.RED.equals(fill(app.current())), 10);
    }

    @Test
    void fireIsToggledOnFinaleAndTrinale() throws Exception {
        MaestroTestApp app = MaestroTestApp.get();
        for (String type : new String[]{"Finale", "Trinale"}) {
            app.switchTo(app.createProgram(type, ""), -1, "");
            // FIRE starts off. The action name is matched regardless of case ("fire" sets it,
            // "FIRE" reads it), and each POST answers the new state.
            assertEquals("false", app.call("GET", "/program/action/FIRE", null).body());
            assertEquals("true", app.call("POST", "/program/action/fire", "{\"active\":true}").body());
            assertEquals("true", app.call("GET", "/program/action/FIRE", null).body());
            assertEquals("false", app.call("POST", "/program/action/SMOKE", "{\"active\":false}").body());
            // Pressing Z turns fire off again, for both Finale and Trinale.
            key(true, KeyCode.Z);
            key(false, KeyCode.Z);
            waitFor(() -> !app.current().isActionActive(Program.Action.FIRE), 10);
        }
    }

    @Test
    void trinaleShowsTheLeaderInTheFirstSlot() throws Exception {
        MaestroTestApp app = MaestroTestApp.get();
        app.switchTo(app.createProgram("Trinale", ""), -1, "");
        Player player3 = player(app, 3);
        int before = player3.getPoints();
        // Player 3 is given one point more than the current best so it leads; the finally block
        // restores its points.
        int most = app.bean(ContextImpl.class).getTeam().getPlayerListProperty().get().stream().mapToInt(Player::getPoints).max().orElse(0);
        try {
            fx(() -> player3.setPoints(most + 1));
            AtomicReference<String> leftmost = new AtomicReference<>();
            // The leftmost player Text, by x position, must be Player3, which shows the leader
            // takes the first slot.
            fx(() -> leftmost.set(MaestroTestApp.nodes(app.current().getNode()).stream()
                    .filter(n -> n instanceof Text text && text.getText().startsWith("Player"))
                    .map(n -> (Text) n).min(Comparator.comparingDouble(Text::getX)).orElseThrow().getText()));
            assertEquals("Player3", leftmost.get());
        } finally {
            fx(() -> player3.setPoints(before));
        }
    }

    @Test
    void messageShowsTitleAndText() throws Exception {
        MaestroTestApp app = MaestroTestApp.get();
        String message = app.createProgram("Message", "");
        // The message is set before the switch; the key "titel" is spelled as the endpoint
        // expects.
        assertEquals("true", app.call("POST", "/program/message",
                "{\"programId\":\"" + message + "\",\"titel\":\"Pause\",\"text\":\"Gleich geht es weiter\"}").body());
        app.switchTo(message, -1, "");
        waitFor(() -> texts(app.current().getNode()).contains("Gleich geht es weiter"), 10);
        assertTrue(texts(app.current().getNode()).contains("Pause"));
    }

    @Test
    void keysChangePointsAndOutStateAndTheyPersist() throws Exception {
        MaestroTestApp app = MaestroTestApp.get();
        app.switchTo(app.createProgram("HighScore", ""), -1, "");
        Player player7 = player(app, 7);
        int before = player7.getPoints();
        // The net change is one point, because two combinations with ] add and one with /
        // subtracts: 2 minus 1.
        key(true, KeyCode.DIGIT7);
        combination(KeyCode.DIGIT7, KeyCode.CLOSE_BRACKET);
        combination(KeyCode.DIGIT7, KeyCode.CLOSE_BRACKET);
        combination(KeyCode.DIGIT7, KeyCode.SLASH);
        waitFor(() -> player7.getPoints() == before + 1, 10);
        // a new picture position re-ranks the high score in rank order
        app.call("POST", "/editormodification/globalmove/left", null);
        app.call("POST", "/editormodification/reset", null);
        Thread.sleep(500);
        // After a global move and reset, player 7, as the points leader, must hold rank 0.
        assertEquals(0, player7.getRank());
        // The key combination 7 then X marks player 7 out. The points and out state are then read
        // back from the database, and a second 7 then X clears the out state.
        combination(KeyCode.DIGIT7, KeyCode.X);
        waitFor(player7::isGameOver, 10);

        DBPlayer stored = app.bean(DBPlayerRepository.class).findById(7).orElseThrow();
        assertEquals(before + 1, stored.getPoints());
        assertTrue(stored.isGameOver());
        assertTrue(texts(app.current().getNode()).contains("Player7"));
        combination(KeyCode.DIGIT7, KeyCode.X);
        waitFor(() -> !player7.isGameOver(), 10);
    }

    @Test
    void globalMoveZoomAndResetArePersisted() throws Exception {
        MaestroTestApp app = MaestroTestApp.get();
        DBEditorModificationRepository repository = app.bean(DBEditorModificationRepository.class);
        // A reset first clears earlier modifications, so the applicationRoot row starts fresh.
        app.call("POST", "/editormodification/reset", null);
        app.call("POST", "/editormodification/globalmove/right", null);
        app.call("POST", "/editormodification/globalzoom/in", null);
        app.call("POST", "/editormodification/globalmove/sideways", null);
        // Zooming in pushes z above 1, which is the sign that the row has been written.
        waitFor(() -> repository.findById("applicationRoot").map(m -> m.getZ() > 1).orElse(false), 10);
        DBEditorModification modification = repository.findById("applicationRoot").orElseThrow();
        // Moving right gives x 10, while "sideways" leaves y at 0.
        assertEquals(10.0, modification.getX());
        assertEquals(0.0, modification.getY());

        app.call("POST", "/editormodification/reset", null);
        // A reset deletes every modification row.
        assertEquals(0, repository.count());
    }

    @Test
    void editorMovesTheSelectedNodeInEditMode() throws Exception {
        MaestroTestApp app = MaestroTestApp.get();
        app.switchTo(app.createProgram("HighScore", ""), -1, "");
        app.call("POST", "/settings/active/editMode", "{\"active\":true}");
        try {
            // In edit mode, two DOWN presses select the high score node, and the combination X
            // then RIGHT moves it by 10.
            key(true, KeyCode.DOWN);
            key(false, KeyCode.DOWN);
            key(true, KeyCode.DOWN);
            key(false, KeyCode.DOWN);
            combination(KeyCode.X, KeyCode.RIGHT);
            DBEditorModificationRepository repository = app.bean(DBEditorModificationRepository.class);
            waitFor(() -> repository.findById("highScoreNode").isPresent(), 10);
            assertEquals(10.0, repository.findById("highScoreNode").orElseThrow().getX());
        } finally {
            // Edit mode is switched off and modifications reset even if the checks fail, so later
            // tests start unchanged.
            app.call("POST", "/settings/active/editMode", "{\"active\":false}");
            app.call("POST", "/editormodification/reset", null);
        }
    }

    private static Player player(MaestroTestApp app, int number) {
        // Finds a team member by shirt number and throws if none has it.
        return app.bean(ContextImpl.class).getTeam().getPlayerListProperty().get().stream()
                .filter(p -> p.getNumber() == number).findFirst().orElseThrow();
    }

    /**
     * Returns the fill of the first rectangle in a MultiColorBackground's group, or null for any
     * other background type.
     */
    private static Paint fill(Program program) {
        AtomicReference<Paint> paint = new AtomicReference<>();
        if (program.getBackground().get() instanceof MultiColorBackground background) {
            paint.set(((Rectangle) ((Group) background.getNode()).getChildren().get(0)).getFill());
        }
        return paint.get();
    }
}
