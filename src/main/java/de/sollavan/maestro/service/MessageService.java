/*
 * Holds one observable title-and-text message per program id, so a view can bind to a program's
 * message before or after anything is set. Writers call setMessage and readers call
 * getMessageObjectProperty, and both reach the same property object for a given id.
 */
package de.sollavan.maestro.service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("singleton")
public class MessageService {

    public record Message(String titel, String text) {
    }


    private final Map<String, ObjectProperty<Message>> messageMap = new ConcurrentHashMap<>();


    /**
     * An existing property is updated in place, so listeners already bound to it see the change;
     * only an unknown id gets a new property.
     */
    public void setMessage(String programId, Message message) {
        ObjectProperty<Message> messageObjectProperty = messageMap.get(programId);
        if (messageObjectProperty == null) {
            messageObjectProperty = new SimpleObjectProperty<>(message);
        } else
            messageObjectProperty.setValue(message);

        messageMap.put(programId, messageObjectProperty);
    }

    public ObjectProperty<Message> getMessageObjectProperty(String programId) {
        // computeIfAbsent is atomic, so concurrent callers get the same property.
        return messageMap.computeIfAbsent(programId, id -> new SimpleObjectProperty<>(new Message("", "")));
    }

}
