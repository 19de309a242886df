/*
 * Collects touch bar buttons in call order and turns them into a JTouchBar. Each add method wraps
 * a Runnable as the button's action and registers the button under a random UUID identifier, so
 * the items get distinct identifiers. Every add returns the builder for chaining. create can be
 * called more than once, and each call gives a new bar holding the same items.
 */
package de.sollavan.maestro.touchbar;

import com.thizzer.jtouchbar.JTouchBar;
import com.thizzer.jtouchbar.item.TouchBarItem;
import com.thizzer.jtouchbar.item.view.TouchBarButton;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class TouchBarBuilder {

    private List<TouchBarItem> items = new ArrayList<>();

    public TouchBarBuilder() {
    }


    public TouchBarBuilder addButton(String text, Runnable action) {
        TouchBarButton touchBarButton = new TouchBarButton();
        touchBarButton.setTitle(text);
        touchBarButton.setAction(a -> action.run());
        TouchBarItem touchBarItem = new TouchBarItem(UUID.randomUUID().toString(), touchBarButton);
        items.add(touchBarItem);
        return this;
    }

    public TouchBarBuilder addColorButton(String text, javafx.scene.paint.Color fxColor, Runnable action) {
        TouchBarButton touchBarButton = new TouchBarButton();
        touchBarButton.setTitle(text);
        // JavaFX components, which range from 0 to 1, are passed on as floats; the opacity is not
        // carried over.
        com.thizzer.jtouchbar.common.Color c = new com.thizzer.jtouchbar.common.Color((float) fxColor.getRed(), (float) fxColor.getGreen(), (float) fxColor.getBlue());
        touchBarButton.setBezelColor(c);
        touchBarButton.setAction(a -> action.run());
        TouchBarItem touchBarItem = new TouchBarItem(UUID.randomUUID().toString(), touchBarButton);
        items.add(touchBarItem);
        return this;
    }

    /**
     * Has no title; the button shows the system go-up template image instead.
     */
    public TouchBarBuilder addExitButton(Runnable action) {
        TouchBarButton touchBarButton = new TouchBarButton();
        touchBarButton.setAction(a -> action.run());
        touchBarButton.setImage(new com.thizzer.jtouchbar.common.Image("NSTouchBarGoUpTemplate", false));
        TouchBarItem touchBarItem = new TouchBarItem(UUID.randomUUID().toString(), touchBarButton);
        items.add(touchBarItem);
        return this;
    }


    public JTouchBar create() {
        JTouchBar jTouchBar = new JTouchBar();
        items.forEach(jTouchBar::addItem);

        return jTouchBar;
    }
}
