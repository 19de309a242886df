/*
 * Plays one program's video full screen in a MediaView, scaling the view in when its animation set
 * runs and, when playback ends without looping, scaling it out before switching to the following
 * program. The constructor uses the program's local video file when it exists and otherwise an
 * HTTPS source built from the program id, then letterboxes the view once the media size is known.
 * The needsToStart flag links the parts: getAnimationSet starts playback only while it is true,
 * and stop and onMovieEnded set it back so that the next animation set starts the video again.
 */
package de.sollavan.maestro.nodes;

import de.sollavan.maestro.animation.AnimationSet;
import de.sollavan.maestro.animation.GenericInterpolationAnimation;
import de.sollavan.maestro.model.Context;
import de.sollavan.maestro.persistence.MetaFile;

import java.util.concurrent.atomic.AtomicBoolean;

import javafx.animation.ScaleTransition;
import javafx.beans.value.ChangeListener;
import javafx.scene.Node;
import javafx.scene.media.Media;
import javafx.scene.media.MediaException;
import javafx.scene.media.MediaPlayer;
import javafx.scene.media.MediaView;
import javafx.util.Duration;

public class VideoAnimatedNode extends AbstractAnimatedNode {

    private MediaPlayer mediaPlayer;
    private MediaView mediaView;

    private String followingProgramUuid;
    private boolean isLoop;
    /**
     * Read and reset from the animation frame callback, from stop and from the end-of-media
     * handler.
     */
    private AtomicBoolean needsToStart = new AtomicBoolean(true);

    public VideoAnimatedNode(Context context, String programId, String followingProgramUuid, boolean isLoop) {
        super(context, programId);
        this.followingProgramUuid = followingProgramUuid;
        this.isLoop = isLoop;
        if (mediaView == null) {
            // The current time in the query makes each source address differ from earlier ones.
            String source = "https://localhost/public/simple/" + programId + "/video?now=" + System.currentTimeMillis();
            MetaFile metaFile = context.getDataManager().getSimpleImageControllerImpl().getVideoFile(programId);
            if (metaFile.file().exists()) {
                source = metaFile.file().toURI().toString();
            }
            Media media = new Media(source);
            media.setOnError(() -> {
                MediaException error = media.getError();
                System.out.println("error " + error);
            });
            mediaPlayer = new MediaPlayer(media);
            if (isLoop) {
                mediaPlayer.setCycleCount(MediaPlayer.INDEFINITE);
            }
            mediaView = new MediaView(mediaPlayer);
            mediaView.setId("Video_" + programId);
            double screenWidth = getContext().getPosition().getAbsoluteWidth();
            double screenHeight = getContext().getPosition().getAbsoluteHeigth();

            mediaView.setFitHeight(screenHeight);
            mediaView.setFitWidth(screenWidth);

            // Media width and height stay 0 until the media is loaded, so the listener on both
            // properties waits until both are positive. It picks the scale that fits the whole
            // frame on screen and centres it: a 1440x1080 video on a 1920x1080 screen has the
            // smaller ratio, gets scale 1, and gets an x offset of 240 and a y offset of 0.
            ChangeListener<Number> listener = (observable, oldValue, newValue) -> {
                double mediaWidth = media.getWidth();
                double mediaHeigth = media.getHeight();
                if (mediaWidth > 0 && mediaHeigth > 0) {
                    double ratioScreen = screenWidth / screenHeight;
                    double ratioMedia = mediaWidth / mediaHeigth;

                    double scale = 1.0;
                    if (ratioScreen < ratioMedia) {
                        scale = screenWidth / mediaWidth;
                    } else {
                        scale = screenHeight / mediaHeigth;
                    }

                    mediaWidth *= scale;
                    mediaHeigth *= scale;

                    double xOffset = (screenWidth - mediaWidth) / 2;
                    mediaView.setX(xOffset);
                    double yOffset = (screenHeight - mediaHeigth) / 2;
                    mediaView.setY(yOffset);
                }
            };
            media.widthProperty().addListener(listener);
            media.heightProperty().addListener(listener);
        }
        mediaPlayer.setOnEndOfMedia(this::onMovieEnded);
    }

    @Override
    public AnimationSet getAnimationSet() {
        AnimationSet set = new AnimationSet();
        // On the first frame of this one-second animation the player starts and the flag is
        // cleared, so later frames do not call play again.
        GenericInterpolationAnimation animation = new GenericInterpolationAnimation(Duration.millis(1000), frac -> {
            if (needsToStart.get()) {
                System.out.println("play video");
                mediaPlayer.play();
                needsToStart.set(false);
            }
        });
        set.add(animation.get());
        // Grows the view from scale 0 to full size over three seconds.
        ScaleTransition scaleTransition = new ScaleTransition();
        scaleTransition.setNode(getNode());
        scaleTransition.setDuration(IN_ANIMATION_DURATION);
        scaleTransition.setFromX(SCALE_MIN_PERCENT);
        scaleTransition.setToX(SCALE_MAX_PERCENT);
        scaleTransition.setFromY(SCALE_MIN_PERCENT);
        scaleTransition.setToY(SCALE_MAX_PERCENT);
        set.add(scaleTransition);
        return set;
    }

    private static final double SCALE_MAX_PERCENT = 1;
    private static final double SCALE_MIN_PERCENT = 0;
    private static final Duration IN_ANIMATION_DURATION = Duration.seconds(3);
    private static final Duration OUT_ANIMATION_DURATION = Duration.seconds(2);


    @Override
    public Node getNode() {
        return mediaView;
    }

    private boolean isInfinityPlayable=true;
    /**
     * Only re-enables the loop restart in onMovieEnded; it does not start playback.
     */
    public void play() {
        isInfinityPlayable = true;
    }

    /**
     * Stops playback and disables the loop restart; resetting the flag lets the next animation set
     * start the video again.
     */
    public void stop() {
        isInfinityPlayable = false;
        mediaPlayer.stop();
        needsToStart.set(true);
    }

    public void onMovieEnded() {
        try {
            // A looping video restarts from zero until stop is called. A non-looping end is acted
            // on only if the video was actually started; the view then shrinks over two seconds,
            // after which the following program's action runs.
            if (isLoop && isInfinityPlayable) {
                mediaPlayer.seek(Duration.ZERO);
                mediaPlayer.play();
            } else if (!needsToStart.get()) {
                ScaleTransition scaleTransition = new ScaleTransition();
                scaleTransition.setNode(getNode());
                scaleTransition.setDuration(OUT_ANIMATION_DURATION);
                scaleTransition.setFromX(SCALE_MAX_PERCENT);
                scaleTransition.setToX(SCALE_MIN_PERCENT);
                scaleTransition.setFromY(SCALE_MAX_PERCENT);
                scaleTransition.setToY(SCALE_MIN_PERCENT);
                scaleTransition.setOnFinished(event -> {
                    getContext().getProgramManager().getSetProgrammAction(followingProgramUuid).run();
                });
                scaleTransition.play();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            needsToStart.set(true);
        }
    }
}
