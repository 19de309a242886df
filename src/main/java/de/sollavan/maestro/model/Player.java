package de.sollavan.maestro.model;

import de.sollavan.maestro.model.keyevent.KeyHoldHandler;
import de.sollavan.maestro.model.web.WebPlayer;

import java.time.Instant;
import java.util.Comparator;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.LongProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleLongProperty;
import javafx.scene.input.KeyCode;

/**
 * Player model for a team.
 * Wraps the WebPlayer data and stores runtime information for the player.
 */
@SuppressWarnings({"checkstyle:OneTopLevelClass", "checkstyle:JavadocVariable"})
public class Player implements Comparable<Player> {

    /**
     * Compare player by their number.
     */
    public static final Comparator<Player> NUMBER_COMPARATOR = Comparator.comparingInt(Player::getNumber);

    /**
     * Link to the WebPlayer data.
     */
    private final ObjectProperty<WebPlayer> webPlayerObjectProperty;

    /**
     * Player's score during the show.
     */
    private final IntegerProperty pointsProperty = new SimpleIntegerProperty(0);

    /**
     * True, while the player's key is held.
     */
    private final BooleanProperty isSelectedByKeyProperty = new SimpleBooleanProperty(false);

    /**
     * If set, the epoch millis when the game was over.
     */
    private final LongProperty isGameOverProperty = new SimpleLongProperty(0);

    /**
     * Player's rank. Initially set to the player's number minus one.
     */
    private final IntegerProperty rankProperty = new SimpleIntegerProperty(0);

    // All WebPlayer data is read through the property on each call, so replacing the WebPlayer
    // takes effect at once.
    public Gender getGender() {
        return Gender.of(getWebPlayerObjectProperty().get().gender());
    }

    public int getNumber() {
        return getWebPlayerObjectProperty().get().number();
    }

    private String getName() {
        return getWebPlayerObjectProperty().get().name();
    }

    public ObjectProperty<WebPlayer> getWebPlayerObjectProperty() {
        return webPlayerObjectProperty;
    }

    // The property must already hold a WebPlayer; the rank starts at number - 1, so player number
    // 1 gets rank 0.
    public Player(ObjectProperty<WebPlayer> webPlayerObjectProperty) {
        this.webPlayerObjectProperty = webPlayerObjectProperty;
        rankProperty.set(webPlayerObjectProperty.get().number() - 1);
        pointsProperty.set(0);
    }

    public void setSelectedByKey(boolean isSelected) {
        if (isSelected != isSelectedByKeyProperty.get()) {
            isSelectedByKeyProperty.set(isSelected);
        }
    }

    public BooleanProperty getSelectedByKeyProperty() {
        return isSelectedByKeyProperty;
    }

    public int getRank() {
        return rankProperty.get();
    }

    public void setRank(int rank) {
        if (getRank() != rank) {
            rankProperty.set(rank);
        }
    }

    public IntegerProperty getRankProperty() {
        return rankProperty;
    }

    public int getPoints() {
        return pointsProperty.get();
    }

    public void incPoints() {
        setPoints(getPoints() + 1);
    }

    // There is no lower bound; points can go negative.
    public void decPoints() {
        setPoints(getPoints() - 1);
    }

    public void setPoints(int points) {
        pointsProperty.set(points);
    }

    public IntegerProperty getPointsProperty() {
        return pointsProperty;
    }

    public boolean isGameOver() {
        return isGameOverProperty.get() != 0;
    }

    // Stores the epoch millis of the moment the game ended, 0 means still playing; setting true
    // again restarts the timestamp.
    public void setGameOver(boolean isGameOver) {
        isGameOverProperty.set(isGameOver ? Instant.now().toEpochMilli() : 0);
    }

    public LongProperty getIsGameOverProperty() {
        return isGameOverProperty;
    }

    // Order: players still playing first, by points descending, then number ascending, then name
    // ignoring case. Game-over players come last.
    @Override
    public int compareTo(final Player o) {
        //game over players go last
        int p = Long.compare(o.getIsGameOverProperty().get(), getIsGameOverProperty().get());
        // Both out: the later timestamp sorts first, e.g. out at 2000 ms ranks ahead of out at
        // 1000 ms.
        if (isGameOver() && o.isGameOver()) {
            return p;
        }
        //game over player are looser
        if (p != 0) {
            return p * -1;
        }
        //only sort by alive
        p = Integer.compare(o.getPoints(), getPoints());
        if (p != 0) {
            return p;
        }
        p = Integer.compare(getNumber(), o.getNumber());
        if (p != 0) {
            return p;
        }
        return getName().compareToIgnoreCase(o.getName());

    }

    /**
     * React to special keypresses of the gamemaster when this players are active.
     *
     * @param code The key pressed.
     * @param khh  has stored the current combination of keys.
     */
    public void onKeyPressed(KeyCode code, KeyHoldHandler khh) {
        // The key code argument is not used; this only marks the player selected while its own key
        // is held and never clears the selection.
        final boolean isPressed = khh.isHold(khh.getKeyCode(this));
        if (isPressed) {
            setSelectedByKey(isPressed);
        }
    }

    /**
     * Handler, when a key is released at this player.
     *
     * @param code The key pressed.
     * @param khh  has stored the current combination of keys.
     */
    public void onKeyReleased(KeyCode code, KeyHoldHandler khh) {

        final var myKeyCode = khh.getKeyCode(this);

        final boolean isPressed = khh.isHold(khh.getKeyCode(this));
        if (!isPressed) {
            setSelectedByKey(false);
        }

        // With this player's key held: X toggles game over, PLUS or ']' adds a point, MINUS or '/'
        // removes one.
        if (khh.isHoldCombination(code, KeyCode.X, myKeyCode)) {
            setGameOver(!isGameOver());
        } else if (khh.isHoldCombination(code, KeyCode.PLUS, myKeyCode)
            || khh.isHoldCombination(code, KeyCode.CLOSE_BRACKET, myKeyCode)) {
            incPoints();
        } else if (khh.isHoldCombination(code, KeyCode.MINUS, myKeyCode)
            || khh.isHoldCombination(code, KeyCode.SLASH, myKeyCode)) {
            decPoints();
        }

    }

}
