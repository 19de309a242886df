/*
 * Tests image, video and font uploads, image converters, sponsor images and player pictures
 * through the running application returned by MaestroTestApp.get(). Each test creates its own
 * programs or layers over REST, uploads bytes made by image() or read by clip(), then checks three
 * things: what the public endpoints serve, the rows the database holds, and the JavaFX nodes, read
 * on the FX thread through fx. storedSize, converters and converterIds turn REST replies or
 * database rows into values the assertions can compare. waitFor polls until a condition holds,
 * because uploads and program switches take effect asynchronously.
 */
package de.sollavan.maestro;

import static de.sollavan.maestro.MaestroTestApp.fx;
import static de.sollavan.maestro.MaestroTestApp.waitFor;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.sollavan.maestro.model.ContextImpl;
import de.sollavan.maestro.model.Player;
import de.sollavan.maestro.model.database.DBBinaryObjectRepository;
import de.sollavan.maestro.model.database.DBPlayer;
import de.sollavan.maestro.model.database.DBPlayerRepository;
import de.sollavan.maestro.model.web.WebPlayer;
import de.sollavan.maestro.persistence.FileStorage;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.scene.image.ImageView;
import javafx.scene.paint.Color;

import javax.imageio.ImageIO;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.jupiter.api.Test;

/**
 * Uploaded images, videos and fonts, image converters, sponsors and player images.
 */
class MediaTest {

    /**
     * One Jackson mapper shared by all tests and helpers; it parses converter listings and the
     * font upload reply.
     */
    private static final ObjectMapper JSON = new ObjectMapper();

    @Test
    void uploadedJpegIsStoredAsPngShownAndServed() throws Exception {
        MaestroTestApp app = MaestroTestApp.get();
        String program = app.createProgram("SimpleImage", "");
        // An empty upload still answers 200 but stores nothing, so the image endpoint below
        // answers 404.
        assertEquals(200, app.upload("/simpleimage/upload/" + program, "empty.jpg", new byte[0]).statusCode());
        assertEquals(404, app.bytes("/public/simple/" + program + "/image").statusCode());

        // The upload brings the program on air, so the test waits for that before fetching the
        // served picture.
        app.upload("/simpleimage/upload/" + program, "photo.jpg", image(java.awt.Color.ORANGE, "jpg"));
        waitFor(() -> program.equals(app.current().getId()), 10);
        byte[] png = app.bytes("/public/simple/" + program + "/image").body();
        BufferedImage served = ImageIO.read(new ByteArrayInputStream(png));
        // The generated picture is 80 pixels wide, so a width of 80 shows the image was stored
        // unscaled.
        assertEquals(80, served.getWidth());
        // Bytes 1 to 3 of a PNG signature spell "PNG", which proves the uploaded JPEG was
        // re-encoded.
        assertEquals("PNG", new String(png, 1, 3));
        // The src value holds the internal id of the stored image, and fetching by that id must
        // return the same bytes as fetching by program id.
        String internal = app.call("GET", "/layer/stringvalue/" + program + "/src", null).body();
        assertArrayEquals(png, app.bytes("/public/simple/" + internal + "/image").body());
    }

    @Test
    void uploadedVideoPlaysAndHandsOnToTheFollowingProgram() throws Exception {
        MaestroTestApp app = MaestroTestApp.get();
        byte[] clip = clip();
        String next = app.createProgram("Black", "");
        String video = app.createProgram("Video", "");
        app.upload("/video/upload/" + video, "clip.mp4", clip);
        // The video is served byte for byte as uploaded; storedSize then reads the 160x90
        // dimensions recorded for the clip.
        assertArrayEquals(clip, app.bytes("/public/simple/" + video + "/video").body());
        assertEquals("160x90", storedSize(app, video));
        // a name without a dot is taken too
        assertEquals(200, app.upload("/video/upload/" + video, "clip", clip).statusCode());
        assertEquals("160x90", storedSize(app, video));

        // followingId names the program to hand on to when the video ends; with loop set to true
        // it must not hand on.
        app.call("POST", "/layer/stringvalue/" + video + "/followingId", "{\"text\":\"" + next + "\"}");
        app.call("POST", "/layer/booleanvalue/" + video + "/loop", "{\"booleanValue\":true}");
        // Deleting an id that does not exist removes nothing; the tests send it after changing
        // settings so that the program list is rebuilt with the new values.
        app.call("POST", "/programcreator/delete", "{\"id\":\"no-such-program\"}");
        app.switchTo(video, -1, "");
        // After six seconds of looping, the video program must still be current.
        Thread.sleep(6000);
        assertEquals(video, app.current().getId());

        // With loop off, the switch to next and back to the video restarts the clip, and when it
        // ends, next must become current within the wait.
        app.call("POST", "/layer/booleanvalue/" + video + "/loop", "{\"booleanValue\":false}");
        app.call("POST", "/programcreator/delete", "{\"id\":\"no-such-program\"}");
        app.switchTo(next, -1, "");
        app.switchTo(video, -1, "");
        waitFor(() -> next.equals(app.current().getId()), 20);
    }

