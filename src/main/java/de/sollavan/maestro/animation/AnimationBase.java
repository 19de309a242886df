package de.sollavan.maestro.animation;

import java.util.Optional;

import javafx.animation.Animation;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.util.Duration;

import javax.annotation.Nullable;

/**
 * Holds the node, duration, optional delay and optional finish handler that concrete animations
 * share. Subclasses build the Animation in get().
 */
public abstract class AnimationBase<T extends Animation> implements GenericAnimation<T>{

    private Node node;

    /**
     * This default is always overwritten by the constructor.
     */
    private Duration duration = Duration.seconds(1);

    /**
     * Empty means no delay is set on the built animation.
     */
    private Optional<Duration> delay = Optional.empty();

    private Optional<EventHandler<ActionEvent>> onFinishHandler = Optional.empty();

    public AnimationBase(final Node node,
                         final Duration animationDuration) {
        this.node = node;
        this.duration = animationDuration;
    }

    @Override
    public T get() {
        throw new RuntimeException("Not Yet Implemented");
    }

    /**
     * Getter of node.
     *
     * @return The value of node.
     */
    public Node getNode() {
        return node;
    }

    public Optional<Duration> getDelay() {
        return delay;
    }

    public void setDelay(@Nullable final Duration animationDelay) {
        // Passing null clears any earlier delay.
        this.delay = Optional.ofNullable(animationDelay);
    }

    /**
     * Getter of duration.
     *
     * @return The value of duration.
     */
    public Duration getDuration() {
        return duration;
    }

    /**
     * Setter of duration.
     *
     * @param animationDuration New value of duration.
     */
    public void setDuration(final Duration animationDuration) {
        this.duration = animationDuration;
    }

    /**
     * Getter of onFinishHandler.
     *
     * @return The value of onFinishHandler.
     */
    public Optional<EventHandler<ActionEvent>> getOnFinishHandler() {
        return onFinishHandler;
    }

    /**
     * Setter of onFinishHandler.
     *
     * @param onFinishHandler New value of onFinishHandler.
     */
    public void setOnFinishHandler(@Nullable final EventHandler<ActionEvent> onFinishHandler) {
        // Passing null clears the handler.
        this.onFinishHandler = Optional.ofNullable(onFinishHandler);
    }
}
