/*
 * Steps through programs automatically in slide-show mode. init, run after construction and from
 * invalidate, listens to the slide-show flag and the step duration; on a change it cancels the
 * running schedule and reschedules stepToNextProgram on a one-thread executor with a clamped
 * delay. stepToNextProgram switches to the program after the current one among presentation-valid
 * programs, wrapping to the first. It cancels the schedule when the new program has a non-looping
 * video layer or a Story layer, and stepping resumes only when init runs again.
 */
package de.sollavan.maestro.programs;

import de.sollavan.maestro.model.Context;
import de.sollavan.maestro.model.Setup;
import de.sollavan.maestro.model.database.layer.DBLayer;
import de.sollavan.maestro.model.database.layer.DBLayerRepository;
import de.sollavan.maestro.util.Exec;
import de.sollavan.maestro.util.FX;

import jakarta.annotation.PostConstruct;
import jakarta.annotation.PreDestroy;
import jakarta.transaction.Transactional;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.value.ObservableValue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
public class SlideShowManager {

    private static final Logger LOGGER =
            LoggerFactory.getLogger(SlideShowManager.class);
    @Lazy
    @Autowired
    private ProgramManager programManager;
    @Lazy
    @Autowired
    private DBLayerRepository dbLayerRepository;
    @Lazy
    @Autowired
    private Context context;
    /**
     * A single thread, so steps never overlap; destroy shuts it down.
     */
    private final ScheduledExecutorService executor =
            Executors.newScheduledThreadPool(1);
    private ScheduledFuture<?> schedule;
    /**
     * Handle of the property listener, destroyed before a new one is registered and on shutdown.
     */
    FX.ObserverResult observerResult;
    /**
     * Pauses stepping without cancelling the schedule; stepToNextProgram returns early while it is
     * set.
     */
    private boolean isRuntimeBreak = false;

    public SlideShowManager() {
    }

    public void setRuntimeBreak(boolean runtimeBreak) {
        isRuntimeBreak = runtimeBreak;
    }

    /**
     * Outside slide-show mode the break is always reset to false; inside it flips, so two calls in
     * slide-show mode return true, then false.
     */
    public boolean toggleRuntimeBreak() {
        boolean isSlideShowModus = context.getSetup()
                .getBooleanProperty(Setup.BooleanField.SLIDE_SHOW_MODUS).get();
        if (!isSlideShowModus)
            isRuntimeBreak = false;
        else
            isRuntimeBreak = !isRuntimeBreak;
        return isRuntimeBreak;
    }

    @PostConstruct
    public void init() {
        LOGGER.info("init");
        BooleanProperty isUseSlideshowProperty = context.getSetup()
                .getBooleanProperty(Setup.BooleanField.SLIDE_SHOW_MODUS);
        IntegerProperty slideShowStepDrationSecondsProperty = context.getSetup()
                .getIntProperty(
                        Setup.IntField.SLIDE_SHOW_STEP_DURATION_SECONDS);
        if (observerResult != null)
            observerResult.destroy();
        observerResult = FX.addMultiPropListener(true,
                () -> {
                    try {
                        Exec.nonUi(() -> {
                            // cancel(false) lets a step that is already running finish.
                            if (schedule != null && !schedule.isDone() &&
                                    !schedule.isCancelled()) {
                                LOGGER.info("schedule.cancel");
                                schedule.cancel(false);
                            }
                            int delay = slideShowStepDrationSecondsProperty.get();
                            // The delay is kept between 1 and 300 seconds: 0 becomes 1 and 600
                            // becomes 300.
                            delay = Math.max(1, delay);
                            delay = Math.min(delay, 300);
                            LOGGER.info("schedule. new");
                            // The initial delay is 0, so each reschedule steps at once. It is
                            // scheduled even with the flag off, because stepToNextProgram checks
                            // the flag on each run.
                            schedule = executor.scheduleWithFixedDelay(
                                    this::stepToNextProgram, 0, delay,
                                    TimeUnit.SECONDS);
                        }).get();
                    } catch (InterruptedException | ExecutionException e) {
                        LOGGER.warn(" init fehler ", e);
                    }
                },
                (ObservableValue) isUseSlideshowProperty,
                (ObservableValue) slideShowStepDrationSecondsProperty);
    }