    @Test
    void videoLayerHandsOnToItsFollowingProgram() throws Exception {
        MaestroTestApp app = MaestroTestApp.get();
        byte[] clip = clip();
        String next = app.createProgram("Black", "");
        String custom = app.createProgram("Custom", "");
        // The video layer sits inside a Custom program, and the followingId is set on the layer,
        // not on the program, yet it still drives the hand-on.
        String layer = app.createLayer("DBVideoLayer", custom, custom, "");
        app.upload("/video/upload/" + layer, "clip.mp4", clip);
        app.call("POST", "/layer/stringvalue/" + layer + "/followingId", "{\"text\":\"" + next + "\"}");
        app.switchTo(custom, -1, "");
        waitFor(() -> next.equals(app.current().getId()), 20);
    }

    @Test
    void convertersAreOrderedWithWrapAroundAndApplied() throws Exception {
        MaestroTestApp app = MaestroTestApp.get();
        String program = app.createProgram("SimpleImage", "");
        // A white 80x60 PNG makes the effect of the converters easy to check.
        app.upload("/simpleimage/upload/" + program, "white.png", image(java.awt.Color.WHITE, "png"));
        assertTrue(app.call("GET", "/simpleimage/converters", null).body().contains("\"INV\""));
        // Every converter is posted with position 0, but the server numbers them in order of
        // arrival, as the check of positions 0, 1, 2 shows.
        for (String converter : new String[]{"INV", "GRY", "B2T"}) {
            app.call("POST", "/simpleimage/converter/", "{\"imageConverter\":{\"id\":0,\"imageId\":\"" + program
                    + "\",\"position\":0,\"converter\":\"" + converter + "\"}}");
        }
        assertEquals(List.of("INV", "GRY", "B2T"), converters(app, program, "converter"));
        assertEquals(List.of("0", "1", "2"), converters(app, program, "position"));
        int inv = converterIds(app, program).get(0);

        // Moving the first converter up wraps it around: INV swaps places with the last, so INV,
        // GRY, B2T becomes B2T, GRY, INV, and moving INV down swaps it back.
        app.call("GET", "/simpleimage/converter/up/" + inv, null);
        assertEquals(List.of("B2T", "GRY", "INV"), converters(app, program, "converter"));
        app.call("GET", "/simpleimage/converter/down/" + inv, null);
        assertEquals(List.of("INV", "GRY", "B2T"), converters(app, program, "converter"));
        // An id with no converter answers the plain text "nothing to do".
        assertEquals("nothing to do", app.call("GET", "/simpleimage/converter/up/99999", null).body());

        // Deleting the third converter (B2T) leaves positions 0 and 1 with no gap.
        app.call("DELETE", "/simpleimage/converter/" + converterIds(app, program).get(2), null);
        assertEquals(List.of("0", "1"), converters(app, program, "position"));

        // white inverted is black
        BufferedImage served = ImageIO.read(new ByteArrayInputStream(app.bytes("/public/simple/" + program + "/image").body()));
        // White run through INV and then GRY gives opaque black, ARGB 0xFF000000.
        assertEquals(0xFF000000, served.getRGB(5, 5));
        String internal = app.call("GET", "/layer/stringvalue/" + program + "/src", null).body();
        String cache = app.bean(FileStorage.class).getCacheDir();
        // The converted picture is cached under the internal id plus CONVERT and the remaining
        // converter names, in order.
        assertTrue(new File(cache + internal + "CONVERT#INV#GRY").exists());
    }

    @Test
    void sponsorsRunInTheCarouselWithDarkPixelsTransparent() throws Exception {
        MaestroTestApp app = MaestroTestApp.get();
        // A DBImageLayer whose parent and program are both "SPONSOR" becomes a sponsor image once
        // useSponsors is on.
        String sponsor = app.createLayer("DBImageLayer", "SPONSOR", "SPONSOR", "");
        app.upload("/simpleimage/upload/" + sponsor, "sponsor.png", image(java.awt.Color.BLACK, "png"));
        app.call("POST", "/settings/active/useSponsors", "{\"active\":true}");
        String pause = app.createProgram("Pause", "");
        // The Pause program shows the sponsor carousel, which is where the sponsor picture must
        // appear.
        app.switchTo(pause, -1, "");
        // the black sponsor's pixels are all below grey, so its picture is transparent
        AtomicBoolean transparent = new AtomicBoolean();
        waitFor(() -> {
            try {
                // The scene graph is read on the FX thread; the test looks for an ImageView in the
                // scene whose pixel (1,1) is fully transparent.
                fx(() -> transparent.set(MaestroTestApp.nodes(app.current().getNode()).stream()
                        .filter(n -> n instanceof ImageView && n.getScene() != null).map(n -> ((ImageView) n).getImage())
                        .anyMatch(i -> i != null && i.getWidth() > 0 && i.getPixelReader().getColor(1, 1).getOpacity() == 0)));
            } catch (Exception e) {
                // fx throws checked exceptions, which the condition lambda cannot pass on, so they
                // are wrapped.
                throw new IllegalStateException(e);
            }
            return transparent.get();
        }, 10);
    }

