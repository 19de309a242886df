/*
 * Shows every player, used or not, as a PlayerNode placed on a Grid slot for its rank, and
 * animates moves when ranks change. One listener per player watches its rank and the
 * HIGH_SCORE_OFFSET flag, and starts updateRank off the UI thread. A second listener, on the
 * player list and screen position, runs on the UI thread: it sets visibility, repositions nodes,
 * renumbers ranks and rebuilds the root group. getGrid builds a fresh Grid on each call from the
 * current list size and offset flag, so slots follow those settings.
 */
package de.sollavan.maestro.nodes;

import de.sollavan.maestro.model.Context;
import de.sollavan.maestro.model.Grid;
import de.sollavan.maestro.model.Player;
import de.sollavan.maestro.model.Setup;
import de.sollavan.maestro.util.Exec;
import de.sollavan.maestro.util.FX;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import javafx.animation.Interpolator;
import javafx.animation.TranslateTransition;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.collections.ObservableList;
import javafx.geometry.Point2D;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.util.Duration;

/**
 * die HighScoreNode
 * zeigt die Ranglist
 */
public class HighScoreNode extends AbstractAnimatedNode {

    private Group root = null;

    public HighScoreNode(final Context context, String programId) {

        super(context, programId);
        root = new Group();
        root.setId("highScoreNode");
        List<Player> allPlayerIncludeNotUsed = getContext().getTeam().getAllPlayerIncludeNotUsed();
        Map<Player, PlayerNode> players = new ConcurrentHashMap<>();
        for (Player player : allPlayerIncludeNotUsed) {
            PlayerNode playerNode = new PlayerNode(getContext(), getProgramId(), player);
            Node node = playerNode.getNode();
            Point2D positionForPlayer = getGrid().getPositionForPlayer(player.getRank());
            node.setTranslateX(positionForPlayer.getX());
            node.setTranslateY(positionForPlayer.getY());
            IntegerProperty rankProperty = player.getRankProperty();
            BooleanProperty highScoreOffsetProperty = getContext().getSetup().getBooleanProperty(Setup.BooleanField.HIGH_SCORE_OFFSET);
            // The handler reads rankProperty when it runs, so each change animates the node toward
            // the player's latest rank.
            FX.ObserverResult observerResult = FX.addMultiPropListener(true, () -> Exec.nonUi(() -> updateRank(playerNode.getNode(), rankProperty.intValue())), rankProperty, highScoreOffsetProperty);
            addObserverResult(observerResult);
            players.put(player, playerNode);
        }

        ObjectProperty<List<Player>> playerListProperty = getContext().getTeam().getPlayerListProperty();
        FX.ObserverResult observerResult = FX.addMultiPropListener(true, () -> Exec.ui(() -> {
            List<Node> playerNode = players.values().stream().map(PlayerNode::getNode).collect(Collectors.toList());
            int size = playerListProperty.get().size();
            // Sichtbar setzen
            players.forEach((player, plNode) -> {
                // Players numbered beyond the current list size stay in the map but are hidden, so
                // their nodes are reused if the list grows again.
                plNode.getNode().setVisible(player.getNumber() <= size);
                updateRank(plNode.getNode(), player.getRank());
            });
            // Position
            players.forEach((player, plNode) -> {
                Node node = plNode.getNode();
                // Sets positions directly, without animation, so a changed grid or screen position
                // takes effect at once.
                Point2D positionForPlayer = getGrid().getPositionForPlayer(player.getRank());
                node.setTranslateX(positionForPlayer.getX());
                node.setTranslateY(positionForPlayer.getY());
            });

            // Rank korriegieren
            List<Player> sortedPlayers = playerListProperty.get().stream().sorted().toList();
            // Ranks are rewritten to the index in Player's natural order, starting at 0, which
            // fires the rank listeners above.
            for (int i = 0; i < sortedPlayers.size(); i++) {
                sortedPlayers.get(i).setRank(i);
            }
            // Adding the collected nodes to a new Group detaches them from the previous one. After
            // clearing, root holds only this group.
            Group next = new Group(playerNode);
            ObservableList<Node> children = root.getChildren();
            children.clear();
            children.add(next);

        }), playerListProperty, getContext().getPositionProperty());
        addObserverResult(observerResult);
    }

    @Override
    public Node getNode() {
        return root;
    }

    private Grid getGrid() {
        // The slot layout depends on the current list size and offset flag, so a new Grid is built
        // per call rather than cached.
        int size = getContext().getTeam().getPlayerListProperty().get().size();
        BooleanProperty highScoreOffsetProperty = getContext().getSetup().getBooleanProperty(Setup.BooleanField.HIGH_SCORE_OFFSET);
        boolean boolHighScoreOffsetProperty = highScoreOffsetProperty.get();
        return new Grid(getContext().getPosition(), size, boolHighScoreOffsetProperty);
    }

    private void updateRank(Node playerNode, int rank) {

        Point2D toPoint = getGrid().getPositionForPlayer(rank);

        // Moves the node to its slot over 600 ms with ease-in and ease-out. toBack places the
        // moving node behind its siblings while it travels.
        TranslateTransition translateTransition = new TranslateTransition(Duration.millis(600), playerNode);

        translateTransition.setInterpolator(Interpolator.EASE_BOTH);
        translateTransition.setToX(toPoint.getX());
        translateTransition.setToY(toPoint.getY());
        Exec.ui(() -> {
            playerNode.toBack();
            translateTransition.play();
        });
    }
}
