/*
 * Shows a loading screen and runs the start-up steps that fill the shared context. The constructor
 * lays out three parts: a faded, scaled background image, a white headline at three quarters of
 * the window height, and a grey detail line just below it. play() then creates, in a fixed order,
 * the UI, the team, the background animation, the points, the background factory and the fire
 * model. It updates the detail line before each step and completes the caller's future when
 * loading ends or fails. The program has no animated nodes, keys, actions or colours of its own.
 */
package de.sollavan.maestro.programs;

import de.sollavan.maestro.model.Context;
import de.sollavan.maestro.model.ContextImpl;
import de.sollavan.maestro.model.Team;
import de.sollavan.maestro.model.WindowSize;
import de.sollavan.maestro.model.database.layer.DBLayer;
import de.sollavan.maestro.model.keyevent.KeyHoldHandler;
import de.sollavan.maestro.model.ui.UI;
import de.sollavan.maestro.nodes.AnimatedNode;
import de.sollavan.maestro.nodes.FireModel;
import de.sollavan.maestro.nodes.background.Background;
import de.sollavan.maestro.nodes.background.BackgroundFactory;
import de.sollavan.maestro.util.Exec;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.Group;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.paint.Color;
import javafx.scene.text.Text;
import javafx.scene.text.TextAlignment;

public class SplashScreenProgram extends GenericProgram {
    /**
     * Taken at construction, so setFinishedText measures from when the splash screen was built,
     * not from play().
     */
    private final long starttime = System.currentTimeMillis();
    private final Group root = new Group();
    private final Text textDetails;
    private final ContextImpl context;
    private final CompletableFuture<Void> future;
    private final ImageView imageView = new ImageView(getClass().getResource("/images/splashScreenBackground.png").toExternalForm());

    public SplashScreenProgram(ContextImpl context, CompletableFuture<Void> future) {
        // Passes an anonymous layer whose only override reports the PROGRAM layer type.
        super("SplashScreenProgram", context, new SimpleObjectProperty<>(new DBLayer() {
            @Override
            public LayerType getLayerTypeIml() {
                return LayerType.PROGRAM;
            }
        }));

        WindowSize position = context.getPosition();

        this.context = context;
        this.future = future;

        final double scale = 0.6;

        this.imageView.setScaleX(scale);
        this.imageView.setScaleY(scale);
        this.imageView.setOpacity(0.3);

        root.getChildren().add(imageView);

        Text text = new Text("Maestro wird geladen....");
        text.setFill(Color.WHITE);
        text.setWrappingWidth(position.getAbsoluteWidth());
        text.setTextAlignment(TextAlignment.CENTER);
        text.setX(0);
        // The headline sits at three quarters of the window height, e.g. 810 for a height of 1080.
        // Wrapping at full width with centre alignment centres it horizontally.
        text.setY((position.getAbsoluteHeigth() / 4.0) * 3.0);
        root.getChildren().add(text);

        // Layout bounds ignore the 0.6 scale, which JavaFX applies about the node's centre, so
        // centring by the unscaled width still centres the shrunken image. For width 1920 and
        // image width W, x = 960 - W/2.
        imageView.setX(position.getAbsoluteWidth() / 2.0 - imageView.getLayoutBounds().getWidth()/2.0);
        // Puts the image's unscaled bottom 30 pixels below the headline's top. The headline must
        // already be positioned, because its layout bounds are read here.
        imageView.setY(text.getLayoutBounds().getMinY() - imageView.getLayoutBounds().getHeight() + 30);

        this.textDetails = new Text("Inititialisierung");
        this.textDetails.setFill(Color.GRAY);
        this.textDetails.setWrappingWidth(position.getAbsoluteWidth());
        this.textDetails.setTextAlignment(TextAlignment.CENTER);
        this.textDetails.setX(0);
        // The detail line sits 24 pixels below the headline, e.g. 834 for a height of 1080.
        this.textDetails.setY((position.getAbsoluteHeigth() / 4.0) * 3.0 + 24);
        root.getChildren().add(textDetails);
    }

    @Override
    public String getId() {
        return this.getClass().getSimpleName();
    }

    @Override
    List<AnimatedNode> createAnimatedNodes(Context context) {
        return new ArrayList<>();
    }

    @Override
    public Group getNode() {
        return root;
    }

    @Override
    public Program.Type getType() {
        return Program.Type.SplashScreen;
    }

    /**
     * Changes only the grey detail line; the headline stays fixed.
     */
    public void setText(final String text) {
        textDetails.setText(text);
    }

    @Override
    public CompletableFuture<Void> play() {
        try {
            Exec.nonUi(() -> {
                // All loading steps run inside the block handed to Exec.ui, which Exec.nonUi
                // schedules.
                Exec.ui(() -> {
                    System.out.println("Laden...");

                    this.textDetails.setText("Erstelle Team");
                    // UI and team are set on the context before the later steps, which all receive
                    // this same context.
                    context.setUi(new UI(context.getSetup(), context.getDataManager().getDbBinaryCache(), context.getDataManager().getImageConverterFactory()));
                    Team team = new Team(context);
                    context.setTeam(team);

                    this.setText("Lade Grafik-Werkzeuge");

                    this.setText("Erstelle Hintergrundanimation");
                    BackgroundFactory.createBGAnimation(context);

                    this.setText("Lade Punkte");
                    team.initRankAndPointsFromFile();

                    this.setText("Lade Hintergründe");
                    context.setBackgroundProducer(new BackgroundFactory(context));

                    this.setText("Lade Feuer-Model");
                    context.setFireModel(new FireModel(context));

                    // Completes the future passed in by the caller, the same one play() returns.
                    this.future.complete(null);
                    // A failing step completes the future too, so callers do not wait forever.
                }).exceptionally(e -> Exec.failed(this.future, e));
            });
        } catch (Exception e) {
            // Only exceptions thrown while handing the work to Exec land here; failures inside the
            // steps go through exceptionally above.
            this.future.completeExceptionally(e);
        }
        return this.future;
    }

    public void setFinishedText() {
        final long endTime = System.currentTimeMillis();
        // getSeconds truncates, so 2500 ms reports 2 seconds.
        final long seconds = Duration.ofMillis(endTime - starttime).getSeconds();

        setText("Fertig nach " + seconds + " Sekunden");
        System.out.println("Programme geladen in " + seconds + " Sekunden");
    }

    @Override
    public void stop() {
    }

    @Override
    public ObjectProperty<Background> getBackground() {
        // Builds a new property holding NO_BACKGROUND on every call, so values set on it are not
        // kept.
        return new SimpleObjectProperty<>(Background.NO_BACKGROUND);
    }

    @Override
    public boolean isAllowOverlay() {
        return false;
    }

    @Override
    public KeyCode getKeyCode() {
        return null;
    }

    @Override
    public String getName() {
        return "SplashScreen";
    }

    @Override
    public boolean isHotKey(KeyCode code, KeyHoldHandler keyHoldHandler) {
        return false;
    }

    @Override
    public void onKeyReleased(KeyEvent event, KeyCode code, KeyHoldHandler keyholdHandler) {
        //Intentionally left blank
    }

    @Override
    public boolean isNeedPlayerSelection() {
        return false;
    }

    @Override
    public List<Action> actions() {
        return Collections.emptyList();
    }

    @Override
    public List<String> colors() {
        return Collections.emptyList();
    }

    @Override
    public boolean isActionActive(Action action) {
        return false;
    }

    @Override
    public void setActionActive(Action action, boolean isActive) {
        //Intentionally left blank
    }
}
