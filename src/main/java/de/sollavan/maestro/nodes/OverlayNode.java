/*
 * Shows a column of player cards that slide in from the left when a player's points or game-over
 * state change, and slide down out of view when a key removes them. The constructor builds a
 * PlayerNode for each team player, parks each card hidden at a start X half the width to the left,
 * and wires listeners on each player's properties. showPlayer marks a player as shown, and
 * updateAndShowPlayer lays out every shown player in slots 150 pixels apart. visibleSinceMap is
 * the state they share: showPlayer adds to it, hidePlayer removes from it once its animation ends,
 * and each relayout reads it. Layout and hide work go through Exec.nonUi, while scene changes go
 * through Exec.ui.
 */
package de.sollavan.maestro.nodes;

import com.google.common.math.DoubleMath;

import de.sollavan.maestro.animation.AnimationSet;
import de.sollavan.maestro.animation.FadeInAnimation;
import de.sollavan.maestro.model.Context;
import de.sollavan.maestro.model.Player;
import de.sollavan.maestro.model.keyevent.KeyHoldHandler;
import de.sollavan.maestro.util.Exec;

import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.stream.Collectors;

import javafx.animation.TranslateTransition;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.input.KeyCode;
import javafx.util.Duration;

/**
 * Overlay node
 */
public class OverlayNode extends AbstractAnimatedNode {

    /**
     * One card per player on the team list at construction; a player added to the list later has
     * no entry here.
     */
    private final Map<Player, PlayerNode> playerMap;
    /**
     * Keys are the players currently on screen, and each value is the epoch-millisecond time of
     * the latest show request. A concurrent map because listeners, hide callbacks and layout tasks
     * all touch it.
     */
    private final Map<Player, Long> visibleSinceMap = new ConcurrentHashMap<>();
    private final Group root = new Group();
    /**
     * Off-screen X where hidden cards wait, half the absolute width left of the origin. hidePlayer
     * restores the same value.
     */
    private final double xStart;
    /**
     * Set when a DELETE or BACK_SPACE combination removed one player, so that the later plain
     * release of that key does not also hide everyone.
     */
    private boolean isDeleteHandled = false;

    public OverlayNode(Context context) {
        super(context, OverlayNode.class.getSimpleName());

        playerMap = new ConcurrentHashMap<>(
                context.getTeam().getPlayerListProperty().get().stream()
                        .collect(Collectors.toMap(Function.identity(),
                                p -> new PlayerNode(context, getProgramId(), p))));

        playerMap.forEach((player, value) -> {
            // A points or game-over change brings the player into view, while a rank change only
            // re-sorts and repositions the cards already shown.
            player.getPointsProperty().addListener((observer, oldValue, newValue) -> showPlayer(player));
            player.getIsGameOverProperty().addListener((observer, oldValue, newValue) -> showPlayer(player));
            player.getRankProperty().addListener((observer, oldValue, newValue) -> updateAndShowPlayer());
        });

        xStart = -getContext().getPosition().getAbsoluteWidth() / 2.0;

        // Cards start invisible at xStart, and adding them to the group is done on the UI thread.
        playerMap.values().stream()
                .map(AnimatedNode::getNode)
                .forEach(n -> Exec.ui(() -> {
                    n.setVisible(false);
                    n.setTranslateX(xStart);
                    root.getChildren().add(n);
                }));
    }

    /**
     * Does nothing while the context disallows the overlay. A player who is already shown just
     * gets a fresh timestamp and a relayout.
     */
    private synchronized void showPlayer(Player player) {
        if (getContext().isOverlayAllowed()) {
            visibleSinceMap.put(player, Instant.now().toEpochMilli());
            updateAndShowPlayer();
        }
    }


    /**
     * Stacks the shown players top to bottom in the natural order of the Player keys, 150 pixels
     * apart, starting 150 below the position's Y offset. With a Y offset of 20, the cards target
     * 170, 320 and 470. Cards that are not yet visible fade in and slide to toX; visible cards
     * only move vertically.
     */
    private CompletableFuture<Void> updateAndShowPlayer() {
        double globalOffset = 150;

        return Exec.nonUi(() -> {
            // Target X for shown cards: 200 pixels past the position's X offset plus its border.
            double toX = 200 + (getContext().getPosition().getXOffset()
                    + getContext().getPosition().getBorder());
            double baseYOffset = getContext().getPosition().getYOffset();
            double yOffset = baseYOffset + globalOffset;

            // Snapshot of the shown set. Sorting by key needs Player to be comparable and ignores
            // the timestamps.
            List<Player> allPlayer = visibleSinceMap.entrySet()
                    .stream()
                    .sorted(Map.Entry.comparingByKey())
                    .map(Map.Entry::getKey)
                    .toList();

            for (Player p : allPlayer) {
                var node = playerMap.get(p).getNode();
                // Copied because yOffset grows with each iteration, and the UI lambdas need this
                // card's own slot.
                double currentYOffset = yOffset;
                // A hidden node counts as new, so it gets the fade-in and the horizontal slide.
                boolean isNew = !node.isVisible();
                boolean isMoved = !DoubleMath.fuzzyEquals(node.getLayoutY(), yOffset, 0.5);

                var createMoveAnimation = createMoveAnimation(node, isNew, isMoved, toX, currentYOffset);

                // After the animation, and also when the UI step fails, translateY is forced to
                // the target so the card ends in its slot.
                Exec.ui(() -> {
                    if (isNew) {
                        node.setVisible(true);
                        node.setTranslateY(currentYOffset);
                    }
                    createMoveAnimation
                            .play()
                            .thenRun(() -> Exec.ui(() -> node.setTranslateY(currentYOffset)));
                }).exceptionally(e -> {
                    Exec.ui(() -> node.setTranslateY(currentYOffset));
                    return null;
                });

                yOffset += globalOffset;
            }
        });
    }

