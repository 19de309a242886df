/*
 * Builds a touch bar for one player with four toggle buttons in this order: the player's name with
 * image, a plus and a minus button that change the player's points, and a button that flips the
 * player's game-over state. Each action calls the Player passed in, so presses update the model
 * directly.
 */
package de.sollavan.maestro.touchbar;

import com.thizzer.jtouchbar.JTouchBar;
import com.thizzer.jtouchbar.item.TouchBarItem;
import com.thizzer.jtouchbar.item.view.TouchBarButton;

import de.sollavan.maestro.model.Player;

public class TouchbarPlayer extends JTouchBar {

    static final int MAX_NAME_LENGTH = 20;

    public TouchbarPlayer(Player player, com.thizzer.jtouchbar.common.Image image) {
        TouchBarButton touchBarButton = new TouchBarButton();
        touchBarButton.setType(TouchBarButton.ButtonType.TOGGLE);
        // A web player must be set, since the name comes from it. Names longer than 20 characters
        // are cut and marked; for example, 25 characters become the first 20 plus "...", 23 in
        // all.
        String name = player.getWebPlayerObjectProperty().get().name();
        if (name.length() > MAX_NAME_LENGTH) {
            name = name.substring(0, MAX_NAME_LENGTH) + "...";
        }
        touchBarButton.setTitle(name);
        touchBarButton.setImage(image);
        touchBarButton.setImagePosition(2);
        addItem(new TouchBarItem("firstButton", touchBarButton));

        TouchBarButton plusButton = new TouchBarButton();
        plusButton.setType(TouchBarButton.ButtonType.TOGGLE);

        com.thizzer.jtouchbar.common.Image addImage = new com.thizzer.jtouchbar.common.Image("NSTouchBarAddTemplate", false);
        plusButton.setImage(addImage);
        plusButton.setImagePosition(1);
        plusButton.setAction(a -> player.incPoints());
        addItem(new TouchBarItem("plusButton", plusButton));

        TouchBarButton minusButton = new TouchBarButton();
        minusButton.setType(TouchBarButton.ButtonType.TOGGLE);
        com.thizzer.jtouchbar.common.Image imageMinus = new com.thizzer.jtouchbar.common.Image("NSTouchBarRemoveTemplate", false);
        minusButton.setImage(imageMinus);
        minusButton.setImagePosition(1);
        minusButton.setAction(a -> player.decPoints());
        addItem(new TouchBarItem("minusButton", minusButton));


        TouchBarButton plusButtonX = new TouchBarButton();
        plusButtonX.setType(TouchBarButton.ButtonType.TOGGLE);
        plusButtonX.setTitle("raus(X)");
        // Each press inverts the current flag, so a second press clears it again.
        plusButtonX.setAction(a -> player.setGameOver(!player.isGameOver()));
        addItem(new TouchBarItem("plusButtonX", plusButtonX));

    }


}
