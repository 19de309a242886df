/*
 * Scrolls a strip of sponsor logos across the content area in an endless horizontal loop. The
 * constructor watches the sponsor list, the use-sponsors flag, the distance and speed settings and
 * the position; on any change it rebuilds the logo views on the UI thread and recomputes the track
 * length, slot spacing and speed multiplier. getAnimationSet lazily builds one indefinite
 * interpolation animation whose fraction feeds consumeFrac, which places every logo along the
 * track. The offset field carries the last fraction into pause, stop and play so the strip resumes
 * where it stood. Decoded images are shared across all instances through a static cache.
 */
package de.sollavan.maestro.nodes;

import de.sollavan.maestro.animation.AnimationSet;
import de.sollavan.maestro.animation.GenericInterpolationAnimation;
import de.sollavan.maestro.model.Context;
import de.sollavan.maestro.model.Position;
import de.sollavan.maestro.model.Setup;
import de.sollavan.maestro.model.Sponsors;
import de.sollavan.maestro.model.ui.Images;
import de.sollavan.maestro.model.ui.converter.ImageConverterId;
import de.sollavan.maestro.model.web.WebLayer;
import de.sollavan.maestro.persistence.MetaFile;
import de.sollavan.maestro.util.Exec;
import de.sollavan.maestro.util.FX;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import javafx.animation.Transition;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.geometry.Bounds;
import javafx.scene.CacheHint;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.util.Duration;

public class SponsorCarouselNode extends AbstractAnimatedNode {


    /**
     * Holds the logo views and is clipped to the centre rectangle; it is the only child of group.
     */
    private final Group sponsorGroup = new Group();

    private static final double IMAGE_SIZE = 150.0;

    /**
     * Rebuilt on each settings change; stays empty while sponsors are switched off, even though
     * size still counts the built views.
     */
    private final List<ImageView> nodes = Collections.synchronizedList(new ArrayList<>());

    /**
     * Width of the widest logo from the last rebuild; it pads both ends of the track so a logo
     * fully leaves view before wrapping.
     */
    private double biggestObjectWidth = 0.0;

    /**
     * Length of one animation cycle; the visible speed also depends on speedOffset, which
     * multiplies the fraction.
     */
    private final Duration duration = Duration.seconds(300);

    private volatile double distanceFactor = 10.0;

    private volatile double speed = 50.0;

    private Transition transition;

    private Group group;

    private GenericInterpolationAnimation genericInterpolationAnimation;

    /**
     * This carousel's last rendered fraction; pause, stop and play resume its own animation there.
     */
    private volatile double offset = 0.0d;

    private AnimationSet animationSet;

    /**
     * Logo widths keyed by their position in the sponsor list, overwritten on each rebuild and
     * read by consumeFrac to centre each logo.
     */
    private final Map<Integer, Double> indexToWidth = new HashMap<>();

    private int size = 0;

    /**
     * Field initialisers run after the super constructor, so the context is already set here.
     */
    double contentWidth = getContext().getPosition().getContentWidth();

    double width = 1.0D;

    double distance = 1.0d;
    double speedOffset = 1.0d;

    /**
     * Static, so every carousel reuses an image once it is decoded; the key joins the file name
     * with the converted image name.
     */
    private static Map<String, Image> imageCacheMap = new ConcurrentHashMap<>();

    public SponsorCarouselNode(Context context,  String programId) {
        super(context,programId);

        ObjectProperty<List<WebLayer>> webSponsorObjectProperty = context.getDataManager().getSponsors().getWebSponsorObjectProperty();
        BooleanProperty isUseSponsors = context.getSetup().getBooleanProperty(Setup.BooleanField.USE_SPONSORS);
        IntegerProperty distanceFactorProperty = context.getSetup().getIntProperty(Setup.IntField.SPONSOR_DISTANCE_FACTOR);

        IntegerProperty speedFactorProperty = context.getSetup().getIntProperty(Setup.IntField.SPONSOR_SPEED_FACTOR);
        ObjectProperty<Position> positionProperty = getContext().getPositionProperty();
        group = new Group();
        group.setId("SponsorCarousel"+getProgramId());

        FX.ObserverResult observerResult = FX.addMultiPropListener(true, () -> {

                    Exec.ui(() -> {

                                Position position = positionProperty.get();

                                contentWidth = position.getContentWidth();
                                distanceFactor = distanceFactorProperty.get();
                                speed = speedFactorProperty.get();
                                List<ImageView> imageViewList = createImageViewList(context);
                                sponsorGroup.getChildren().clear();
                                // Both groups are clipped to the centre rectangle so logos parked
                                // off the track stay hidden.
                                sponsorGroup.setClip(position.getCenterRect());

                                nodes.clear();
                                if (isUseSponsors.get()) {
                                    nodes.addAll(imageViewList);
                                    sponsorGroup.getChildren().addAll(nodes);
                                }

                                size = imageViewList.size();
                                group.setClip(position.getCenterRect());
                                // Track length, e.g. content 1920, widest logo 300, distance
                                // factor 10 gives 1920 + 300 + 300 + 3000 = 5520.
                                width = contentWidth + biggestObjectWidth + biggestObjectWidth + biggestObjectWidth * distanceFactor;

                                // Spacing between logos, e.g. 5520 / 4 logos = 1380; with no
                                // sponsors size is 0 and this becomes infinite, but consumeFrac
                                // then loops zero times.
                                distance = width / size;
                                // Multiplier on the animation fraction, e.g. speed 50 gives 6, so
                                // the strip passes six times per cycle.
                                speedOffset = 1.0d + speed / 10.0d;

                            }
                    );


                },
                webSponsorObjectProperty, isUseSponsors, distanceFactorProperty, speedFactorProperty, positionProperty);

        addObserverResult(observerResult);

        group.getChildren().add(sponsorGroup);

    }


