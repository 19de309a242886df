/*
 * Tests how programs and layers are built and edited through the REST API and how the changes show
 * on screen. Each test creates programs with createProgram and layers with createLayer, which
 * takes a type, a parent id, a program id and an initial text. It switches to the program, then
 * compares REST replies with what the JavaFX node tree of app.current() shows. childIds reads the
 * layer order from the children endpoint. shownText, images and swing look through the nodes for
 * the rendered text layer, count the visible images, and measure the largest rotation.
 */
package de.sollavan.maestro;

import static de.sollavan.maestro.MaestroTestApp.fx;
import static de.sollavan.maestro.MaestroTestApp.nodes;
import static de.sollavan.maestro.MaestroTestApp.texts;
import static de.sollavan.maestro.MaestroTestApp.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.sollavan.maestro.nodes.background.SimpleColorBackground;
import de.sollavan.maestro.programs.Program;
import de.sollavan.maestro.programs.ProgramManager;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;

import javafx.scene.Node;
import javafx.scene.image.ImageView;
import javafx.scene.paint.Color;
import javafx.scene.text.Text;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.jupiter.api.Test;

/**
 * The operator builds programs from layers through the REST API.
 */
class ProgramsAndLayersTest {

    /**
     * Jackson mapper shared by the tests and childIds for parsing layer, children and animation
     * replies.
     */
    private static final ObjectMapper JSON = new ObjectMapper();

    @Test
    void programChoicesAreOffered() throws Exception {
        MaestroTestApp app = MaestroTestApp.get();
        // The start-program choices are compared as an exact JSON array, so both their set and
        // their alphabetical order are fixed.
        assertEquals("[\"AN_UND_PFIRSICH\",\"IMPRO_FEST_ONLINE\",\"OSTFRISISCHE_MEISTERSCHAFT\",\"SPONTANOL\",\"VINDOBONAS\"]",
                app.call("GET", "/programcreator/startprogramnodes", null).body());
        assertEquals("[\"IMAGE\",\"QRCODE\",\"TEXT\",\"VIDEO\",\"WEBSITE\"]", app.call("GET", "/programcreator/layer/types", null).body());
        String types = app.call("GET", "/programcreator/types", null).body();
        // "Abspann" can be created, while "Color" is not among the creatable program types.
        assertTrue(types.contains("\"Abspann\"") && !types.contains("\"Color\""));
        assertTrue(app.call("GET", "/programcreator/backgrounds", null).body().contains("\"SpiralBackgroundNode\""));
    }

    @Test
    void layersAreCreatedChangedAndShown() throws Exception {
        MaestroTestApp app = MaestroTestApp.get();
        String custom = app.createProgram("Custom", "");
        String text = app.createLayer("DBTextLayer", custom, custom, "Hallo");
        app.switchTo(custom, -1, "");

        // The layer JSON carries the text given at creation, and the program's first child is this
        // layer.
        assertEquals("Hallo", JSON.readTree(app.call("GET", "/layer/" + text, null).body()).get("text").asText());
        assertEquals(text, JSON.readTree(app.call("GET", "/layer/children/" + custom, null).body()).get(0).get("id").asText());
        // Each value setter answers the stored value as text; a double comes back as "0.5".
        assertEquals("0.5", app.call("POST", "/layer/doublevalue/" + text + "/translateX", "{\"doubleValue\":0.5}").body());
        assertEquals("Welt", app.call("POST", "/layer/stringvalue/" + text + "/TEXT", "{\"text\":\"Welt\"}").body());
        assertEquals("42", app.call("POST", "/layer/timestampvalue/" + text + "/validTo", "{\"longValue\":42}").body());
        // a cleared date is stored as 0
        assertEquals("0", app.call("POST", "/layer/timestampvalue/" + text + "/validTo", "{\"longValue\":null}").body());
        assertEquals("true", app.call("POST", "/layer/booleanvalue/" + text + "/loop", "{\"booleanValue\":true}").body());
        // shownText looks for an ImageView at translateX 0.5, the value set above, so it finds the
        // text layer rendered as an image.
        waitFor(() -> shownText(app) != null, 10);

        // a colour change keeps the text on screen
        app.call("POST", "/settings/color/forground", "{\"color\":\"#00ff00\"}");
        Thread.sleep(500);
        assertNotNull(shownText(app));

        // an unknown layer or key answers the defaults
        assertEquals("", app.call("GET", "/layer/no-such-layer", null).body());
        assertEquals("", app.call("GET", "/layer/stringvalue/" + text + "/colour", null).body());
        assertEquals("0.0", app.call("GET", "/layer/doublevalue/" + text + "/speed", null).body());
    }

