/*
 * Shows the winner node for a player picked either by a held key combination or through setWinner.
 * createAnimatedNodes replaces the node on every call, so isHotKey and setWinner act on the most
 * recently created node.
 */
package de.sollavan.maestro.programs;

import de.sollavan.maestro.model.Context;
import de.sollavan.maestro.model.Player;
import de.sollavan.maestro.model.database.layer.DBLayer;
import de.sollavan.maestro.model.keyevent.KeyHoldHandler;
import de.sollavan.maestro.nodes.AnimatedNode;
import de.sollavan.maestro.nodes.WinnerPlayerNode;
import de.sollavan.maestro.nodes.background.Background;
import de.sollavan.maestro.util.Exec;

import java.util.List;

import javafx.beans.property.Property;
import javafx.scene.input.KeyCode;

public class WinnerProgram extends GenericProgram {

    /**
     * Set only by createAnimatedNodes, so isHotKey and setWinner need that method to have run
     * first.
     */
    private WinnerPlayerNode winnerPlayerNode;

    public WinnerProgram(String id, Context context, Property<DBLayer> dbLayerProperty) {
        super(id, context, dbLayerProperty);
    }

    @Override
    List<AnimatedNode> createAnimatedNodes(Context context) {
        winnerPlayerNode = new WinnerPlayerNode(context, getId());
        addDestroyable(winnerPlayerNode);
        return List.of(winnerPlayerNode);
    }

    @Override
    public boolean isAllowOverlay() {
        return false;
    }

    @Override
    public Type getType() {
        return Type.Winner;
    }

    @Override
    public boolean isHotKey(KeyCode code, KeyHoldHandler keyHoldHandler) {
        List<Player> players = (List<Player>) getContext().getTeam().getPlayerListProperty().get();

        for (Player p: players) {
            // Players are checked in list order: holding G together with a player's key matches.
            // The first match becomes the winner and the key counts as handled.
            if (keyHoldHandler.isHoldCombination(code, KeyCode.G, keyHoldHandler.getKeyCode(p))) {
                winnerPlayerNode.setPlayer(p);
                return true;
            }
        }
        return false;
    }

    @Override
    public Background.BGS getDefaulBackground() {
        return Background.BGS.SpiralBackgroundNode;
    }

    @Override
    public boolean isNeedPlayerSelection() {
        return true;
    }

    public void setWinner(Player player) {
        // Routed through Exec.ui, so the node is updated by the UI executor rather than directly
        // on the calling thread.
        Exec.ui(() -> {
            winnerPlayerNode.setPlayer(player);
        });
    }
}
