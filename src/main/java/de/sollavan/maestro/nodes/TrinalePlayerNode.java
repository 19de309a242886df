/*
 * Lays out a three-player final screen: three portrait slots side by side, two versus labels and
 * the finale header, all in the single group returned by getNode. The constructor gathers the
 * player list, the rank property of every team player and the position property, and passes them
 * with a layout lambda to FX.addMultiPropListener. The lambda clears the group, recomputes the
 * slot corners from the current position, routes each listed player to a slot by rank and adds all
 * children again.
 */
package de.sollavan.maestro.nodes;

import de.sollavan.maestro.model.Context;
import de.sollavan.maestro.model.Player;
import de.sollavan.maestro.model.Position;
import de.sollavan.maestro.util.Exec;
import de.sollavan.maestro.util.FX;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.value.ObservableValue;
import javafx.geometry.Point2D;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.text.Text;

public class TrinalePlayerNode extends FinalPlayerNode {
    private static final double IMAGE_SIZE = 360;

    /**
     * Top-left corners of the three slots; the setImage calls queued through Exec.ui read these
     * fields when they run, not when they are queued.
     */
    private Point2D playerOnePoint2d;
    private Point2D playerTwoPoint2d;
    private Point2D playerThreePoint2d;

    private Group playerOneGroup = new Group();
    private Group playerTwoGroup = new Group();
    private Group playerThreeGroup = new Group();

    private final Group group = new Group();

    public TrinalePlayerNode(Context context, String programId) {
        super(context, programId);

        // Ranks of players not currently in the list are observed too, so a rank change on any
        // team player re-runs the layout.
        List<IntegerProperty> rankProperties = context.getTeam().getAllPlayerIncludeNotUsed().stream().map(Player::getRankProperty).toList();
        ObjectProperty<List<Player>> playerListProperty = context.getTeam().getPlayerListProperty();
        List<ObservableValue<?>> observableValues = new ArrayList<>();
        observableValues.add(playerListProperty);
        observableValues.addAll(rankProperties);
        observableValues.add(context.getPositionProperty());

        // The listener takes an array, so the mixed list of observables is copied into one of
        // exactly that size.
        ObservableValue<?>[] observableValuesArray = new ObservableValue[observableValues.size()];
        observableValues.toArray(observableValuesArray);

        FX.addMultiPropListener(true, () -> {
            group.getChildren().clear();
            Position position = getContext().getPosition();
            {
                // Columns are centred at one, three and five sixths of the content width; with a
                // width of 1920 the left edges are 140, 780 and 1420. The top edge is 200 above
                // the vertical centre, e.g. 340 for a centre at 540.
                double x = position.getContentWidth() / 6D - IMAGE_SIZE / 2;
                double y = position.getCenter().getY() - IMAGE_SIZE / 2 - 20;
                playerOnePoint2d = new Point2D(x, y);
            }
            {
                double x = position.getContentWidth() / 6D * 3 - IMAGE_SIZE / 2;
                double y = position.getCenter().getY() - IMAGE_SIZE / 2 - 20;
                playerTwoPoint2d = new Point2D(x, y);
            }
            {
                double x = position.getContentWidth() / 6D * 5 - IMAGE_SIZE / 2;
                double y = position.getCenter().getY() - IMAGE_SIZE / 2 - 20;
                playerThreePoint2d = new Point2D(x, y);
            }
            // Rank 0 goes left, 1 middle and 2 right, and any other rank gets no slot. Because
            // setImage is queued, the slot groups may still show their previous content when they
            // are added again below.
            playerListProperty.get().forEach(player -> {
                int rank = player.getRankProperty().get();
                if (rank == 0) {
                    Exec.ui(() -> setImage(player, playerOnePoint2d, playerOneGroup));
                } else if (rank == 1) {
                    Exec.ui(() -> setImage(player, playerTwoPoint2d, playerTwoGroup));
                } else if (rank == 2) {
                    Exec.ui(() -> setImage(player, playerThreePoint2d, playerThreeGroup));
                }
            });

            // The slots are filled by rank above.
            group.getChildren().add(playerOneGroup);
            group.getChildren().add(playerTwoGroup);
            group.getChildren().add(playerThreeGroup);

            {
                // The versus labels sit on the centre line at plus and minus a sixth of the
                // content width, e.g. 320 and -320 for a width of 1920.
                Text text = getVsText();
                text.setX(position.getContentWidth() / 6D);
                text.setY(position.getCenter().getY());
                group.getChildren().add(text);
            }
            {
                Text text = getVsText();
                text.setX(-position.getContentWidth() / 6D);
                text.setY(position.getCenter().getY());
                group.getChildren().add(text);
            }
            group.getChildren().add(createFinaleHeaderNode());
        }, observableValuesArray);
    }

    @Override
    public Node getNode() {
        return group;
    }
}
