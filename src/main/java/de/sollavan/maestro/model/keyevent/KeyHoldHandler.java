/*
 * Tracks which keys are currently held down. The pressed and released handlers, once the caller
 * registers them for key events, add and remove key codes in one concurrent set. isHold,
 * isHoldCombination and removeHold read or change that same set. Players are mapped to keys by
 * their number, so a caller can ask whether a player's key is held together with another key.
 */
package de.sollavan.maestro.model.keyevent;

import static javafx.scene.input.KeyCode.*;

import de.sollavan.maestro.model.Player;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javafx.event.EventHandler;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

import javax.annotation.Nullable;

public class KeyHoldHandler {

    /**
     * The set can be read and changed from several threads. A key code is stored at most once, so
     * repeated pressed events for a held key leave a single entry.
     */
    private final Set<KeyCode> holdKeys =
        ConcurrentHashMap.newKeySet();

    private final EventHandler< KeyEvent> keyPressedHandler = ( KeyEvent e ) -> {
        holdKeys.add( e.getCode() );
    };
    
    private final EventHandler< KeyEvent> keyReleasedHandler = ( KeyEvent e ) -> {
        holdKeys.remove( e.getCode() );
    };

    public KeyHoldHandler() {}

    public EventHandler< KeyEvent> getOnKeyReleasedHandler() {
        return keyReleasedHandler;
    }

    public EventHandler< KeyEvent > getOnKeyPressedHandler() {
        return keyPressedHandler;
    }

    public boolean isHold( KeyCode keyCode ) {
        return holdKeys.contains( keyCode );
    }

    /**
     * Drops the key as if it had been released. A later release event for it then removes nothing.
     */
    public void removeHold( KeyCode keyCode ) {
        holdKeys.remove( keyCode );
    }

    /**
     * Returns true only when keyCode is one of the pair and the other key of the pair is held. For
     * example, keyCode == k1 checks isHold(k2). A keyCode matching neither yields false. If k1, k2
     * and keyCode are all the same key, it checks whether that key itself is held.
     */
    public boolean isHoldCombination( KeyCode keyCode,
                                      KeyCode k1,
                                      KeyCode k2 ) {
        KeyCode given = null;
        KeyCode search = null;
        if ( keyCode == k1 ) {
            given = k1;
            search = k2;
        } else if ( keyCode == k2 ) {
            given = k2;
            search = k1;
        }
        if ( given != null ) {
            return isHold( search );
        }

        return false;
    }

    /**
     * Can be null because getKeyCodeForNumber returns null for any player number outside 0 to 14.
     */
    @Nullable
    public KeyCode getKeyCode( Player player ) {
        return getKeyCodeForNumber( player.getNumber() );
    }

    /**
     * Numbers 1 to 9 map to the digit keys, both 10 and 0 map to DIGIT0, and 11 to 14 map to Q, W,
     * E and R. Any other number yields null, so player 12 gets W and player 15 gets nothing.
     */
    public KeyCode getKeyCodeForNumber( int number ) {
        KeyCode keyCode;
        switch ( number ) {
            case 1:
                keyCode = DIGIT1;
                break;
            case 2:
                keyCode = DIGIT2;
                break;
            case 3:
                keyCode = DIGIT3;
                break;
            case 4:
                keyCode = DIGIT4;
                break;
            case 5:
                keyCode = DIGIT5;
                break;
            case 6:
                keyCode = DIGIT6;
                break;
            case 7:
                keyCode = DIGIT7;
                break;
            case 8:
                keyCode = DIGIT8;
                break;
            case 9:
                keyCode = DIGIT9;
                break;
            case 10:
                keyCode = DIGIT0;
                break;
            case 11:
                keyCode = Q;
                break;
            case 12:
                keyCode = W;
                break;
            case 13:
                keyCode = E;
                break;
            case 14:
                keyCode = R;
                break;
            case 0:
                keyCode = DIGIT0;
                break;
            default:
                keyCode = null;
        }
        return keyCode;
    }

}