    /**
     * True only with the flag on and more than one presentation-valid program, since a single
     * program has nothing to step to.
     */
    public boolean isSlideShowMode() {
        boolean isSlideShowModus = context.getSetup()
                .getBooleanProperty(Setup.BooleanField.SLIDE_SHOW_MODUS).get();
        if (!isSlideShowModus)
            return false;
        List<Program> allPrograms =
                programManager.getAllPrograms().stream()
                        .filter(Program::isPresentationValid).toList();
        return allPrograms.size() > 1;
    }

    public void stepToNextProgramIfInSlideShoeMode() {
        if (isSlideShowMode()) {
            stepToNextProgram();
        }
    }

    @Transactional
    public void stepToNextProgram() {
        try {
            // With no live schedule, for example after a video or Story cancel, this only calls
            // init. Its new schedule runs a step immediately, so this call does not step itself.
            if (schedule == null || schedule.isDone() ||
                    schedule.isCancelled()) {
                LOGGER.info(" skip stepToNextProgram call init");
                init();
                return;
            }
            boolean isSlideShowModus = context.getSetup()
                    .getBooleanProperty(Setup.BooleanField.SLIDE_SHOW_MODUS)
                    .get();

            // Flag off or break set: nothing happens, but the schedule keeps running and will
            // check again.
            if (!isSlideShowModus || isRuntimeBreak) {
                return;
            }
            Program currentProgram = programManager.getCurrentProgram();
            List<Program> allPrograms =
                    programManager.getAllPrograms().stream()
                            .filter(Program::isPresentationValid).toList();
            if (allPrograms.isEmpty())
                return;
            // Defaults to the first program; the loop takes the one after the current program.
            // With valid programs A, B, C: current B gives C, while current C, or a current
            // program not in the list, gives A.
            Program nextProgram = allPrograms.get(0);
            boolean isNext = false;
            for (Program program : allPrograms) {
                if (isNext) {
                    nextProgram = program;
                    break;
                }
                if (program.getId().equals(currentProgram.getId()))
                    isNext = true;
            }
            // Blocks until the switch finishes. If a switch is already pending, setProgram returns
            // the current program at once and no switch happens.
            programManager.setProgram(nextProgram).get();

            String id = nextProgram.getId();
            List<DBLayer> idByProgramId =
                    dbLayerRepository.findIdByProgramId(id);
            List<DBLayer> videoDbLayers = idByProgramId.stream()
                    .filter(dbLayer -> DBLayer.LayerType
                            .byName(dbLayer.getLayerType())
                            .equals(DBLayer.LayerType.VIDEO))
                    .filter(dbLayer -> !dbLayer.isLoop())
                    .toList();
            // A non-looping video stops automatic stepping until init runs again.
            if (!videoDbLayers.isEmpty()) {
                LOGGER.info("schedule cancel wegen VideoLayer");
                schedule.cancel(false);
            }
            List<DBLayer> storyDbLayer = idByProgramId.stream()
                    .filter(dbLayer -> dbLayer.getProgramType().equals("Story"))
                    .toList();
            // Programs with a Story layer stop automatic stepping the same way.
            if (!storyDbLayer.isEmpty()) {
                LOGGER.info("schedule cancel wegen Story");
                schedule.cancel(false);
            }
        } catch (Exception e) {
            // Everything is caught and logged, because an exception escaping a
            // scheduleWithFixedDelay task suppresses all later runs.
            LOGGER.warn("fehler in stepToNextProgram ", e);
        }
    }

    @PreDestroy
    private void destroy() {
        LOGGER.info("destroy");
        // shutdown lets a running step finish but starts no new ones.
        executor.shutdown();
        if (observerResult != null)
            observerResult.destroy();
    }

    /**
     * Registers the listener again on the setup's current properties, which a restart replaces.
     */
    public void invalidate() {
        init();
    }
}
