/*
 * Switches the JavaFX scene between programs built from the database, stacking a background layer,
 * the current program's content, an overlay, an empty-program hint and a demo overlay in one
 * group. startSplashScreen must run first: it builds that layer stack and shows a splash program.
 * Once the splash future completes, it checks the license, builds the overlays, loads programs
 * through initPrograms, wires the key handlers and shows the first program. setProgram and
 * initPrograms both go through setProgramNonUi, which fades the old program out, swaps the nodes,
 * fades the new one in and completes a future with it. setProgram drops requests while
 * programmChange is still pending.
 */
package de.sollavan.maestro.programs;

import de.sollavan.maestro.animation.AnimationSet;
import de.sollavan.maestro.animation.FadeInAnimation;
import de.sollavan.maestro.animation.FadeOutAnimation;
import de.sollavan.maestro.license.LicenseManager;
import de.sollavan.maestro.model.Context;
import de.sollavan.maestro.model.ContextImpl;
import de.sollavan.maestro.model.Setup;
import de.sollavan.maestro.model.database.layer.DBLayerRepository;
import de.sollavan.maestro.model.keyevent.KeyHoldHandler;
import de.sollavan.maestro.nodes.DemoOverlayNode;
import de.sollavan.maestro.nodes.EmptyOverlayNode;
import de.sollavan.maestro.nodes.OverlayNode;
import de.sollavan.maestro.nodes.background.Background;
import de.sollavan.maestro.nodes.background.SimpleColorBackground;
import de.sollavan.maestro.preview.SnapshotRecorder;
import de.sollavan.maestro.programs.editor.Editor;
import de.sollavan.maestro.touchbar.TouchBar;
import de.sollavan.maestro.util.Exec;

import jakarta.annotation.PreDestroy;
import jakarta.persistence.EntityManager;
import jakarta.persistence.PersistenceContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.collections.ObservableList;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.stage.Window;
import javafx.util.Duration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
@Scope("singleton")
public class ProgramManager {
    private static final Logger LOGGER =
            LoggerFactory.getLogger(ProgramManager.class);
    @Autowired
    private LicenseManager licenseManager;

    /**
     * startSplashScreen stacks these groups as background, content, overlay, empty-program hint,
     * demo overlay; later children draw above earlier ones, so the demo overlay ends up on top.
     */
    private final Group demoOverlayLayer = new Group();
    private final Group emptyProgramLayer = new Group();
    private final Group overlayLayer = new Group();
    private final Group backgroundLayer = new Group();
    private final Group contentLayer = new Group();
    /**
     * Set by startSplashScreen; each finished switch records a snapshot of this whole composed
     * group.
     */
    private Group programAndBackground;
    /**
     * Starts as an EmptyProgram so setProgram's id comparison has a program before the first
     * switch; it is reassigned from future callbacks, which volatile makes visible to other
     * threads.
     */
    private volatile Program currentProgram = new EmptyProgram();
    private volatile OverlayNode overlayNode;
    private volatile DemoOverlayNode demoOverlayNode;
    /**
     * Holds the last switch started by setProgram; while it is not done, further setProgram calls
     * are ignored.
     */
    private volatile CompletableFuture<Program> programmChange;
    {
        // Starts completed so the first setProgram call passes the isDone check.
        programmChange = CompletableFuture.completedFuture(null);
    }
    /**
     * Assigned asynchronously by initPrograms and null until that assignment runs.
     */
    public TouchBar touchBar;
    private Window window;
    /**
     * Order as returned by ProgramFactory; the first entry is shown after startup, and the first
     * hotkey match in this order wins.
     */
    List<Program> allPrograms = Collections.synchronizedList(new ArrayList<>());
    private Editor globalEditor;
    @Autowired
    private SnapshotRecorder snapshotRecorder;
    @Autowired
    @Lazy
    private DBLayerRepository dbLayerRepository;
    @PersistenceContext
    private EntityManager entityManager;
    private Runnable updatePosition;
    /**
     * Cleared after the first real program triggers the repeated position refresh; init sets it
     * again.
     */
    boolean needUpdatePosition = true;

    public ProgramManager() {
    }

