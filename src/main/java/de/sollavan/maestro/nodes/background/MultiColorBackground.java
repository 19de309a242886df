/*
 * Fills the absolute area with one rectangle whose colour can be swapped at runtime, either
 * directly or by an index into a replaceable colour list. The list starts with ten colours, and
 * the first one is shown at construction.
 */
package de.sollavan.maestro.nodes.background;

import de.sollavan.maestro.animation.AnimationSet;
import de.sollavan.maestro.model.Context;
import de.sollavan.maestro.model.Position;
import de.sollavan.maestro.util.Exec;

import java.util.List;

import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;

public class MultiColorBackground implements Background {
    private final Context context;

    public List<Color> getColors() {
        return colors;
    }

    private Group group;
    private Rectangle rectangle;
    private List<Color> colors = List.of(
            Color.web("#d94031"), Color.GREEN, Color.AZURE,
            Color.DARKBLUE, Color.LIGHTSKYBLUE, Color.GREEN,
            Color.SLATEBLUE, Color.LIME, Color.OLIVE,
            Color.THISTLE
    );
    /**
     * Only read, never changed, so the initial colour is the first entry of the list.
     */
    private int index = 0;

    public MultiColorBackground(Context context) {
        this.context = context;
        Position position = getContext().getPosition();
        group = new Group();
        // Sized once from the absolute dimensions; no listener resizes it later.
        rectangle = new Rectangle(0, 0, position.getAbsoluteWidth(), position.getAbsoluteHeigth());

        setColor(getCurrentColor());
        group.getChildren().add(rectangle);
    }

    /**
     * Only swaps the list; the shown colour stays until the next setColor or setColorByNumber.
     */
    public void setColors(List<Color> colors) {
        this.colors = colors;
    }


    /**
     * Ignores indexes outside the list: with ten colours, 0 to 9 repaint, while 10 or -1 do
     * nothing.
     */
    public void setColorByNumber(int number) {
        if (number >= 0 && number <= colors.size() - 1)
            setColor(this.colors.get(number));

    }

    private Color getCurrentColor() {
        return colors.get(index);
    }

    public void setColor(Color color) {
        // The fill change is handed to Exec.ui rather than made directly on the calling thread.
        Exec.ui(() -> {
            rectangle.setFill(color);
        });

    }

    @Override
    public Node getNode() {
        return group;
    }

    private Context getContext() {
        return context;
    }

    @Override
    public AnimationSet getAnimationSet() {
        return new AnimationSet();
    }

    @Override
    public void destroy() {
    }

    @Override
    public void invalidate() {
        group.getChildren().clear();

    }

    @Override
    public BGS getId() {
        return BGS.ColorBackgroud;
    }
}
