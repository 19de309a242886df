/*
 * Gives components one shared entry point to the fire model, program manager, display position,
 * team, UI, background producer, storage, setup, data manager, messaging and global editor. It
 * also offers shutDown for storage and invalidate to reset held state.
 */
package de.sollavan.maestro.model;

import de.sollavan.maestro.model.ui.UI;
import de.sollavan.maestro.nodes.FireModel;
import de.sollavan.maestro.nodes.background.BackgroundProducer;
import de.sollavan.maestro.persistence.FileStorage;
import de.sollavan.maestro.programs.ProgramManager;
import de.sollavan.maestro.programs.editor.Editor;
import de.sollavan.maestro.service.MessageService;

import javafx.beans.property.ObjectProperty;

import org.springframework.stereotype.Component;

@Component
public interface Context {

    FireModel getFireModel();

    ProgramManager getProgramManager();

    Position getPosition();

    /**
     * getPosition returns this property's current value.
     */
    ObjectProperty<Position> getPositionProperty();

    Team getTeam();

    UI getUi();

    BackgroundProducer getBackgroundProducer();

    FileStorage getFileStorage();

    DataManager getDataManager();

    Setup getSetup();

    void shutDown();

    boolean isOverlayAllowed();

    MessageService getMessageService();

    Editor getGlobalEditor();

    void invalidate();
}