    /**
     * Call before the first real program appears: setProgramNonUi and the U key run
     * updatePosition, and initPrograms passes window to TouchBar.
     */
    public void init(Window window, Runnable updatePosition) {
        this.window = window;
        this.updatePosition = updatePosition;
        needUpdatePosition = true;
    }

    /**
     * setProgram compares against the program on screen, so it is faded out and replaced by an
     * EmptyProgram.
     */
    public void clear() {
        // Clearing the list first makes setProgramNonUi see no programs and show the empty-program
        // hint.
        allPrograms.clear();
        setProgram(new EmptyProgram());
    }

    public boolean isOverlayAllowedInCurrentProgram() {
        return currentProgram.isAllowOverlay();
    }

    public CompletableFuture<Void> startSplashScreen(
            ContextImpl contextImpl, Group programAndBackground, Scene scene) {

        // The order of these adds fixes the drawing order of the layers, so it must match the
        // stacking the rest of the class relies on.
        programAndBackground.getChildren().clear();
        programAndBackground.getChildren().add(backgroundLayer);
        programAndBackground.getChildren().add(contentLayer);
        programAndBackground.getChildren().add(overlayLayer);
        programAndBackground.getChildren().add(emptyProgramLayer);
        programAndBackground.getChildren().add(demoOverlayLayer);
        // Kept for snapshots taken after each switch in setProgramNonUi.
        this.programAndBackground = programAndBackground;

        // Handed to the splash program; all startup steps below are chained on it and run only
        // after it completes.
        CompletableFuture<Void> completableFuture = new CompletableFuture<>();
        SplashScreenProgram splashProgram =
                new SplashScreenProgram(contextImpl, completableFuture);
        // animate false gives a 10 ms fade and always swaps the background; setProgramNonUi's
        // result is not stored, so currentProgram stays the EmptyProgram.
        this.setProgramNonUi(new EmptyProgram(), splashProgram, true);

        Exec.nonUi(() -> {
            try {
                // Two-second pause before the startup chain is registered; an interrupt just ends
                // the wait early.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
            }
            Exec.ui(() -> {
                completableFuture
                        .thenAccept(result -> {
                            try {
                                Context context = contextImpl;
                                splashProgram.setText("Prüfe Lizenz");
                                // Cleared first so only one demo overlay can exist; one is added
                                // only when the license check fails.
                                demoOverlayLayer.getChildren().clear();
                                if (!licenseManager.isValid(context)) {
                                    demoOverlayNode =
                                            new DemoOverlayNode(context);
                                    demoOverlayLayer.getChildren()
                                            .add(demoOverlayNode.getNode());
                                }

                                // The empty-program hint node is always added; its visibility is
                                // decided by setProgramNonUi and by the final step below.
                                emptyProgramLayer.getChildren().clear();
                                emptyProgramLayer.getChildren().add(
                                        new EmptyOverlayNode(context).getNode());

                                splashProgram.setText("Lade Overlay");
                                // Until this assignment showHideOverLayLayer does nothing, because
                                // it checks overlayNode for null.
                                overlayNode = new OverlayNode(context);
                                overlayLayer.getChildren()
                                        .add(overlayNode.getNode());

                                splashProgram.setText("Lade Programme");
                                // currentProgram is still the EmptyProgram here, so initPrograms
                                // finds no id match and shows nothing yet.
                                initPrograms(context);
                                BooleanProperty globalEditProperty =
                                        context.getSetup().getBooleanProperty(
                                                Setup.BooleanField.GLOBAL_EDIT_MODE);
                                BooleanProperty editProperty =
                                        context.getSetup().getBooleanProperty(
                                                Setup.BooleanField.EDIT_MODE);
                                globalEditor =
                                        new Editor(contextImpl,
                                                programAndBackground,
                                                editProperty,
                                                globalEditProperty);
                                contextImpl.setGlobalEditor(globalEditor);

                                // Shared by both handlers; each handler feeds it the event first,
                                // so isHold already reflects the current key.
                                KeyHoldHandler keyHoldHandler =
                                        new KeyHoldHandler();
                                // Key presses go to the team, and also to the global editor while
                                // global edit mode is on.
                                scene.setOnKeyPressed(event -> {
                                    keyHoldHandler.getOnKeyPressedHandler()
                                            .handle(event);
                                    KeyCode code = event.getCode();
                                    context.getTeam()
                                            .onKeyPressed(code, keyHoldHandler);
                                    if (globalEditProperty.get())
                                        globalEditor.onKeyReleased(event, code,
                                                keyHoldHandler);
                                });
                                // Order on release: overlay, program hotkeys, the U key, team,
                                // then the current program.
                                scene.setOnKeyReleased(event -> {
                                    keyHoldHandler.getOnKeyReleasedHandler()
                                            .handle(event);
                                    KeyCode code = event.getCode();
                                    overlayNode.onKeyReleased(code,
                                            keyHoldHandler);

                                    // Hotkeys are ignored while COMMAND is held. setProgram only
                                    // updates currentProgram when its future completes, so the
                                    // call below still reaches the program being left.
                                    if (!keyHoldHandler.isHold(KeyCode.COMMAND))
                                        allPrograms.stream()
                                                .filter(p -> p.isHotKey(code,
                                                        keyHoldHandler))
                                                .findFirst()
                                                .ifPresent(
                                                        ProgramManager.this::setProgram);

                                    if (event.getCode() == KeyCode.U) {
                                        updatePosition.run();
                                    }
                                    context.getTeam().onKeyReleased(code,
                                            keyHoldHandler);
                                    currentProgram.onKeyReleased(event, code,
                                            keyHoldHandler);
                                });

                                splashProgram.setFinishedText();
                                // The splash fades out and is then removed from the content layer
                                // through Exec.ui.
                                new AnimationSet(
                                        new FadeOutAnimation(splashProgram
                                                .getNode()).get())
                                                .play()
                                                .thenRun(() -> Exec.ui(
                                                        () -> contentLayer
                                                                .getChildren()
                                                                .remove(splashProgram
                                                                        .getNode())));
                                // Shows the first loaded program once loading is done; with no
                                // programs the empty-program hint is shown.
                                allPrograms.stream().findFirst()
                                        .ifPresentOrElse(
                                                ProgramManager.this::setProgram,
                                                () -> emptyProgramLayer.setVisible(true));
                            } catch (Exception e) {
                                // Any exception in the steps above is shown on the splash and
                                // logged; the remaining steps are skipped.
                                splashProgram.setText("Fehler " + e.getMessage());
                                LOGGER.warn("Fehler beim Starten", e);
                            }
                            completableFuture.complete(null);
                        })
                        .exceptionally(e -> {
                            splashProgram.setText("Fehler " + e.getMessage());
                            LOGGER.warn("Fehler beim Starten", e);
                            return null;
                        });
            });
        });
        return completableFuture;
    }

