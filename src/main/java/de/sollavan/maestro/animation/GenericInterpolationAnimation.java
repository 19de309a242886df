/*
 * Turns a duration and a Consumer of fractions into a JavaFX Transition: on each frame the
 * progress fraction, shifted by an offset and wrapped back into 0..1, is passed to the consumer.
 * One transition is created in the constructor and every get() returns that same instance. Its
 * play() and stop() run the base behaviour and then the onPlay and onStop hooks, which subclasses
 * can override. The interpolator and cycle-count setters update both the stored field and the live
 * transition.
 */
package de.sollavan.maestro.animation;

import java.util.function.Consumer;

import javafx.animation.Animation;
import javafx.animation.Interpolator;
import javafx.animation.Transition;
import javafx.util.Duration;

public class GenericInterpolationAnimation implements GenericAnimation<Transition> {
    private Interpolator interpolator = Interpolator.LINEAR;

    private int cycleCount = 1;

    private InternalTransition transition;

    private GenericAnimation<Transition> animation;


    public GenericInterpolationAnimation(Duration duration,
                                         Consumer<Double> interpolateConsumer) {
        // Anonymous subclass that calls this wrapper's hooks after the transition has played or
        // stopped.
        transition = new InternalTransition(duration, interpolateConsumer) {
            @Override
            public void play() {
                super.play();
                GenericInterpolationAnimation.this.onPlay();
            }

            @Override
            public void stop() {
                super.stop();
                GenericInterpolationAnimation.this.onStop();
            }
        };
        // Applies the defaults, linear and a single cycle, before any setter is called.
        transition.setInterpolator(interpolator);
        transition.setCycleCount(cycleCount);
        // Wrapper that only hands back the transition built above.
        animation = new GenericAnimation<Transition>() {
            @Override
            public Transition get() {
                return transition;
            }
        };

    }

    /**
     * Empty hooks, called after play() and stop() on the transition.
     */
    public void onStop() {}
    public void onPlay() {}

    /**
     * Values outside 0..1 are clamped, so 1.5 acts as 1.0.
     */
    public void setOffset(double d) {
        transition.setOffset(d);
    }

    @Override
    public Transition get() {
        return animation.get();
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
        transition.setInterpolator(interpolator);
    }


    public void setCycleCount(int cycleCount) {
        this.cycleCount = cycleCount;
        transition.setCycleCount(cycleCount);
    }

    /**
     * Transition whose interpolate step feeds the shifted fraction to the consumer; offset starts
     * at 0, meaning no shift.
     */
    private static class InternalTransition extends Transition {
        private final Consumer<Double> interpolateConsumer;
        private double offset = 0.0;

        public void setOffset(double d) {
            if (d < 0.0) d = 0.0;
            if (d > 1.0) d = 1.0;
            offset = d;

        }

        @Override
        public void play() {
            super.play();
        }

        @Override
        public void stop() {
            super.stop();
        }

        public InternalTransition(Duration duration, Consumer<Double> interpolateConsumer) {
            setCycleDuration(duration);
            this.interpolateConsumer = interpolateConsumer;
        }

        @Override
        protected void interpolate(double frac) {
            // Values are forwarded only while RUNNING; in any other state the consumer is not
            // called.
            if (getStatus() == Animation.Status.RUNNING) {
                // The sum is wrapped into 0..1: frac 0.8 with offset 0.5 gives 0.3, and frac 1.0
                // without offset stays 1.0.
                final double d = frac + offset > 1.0 ? frac + offset - 1.0 : frac + offset;
                interpolateConsumer.accept(d);
            }
        }
    }
}
