/*
 * Shows one program image centred in the content area, optionally scaled to fit the screen. The
 * image comes through the cached image loader when a locally stored file exists for the program
 * id, and otherwise from a URL built from that id.
 */
package de.sollavan.maestro.nodes;

import de.sollavan.maestro.model.Context;
import de.sollavan.maestro.model.Position;
import de.sollavan.maestro.persistence.MetaFile;

import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

public class ImageNode extends AbstractAnimatedNode {

    private final Group root;

    public ImageNode(Context context, String programId) {
        this(context, programId, false);
    }

    public ImageNode(Context context, String programId, boolean fitScreen) {
        super(context, programId);
        this.root = new Group();

        // The query parameter is the construction time, so each node requests a distinct URL.
        String url = "https://localhost/public/simple/" + programId + "/image?now=" + System.currentTimeMillis();
        MetaFile metaFile = context.getDataManager().getSimpleImageControllerImpl().getImageFile(programId);
        Image image;
        if (metaFile.file().exists()) {
            Position position = getContext().getPositionProperty().get();
            // The requested size is capped at the content area. For example, a 4000 x 3000 file in
            // 1920 x 1080 content is requested at 1920 x 1080.
            double localWidth = Math.min(metaFile.mediaMetaData().width(), position.getContentWidth());
            double localHeight = Math.min(metaFile.mediaMetaData().height(), position.getContentHeight());
            image = getContext().getUi().getImages().getImageFromResourcesWithoutFilterCached(
                    metaFile,
                    localWidth,
                    localHeight);
        } else {
            image = new Image(url);
        }
        ImageView imageView = new ImageView(image);
        imageView.setId("ImageNode_" + programId);

        imageView.setPreserveRatio(true);

        double width = imageView.getLayoutBounds().getWidth();
        double height = imageView.getLayoutBounds().getHeight();

        // Offsetting the top-left corner by half the image size from the centre centres the image.
        // Scaling below keeps it centred because JavaFX scales around the node's centre.
        imageView.setX(getContext().getPosition().getCenter().getX() - width / 2);
        imageView.setY(getContext().getPosition().getCenter().getY() - height / 2);

        if (fitScreen) {
            // Skalieren
            double screenWidth = getContext().getPosition().getAbsoluteWidth();
            double screenHeight = getContext().getPosition().getAbsoluteHeigth();
            double mediaWidth = width;
            double mediaHeigth = height;
            if (mediaWidth > 0 && mediaHeigth > 0) {
                double ratioScreen = screenWidth / screenHeight;
                double ratioMedia = mediaWidth / mediaHeigth;
                double scale = 1.0;
                // Fits inside the screen. For a 1920 x 1080 screen (ratio 1.78) and an 800 x 600
                // image (1.33), height limits, giving scale 1080 / 600 = 1.8 and a 1440 x 1080
                // image. Zero-sized images skip scaling.
                if (ratioScreen < ratioMedia) {
                    scale = screenWidth / mediaWidth;
                } else {
                    scale = screenHeight / mediaHeigth;
                }
                imageView.setScaleX(scale);
                imageView.setScaleY(scale);
            }
        }
        root.getChildren().add(imageView);
    }

    @Override
    public Node getNode() {
        return root;
    }

}
