/*
 * Holds the single application-wide context. Spring injects storage, setup, program manager,
 * messaging and the data manager. Team, UI, fire model, editor, overlay check, background producer
 * and position arrive later through setters. Setup, program manager and data manager are injected
 * lazily as proxies, so their beans are resolved on first use rather than when the context is
 * built. invalidate walks the held objects and tells each to reset, skipping those not yet
 * supplied.
 */
package de.sollavan.maestro.model;

import de.sollavan.maestro.model.ui.Images;
import de.sollavan.maestro.model.ui.UI;
import de.sollavan.maestro.nodes.FireModel;
import de.sollavan.maestro.nodes.background.Background;
import de.sollavan.maestro.nodes.background.BackgroundFactory;
import de.sollavan.maestro.nodes.background.BackgroundProducer;
import de.sollavan.maestro.persistence.FileStorage;
import de.sollavan.maestro.programs.ProgramManager;
import de.sollavan.maestro.programs.editor.Editor;
import de.sollavan.maestro.service.MessageService;

import java.util.function.Supplier;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("singleton")
public class ContextImpl implements Context {

    private Team team;

    private UI ui;

    /**
     * Created up front so callers can listen to or bind it before any position exists. Its value
     * starts as null.
     */
    private ObjectProperty<Position> positionObjectProperty = new SimpleObjectProperty<>();

    /**
     * The default producer ignores its argument and always gives NO_BACKGROUND until
     * setBackgroundProducer replaces it.
     */
    private BackgroundProducer backgroundProducer = (x) -> Background.NO_BACKGROUND;

    @Autowired
    private FileStorage fileStorage;

    @Autowired
    @Lazy
    private Setup setup;

    @Lazy
    @Autowired
    private ProgramManager programManager;

    @Autowired
    private MessageService messageService;

    private FireModel fireModel;

    @Autowired
    @Lazy
    private DataManager dataManager;

    private Editor globalEditor;

    /**
     * Null until setIsAllowOverlay is called.
     */
    private Supplier<Boolean> isAllowOverlay;

    public ContextImpl() {

    }

    public void setIsAllowOverlay(Supplier<Boolean> isAllowOverlay) {
        this.isAllowOverlay = isAllowOverlay;

    }

    @Override
    public Team getTeam() {
        return this.team;
    }

    public void setTeam(Team team) {
        this.team = team;
    }

    @Override
    public UI getUi() {
        return ui;
    }

    public void setUi(UI ui) {
        this.ui = ui;
    }

    @Override
    public FireModel getFireModel() {
        return fireModel;
    }

    public void setFireModel(FireModel fireModel) {
        this.fireModel = fireModel;
    }

    @Override
    @Deprecated
    public ProgramManager getProgramManager() {
        return programManager;
    }

    @Override
    public Position getPosition() {
        return this.positionObjectProperty.get();
    }

    /**
     * Setting through the property notifies listeners and bindings on getPositionProperty. A
     * JavaFX property throws while it is bound, so this fails if something has bound it.
     */
    public void setPosition(Position position) {
        this.positionObjectProperty.set(position);
    }

    @Override
    public ObjectProperty<Position> getPositionProperty() {
        return this.positionObjectProperty;
    }

    /**
     * Takes only a BackgroundFactory, the type invalidate looks for before resetting the producer.
     */
    public void setBackgroundProducer(BackgroundFactory bp) {
        this.backgroundProducer = bp;
    }

    @Override
    public BackgroundProducer getBackgroundProducer() {
        return this.backgroundProducer;
    }

    @Override
    public FileStorage getFileStorage() {
        return this.fileStorage;
    }

    @Override
    public DataManager getDataManager() {
        return dataManager;
    }

    @Override
    public Setup getSetup() {
        return this.setup;
    }

    @Override
    public void shutDown() {
        fileStorage.shutdown();
    }

    @Override
    public boolean isOverlayAllowed() {
        // Precondition: setIsAllowOverlay must have been called. The supplier is asked again on
        // each call, so the answer can change over time.
        return isAllowOverlay.get();
    }

    @Override
    public MessageService getMessageService() {
        return messageService;
    }

    @Override
    public Editor getGlobalEditor() {
        return globalEditor;
    }

    /**
     * Images are reset first and unconditionally. The position property is unbound but keeps its
     * last value. Only a BackgroundFactory producer is reset, since the default lambda holds
     * nothing. The null checks let this run before the setters have supplied those objects.
     */
    @Override
    public void invalidate() {
        Images.invalidate();
        if (team != null) {
            team.invalidate();
        }
        if (ui != null) {
            ui.invalidate();
        }
        if (positionObjectProperty != null) {
            positionObjectProperty.unbind();
        }
        if (backgroundProducer instanceof BackgroundFactory) {
            ((BackgroundFactory) backgroundProducer).invalidate();
        }
        if (fireModel != null) {
            fireModel.invalidate();
        }
        if (dataManager != null) {
            dataManager.invalidate();
        }

    }

    public void setGlobalEditor(Editor globalEditor) {
        this.globalEditor = globalEditor;
    }

}
