/*
 * Renders a "Pause" heading centred across the full position width, using the header font and
 * foreground colour, with an outline and shadow in 3D style. A multi-property listener switches
 * the styling, and the group is cached because the text rarely changes.
 */
package de.sollavan.maestro.nodes;

import de.sollavan.maestro.model.Context;
import de.sollavan.maestro.model.Setup;
import de.sollavan.maestro.model.ui.Fonts;
import de.sollavan.maestro.util.FX;

import javafx.geometry.Point2D;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.shape.StrokeType;
import javafx.scene.text.Text;
import javafx.scene.text.TextAlignment;

/**
 * Pause text
 */
public class PauseTextNode extends AbstractAnimatedNode {

    private Group group = new Group();

    public PauseTextNode(Context context, String programId) {
        super(context, programId);
        var pauseText = new Text("Pause");
        pauseText.fontProperty().bind(getContext().getUi().getFonts().getFontProperty(Fonts.FontField.HEADER));
        pauseText.fillProperty().bind(getContext().getUi().getColors().getForgroundColorProperty());

        var backgroundColorProperty = getContext().getUi().getColors().getBackgroundColorProperty();
        var forgroundColorProperty = getContext().getUi().getColors().getForgroundColorProperty();
        var style3dProperty = getContext().getSetup().getBooleanProperty(Setup.BooleanField.STYLE_3D);

        // Re-runs whenever the background colour, the foreground colour or the 3D flag changes. 3D
        // style draws a 3-pixel outline in the background colour outside the glyphs, plus the
        // shared drop shadow; flat style removes both.
        var observerResult = FX.addMultiPropListener(true, () -> {
            if (style3dProperty.get()) {
                pauseText.setStrokeWidth(3);
                pauseText.setStrokeType(StrokeType.OUTSIDE);
                pauseText.setStroke(backgroundColorProperty.get());
                pauseText.setEffect(getContext().getUi().getTextEffects().getDropShadow());
            } else {
                pauseText.setStrokeWidth(0);
                pauseText.setEffect(null);
            }
        }, backgroundColorProperty, forgroundColorProperty, style3dProperty);

        // Hands the listener registration to the base class.
        addObserverResult(observerResult);

        pauseText.setTextAlignment(TextAlignment.CENTER);
        // Wrapping at the full width with centre alignment centres the text horizontally while its
        // X stays at zero.
        pauseText.setWrappingWidth(getContext().getPosition().getAbsoluteWidth());
        Point2D center = getContext().getPosition().getCenter();
        // Y is the text baseline, so the glyphs sit just above the vertical centre.
        pauseText.setY(center.getY());

        group.getChildren().add(pauseText);
        group.setCache(true);
    }

    @Override
    public Node getNode() {
        return group;
    }
}
