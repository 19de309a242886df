/*
 * Builds and rebuilds the JavaFX window once Spring delivers the StageReadyEvent. restart drops
 * old caches and listeners, replays the stored editor modifications into a fresh content pane,
 * creates the scene from the configured main-frame resolution, wires the cursor, full-screen and
 * background settings, and hands a root group to ProgramManager, which shows the splash screen.
 * updatePosition scales and centres the content so the main frame fits the window, clips it, and
 * reapplies the editor modifications. It runs again when the window is resized, when the editor
 * change time moves, and after the splash screen. Listener handles are kept so the next restart
 * can detach them.
 */
package de.sollavan.maestro;

import de.sollavan.maestro.animation.AnimationExcecutor;
import de.sollavan.maestro.controller.EditorModificationControllerImpl;
import de.sollavan.maestro.model.ContextImpl;
import de.sollavan.maestro.model.Position;
import de.sollavan.maestro.model.Setup;
import de.sollavan.maestro.model.WindowSize;
import de.sollavan.maestro.model.database.DBEditorModification;
import de.sollavan.maestro.nodes.AbstractAnimatedNode;
import de.sollavan.maestro.persistence.EntityManagerService;
import de.sollavan.maestro.programs.ProgramManager;
import de.sollavan.maestro.util.ErrorLogReporter;
import de.sollavan.maestro.util.Exec;
import de.sollavan.maestro.util.FX;

import jakarta.annotation.Nullable;
import jakarta.annotation.PreDestroy;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.LongProperty;
import javafx.collections.ObservableList;
import javafx.geometry.Bounds;
import javafx.geometry.Point2D;
import javafx.scene.Cursor;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.input.KeyCombination;
import javafx.scene.layout.Background;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;
import javafx.stage.Stage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationListener;
import org.springframework.context.annotation.Scope;
import org.springframework.lang.NonNull;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.stereotype.Component;

/**
 * Schnittstelle zur JavaFX-Anwendung.
 */
@Component
@Scope(value = "singleton")
@EnableScheduling
public class MaestroApplication implements ApplicationListener<LauncherApplication.StageReadyEvent> {
    private static final Logger LOGGER = LoggerFactory.getLogger(MaestroApplication.class);
    /**
     * Holds the handle of every listener registered in restart; each restart destroys and clears
     * them first so listeners never pile up across restarts.
     */
    private List<FX.ObserverResult> observerResults = new ArrayList<>();
    /**
     * Replaced by a new pane on every restart, and updatePosition always reads the current field.
     */
    private Pane contentRoot = new Pane();
    private static final String APPLICATION_NAME = "Maestro";
    @Autowired
    private ContextImpl context;
    @Autowired
    private ProgramManager programManager;
    @Autowired
    private EntityManagerService entityManagerService;
    private Stage stage;
    private Scene scene;
    /**
     * Null until the first restart copies the main-frame resolution into it; updatePosition then
     * stores the live scene size, so a later restart keeps the current window size.
     */
    @Nullable
    private Double sceneWidth;
    @Nullable
    private Double sceneHeight;

    /**
     * Start der Anwendung nach der Initialisierung der Umgebung.
     *
     * @param stageReadyEvent Umgebung ist bereitht.
     */
    @Override
    public void onApplicationEvent(@NonNull final LauncherApplication.StageReadyEvent stageReadyEvent) {
        // Spring calls listeners synchronously on the publishing thread, which here is the JavaFX
        // thread inside LauncherApplication.start.
        try {
            start(stageReadyEvent.getStage());
        } catch (Exception e) {
            LOGGER.warn("Fehler ", e);
            ErrorLogReporter.getInstance().addError("MaestroApplication.onApplicationEvent", e);
            // A failed start shuts down the background services rather than leaving them running
            // without a window.
            shutdown();
        }
    }

    /**
     * Start der Anwendung.
     *
     * @param stage JavaFX-Stage zum Malen.
     * @throws Exception Die Fehjler sollen nicht ignoriet werden, daher für den Compiler.
     */
    public void start(final Stage stage) throws Exception {
        this.stage = stage;
        System.setProperty("file.encoding", "UTF-8");
        restart();
    }