    /**
     * Builds a 400 ms fade-in for new cards, plus a 600 ms translation from the node's translateY
     * at build time to the slot. Only new cards also move in X, from xStart to toX.
     */
    private AnimationSet createMoveAnimation(Node node, boolean isNew, boolean isMoved, double toX, double currentYOffset) {
        AnimationSet set = new AnimationSet();

        if (isNew) {
            set.getChildren().add(new FadeInAnimation(node, Duration.millis(400)).get());
        }

        var translateTransition = new TranslateTransition(Duration.millis(600), node);
        translateTransition.setFromY(node.getTranslateY());

        if (isNew) {
            translateTransition.setToX(toX);
        }

        translateTransition.setToY(currentYOffset);
        set.getChildren().add(translateTransition);
        return set;
    }


    /**
     * For each player, DELETE or BACK_SPACE held with that player's key hides only that player and
     * closes the gap, and ENTER held with it shows the player. The first match ends the scan. A
     * DELETE or BACK_SPACE release that no combination claimed hides all shown players, unless a
     * combination has just handled it; the flag is then reset.
     */
    public void onKeyReleased(final KeyCode code, final KeyHoldHandler khh) {
        for (Player p : playerMap.keySet()) {
            var keyCodeForPlayer = khh.getKeyCode(p);

            if (khh.isHoldCombination(code, keyCodeForPlayer, KeyCode.DELETE)
                    || khh.isHoldCombination(code, keyCodeForPlayer, KeyCode.BACK_SPACE)) {
                // Both delete holds are cleared, whichever of the two formed the combination.
                khh.removeHold(KeyCode.DELETE);
                khh.removeHold(KeyCode.BACK_SPACE);
                isDeleteHandled = true;
                hidePlayer(p, true).thenAccept(result -> updateAndShowPlayer());
                return;

            } else if (khh.isHoldCombination(code, keyCodeForPlayer, KeyCode.ENTER)) {
                showPlayer(p);
                return;

            }
        }

        if (code == KeyCode.BACK_SPACE || code == KeyCode.DELETE) {
            if (!isDeleteHandled) {
                hideAll(true).thenAccept(result -> updateAndShowPlayer());
            }
            isDeleteHandled = false;
        }

    }

    /**
     * Slides the card down by the absolute height over 800 ms, or 10 ms without animation, then
     * hides it, moves it back to the off-screen X and drops it from visibleSinceMap. Blocks its
     * worker for up to 5 seconds waiting on the transition; a failed play future is mapped to null
     * so the wait still returns.
     */
    private CompletableFuture<Void> hidePlayer(Player p, boolean withAnimation) {
        return Exec.nonUi(() -> {
            final double x = -getContext().getPosition().getAbsoluteWidth() / 2.d;

            var node = playerMap.get(p).getNode();

            var duration = Duration.millis(10);
            if (withAnimation) {
                duration = Duration.millis(800);
            }

            var translateTransition = new TranslateTransition(duration, node);
            translateTransition.setToY(node.getTranslateY() + getContext().getPosition().getAbsoluteHeigth());

            var play = Exec.play(translateTransition,
                            () -> {
                                Exec.ui(() -> {
                                    node.setVisible(false);
                                    node.setTranslateX(x);
                                });
                                // Removal happens only after the transition, so a relayout chained
                                // on this future no longer counts the player.
                                visibleSinceMap.remove(p);
                            })
                    .exceptionally(ex -> null);

            return play.get(5, TimeUnit.SECONDS);
        });
    }

    /**
     * Hides every shown player at once. The returned future completes when all hide tasks are
     * done, or at once when nobody is shown.
     */
    public synchronized CompletableFuture<Void> hideAll(boolean withAnimation) {
        return CompletableFuture.allOf(visibleSinceMap.keySet()
                .stream()
                .map(x -> hidePlayer(x, withAnimation))
                .toArray(CompletableFuture[]::new));
    }

    @Override
    public Node getNode() {
        return root;
    }

}