    /**
     * Builds one dimmed, cached ImageView per sponsor, records each width and the widest one, and
     * places every view vertically on a shared line.
     */
    private List<ImageView> createImageViewList(Context context) {
        Images images = context.getUi().getImages();


        Sponsors sponsors = context.getDataManager().getSponsors();
        List<WebLayer> webSponsors = sponsors.getWebSponsorObjectProperty().get();
        List<ImageView> imageViews = new ArrayList<>();

        double maxHeight = 0.0;

        double maxWidth = 0.0;

        int i = 0;
        for (WebLayer webSponsor : webSponsors) {

            String id = webSponsor.id();
            MetaFile metaFile = getContext().getDataManager().getSimpleImageControllerImpl().getImageFile(id);


            Image image = null;

            // Asks Images for the gray-to-transparent conversion by appending the converter id to
            // the sponsor name.
            String name = webSponsor.name()+"CONVERT#"+ImageConverterId.GRAY_TO_TRANS.getId();
            // When loading fails the mapping returns null, so ConcurrentHashMap stores nothing and
            // the next rebuild tries the file again.
            image = imageCacheMap.computeIfAbsent(metaFile.file().getName()+name,x->getImageFromResource(images, metaFile, name));


            ImageView imageView = new ImageView(image);

            imageView.setOpacity(0.6);

            Bounds layoutBounds = imageView.getLayoutBounds();
            double width = layoutBounds.getWidth();
            indexToWidth.put(i,width);
            i++;

            maxWidth = Math.max(maxWidth, width);

            imageView.setCache(true);
            imageView.setCacheHint(CacheHint.QUALITY);
            imageViews.add(imageView);
        }

        biggestObjectWidth = maxWidth;


        // Logos are centred on a line at seven eighths of the content height: each view subtracts
        // half its own height from that line.
        double yOffset = context.getPosition().getContentHeight() - (context.getPosition().getContentHeight() / 8.0d);
        for (ImageView im : imageViews) {

            double y = yOffset;
            y -= (maxHeight / 2.0);
            y -= (im.getLayoutBounds().getHeight() / 2.0);
            im.setTranslateY(y);
        }


        return imageViews;
    }

    /**
     * Decodes the file through Images into a box of twice IMAGE_SIZE wide by IMAGE_SIZE high; an
     * unreadable file yields null.
     */
    private static Image getImageFromResource(Images images, MetaFile metaFile, String name) {
        try (FileInputStream fileInputStream = new FileInputStream(metaFile.file())) {

            return images.getImageFromResource(fileInputStream, name, IMAGE_SIZE * 2.0, IMAGE_SIZE);
        } catch (IOException e) {

            return null;
        }

    }


    @SuppressWarnings("java:S3776")
    private void consumeFrac(double fraction) {


        // Wraps the sped-up fraction into 0..1, e.g. 0.1 × 6 = 0.6.
        double frac = fraction*speedOffset % 1.0D;
        double step = width * frac;

        for (int i = 0; i < size; i++) {
            double halfNodeWidth = indexToWidth.get(i) / 2.0;
            // Places logo i at its slot plus the step, wrapped to the track and shifted left by
            // the widest logo; e.g. step 3312, half width 100, slot 1380 gives 4592 - 300 = 4292.
            // Java's remainder keeps the sign, so a step below the half width gives a negative
            // position.
            double value = (((step - halfNodeWidth + distance * i)) % width) - biggestObjectWidth;
            // Skips the move when nodes were cleared because sponsors are off while size still
            // counts the built views.
            if ((nodes.size() - 1 >= i)) {
                nodes.get(i).setTranslateX(value);
            }
        }
        offset = frac;

    }

    @Override
    public AnimationSet getAnimationSet() {

        // Built once and reused, so later calls return the same set bound to the same transition.
        if (animationSet == null) {
            if (transition == null) {


                genericInterpolationAnimation = new GenericInterpolationAnimation(duration, this::consumeFrac);
                genericInterpolationAnimation.setCycleCount(Transition.INDEFINITE);
                genericInterpolationAnimation.setOffset(offset);
                transition = genericInterpolationAnimation.get();
                // Restarts the transition from its start whenever it reports that it finished.
                transition.setOnFinished(event -> {
                    transition.playFromStart();
                });

            }


            // Each override pushes the last rendered fraction into the animation before
            // delegating, so play after pause or stop continues from there.
            animationSet = new AnimationSet(transition) {
                @Override
                public void pause() {
                    genericInterpolationAnimation.setOffset(offset);
                    super.pause();
                }

                @Override
                public void stop() {
                    genericInterpolationAnimation.setOffset(offset);
                    super.stop();
                }

                @Override
                public CompletableFuture<Void> play() {
                    genericInterpolationAnimation.setOffset(offset);
                    return super.play();
                }


            };


        }

        return animationSet;
    }


    @Override
    public Node getNode() {

        return group;
    }


}