    /**
     * Startet die Aplikation neu, wenn neue Parameter gesetzt wurden.
     *
     * @throws InterruptedException Die InterruptedException sollte verarbeitet weden.
     */
    public void restart() throws InterruptedException {

        LOGGER.info("start");
        try {

            // Clears cached entities so the data read below comes fresh from the database.
            entityManagerService.clearCache();

            // The old pane is emptied before being replaced, which detaches its nodes from the
            // previous scene graph.
            contentRoot.getChildren().clear();
            contentRoot = new Pane();
            contentRoot.setBackground(Background.EMPTY);
            context.invalidate();

            observerResults.forEach(FX.ObserverResult::destroy);
            observerResults.clear();
            LongProperty editorUpdateChacngedTimeProperty = EditorModificationControllerImpl.EDITOR_UPDATE_CHACNGED_TIME_PROPERTY;
            // The property is static and shared across restarts, so any earlier binding is removed
            // before new listeners are attached to it.
            editorUpdateChacngedTimeProperty.unbind();
            // Den Inhalt für den Designer wiederherstellen
            final List<DBEditorModification> dbEditorModifications = context.getDataManager().getDbEditorModificationRepository()
                    .findAll();
            // Stored editor modifications are applied to the new pane before any scene exists.
            AbstractAnimatedNode.applyModifications(contentRoot, dbEditorModifications);

            // Szene und Fenster erzeugen.
            final Point2D mainFrameResolution = context.getSetup().getMainFrameResolution();
            // Only the first start uses the configured resolution; later restarts reuse the size
            // saved by updatePosition.
            if (sceneWidth == null || sceneHeight == null) {
                sceneWidth = mainFrameResolution.getX();
                sceneHeight = mainFrameResolution.getY();
            }
            scene = new Scene(contentRoot, sceneWidth, sceneHeight);

            final BooleanProperty showMouseCurserProperty = context.getSetup().getBooleanProperty(Setup.BooleanField.SHOW_MOUSE_CURSOR);
            observerResults.add(FX.addMultiPropListener(true, () -> {
                final boolean showMouse = showMouseCurserProperty.get();
                Exec.ui(() -> {
                    Cursor cursor = Cursor.DEFAULT;
                    // When SHOW_MOUSE_CURSOR is false the cursor is hidden over the whole scene.
                    if (!showMouse) {
                        cursor = Cursor.NONE;
                    }
                    scene.setCursor(cursor);
                });

            }, showMouseCurserProperty));

            scene.setFill(Color.BLACK);
            // With NO_MATCH no key combination leaves full screen, so only the FULL_SCREEN setting
            // controls it.
            stage.setFullScreenExitKeyCombination(KeyCombination.NO_MATCH);

            final BooleanProperty fullScreenProperty = context.getSetup().getBooleanProperty(Setup.BooleanField.FULL_SCREEN);
            fullScreenProperty.unbind();

            final boolean isFullscreen = fullScreenProperty.get();
            // setFullScreen is called only when the state actually differs, which avoids needless
            // toggles.
            if (stage.isFullScreen() != isFullscreen) {
                LOGGER.info("setFullScreennewValue " + isFullscreen);
                stage.setFullScreen(isFullscreen);
            }

            // Kept in observerResults, so the next restart removes it again.
            observerResults.add(FX.addMultiPropListener(false, () -> {
                final boolean newValue = fullScreenProperty.get();
                Exec.ui(() -> {
                    if (stage.isFullScreen() != newValue) {
                        LOGGER.info("setFullScreennewValue " + newValue);
                        stage.setFullScreen(newValue);
                    }
                });
            }, fullScreenProperty));
            // Closing the window runs shutdown directly, in addition to the @PreDestroy call when
            // the context closes.
            stage.setOnCloseRequest(event -> shutdown());
            stage.setTitle(APPLICATION_NAME);
            stage.setScene(scene);

            scene.fillProperty().unbind();
            scene.fillProperty().bind(context.getSetup().getColorProperty(Setup.ColorField.GLOBAL_BACKGROUND));

            // Szene darstellen
            stage.show();

            // The supplier asks ProgramManager each time it is read, so the answer follows the
            // program currently running.
            context.setIsAllowOverlay(() -> programManager.isOverlayAllowedInCurrentProgram());

            // Wurzel vorbereiten.
            final Group root = new Group();
            // updatePosition finds this group by this exact id among contentRoot's children;
            // changing the id in one place only breaks scaling and the replay of modifications.
            root.setId("applicationRoot");
            contentRoot.getChildren().add(root);

            // Kept in observerResults, so the next restart removes them again.
            observerResults.add(FX.addMultiPropListener(false, this::updatePosition, stage.widthProperty(), stage.heightProperty()));

            observerResults.add(FX.addMultiPropListener(true, this::updatePosition, editorUpdateChacngedTimeProperty));

            programManager.init(stage, this::updatePosition);

            // Once the splash screen's future completes, the layout is recomputed for whatever it
            // added.
            programManager.startSplashScreen(context, root, scene).thenRun(this::updatePosition);
        } catch (Exception e) {
            LOGGER.error("Fehler ", e);
            ErrorLogReporter.getInstance().addError("MaestroApplication.restart", e);
            // Rethrown so onApplicationEvent records it as well and calls shutdown.
            throw e;
        }

    }

    /**
     * Sleep ohne die <code>InterruptedException</code> nerven zulassen. Es wird lediglich eine Warnung ausgegeben.
     *
     * @param millis zu schlafende Zeit in Millisekunden
     */
    public void safeSleep(long millis) {
        // An interrupt only produces a warning; the method then returns early and the interrupt is
        // not passed on to callers.
        try {
            TimeUnit.MILLISECONDS.sleep(millis);
        } catch (InterruptedException e) {
            LOGGER.warn("Thread wurde unterbrochen", e);
        }
    }