    @Transactional
    public void initPrograms(Context context) {
        // Detaches all managed entities so the factory reads current database state instead of
        // cached objects.
        entityManager.clear();
        // The old programs are destroyed from a copy before the list is replaced.
        new ArrayList<>(allPrograms).forEach(Program::destroy);
        List<Program> programs =
                new ProgramFactory().create(context, dbLayerRepository);
        allPrograms.clear();
        allPrograms.addAll(programs);

        // TouchBar is built through Exec.nonUi with the new list and shown through Exec.ui once
        // that finishes.
        Exec.nonUi(() -> touchBar = new TouchBar(context, window, programs, this))
                .thenRun(() -> Exec.ui(() -> {
                    touchBar.showTouchBar();
                }));

        // Replaces the shown program with its freshly loaded instance. For example, with current
        // id "abc" and a new program with id "abc", setProgramNonUi runs with animate false, so
        // the equal ids still pass its check and a 10 ms swap happens.
        if (currentProgram != null) {
            programs.stream().filter(p -> p.getId().equals(currentProgram.getId()))
                    .findFirst().ifPresent(match -> {
                        // Sets currentProgram directly and does not touch programmChange, so
                        // setProgram does not wait for this swap.
                        CompletableFuture<Program> change = setProgramNonUi(currentProgram, match, false)
                                .thenApply(c -> currentProgram = c);
                        // Off the UI thread the swap is awaited, so the next init cannot overtake it.
                        if (!Platform.isFxApplicationThread())
                            Exec.get(change, Duration.seconds(5));
                    });
        }
    }

