/*
 * Groups JavaFX animations so they can be played, stopped, paused and queried together. Members
 * live in a HashSet, so adding the same animation twice keeps one entry and iteration order is
 * unspecified. play() starts each member through Exec.play off the UI thread and returns a future
 * that completes once every member's future has completed.
 */
package de.sollavan.maestro.animation;

import de.sollavan.maestro.util.Exec;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import javafx.animation.Animation;
import javafx.util.Duration;

public class AnimationSet {

    public static final AnimationSet EMPTY_ANIMATION_SET = new AnimationSet();

    private final Set<Animation> animations = new HashSet<>();

    public AnimationSet() {
    }

    public AnimationSet(Animation ... animations) {
        this.animations.addAll(Arrays.asList(animations));
    }

    public void add(AnimationSet set) {
        add(set.getChildren());
    }

    public void add(Collection<Animation> all) {
        animations.addAll(all);
    }

    public void add(Animation a) {
        animations.add(a);
    }

    /**
     * Returns the live set, not a copy, so a caller changing it changes this group.
     */
    public Set<Animation> getChildren() {
        return animations;
    }

    public CompletableFuture<Void> play() {
        // This future is returned at once; it is completed later from the background task below.
        CompletableFuture<Void> result = new CompletableFuture<>().thenRun(() -> System.out.println("Done"));

        Exec.nonUi(() -> {
            Duration maxDurationMillis = Duration.ZERO;
            final List<CompletableFuture<Void>> playerList = new ArrayList<>();
            for (Animation a : animations) {
                if (a.getTotalDuration().greaterThanOrEqualTo(maxDurationMillis)) {
                    maxDurationMillis = a.getTotalDuration();
                }
                // One future per animation; starting the animation and tracking its end are left
                // to Exec.play.
                final CompletableFuture<Void> play = Exec.play(a);
                playerList.add(play);
            }
            maxDurationMillis.multiply(6);
            // With an empty set allOf is already complete, so the returned future completes as
            // soon as this task runs.
            CompletableFuture.allOf(playerList.stream().toArray(CompletableFuture[]::new))
                    .thenRun(() -> result.complete(null));
            return null;
        });
        return result;
    }

    public void stop() {
        animations.forEach(Animation::stop);
    }

    public void pause() {
        animations.forEach(Animation::pause);
    }

    /**
     * Reports RUNNING if any member is running, otherwise STOPPED, even when all members are
     * paused; an empty set gives STOPPED.
     */
    public Animation.Status getStatus() {
        return animations.stream()
                .map(Animation::getStatus)
                .filter(s -> s == Animation.Status.RUNNING)
                .findFirst()
                .orElse(Animation.Status.STOPPED);
    }
}
