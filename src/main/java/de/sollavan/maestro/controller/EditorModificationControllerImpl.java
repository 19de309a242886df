/*
 * Applies editor placement changes requested over HTTP. move and zoom forward a direction word as
 * a key code to the global editor from the Context, inside an Exec.ui callback. They do nothing
 * when no global editor exists or the word is unknown. reset deletes every stored modification,
 * clears the Editor map and then writes the current time into a shared static property. invalidate
 * removes any binding from that property so the timestamp can be set.
 */
package de.sollavan.maestro.controller;

import de.sollavan.maestro.model.Context;
import de.sollavan.maestro.model.database.DBEditorModificationRepository;
import de.sollavan.maestro.programs.editor.Editor;
import de.sollavan.maestro.util.Exec;

import java.time.Instant;

import javafx.beans.property.LongProperty;
import javafx.beans.property.SimpleLongProperty;
import javafx.scene.input.KeyCode;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Controller;

@Controller
public class EditorModificationControllerImpl implements EditorModificationController {

    @Lazy
    @Autowired
    private Context context;

    public static final String APPLICATION_ROOT_ID = "applicationRoot";
    /**
     * Changes to the current epoch milliseconds on each reset. Two resets in the same millisecond
     * store an equal value and so report no change.
     */
    public static final LongProperty EDITOR_UPDATE_CHACNGED_TIME_PROPERTY = new SimpleLongProperty(0L);

    @Autowired
    private DBEditorModificationRepository dbEditorModificationRepository;

    @Override
    public void reset() {
        // Stored rows are removed before the in-memory map is cleared and before the timestamp
        // changes.
        dbEditorModificationRepository.deleteAll();
        Editor.clearMap();
        update();
    }


    @Override
    public void move(String direction) {
        Exec.ui(() -> {

            Editor globalEditor = context.getGlobalEditor();
            if (globalEditor != null) {
                if ("up".equals(direction)) {
                    globalEditor.move(KeyCode.UP);
                }
                else if ("down".equals(direction)) {
                    globalEditor.move(KeyCode.DOWN);
                }
                else if ("left".equals(direction)) {
                    globalEditor.move(KeyCode.LEFT);
                }
                else if ("right".equals(direction)) {
                    globalEditor.move(KeyCode.RIGHT);
                }
            }
        });
    }

    @Override
    public void zoom(String direction) {
        Exec.ui(() -> {
            Editor globalEditor = context.getGlobalEditor();
            if (globalEditor != null) {
                if ("in".equals(direction)) {
                    // Zoom reuses the arrow key codes: in maps to UP and out to DOWN.
                    globalEditor.scale(KeyCode.UP);
                }
                else if ("out".equals(direction)) {
                    globalEditor.scale(KeyCode.DOWN);
                }
            }
        });
    }

    private void update() {
        Exec.ui(() ->
                EDITOR_UPDATE_CHACNGED_TIME_PROPERTY.setValue(Instant.now().toEpochMilli())
        );
    }

    public static void invalidate() {
        // A bound JavaFX property throws when set, so update could not write the timestamp while a
        // binding remains.
        EDITOR_UPDATE_CHACNGED_TIME_PROPERTY.unbind();
    }
}
