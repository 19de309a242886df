/*
 * Types the current message text into a Text node frame by frame. A GenericInterpolationAnimation
 * lasting three seconds calls back with a fraction, which selects how many leading characters to
 * show. The per-animation state lives in atomics captured by the callback: one flag clears the
 * node on the first frame, and the last shown prefix is kept so setText runs only when the prefix
 * grows. The message is read from the property on every frame, so a new message shows as soon as
 * the next frame runs.
 */
package de.sollavan.maestro.animation;

import de.sollavan.maestro.service.MessageService;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javafx.animation.Animation;
import javafx.beans.property.ObjectProperty;
import javafx.scene.text.Text;
import javafx.util.Duration;

public class TypeWriterAnimation extends AnimationBase<Animation> {

    private final ObjectProperty<MessageService.Message> messageObjectProperty;

    public TypeWriterAnimation(ObjectProperty<MessageService.Message> messageObjectProperty, Text node) {
        super(node, Duration.millis(3000));
        this.messageObjectProperty = messageObjectProperty;
    }

    @Override
    public Animation get() {
        // Created inside get(), so each returned animation has its own first-frame flag and last
        // prefix.
        AtomicBoolean firstRun = new AtomicBoolean(true);
        Duration duration = getDuration();
        AtomicReference<String> lastString = new AtomicReference<>("");
        return new GenericInterpolationAnimation(duration, frac -> {
            if (firstRun.get()) {
                ((Text) getNode()).setText("");
                firstRun.set(false);
            }
            String text = messageObjectProperty.get().text();
            int length = text.length();
            // An empty message leaves the node blank after the first-frame clear, and no substring
            // is taken.
            if (length == 0) {
                return;
            }
            // Messages shorter than 20 characters are typed five times faster. With 10 characters
            // and frac 0.1, frac becomes 0.5, so 5 characters are shown.
            if (length < 20) {
                frac = frac * 5d;
            }
            int n = (int) Math.round(frac * length);
            // Needed once the scaled fraction passes 1. For example, frac 0.3 on a 10-character
            // text gives 15, which is clamped to 10.
            n = Math.min(n, length);
            String substring = text.substring(0, n);
            // Skips setText when rounding yields the same prefix as the previous frame.
            if (!lastString.get().equals(substring)) {
                ((Text) getNode()).setText(substring);
                lastString.set(substring);
            }
        }).get();
    }

}
