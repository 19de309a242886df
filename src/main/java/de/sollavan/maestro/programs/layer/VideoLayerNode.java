/*
 * Plays one layer's video and hands over to the next program when it ends. The source is a local
 * file when one exists, otherwise a local server URL. A size listener centres the picture, and a
 * database-layer listener keeps the loop flag, the following program id and the generic layout
 * current. The animation set starts and stops the player and clears or sets the shared
 * needsToStart flag. onMovieEnded reads that flag with isLoop and isInfinityPlayable, then either
 * restarts the video or zooms out and moves on.
 */
package de.sollavan.maestro.programs.layer;

import de.sollavan.maestro.animation.AnimationFactory;
import de.sollavan.maestro.animation.AnimationId;
import de.sollavan.maestro.animation.AnimationSet;
import de.sollavan.maestro.animation.GenericInterpolationAnimation;
import de.sollavan.maestro.model.Context;
import de.sollavan.maestro.model.Setup;
import de.sollavan.maestro.model.database.layer.DBLayer;
import de.sollavan.maestro.persistence.MetaFile;
import de.sollavan.maestro.util.FX;

import java.util.concurrent.atomic.AtomicBoolean;

import javafx.beans.property.Property;
import javafx.beans.value.ChangeListener;
import javafx.scene.Node;
import javafx.scene.media.Media;
import javafx.scene.media.MediaPlayer;
import javafx.scene.media.MediaView;
import javafx.util.Duration;

public class VideoLayerNode extends AbstractLayerNode {

    private MediaPlayer mediaPlayer;
    private MediaView mediaView;
    private String followingProgramUuid;
    /**
     * True while the player has not been started by the animation set's onPlay; onMovieEnded makes
     * a transition only when it is false.
     */
    private AtomicBoolean needsToStart = new AtomicBoolean(true);
    private static final double SCALE_MAX_PERCENT = 1;
    private static final double SCALE_MIN_PERCENT = 0;
    private static final Duration IN_ANIMATION_DURATION = Duration.seconds(3);
    private static final Duration OUT_ANIMATION_DURATION = Duration.seconds(2);
    /**
     * Cleared by stop and set again by play; a looping layer restarts at its end only while this
     * is true.
     */
    private boolean isInfinityPlayable = true;
    private boolean isLoop;

    public VideoLayerNode(Context context, String layerId, Property<DBLayer> dbLayerProperty) {
        super(context, layerId, dbLayerProperty);

        // Initial loop flag; the layer listener below refreshes it whenever the layer changes.
        isLoop = dbLayerProperty.getValue().isLoop();

        // The current time is appended, so each construction produces a different URL.
        String source = "https://localhost/public/simple/" + layerId + "/video?now=" + System.currentTimeMillis();

        MetaFile metaFile = context.getDataManager().getSimpleImageControllerImpl().getVideoFile(layerId);

        // An existing regular file takes priority over the server URL; a directory at that path is
        // ignored.
        if (metaFile.file().exists() && !metaFile.file().isDirectory()) {
            source = metaFile.file().toURI().toString();
        }

        Media media = new Media(source);

        media.setOnError(() -> {
            var error = media.getError();
            System.out.println("error " + error);
        });

        // With the loop flag set at construction, the cycle count below makes the player repeat on
        // its own.
        mediaPlayer = new MediaPlayer(media);

        if (isLoop) {
            mediaPlayer.setCycleCount(MediaPlayer.INDEFINITE);
        }

        mediaView = new MediaView(mediaPlayer);
        mediaView.setId("Video_" + layerId);
        double screenWidth = getContext().getPosition().getAbsoluteWidth();
        double screenHeight = getContext().getPosition().getAbsoluteHeigth();
        // Fit width and height bound the picture to the screen; the listener below positions it
        // inside that box.
        mediaView.setFitHeight(screenHeight);
        mediaView.setFitWidth(screenWidth);

        // centers the video on the screen once its size is known, keeping the aspect ratio
        ChangeListener<Number> listener = (observable, oldValue, newValue) -> {

            double mediaWidth = media.getWidth();
            double mediaHeigth = media.getHeight();

            if (mediaWidth > 0 && mediaHeigth > 0) {

                double ratioScreen = screenWidth / screenHeight;
                double ratioMedia = mediaWidth / mediaHeigth;

                double scale = 1;

                // The wider ratio decides which side touches the screen edge: a wider video is
                // fitted to the screen width, otherwise to the screen height.
                if (ratioScreen < ratioMedia) {
                    scale = screenWidth / mediaWidth;
                } else {
                    scale = screenHeight / mediaHeigth;
                }

                mediaWidth = mediaWidth * scale;
                mediaHeigth = mediaHeigth * scale;

                double xOffset = (screenWidth - mediaWidth) / 2.0;
                mediaView.setX(xOffset);

                double yOffset = (screenHeight - mediaHeigth) / 2.0;
                mediaView.setY(yOffset);
            }
        };

        // Both dimensions are watched because either may arrive last; the guard waits until both
        // are known.
        media.widthProperty().addListener(listener);
        media.heightProperty().addListener(listener);

        mediaPlayer.setOnEndOfMedia(this::onMovieEnded);

        FX.ObserverResult observerResult = FX.addMultiPropListener(true, () -> {

            DBLayer value = dbLayerProperty.getValue();

            if (value != null) {
                // A null layer value is ignored, so the previous loop flag, following id and
                // layout stay in effect.
                isLoop = dbLayerProperty.getValue().isLoop();
                followingProgramUuid = value.getFollowingId();
                fillGeneric(mediaView, value);
            }
        }, dbLayerProperty);

        addObserverResult(observerResult);

        // The video sits inside the root node, and getNode returns the root, so the zoom
        // animations act on the whole layer.
        getRoot().getChildren().add(mediaView);
    }