    /**
     * Decides whether the background node is faded and replaced. Different ids, compared with !=
     * by reference, always count as different. Two NoBackground ids also count as different. Two
     * DynamicColorBackground ids count as different only when both are SimpleColorBackground with
     * unequal colors. Every other case keeps the background.
     */
    private boolean isBackgroundDifferent(Background b1, Background b2) {
        if (b1.getId() != b2.getId())
            return true;
        if (b1.getId().equals(Background.BGS.NoBackground) &&
                b2.getId().equals(Background.BGS.NoBackground))
            return true;

        if (b1.getId().equals(Background.BGS.DynamicColorBackground) &&
                b2.getId().equals(Background.BGS.DynamicColorBackground)) {
            if (b1 instanceof SimpleColorBackground s1 && b2 instanceof SimpleColorBackground s2)
                return !s1.getColor().equals(s2.getColor());
        }
        return false;
    }

    /**
     * The parameters shadow the field currentProgram. The returned future completes with
     * nextProgram after the fade-in ends. With equal ids and animate true nothing is animated and
     * the future never completes, so callers pass different ids or animate false.
     */
    private CompletableFuture<Program> setProgramNonUi(
            final Program currentProgram, final Program nextProgram,
            boolean animate) {
        if (getAllPrograms().isEmpty())
            emptyProgramLayer.setVisible(true);
        else
            emptyProgramLayer.setVisible(false);
        CompletableFuture<Program> resultFuture = new CompletableFuture<>();
        // A non-animated switch always replaces the background, whatever isBackgroundDifferent
        // says.
        boolean isBackgroundChanged =
                isBackgroundDifferent(currentProgram.getBackground().get(),
                        nextProgram.getBackground().get()) ||
                        !animate;

        if (!nextProgram.getId().equals(currentProgram.getId()) || !animate) {
            showHideOverLayLayer(currentProgram, nextProgram, animate);
            AnimationSet fadeOutAnimationSet = new AnimationSet();
            // 800 ms for a normal switch, 10 ms when animate is false.
            Duration duration = Duration.millis(800);
            if (!animate)
                duration = Duration.millis(10);
            fadeOutAnimationSet
                    .add(new FadeOutAnimation(currentProgram.getNode(), duration)
                            .get());
            if (isBackgroundChanged)
                fadeOutAnimationSet
                        .add(new FadeOutAnimation(
                                currentProgram.getBackground().get().getNode(),
                                duration)
                                        .get());

            AnimationSet fadeInAnimationSet = new AnimationSet();
            Node node = nextProgram.getNode();
            fadeInAnimationSet
                    .add(new FadeInAnimation(node, duration).get());
            Node nextBackgroundNode =
                    nextProgram.getBackground().get().getNode();
            // The next background's animation is started before the fade-in, only when the
            // background is swapped.
            if (isBackgroundChanged) {
                Exec.ui(
                        () -> nextProgram.getBackground().get()
                                .getAnimationSet().play());
                fadeInAnimationSet.add(
                        new FadeInAnimation(nextBackgroundNode, duration).get());
            }

            // After the fade-out: stop the old program, then through Exec.ui swap the background
            // and content nodes, fade in, and finish.
            fadeOutAnimationSet
                    .play()
                    .thenRun(
                            () -> {
                                currentProgram.stop();
                                Exec.ui(
                                        () -> {
                                            // An unchanged background stays in place, so its node
                                            // and animation carry on across the switch.
                                            if (isBackgroundChanged) {
                                                backgroundLayer.getChildren()
                                                        .clear();
                                                backgroundLayer.getChildren()
                                                        .add(nextBackgroundNode);
                                            }
                                            ObservableList<Node> children =
                                                    contentLayer.getChildren();
                                            children.clear();
                                            // A program without a node leaves the content layer
                                            // empty.
                                            if (node != null)
                                                children.add(node);
                                            fadeInAnimationSet
                                                    .play()
                                                    .thenRun(
                                                            () -> {
                                                                // Unlike isBackgroundDifferent, this compares ids
                                                                // with equals, so the old background animation is
                                                                // paused only when the two ids really differ.
                                                                if (!currentProgram
                                                                        .getBackground()
                                                                        .get()
                                                                        .getId()
                                                                        .equals(nextProgram
                                                                                .getBackground()
                                                                                .get()
                                                                                .getId()))
                                                                    currentProgram
                                                                            .getBackground()
                                                                            .get()
                                                                            .getAnimationSet()
                                                                            .pause();
                                                                // The snapshot shows the whole group after the
                                                                // fade-in, stored under the next program's id.
                                                                snapshotRecorder.record(
                                                                        nextProgram.getId(),
                                                                        programAndBackground);
                                                                resultFuture.complete(
                                                                        nextProgram);
                                                            });
                                            // The next program starts playing together with its
                                            // fade-in; the future from play is not awaited.
                                            nextProgram.play().thenRun(() -> {
                                            });
                                        });
                            });
        }

        // after the first real program is shown, refresh the window position a few times
        if (needUpdatePosition && !nextProgram.getId().equals("emptyProgram") &&
                !nextProgram.getId().equals("SplashScreenProgram")) {
            needUpdatePosition = false;
            new Thread(() -> {
                for (int i = 0; i < 10; i++) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                    }
                    Exec.ui(() -> updatePosition.run());
                }
            }).start();
        }
        return resultFuture;
    }

    /**
     * Does nothing until overlayNode exists, and acts only when the allow-overlay flag differs
     * between the two programs. In both cases it first runs overlayNode.hideAll, then sets
     * overlayLayer's visibility.
     */
    private void showHideOverLayLayer(
            final Program currentProgram, final Program nextProgram,
            boolean animate) {
        if (overlayNode != null) {
            boolean needToHide = currentProgram.isAllowOverlay() &&
                    !nextProgram.isAllowOverlay();
            boolean needToShow = !currentProgram.isAllowOverlay() &&
                    nextProgram.isAllowOverlay();
            if (needToHide || needToShow) {
                Exec.ui(() -> {
                    if (needToHide) {
                        overlayNode.hideAll(animate).thenAccept(
                                x -> overlayLayer.setVisible(false));
                    } else if (needToShow) {
                        overlayNode.hideAll(animate).thenAccept(
                                x -> overlayLayer.setVisible(true));
                    }
                });
            }
        }
    }

    /**
     * The returned action can be run from anywhere; lookup and switch go through Exec.ui, and an
     * unknown uuid does nothing.
     */
    public Runnable getSetProgrammAction(String uuid) {
        return () -> {
            Exec.ui(() -> getProgramByUuid(uuid).ifPresent(this::setProgram));
        };
    }

    public Optional<Program> getProgramByUuid(String uuid) {
        return allPrograms.stream().filter(p -> p.getId().equals(uuid)).findFirst();
    }

    /**
     * First match in list order; Optional.get throws NoSuchElementException when no program has
     * this key.
     */
    public Program getProgramByKey(KeyCode keyCode) {
        return allPrograms.stream().filter(p -> p.getKeyCode().equals(keyCode))
                .findFirst().get();
    }

    public List<Program> getAllPrograms() {
        // Callers get a copy, so they can iterate it while the shared list changes.
        return new ArrayList<>(allPrograms);
    }

    /**
     * Returns the current program at once for the same id, or while a previous switch is pending;
     * the request is dropped, not queued.
     */
    public CompletableFuture<Program> setProgram(
            final Program nextProgram) {
        if (nextProgram.getId().equals(currentProgram.getId())) {
            return CompletableFuture.completedFuture(currentProgram);
        }
        if (!programmChange.isDone())
            return CompletableFuture.completedFuture(currentProgram);
        // setProgramNonUi is called on the calling thread here; only its resulting future is
        // passed to Exec.nonUi.
        programmChange =
                Exec.nonUi(setProgramNonUi(currentProgram, nextProgram, true));
        // currentProgram changes only when the switch completes, so during the fades
        // getCurrentProgram still returns the old program.
        programmChange.thenAccept(c -> {
            currentProgram = c;
        });
        return programmChange;
    }

    public Program getCurrentProgram() {
        return currentProgram;
    }

    @PreDestroy
    public void shutDown() {
        // Stops whatever program is on screen when the Spring context shuts down.
        currentProgram.stop();
    }
}
