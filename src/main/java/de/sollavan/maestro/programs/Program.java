/*
 * Contract that each displayed program meets: it exposes one scene node, plays and stops its
 * animations, reacts to its hotkey, reports a background and optional switchable actions, names a
 * following program and says whether it may be presented now. destroy releases its resources.
 */
package de.sollavan.maestro.programs;

import de.sollavan.maestro.model.keyevent.KeyHoldHandler;
import de.sollavan.maestro.nodes.background.Background;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import javafx.beans.property.ObjectProperty;
import javafx.scene.Node;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

public interface Program {

  String getId();

  Node getNode();

  Type getType(); // StartProgram, HighscoreProgram and so on

  boolean isHotKey(KeyCode code, KeyHoldHandler keyHoldHandler);

  void onKeyReleased(KeyEvent event, KeyCode code, KeyHoldHandler keyHoldHandler);

  /**
   * @return a CompletableFuture that completes when all animations of this programm are finished
   */
  CompletableFuture<Void> play();

  void stop();

  ObjectProperty<Background> getBackground();

  double getScale();

  boolean isAllowOverlay();

  KeyCode getKeyCode();

  String getName();

  boolean isNeedPlayerSelection();

  List<Action> actions();

  List<String> colors();

  boolean isActionActive(Action action);

  void setActionActive(Action action, boolean isActive);

  void destroy();

  String followingProgramUuid();

  boolean isPresentationValid();

  enum Type {
    StartScreen,
    HighScore,
    Pause,
    Winner,
    Finale,
    Trinale,
    Black,
    Video,
    Background,
    Abspann,
    Color,
    Custom,
    Empty,
    SplashScreen,
    Message,
    SimpleImage,
    Story
  }

  /**
   * Actions a program may list in actions() and switch with setActionActive.
   */
  enum Action {
    FIRE
  }
}