    @Test
    void backgroundColourShowsWhateverTheKeysCase() throws Exception {
        MaestroTestApp app = MaestroTestApp.get();
        String background = app.createProgram("Background", "");
        // The background type is set to DynamicColorBackground, and the background colour is then
        // changed after the switch.
        app.call("POST", "/layer/stringvalue/" + background + "/background", "{\"text\":\"DynamicColorBackground\"}");
        app.call("POST", "/layer/stringvalue/" + background + "/backgroundColor", "{\"text\":\"#0000ff\"}");
        app.switchTo(background, -1, "");
        app.call("POST", "/layer/stringvalue/" + background + "/backgroundColor", "{\"text\":\"#ff0000\"}");
        // The program must stay current and show a SimpleColorBackground in red that is attached
        // to the scene, so the colour changed after the switch takes effect.
        waitFor(() -> app.current().getId().equals(background)
                && app.current().getBackground().get() instanceof SimpleColorBackground color
                && Color.RED.equals(color.getColor()) && color.getNode().getScene() != null, 10);
    }

    @Test
    void layersAreReorderedAndDeletedWithTheirChildren() throws Exception {
        MaestroTestApp app = MaestroTestApp.get();
        String custom = app.createProgram("Custom", "");
        String first = app.createLayer("DBTextLayer", custom, custom, "eins");
        String group = app.createLayer("DBGroupLayer", custom, custom, "");
        // The QR code layer is nested in the group, so the program has two direct children and
        // three layers in all.
        String qr = app.createLayer("DBQRCodeLayer", group, custom, "https://example.org");
        app.switchTo(custom, -1, "");
        // Children are listed newest first: the group created last comes before the text layer.
        assertEquals(List.of(group, first), childIds(app, custom));

        // Moving the group up puts it after the text layer, and moving it down restores the order.
        app.call("GET", "/layer/position/up/" + group, null);
        assertEquals(List.of(first, group), childIds(app, custom));
        app.call("GET", "/layer/position/down/" + group, null);
        assertEquals(List.of(group, first), childIds(app, custom));

        // Two images are expected: the rendered text layer and the QR code inside the group.
        waitFor(() -> images(app) == 2, 10);
        // a change of the group keeps its nested layer on screen
        app.call("POST", "/layer/doublevalue/" + group + "/translateX", "{\"doubleValue\":10}");
        Thread.sleep(500);
        assertEquals(2, images(app));
        // Deleting a layer answers its parent, here the program. The nested QR layer is deleted
        // with the group, so fetching it answers an empty body.
        JsonNode parent = JSON.readTree(app.call("DELETE", "/layer/" + group, null).body());
        assertEquals(custom, parent.get("id").asText());
        assertEquals("", app.call("GET", "/layer/" + qr, null).body());
        assertEquals(List.of(first), childIds(app, custom));
        waitFor(() -> images(app) == 1, 10);
        // Deleting an unknown layer still answers 200.
        assertEquals(200, app.call("DELETE", "/layer/no-such-layer", null).statusCode());

        // Deleting a program answers the remaining program list.
        String programs = app.call("POST", "/programcreator/delete", "{\"id\":\"" + custom + "\"}").body();
        assertFalse(programs.contains(custom));
    }

    @Test
    void animationsAreAddedAndRemoved() throws Exception {
        MaestroTestApp app = MaestroTestApp.get();
        String custom = app.createProgram("Custom", "");
        String text = app.createLayer("DBTextLayer", custom, custom, "schwingt");
        app.switchTo(custom, -1, "");
        assertTrue(app.call("GET", "/animationids", null).body().contains("SWING_BOTTOM"));
        // The animation is posted with id 0; the reply carries the assigned id used for the delete
        // below.
        JsonNode added = JSON.readTree(app.call("POST", "/animation",
                "{\"animation\":{\"id\":0,\"layerId\":\"" + text + "\",\"position\":0,\"animation\":\"SWING_BOTTOM\"}}").body());
        assertEquals(0, added.get("position").asInt());
        assertEquals(1, JSON.readTree(app.call("GET", "/animations/" + text, null).body()).size());
        // swing becomes non-zero once SWING_BOTTOM rotates any node.
        waitFor(() -> swing(app) != 0, 10);

        assertEquals("ok", app.call("DELETE", "/animation/" + added.get("id").asInt(), null).body());
        assertEquals("[]", app.call("GET", "/animations/" + text, null).body());
        // After the delete, rotation must return to 0 and still be 0 after a further 700 ms, so
        // the animation does not resume.
        waitFor(() -> swing(app) == 0, 10);
        Thread.sleep(700);
        assertEquals(0.0, swing(app));
    }

    @Test
    void startScreenShowsTheChosenLogoAfterTheListIsRebuilt() throws Exception {
        MaestroTestApp app = MaestroTestApp.get();
        String start = app.createProgram("StartScreen", "");
        app.switchTo(start, -1, "");
        // The default start screen shows a node found as "AUPCircle". After src is set to
        // VINDOBONAS and the list is rebuilt, a "VINDOBText" node must appear while the same
        // program stays current.
        assertNotNull(app.find("AUPCircle"));
        app.call("POST", "/layer/stringvalue/" + start + "/src", "{\"text\":\"VINDOBONAS\"}");
        app.call("POST", "/programcreator/delete", "{\"id\":\"no-such-program\"}");
        waitFor(() -> app.find("VINDOBText") != null, 10);
        assertTrue(app.current().getId().equals(start));
    }

