/*
 * Shows a story as a sequence of images, one at a time, with a segmented progress bar, the story
 * name and the age of the current image. The StoryDownloader pushes image lists through a listener
 * registered in the constructor, and the src value tells it which story to deliver. play starts a
 * single-thread scheduler that calls step at the configured interval; step lazily starts a
 * progress animation spanning the whole story and asks updateImages to render the current image,
 * then advances the index. stop tears down the animation and executor, and a story change while
 * running restarts both. In slideshow mode the node hands over to the next program once the story
 * is empty or every image was shown.
 */
package de.sollavan.maestro.nodes;

import de.sollavan.maestro.animation.GenericInterpolationAnimation;
import de.sollavan.maestro.model.Context;
import de.sollavan.maestro.model.Position;
import de.sollavan.maestro.model.Setup;
import de.sollavan.maestro.model.database.layer.DBLayer;
import de.sollavan.maestro.model.ui.Fonts;
import de.sollavan.maestro.programs.story.StoryChangeListener;
import de.sollavan.maestro.programs.story.StoryDownloader;
import de.sollavan.maestro.util.Exec;
import de.sollavan.maestro.util.FX;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.animation.Animation;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.Property;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.shape.Rectangle;
import javafx.scene.text.Text;
import javafx.util.Duration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StoryNode extends AbstractAnimatedNode {

    private static final Logger LOGGER = LoggerFactory.getLogger(StoryNode.class);

    /**
     * Identifies this node's listener at the downloader; destroy deregisters with the same value.
     */
    private final String listenerUUID = UUID.randomUUID().toString();

    private final Group root = new Group();


    /**
     * Replaced wholesale by the change listener; updateImages reads a copy of it.
     */
    private volatile List<StoryDownloader.ImageUuidTimeStamp> imageUuidMap = Collections.synchronizedList(new ArrayList<>());

    /**
     * Position of the image shown next; step wraps it to 0 at size.
     */
    private int index = 0;
    private int size = 0;
    /**
     * Width property of the latest progress clip; the progress animation writes into it.
     */
    private DoubleProperty progressWidthProperty;

    private double progress = 0.0d;

    private volatile GenericInterpolationAnimation interpolationAnimation;
    private volatile Animation animation;

    private boolean isRunning = false;

    /**
     * Images shown since play in slideshow mode; reaching size hands over to the next program.
     */
    private int slideShowedCounter = 0;

    /**
     * Story source from the bound layer, returned to the downloader as the story name.
     */
    private String src = "";

    /**
     * One ImageNode per image uuid, kept until destroy so a revisited image is not rebuilt.
     */
    private final Map<String,ImageNode> uuidImageNodeMap = new ConcurrentHashMap<>();

    private final Group progressLight = new Group();
    private final Group progressFull = new Group();

    private final Text nameText = new Text();
    private final Text timeText = new Text();

    private ScheduledExecutorService executor;
    private ScheduledFuture<?> schedule;
    /**
     * Counts updateImages calls since play or stop; past 120 the node gives up its slot.
     */
    private int hackCounter = 0;


    /**
     * Replaces any previous executor with a fresh single-thread one and schedules step at the
     * configured interval.
     */
    private synchronized void createScheduler() {

        if (schedule != null && schedule.isCancelled() && !schedule.isDone()) {
            schedule.cancel(false);
        }

        if (executor != null && !executor.isTerminated()) {
            executor.shutdown();
        }
        executor = null;
        executor = Executors.newScheduledThreadPool(1);

        IntegerProperty slideShowStepDrationSecondsProperty = getContext().getSetup().
                getIntProperty(Setup.IntField.SLIDE_SHOW_STEP_DURATION_SECONDS);

        if (schedule != null && (!schedule.isDone()) && (!schedule.isCancelled())) {
            schedule.cancel(false);
        }
        int delay = slideShowStepDrationSecondsProperty.get();


        // Clamps the interval to 1..300 seconds, e.g. 0 becomes 1 and 600 becomes 300.
        delay = Math.max(1, delay);
        delay = Math.min(delay, 300);

        // Zero initial delay shows the first image at once; fixed delay counts from the end of
        // each step, which blocks on the UI update.
        schedule = executor.scheduleWithFixedDelay(this::step, 0, delay, TimeUnit.SECONDS);

    }

    private void step() {


        try {
            if (interpolationAnimation == null) {
                int millies = getContext().getSetup().getIntProperty(Setup.IntField.SLIDE_SHOW_STEP_DURATION_SECONDS).get() * 1_000;
                // Progress spans the whole story, e.g. 5 images at 8 seconds gives 5 × 8000 / 1000
                // = 40 seconds; the bar width is content width times the fraction.
                interpolationAnimation = new GenericInterpolationAnimation(Duration.seconds(size * millies / 1000.0d),
                        aDouble -> {
                            if (progressWidthProperty != null) {
                                progressWidthProperty.set(getContext().getPosition().getContentWidth() * aDouble);
                            }
                        });

                boolean isUseSlideshow = getContext().getDataManager().getSlideShowManager().isSlideShowMode();

                // Outside slideshow mode the bar loops forever; in slideshow mode it runs once and
                // its end moves to the next program.
                if (!isUseSlideshow) {
                    interpolationAnimation.setCycleCount(Animation.INDEFINITE);
                } else {
                    interpolationAnimation.setCycleCount(1);
                }

                animation = interpolationAnimation.get();
                animation.setOnFinished(event -> {
                    getContext().getDataManager().getSlideShowManager().stepToNextProgramIfInSlideShoeMode();

                });
                animation.play();
            }
            boolean updated = updateImages();
            if (updated) {
                // Advances with wrap-around, e.g. size 3 and index 2 gives 0.
                int nextIndex = index + 1;
                if (nextIndex >= size) {
                    nextIndex = 0;
                }
                if (nextIndex != index) {
                    index = nextIndex;
                }
            } else {
                // Nothing was shown, so the next step starts again at the first image.
                index = 0;
            }



        } catch (Exception e) {
            LOGGER.warn("Fehler in step", e);
            getContext().getDataManager().getSlideShowManager().stepToNextProgramIfInSlideShoeMode();
        }

    }


    /**
     * Binds the text styles to the UI settings, tracks name and source from the layer property and
     * registers for story updates.
     */
    public StoryNode(Context context, String programId, Property<DBLayer> dbLayerProperty) {

        super(context, programId);


        nameText.fontProperty().bind(getContext().getUi().getFonts().getFontProperty(Fonts.FontField.HEADER));
        nameText.fillProperty().bind(getContext().getUi().getColors().getTextColorProperty());
        nameText.setOpacity(0.8);
        nameText.setEffect(getContext().getUi().getTextEffects().getDropShadow());

        timeText.fontProperty().bind(getContext().getUi().getFonts().getFontProperty(Fonts.FontField.SUB_HEADER));
        timeText.fillProperty().bind(getContext().getUi().getColors().getTextColorProperty());
        timeText.setOpacity(0.8);

        // Runs immediately and on every layer change, so src is set before the downloader asks for
        // the story name.
        addObserverResult(FX.addMultiPropListener(true, () -> {
            String storyName = dbLayerProperty.getValue().getName();

            src = dbLayerProperty.getValue().getSrc();


            nameText.setText(storyName);

        }, dbLayerProperty));


        StoryDownloader storyDownloader = context.getDataManager().getStoryDownloader();
        storyDownloader.registerListener(listenerUUID, createStoryChangeListener());


    }


    @Override
    public void destroy() {

        stopExecutor();


        getContext().getDataManager().getStoryDownloader().deregisterListener(listenerUUID);
        uuidImageNodeMap.clear();


        super.destroy();
    }

    public boolean isPresentationValid() {
        return this.size > 0;
    }

    public Node getNode() {
        return this.root;
    }


    /**
     * Resets all counters before scheduling, because step and updateImages read them from the
     * first run.
     */
    public void play() {

        this.hackCounter = 0;
        this.isRunning = true;
        this.index = 0;
        this.progress = 0.0d;
        this.slideShowedCounter = 0;
        createScheduler();

    }

    /**
     * Clearing interpolationAnimation makes the next step build a new progress animation with the
     * current size.
     */
    public void stop() {
        this.hackCounter = 0;
        this.isRunning = false;
        System.out.println("stop");

        if (animation != null) {
            animation.stop();
            interpolationAnimation = null;
            animation = null;
            // Resets the visible progress to empty.
            if (progressWidthProperty != null) {
                progress = 0.0d;
                progressWidthProperty.set(progress);
            }
        }

        stopExecutor();


    }

    private synchronized void stopExecutor() {
        if (schedule != null && schedule.isCancelled() && !schedule.isDone()) {
            schedule.cancel(false);
        }

        if (executor != null && !executor.isTerminated()) {
            executor.shutdown();
            executor = null;

        }
    }


    public StoryChangeListener createStoryChangeListener() {
        return new StoryChangeListener() {
            @Override
            public void onStoryChanged(List<StoryDownloader.ImageUuidTimeStamp> newImageUuidMap) {

                // Replaces the list and size together; step and updateImages read both.
                StoryNode.this.imageUuidMap = newImageUuidMap;
                StoryNode.this.size = StoryNode.this.imageUuidMap.size();

                // Restarting rebuilds the progress animation and bar segments for the new image
                // count.
                if (StoryNode.this.isRunning) {


                    StoryNode.this.stop();
                    StoryNode.this.play();


                }

            }

            @Override
            public String getStoryName() {
                return src;
            }

            @Override
            public String getId() {
                return listenerUUID;
            }


        };
    }

    /**
     * Renders the image at index with the progress bars and texts, or clears the scene when there
     * are no images, and reports whether an image slot was drawn.
     */
    @SuppressWarnings({"java:S3776", "UnstableApiUsage"})
    private boolean updateImages() throws ExecutionException, InterruptedException {

        LOGGER.info("updateImages");

        this.hackCounter = this.hackCounter + 1;

        // With an 8 second interval this gives up after roughly 16 minutes of running.
        if (this.hackCounter > 120) {
            LOGGER.info("updateImages steige mit Hack aus");
            getContext().getDataManager().getSlideShowManager().stepToNextProgramIfInSlideShoeMode();
            return false;
        }

        boolean isUseSlideshow = getContext().getDataManager().getSlideShowManager().isSlideShowMode();

        if (isUseSlideshow) {

            if (!this.isPresentationValid()) {
                getContext().getDataManager().getSlideShowManager().stepToNextProgram();
                return false;
            }


            // E.g. with 4 images, calls one to four show images and the fifth moves on.
            if (this.slideShowedCounter >= this.size) {
                getContext().getDataManager().getSlideShowManager().stepToNextProgram();
                return false;
            }
        }

        AtomicBoolean result = new AtomicBoolean(false);


        // Copies the list so a concurrent replacement cannot change it during this render.
        List<StoryDownloader.ImageUuidTimeStamp> values = this.imageUuidMap.stream().toList();
        if (!values.isEmpty() && this.size > 0) {

            // The snapshot may be shorter than the list the index was counted on.
            StoryDownloader.ImageUuidTimeStamp imageUuidTimeStamp = values.get(this.index % values.size());


            String uuid = "";
            if (imageUuidTimeStamp != null) {
                uuid = imageUuidTimeStamp.uuid();
            }

            // A null mapping result stores nothing, so no entry is kept for a missing image.
            ImageNode imageNode = uuidImageNodeMap.computeIfAbsent(uuid, x -> {
                if (x == null) {
                    return null;
                }
                return new ImageNode(getContext(), x, true);
            });
            // Scene changes must happen on the UI thread; get() blocks the scheduler thread until
            // they finish, so result is set before it is returned.
            Exec.ui(() -> {
                this.root.getChildren().clear();
                this.progressLight.getChildren().clear();
                this.progressFull.getChildren().clear();
                String time = "";
                // Counts as shown even when the image node is missing; the bars and texts are
                // still drawn.
                result.set(true);
                if (imageUuidTimeStamp != null && imageNode!=null) {

                    time = getTimeSting(imageUuidTimeStamp);




                    this.root.getChildren().add(imageNode.getNode());

                }


                // The lighter bar with shadow always shows every segment; the darker copy below is
                // clipped to the progress.
                List<Rectangle> progressBar = getProgressBar(0.6d, true);
                for (Rectangle pb : progressBar) {
                    this.progressLight.getChildren().add(pb);
                }

                this.root.getChildren().add(this.progressLight);

                List<Rectangle> progressBarDark = getProgressBar(0.8d, false);
                for (Rectangle pb : progressBarDark) {
                    this.progressFull.getChildren().add(pb);
                }
                Rectangle centerRect = getContext().getPosition().getCenterRect();

                // A fresh clip starts at the current progress, and its width property becomes the
                // animation's target, so the dark bar grows with it.
                Rectangle clip = new Rectangle(centerRect.getX(), centerRect.getY(), centerRect.getWidth() * this.progress, 100);
                this.progressWidthProperty = clip.widthProperty();

                this.progressFull.setClip(clip);
                this.root.getChildren().add(this.progressFull);

                Position position = getContext().getPosition();

                // Text baseline sits at 100 plus one and a half borders, e.g. border 20 gives 130.
                this.nameText.setY(100.0d + position.getBorder() + (position.getBorder() / 2.0d));
                this.nameText.setX(getContext().getPosition().getCenterRect().getX() + position.getBorder() + position.getBorder());


                double width = nameText.getLayoutBounds().getWidth();

                this.timeText.setText(time);

                this.timeText.setY(100.0d + position.getBorder() + (position.getBorder() / 2.0d));


                // Places the time right of the name: centre x plus border, name width and two more
                // borders.
                this.timeText.setX(getContext().getPosition().getCenterRect().getX() + position.getBorder() + width + position.getBorder() + position.getBorder());


                this.root.getChildren().add(this.nameText);
                this.root.getChildren().add(this.timeText);


            }).get();
        } else {
            Exec.ui(() -> {
                this.root.getChildren().clear();
                this.progressLight.getChildren().clear();
                this.progressFull.getChildren().clear();
            }).get();
        }

        if (isUseSlideshow) {
            this.slideShowedCounter++;
        }

        return result.get();


    }

    /**
     * Rounds the image age down to whole minutes: under one minute gives "now", under one hour
     * "Nm", otherwise whole hours, e.g. 150 minutes gives "2h".
     */
    @SuppressWarnings("UnstableApiUsage")
    private static String getTimeSting(StoryDownloader.ImageUuidTimeStamp imageUuidTimeStamp) {

        Instant instantImage  = Instant.ofEpochSecond(imageUuidTimeStamp.timestamp());

        java.time.Duration duration = java.time.Duration.between(instantImage,Instant.now()).truncatedTo(ChronoUnit.MINUTES);

        long minutes = duration.toMinutes();


        if (minutes==0){
            return "now";
        } else if (duration.toHours()==0){
            return minutes+"m";
        }

        return duration.toHours()+"h";
    }

    /**
     * Builds one rounded segment per image across the centre rectangle, inset by the border; with
     * no images it returns an empty list.
     */
    private List<Rectangle> getProgressBar(double opacity, boolean isUseShadow) {

        Position position = getContext().getPosition();

        Rectangle centerRect = position.getCenterRect();

        double border = position.getBorder();

        double progressBarWidth = centerRect.getWidth() - border - border;

        int arc = 20;


        List<Rectangle> result = new ArrayList<>();
        for (int i = 0; i < this.size; i++) {

            // E.g. centre width 1000 and border 20 give 960 usable; with 4 images each slot is
            // 240, segments are 220 wide and start 30, 270, 510 and 750 past the centre x.
            double xOffset = (progressBarWidth / this.size) * i + border;

            double width = (progressBarWidth / this.size) - border;
            double height = border;

            Rectangle rectangle = new Rectangle(centerRect.getX() + (border/2.0d) + xOffset, centerRect.getY() + border, width, height);

            rectangle.setFill(getContext().getUi().getColors().getTextColorProperty().getValue());
            rectangle.setOpacity(opacity);
            rectangle.setArcHeight(arc);
            rectangle.setArcWidth(arc);
            if (isUseShadow) {
                rectangle.setEffect(getContext().getUi().getTextEffects().getDropShadow());
            }

            result.add(rectangle);
        }


        return result;
    }




}
