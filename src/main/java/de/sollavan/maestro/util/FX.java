/*
 * Helpers for JavaFX listeners that can also run their action once up front. addMultiPropListener
 * registers one listener on several observables. It returns an ObserverResult whose destroy
 * removes that same listener from them again, skipping null entries both times.
 */
package de.sollavan.maestro.util;

import java.util.function.Consumer;

import javafx.beans.property.ObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

public class FX {

    /**
     * Runs the action with the current value and then with each new value, and returns the value
     * seen at registration. No handle is returned, so this listener cannot be removed later.
     */
    public static <T> T addInitListener(ObjectProperty<T> objectProperty, Consumer<T> consumerAction) {
        T value = objectProperty.get();
        consumerAction.accept(value);
        objectProperty.addListener((observable, oldValue, newValue) -> consumerAction.accept(newValue));
        return value;
    }

    public static ObserverResult addMultiPropListener(boolean init, Runnable action, ObservableValue<?>... objectProperties) {
        if (init) {
            action.run();
        }
        // A single shared instance lets removeListener in destroy find the registered listener;
        // the action ignores the old and new values and runs once per change on any property.
        ChangeListener changeListener = (observable, oldValue, newValue) -> action.run();
        for (ObservableValue<?> property : objectProperties) {
            if(property != null) {
                property.addListener(changeListener);
            }
        }
        return new ObserverResult(changeListener, objectProperties);
    }

    public record ObserverResult(ChangeListener changeListener, ObservableValue<?>[] objectProperties) implements Destroyable {
        @Override
        public void destroy() {
            for (ObservableValue<?> property : objectProperties) {
                if(property != null) {
                    property.removeListener(changeListener);
                }
            }
        }
    }
}