    @Test
    void uploadedFontIsListedFirstAndChosen() throws Exception {
        MaestroTestApp app = MaestroTestApp.get();
        // Reads a system font file by absolute path, so this test needs that file to be installed
        // on the machine running it.
        byte[] font = Files.readAllBytes(Path.of("/usr/share/fonts/truetype/dejavu/DejaVuSerif-Bold.ttf"));
        // The upload answers a JSON array of font family names, with the uploaded family first.
        JsonNode families = JSON.readTree(app.upload("/fonts/upload", "serif.ttf", font).body());
        assertEquals("DejaVu Serif", families.get(0).asText());
        assertEquals(1, app.bean(DBBinaryObjectRepository.class).getAllFontObjects().size());
        // A file name ending in .txt is refused with 500 even though its bytes are the same font.
        assertEquals(500, app.upload("/fonts/upload", "notes.txt", font).statusCode());

        // The header font is echoed with its size as a double, 72 becoming 72.0; the GET below
        // uses the upper-case field name.
        assertEquals("{\"family\":\"DejaVu Serif\",\"size\":72.0}",
                app.call("POST", "/fonts/header", "{\"family\":\"DejaVu Serif\",\"size\":72}").body());
        assertEquals("{\"family\":\"DejaVu Serif\",\"size\":72.0}", app.call("GET", "/fonts/HEADER", null).body());
        // The header size must also reach the UI font property, not only the REST reply.
        assertEquals(72.0, app.bean(ContextImpl.class).getUi().getFonts()
                .getFontProperty(de.sollavan.maestro.model.ui.Fonts.FontField.HEADER).get().getSize());
    }

    @Test
    void playerImageComesFromTheStoredImageOrThePlaceholder() throws Exception {
        MaestroTestApp app = MaestroTestApp.get();
        String program = app.createProgram("SimpleImage", "");
        app.upload("/simpleimage/upload/" + program, "face.png", image(java.awt.Color.GREEN, "png"));
        String internal = app.call("GET", "/layer/stringvalue/" + program + "/src", null).body();
        DBPlayerRepository players = app.bean(DBPlayerRepository.class);
        // Player 9 must already exist in the database; its row is linked to the stored green image
        // by internal id.
        DBPlayer row = players.findById(9).orElseThrow();
        row.setImageInternalUUID(internal);
        players.save(row);

        Player player = app.bean(ContextImpl.class).getTeam().getPlayerListProperty().get().stream()
                .filter(p -> p.getNumber() == 9).findFirst().orElseThrow();
        var image = app.bean(ContextImpl.class).getTeam().getImageForPlayer(9);
        // the placeholder is grey
        assertEquals(0.5, image.get().getPixelReader().getColor(5, 5).getGreen(), 0.01);
        fx(() -> {
            WebPlayer web = player.getWebPlayerObjectProperty().get();
            // Setting a new WebPlayer on the FX thread makes the team reload the picture for
            // player 9 from the linked stored image.
            player.getWebPlayerObjectProperty().set(new WebPlayer(web.name(), 9, web.gender(), 1));
        });
        // java.awt Color.GREEN is RGB 0,255,0, which JavaFX names LIME.
        waitFor(() -> Color.LIME.equals(image.get().getPixelReader().getColor(5, 5)), 10);
    }

    /**
     * Width and height stored with the program's video.
     */
    private static String storedSize(MaestroTestApp app, String program) throws Exception {
        String internal = app.call("GET", "/layer/stringvalue/" + program + "/src", null).body();
        // The SQL || operator joins width and height, for example 160 and 90 become "160x90".
        return (String) MaestroTestApp.query(System.getProperty("user.home") + "/Maestro/maestroDatabase.db",
                "SELECT width || 'x' || height FROM dbbinary_object WHERE internaluuid = ?", internal);
    }

    private static byte[] clip() throws Exception {
        // The clip is a classpath resource; if it is missing, in is null and readAllBytes fails.
        try (InputStream in = MediaTest.class.getResourceAsStream("/clip.mp4")) {
            return in.readAllBytes();
        }
    }

    /**
     * Builds an 80x60 picture filled with one colour and encodes it in the given ImageIO format.
     * TYPE_INT_RGB has no alpha channel, which lets the same picture be written as JPEG as well as
     * PNG.
     */
    static byte[] image(java.awt.Color color, String format) throws Exception {
        BufferedImage image = new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 80; x++) {
            for (int y = 0; y < 60; y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, format, out);
        return out.toByteArray();
    }

    private static List<String> converters(MaestroTestApp app, String program, String field) throws Exception {
        // findValuesAsText collects the field from every converter in the reply, in document
        // order, so list positions follow the converter order.
        return JSON.readTree(app.call("GET", "/simpleimage/converters/" + program, null).body()).findValuesAsText(field);
    }

    private static List<Integer> converterIds(MaestroTestApp app, String program) throws Exception {
        // The ids arrive as text and are parsed so they can be put into converter paths.
        return converters(app, program, "id").stream().map(Integer::valueOf).toList();
    }
}
