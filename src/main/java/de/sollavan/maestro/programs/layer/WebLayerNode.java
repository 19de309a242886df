/*
 * Shows a web page whose address is the layer's text. The page stays hidden until a load succeeds
 * and is hidden again when a load fails. Whenever the context position or the layer changes, it
 * takes the loop flag, sizes the view to the smaller of the absolute and content sizes, shifts it
 * vertically and loads the address again. The animation set's stop hook reloads the page when the
 * layer loops.
 */
package de.sollavan.maestro.programs.layer;

import de.sollavan.maestro.animation.AnimationSet;
import de.sollavan.maestro.animation.GenericInterpolationAnimation;
import de.sollavan.maestro.model.Context;
import de.sollavan.maestro.model.Position;
import de.sollavan.maestro.model.database.layer.DBLayer;
import de.sollavan.maestro.util.Exec;
import de.sollavan.maestro.util.FX;

import javafx.beans.property.Property;
import javafx.concurrent.Worker;
import javafx.scene.Node;
import javafx.scene.web.WebView;
import javafx.util.Duration;

public class WebLayerNode extends AbstractLayerNode {

    private WebView webView;
    /**
     * Copy of the layer's loop flag, refreshed on each layer or position change and read by the
     * animation's onStop.
     */
    private boolean isReloadOnEnd = false;

    public WebLayerNode(Context context, String programId, Property<DBLayer> dbLayerProperty) {

        super(context, programId, dbLayerProperty);

        webView = new WebView();
        // Hidden from the start, so nothing shows before the first successful load.
        webView.setVisible(false);

        final var webEngine = webView.getEngine();

        // Only the SUCCEEDED and FAILED states change visibility; all other load states leave it
        // as it is.
        webEngine.getLoadWorker().stateProperty().addListener((ov, oldState, newState) ->
        {
            if (newState == Worker.State.SUCCEEDED) {
                Exec.ui(() -> {
                    if (!webView.isVisible()) {
                        webView.setVisible(true);
                    }
                });
            } else if (newState == Worker.State.FAILED) {
                Exec.ui(() -> {
                    if (webView.isVisible()) {
                        webView.setVisible(false);
                    }
                });
            }
        });

        webEngine.setJavaScriptEnabled(true);

        // Each run reloads the page, so any position or layer change starts a new load.
        FX.ObserverResult observerResult = FX.addMultiPropListener(true, () -> Exec.ui(() -> {
            isReloadOnEnd = dbLayerProperty.getValue().isLoop();

            Position position = getContext().getPosition();
            double absoluteWidth = position.getAbsoluteWidth();
            double contentWidth = position.getContentWidth();
            // The smaller of the two widths, so the view never exceeds the screen or the content
            // area.
            double minWidth = Math.min(absoluteWidth, contentWidth);

            double absoluteHeigth = position.getAbsoluteHeigth();
            double contentHeight = position.getContentHeight();

            double minHeight = Math.min(absoluteHeigth, contentHeight);

            // A quarter of the height difference: absolute 1080 and content 1000 move the view
            // down by 20, and a content height above the absolute height moves it up.
            double heightDiff = (absoluteHeigth - contentHeight) / 4;

            webView.setTranslateY(heightDiff);

            // Setting the min and max to the same values fixes the view at exactly that size.
            webView.setMinSize(minWidth, minHeight);
            webView.setMaxHeight(minHeight);
            webView.setMaxWidth(minWidth);
            webView.setContextMenuEnabled(false);

            String text = dbLayerProperty.getValue().getText();

            webEngine.load(text);
        }),
                context.getPositionProperty(), dbLayerProperty);

        addObserverResult(observerResult);
    }

    @Override
    public AnimationSet getAnimationSet() {

        AnimationSet animationSet = new AnimationSet();


        // onPlay does nothing; only onStop acts, reloading the page when the layer loops.
        GenericInterpolationAnimation animation = new GenericInterpolationAnimation(Duration.millis(1000), frac -> {
        }) {
            @Override
            public void onPlay() {


            }

            @Override
            public void onStop() {
                if (isReloadOnEnd) {
                    Exec.ui(() -> {
                       webView.getEngine().reload();
                    });
                }
            }
        };

        animationSet.add(animation.get());

        return animationSet;
    }

    @Override
    public Node getNode() {
        // The WebView itself is the node, with no wrapping root.
        return webView;
    }
}