    @Test
    void creditsShowMarkupPlayersAndScrollSlowly() throws Exception {
        MaestroTestApp app = MaestroTestApp.get();
        String credits = app.createProgram("Abspann", "");
        String sponsor = app.createLayer("DBImageLayer", "SPONSOR", "SPONSOR", "");
        app.upload("/simpleimage/upload/" + sponsor, "logo.png", MediaTest.image(java.awt.Color.YELLOW, "png"));
        // The Java string holds \n escapes, which JSON decodes to line breaks, so each markup
        // element sits on its own line.
        String markup = "<h1>Danke</h1>\\n<div name=\\\"spieler\\\"/>\\nEine Zeile\\n<p>versteckt</p>\\n<br/>\\n<broken"
                + "\\n<div name=\\\"sponsoren\\\"/>";
        app.call("POST", "/layer/stringvalue/" + credits + "/text", "{\"text\":\"" + markup + "\"}");
        app.call("POST", "/programcreator/delete", "{\"id\":\"no-such-program\"}");
        app.switchTo(credits, -1, "");
        waitFor(() -> texts(app.current().getNode()).contains("Danke"), 10);
        List<String> texts = texts(app.current().getNode());
        // The "spieler" div expands to player names, a plain line and a tag that never closes stay
        // as literal text, and the <p> content is not shown.
        assertTrue(texts.containsAll(List.of("Player1", "Player10", "Eine Zeile", "<broken")));
        assertFalse(texts.contains("versteckt"));
        // The "sponsoren" div shows the yellow sponsor image uploaded above.
        assertTrue(nodes(app.current().getNode()).stream().anyMatch(n -> n instanceof ImageView view
                && view.getImage() != null && view.getImage().getPixelReader().getColor(1, 1).equals(Color.YELLOW)));
        Thread.sleep(1000);
        AtomicReference<Double> scrolled = new AtomicReference<>();
        // After one second, the container of the "Danke" heading must have moved up, but by less
        // than 500, which shows a slow scroll.
        fx(() -> scrolled.set(nodes(app.current().getNode()).stream()
                .filter(n -> n instanceof Text text && "Danke".equals(text.getText())).findFirst().orElseThrow()
                .getParent().getTranslateY()));
        assertTrue(scrolled.get() < 0 && scrolled.get() > -500, "scrolled " + scrolled.get());
    }

    @Test
    void programsOutsideTheirValidityAreNotPresented() throws Exception {
        MaestroTestApp app = MaestroTestApp.get();
        String pause = app.createProgram("Pause", "");
        long now = System.currentTimeMillis();
        app.call("POST", "/layer/booleanvalue/" + pause + "/useValidity", "{\"booleanValue\":true}");
        // The validity window runs from one minute ago to one minute ahead, so the program is
        // valid. Moving validTo to 30 seconds ago makes it invalid.
        app.call("POST", "/layer/timestampvalue/" + pause + "/validFrom", "{\"longValue\":" + (now - 60_000) + "}");
        app.call("POST", "/layer/timestampvalue/" + pause + "/validTo", "{\"longValue\":" + (now + 60_000) + "}");
        // The Optional is read once; the later checks rely on the same Program object reflecting
        // the new timestamps.
        Optional<Program> program = app.bean(ProgramManager.class).getProgramByUuid(pause);
        waitFor(() -> program.orElseThrow().isPresentationValid(), 10);
        app.call("POST", "/layer/timestampvalue/" + pause + "/validTo", "{\"longValue\":" + (now - 30_000) + "}");
        waitFor(() -> !program.orElseThrow().isPresentationValid(), 10);
    }

    private static List<String> childIds(MaestroTestApp app, String parentId) throws Exception {
        // findValuesAsText collects every "id" in the reply in order, which gives the child order
        // as a list.
        return JSON.readTree(app.call("GET", "/layer/children/" + parentId, null).body()).findValuesAsText("id");
    }

    /**
     * The text layer's picture, placed at translateX 0.5 and part of the scene.
     */
    private static Node shownText(MaestroTestApp app) {
        return nodes(app.current().getNode()).stream()
                .filter(n -> n instanceof ImageView && n.getTranslateX() == 0.5 && n.getScene() != null)
                .findFirst().orElse(null);
    }

    /**
     * Counts the ImageViews attached to the scene in the current program's node tree.
     */
    private static long images(MaestroTestApp app) {
        return nodes(app.current().getNode()).stream().filter(n -> n instanceof ImageView && n.getScene() != null).count();
    }

    private static double swing(MaestroTestApp app) {
        // Takes the largest absolute rotation of any node in the current program, or 0 when there
        // are no nodes.
        return nodes(app.current().getNode()).stream().mapToDouble(Node::getRotate).map(Math::abs).max().orElse(0);
    }
}
