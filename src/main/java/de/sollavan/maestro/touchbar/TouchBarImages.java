/*
 * Converts each player's JavaFX image into a touch bar image once, at construction, and keeps the
 * results in a map keyed by player. For each player the team's image property is read, the image
 * is turned into an AWT image and encoded as PNG in memory, and those bytes build the touch bar
 * image. Nothing in this class updates the map after construction.
 */
package de.sollavan.maestro.touchbar;

import com.thizzer.jtouchbar.common.Image;

import de.sollavan.maestro.model.Context;
import de.sollavan.maestro.model.Player;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.stream.Collectors;

import javafx.beans.property.ObjectProperty;
import javafx.embed.swing.SwingFXUtils;

import javax.annotation.Nullable;
import javax.imageio.ImageIO;

public class TouchBarImages {

    private final Map<Player, Image> playerImageMap;
    private final Context context;

    public TouchBarImages(Context context) {
        this.context = context;

        // Players who are not used are included too. Players whose image is missing or fails to
        // convert are filtered out first, because Collectors.toMap throws on null values; looking
        // such a player up returns null.
        this.playerImageMap = context.getTeam().getAllPlayerIncludeNotUsed().stream()
                .filter(p -> fromPlayer(p) != null)
                .collect(Collectors.toMap(x -> x, this::fromPlayer));
    }

    public Map<Player, com.thizzer.jtouchbar.common.Image> getTouchbarImageMap() {
        return playerImageMap;
    }

    @Nullable
    private com.thizzer.jtouchbar.common.Image fromPlayer(Player p) {
        ObjectProperty<javafx.scene.image.Image> imageProperty = context.getTeam().getImageForPlayer(p.getNumber());
        if (imageProperty == null) {
            return null;
        }
        // The property may exist while its value is the image that gets converted; only a missing
        // property short-circuits to null here.
        javafx.scene.image.Image imageForPlayer = imageProperty.get();
        return fromView(imageForPlayer);
    }


    private com.thizzer.jtouchbar.common.Image fromView(javafx.scene.image.Image image) {
        BufferedImage bImage = SwingFXUtils.fromFXImage(image, null);
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            ImageIO.write(bImage, "png", outputStream);
            byte[] res = outputStream.toByteArray();
            InputStream inputStream = new ByteArrayInputStream(res);
            return getImage(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null when the touch bar image cannot be read from the stream.
     */
    private com.thizzer.jtouchbar.common.Image getImage(InputStream in) {
        com.thizzer.jtouchbar.common.Image image = null;
        try {
            image = new com.thizzer.jtouchbar.common.Image(in);

        } catch (IOException e) {
            e.printStackTrace();
        }
        return image;
    }


}