    @Override
    public AnimationSet getAnimationSet() {
        AnimationSet set = new AnimationSet();

        // The one-second interpolation does nothing per frame; only its onPlay and onStop hooks
        // matter, starting or stopping the player and setting needsToStart.
        GenericInterpolationAnimation animation = new GenericInterpolationAnimation(Duration.millis(1000), frac -> {
        }) {
            @Override
            public void onPlay() {
                mediaPlayer.play();
                needsToStart.set(false);
            }

            @Override
            public void onStop() {
                mediaPlayer.stop();
                needsToStart.set(true);
            }
        };

        set.add(animation.get());

        // The zoom-in is added only when the factory supplies one for this node.
        AnimationFactory.get(getNode(), AnimationId.ZOOM_IN).ifPresent(set::add);

        return set;
    }

    @Override
    public Node getNode() {
        return getRoot();
    }

    public void play() {
        // Does not start the player; it only allows a looping video to restart itself at its end
        // again.
        isInfinityPlayable = true;
    }

    public void stop() {
        // Clearing the flag and setting needsToStart means the next end of media neither restarts
        // nor makes a transition.
        isInfinityPlayable = false;
        mediaPlayer.stop();
        needsToStart.set(true);
    }


    public void onMovieEnded() {


        try {

            // A looping layer that has not been stopped seeks back to the start and plays again,
            // and no transition happens.
            if (isLoop && isInfinityPlayable) {
                mediaPlayer.seek(Duration.ZERO);
                mediaPlayer.play();
            } else if (!needsToStart.get()) {
                // The next program is chosen only after the zoom-out finishes. Slide-show mode
                // steps the slide-show manager; otherwise the layer's following program id is run.
                // Without a zoom-out animation nothing moves on.
                AnimationFactory.get(getNode(), AnimationId.ZOOM_OUT).ifPresent(a -> {
                    a.setOnFinished(event->{
                        boolean isSlideShowModus = getContext().getSetup().getBooleanProperty(Setup.BooleanField.SLIDE_SHOW_MODUS).get();
                        if (isSlideShowModus) {
                            getContext().getDataManager().getSlideShowManager().stepToNextProgram();
                        } else {
                            getContext().getProgramManager().getSetProgrammAction(followingProgramUuid).run();
                        }
                    });
                    a.play();
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Reset in every case but the manual restart, so a repeated end-of-media event does
            // not trigger a second transition before the next onPlay, while a restarted video
            // still hands over at its next end.
            needsToStart.set(!(isLoop && isInfinityPlayable));
        }
    }

    /**
     * Releases the player and its media with the node.
     */
    @Override
    public void destroy() {
        mediaPlayer.dispose();
        super.destroy();
    }
}