    /**
     * Berechnet Skalierung und Position der Inhalte auf dem Bildschirm.
     */
    private Point2D updatePosition() {

        // Saved so a later restart builds its scene at the current window size.
        sceneWidth = scene.getWidth();
        sceneHeight = scene.getHeight();

        // Reads the scene size live on each call instead of taking a snapshot.
        final WindowSize ws = new WindowSize() {
            @Override
            public double getAbsoluteWidth() {
                return scene.getWidth();
            }

            @Override
            public double getAbsoluteHeigth() {
                return scene.getHeight();
            }
        };

        final Point2D mainFrame = context.getSetup().getMainFrameResolution();

        Exec.ui(() -> {

            // Wurzel für alle Bildschirminhalte. Aus der Wurzel wird der Hauptbildschirminhalt.
            ObservableList<Node> children = contentRoot.getChildren();

            final Optional<Node> applicationRoot = children.stream().filter(node -> "applicationRoot".equals(node.getId())).findFirst();

            // Skalierungen zurücksetzen, damit wir absolute Positionen verwenden können.
            applicationRoot.ifPresent(root -> {
                // Resets the root to position 0,0 and scale 1 so the bounds measured below are
                // free of earlier transforms.
                AbstractAnimatedNode.apply(root, 0.0, 0.0, 1.0, 1.0);
            });

            double scaleWidth = scene.getWidth() / mainFrame.getX();
            double scaleHeight = scene.getHeight() / mainFrame.getY();
            // Using the smaller factor fits the whole main frame inside the window while keeping
            // its aspect ratio: a 1920x1200 scene with a 1920x1080 frame gives 1.0 and 1.111, so
            // the scale is 1.0.
            double scale = Math.min(scaleHeight, scaleWidth);

            // Position dieses Fenster berechnen und an den Kontext übergeben.
            final Position position = new Position(ws, mainFrame, scale);

            // Layout is reset before reading boundsInParent, so the bounds reflect only the scale,
            // which JavaFX applies around the node's centre.
            contentRoot.setLayoutY(0);
            contentRoot.setLayoutX(0);
            contentRoot.setScaleX(scale);
            contentRoot.setScaleY(scale);
            final Bounds boundsInParent = contentRoot.getBoundsInParent();

            final double minY = boundsInParent.getMinY();
            final double boundsInParentHeight = boundsInParent.getHeight();
            // Centres the content vertically: with a scene 1200 high and scaled content 1080 high,
            // marginY is 60, and subtracting minY moves the top edge to y=60.
            double marginY = (scene.getHeight() - boundsInParentHeight) / 2d;
            final double layoutY = marginY - minY;
            contentRoot.setLayoutY(layoutY);

            final double minX = boundsInParent.getMinX();
            final double maxX = boundsInParent.getMaxX();
            final double boundsInParentWidth = boundsInParent.getWidth();
            final double marginX = (scene.getWidth() - boundsInParentWidth) / 2d;
            // When the content is exactly as wide as the scene, marginX is 0 and both formulas
            // give -minX.
            double layoutX = -minX - marginX;

            // A smaller height scale means height limits the content and leaves room at the sides.
            // For example a 2560x1080 scene with a 1920x1080 frame gives marginX 320, so layoutX =
            // 320 - minX centres the content horizontally.
            if (scaleHeight < scaleWidth) {
                layoutX = marginX - minX;
            }

            contentRoot.setLayoutX(layoutX);
            final Rectangle centerRect = position.getCenterRect();
            // Clipping to the centre rectangle computed by Position keeps the view to that area.
            contentRoot.setClip(centerRect);

            context.setPosition(position);
            // Den Inhalt für den Designer wiederherstellen
            final List<DBEditorModification> dbEditorModifications = context.getDataManager().getDbEditorModificationRepository()
                    .findAll();
            // The modifications are applied to the root again because the reset above overwrote
            // its position and scale.
            applicationRoot.ifPresent(root -> AbstractAnimatedNode.applyModifications(root, dbEditorModifications));

        });
        // Returns the main-frame resolution to callers such as the callback handed to
        // ProgramManager.
        return mainFrame;
    }

    /**
     * Beendet die Hintergrunddienste der Anwendung.
     */
    @PreDestroy
    public void shutdown() {
        // Runs when the Spring context closes, when the window is closed, and after a failed
        // start, so it can run more than once in one session.
        LOGGER.info("MaestroApplication shutdown");
        Exec.shutDown();
        context.shutDown();
        AnimationExcecutor.getInstance().shutdown();
        LOGGER.info("MaestroApplication shutdown done");
        ErrorLogReporter.getInstance().send();

    }
}
