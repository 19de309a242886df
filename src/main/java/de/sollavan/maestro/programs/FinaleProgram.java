/*
 * Shows a finale scene made of a player node and a fire node that can be raised or lowered. The z
 * key and the FIRE action both end in toggleOnFire. It flips isOnFire, starts the fire node's own
 * animation and slides the node between a Y offset of 400 and 0 on the UI thread. isOnFire is the
 * one piece of state that isActionActive reads and that setActionActive compares against.
 */
package de.sollavan.maestro.programs;

import de.sollavan.maestro.model.Context;
import de.sollavan.maestro.model.database.layer.DBLayer;
import de.sollavan.maestro.model.keyevent.KeyHoldHandler;
import de.sollavan.maestro.nodes.AnimatedNode;
import de.sollavan.maestro.nodes.FinalPlayerNode;
import de.sollavan.maestro.nodes.FireNode;
import de.sollavan.maestro.nodes.background.Background;
import de.sollavan.maestro.util.Exec;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javafx.animation.Interpolator;
import javafx.animation.TranslateTransition;
import javafx.beans.property.Property;
import javafx.scene.Node;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.util.Duration;

public class FinaleProgram extends GenericProgram {

  /**
   * Assigned inside createAnimatedNodes, which the base constructor calls; having no initializer
   * keeps that value, since a field initializer here would run after the super constructor and
   * overwrite it.
   */
  private FireNode fire;
  private boolean isOnFire = false;

  public FinaleProgram(String id, Context context, Property<DBLayer> dbLayerProperty) {
    super(id, context, dbLayerProperty);
  }

  @Override
  public void destroy() {
    // The fire node is not registered with addDestroyable, so it is torn down here before the base
    // class releases the rest.
    if (fire != null) {
      fire.destroy();
    }
    super.destroy();
  }

  @Override
  List<AnimatedNode> createAnimatedNodes(Context context) {

    List<AnimatedNode> nodes = new ArrayList<>();

    FinalPlayerNode finalNode = getFinalNode(context);
    addDestroyable(finalNode);
    nodes.add(finalNode);

    fire = new FireNode(context, getId());
    // Starts at the same 400 offset that toggleOnFire slides it back to when the fire is switched
    // off.
    fire.getNode().setTranslateY(400);
    nodes.add(fire);
    return nodes;
  }

  /**
   * Overridable hook for a different player node; whatever it returns is registered for
   * destruction by createAnimatedNodes.
   */
  protected FinalPlayerNode getFinalNode(Context context) {
    return new FinalPlayerNode(context, getId());
  }

  @Override
  public Type getType() {
    return Type.Finale;
  }

  @Override
  public void onKeyReleased(KeyEvent event, KeyCode code, KeyHoldHandler keyholdHandler) {
    // Replaces the base handler without calling it, so the editor never sees key releases in this
    // program; matching on the typed text makes both Z and z toggle.
    if (event.getText().equalsIgnoreCase("z")) {
      Exec.ui(this::toggleOnFire);
    }
  }

  public void toggleOnFire() {
    isOnFire = !isOnFire;
    Node fireNode = fire.getNode();

    fire.animate(isOnFire);

    TranslateTransition tt = new TranslateTransition(Duration.millis(600), fireNode);
    tt.setInterpolator(Interpolator.EASE_IN);

    // get() blocks until the UI block has run, so toggleOnFire returns only after the transition
    // was started; failures are printed, not rethrown.
    try {
      Exec.ui(
              () -> {
                if (isOnFire) {
                  tt.setToY(0);
                  tt.play();

                  fireNode.setTranslateY(0);

                } else {
                  // Switching off only slides the fire back down when it sits near the top
                  // (translateY below 10); otherwise its position is left as it is.
                  if (fireNode.getTranslateY() < 10) {
                    tt.setToY(400);
                    tt.play();
                    fireNode.setTranslateY(400);
                  }
                }
              })
          .get();
    } catch (InterruptedException | ExecutionException e) {
      System.err.println("fehler beim Feuer " + e.getMessage());
    }
  }

  @Override
  public boolean isAllowOverlay() {
    return false;
  }

  @Override
  public Background.BGS getDefaulBackground() {
    return Background.BGS.FinalSplitBackgroundNode;
  }

  @Override
  public List<Action> actions() {
    return Collections.singletonList(Action.FIRE);
  }

  @Override
  public boolean isActionActive(Action action) {
    // The action argument is ignored: FIRE is the only listed action, so any query reports the
    // fire state.
    return isOnFire;
  }

  @Override
  public void setActionActive(Action action, boolean isActive) {
    // Toggling only on a mismatch makes repeated calls with the same value do nothing.
    if (isOnFire != isActive) {
      toggleOnFire();
    }
  }
}
