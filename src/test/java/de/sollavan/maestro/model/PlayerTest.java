/*
 * Checks the natural ordering of Player as used by sorted(). Players still in the game come first,
 * by points descending with ties broken by number ascending. Players who are out follow, the one
 * out last ahead of the one out first, whatever their points.
 */
package de.sollavan.maestro.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.sollavan.maestro.model.web.WebPlayer;

import java.util.List;
import java.util.stream.Stream;

import javafx.beans.property.SimpleObjectProperty;

import org.junit.jupiter.api.Test;

class PlayerTest {

    @Test
    void rankOrderIsPlayingByPointsThenNumberAndOutPlayersLast() throws Exception {
        Player one = player(1, 2);
        Player two = player(2, 5);
        Player three = player(3, 2);
        Player outEarly = player(4, 9);
        Player outLate = player(5, 0);
        outEarly.setGameOver(true);
        // Keeps the two game-over moments apart so that their order is defined.
        Thread.sleep(5);
        outLate.setGameOver(true);
        List<Player> sorted = Stream.of(outEarly, three, outLate, one, two).sorted().toList();
        assertEquals(List.of(two, one, three, outLate, outEarly), sorted);
    }

    private static Player player(int number, int points) {
        Player player = new Player(new SimpleObjectProperty<>(new WebPlayer("Player" + number, number, "VARIOUS", 0)));
        player.setPoints(points);
        return player;
    }
}
