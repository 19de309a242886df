/*
 * Drives the macOS Touch Bar for a JavaFX window with four kinds of bar: program selection, color
 * selection, a per-player scoring bar and a player image scrubber. The constructor sorts the
 * team's players by number, builds the program bar once and wires each player's key selection to
 * showSelectedPlayer on the UI thread. Bars are swapped with JTouchBarJavaFX.show. Per-player bars
 * are cached in touchBarPlayerMap and dropped when that player's web data changes. All images come
 * from one TouchBarImages built at construction.
 */
package de.sollavan.maestro.touchbar;

import com.thizzer.jtouchbar.JTouchBar;
import com.thizzer.jtouchbar.common.Image;
import com.thizzer.jtouchbar.item.TouchBarItem;
import com.thizzer.jtouchbar.item.view.TouchBarScrubber;
import com.thizzer.jtouchbar.javafx.JTouchBarJavaFX;
import com.thizzer.jtouchbar.scrubber.ScrubberDataSource;
import com.thizzer.jtouchbar.scrubber.view.ScrubberImageItemView;
import com.thizzer.jtouchbar.scrubber.view.ScrubberView;

import de.sollavan.maestro.model.Context;
import de.sollavan.maestro.model.Player;
import de.sollavan.maestro.model.web.WebPlayer;
import de.sollavan.maestro.programs.ColorProgram;
import de.sollavan.maestro.programs.Program;
import de.sollavan.maestro.programs.ProgramManager;
import de.sollavan.maestro.programs.WinnerProgram;
import de.sollavan.maestro.util.Exec;
import de.sollavan.maestro.util.FX;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import javafx.beans.property.ObjectProperty;
import javafx.scene.input.KeyCode;
import javafx.scene.paint.Color;
import javafx.stage.Window;

public class TouchBar {

    private final Context context;
    private final Window window;
    private final TouchBarImages touchBarImages;
    /**
     * Team snapshot sorted by player number; showPlayer replaces it, and the scrubber reads its
     * size.
     */
    private List<Player> player;

    /**
     * The player whose key is currently held, or null. It is volatile because key listeners write
     * it and a queued UI task reads it.
     */
    private volatile Player selectedPlayer;
    private Map<Player, TouchbarPlayer> touchBarPlayerMap = new ConcurrentHashMap<>();
    private final List<Program> programs;
    private final ProgramManager progamManager;

    private final JTouchBar programmSelectionTouchBar;

    public TouchBar(Context context, Window window, List<Program> programs, ProgramManager progamManager) {
        this.context = context;
        this.window = window;
        this.programs = programs;
        this.progamManager = progamManager;
        touchBarImages = new TouchBarImages(context);
        new JTouchBarJavaFX();
        player = context.getTeam().getPlayerListProperty().get().stream().sorted(Comparator.comparingInt(Player::getNumber)).collect(Collectors.toList());
        for (Player p : player) {
            ObjectProperty<WebPlayer> webPlayerObjectProperty = p.getWebPlayerObjectProperty();
            // Dropping the cached bar makes the next selection build a new one that reads the
            // player's current name.
            FX.addMultiPropListener(true, () -> touchBarPlayerMap.remove(p), webPlayerObjectProperty);

            p.getSelectedByKeyProperty().addListener((observable, oldValue, newValue) -> {
                Program currentProgram = progamManager.getCurrentProgram();
                // While the color program runs, key selection leaves the touch bar unchanged.
                if (currentProgram.getClass().equals(ColorProgram.class)) {
                    return;
                }
                boolean isNeedUpdate = false;
                if (newValue) {
                    selectedPlayer = p;
                    isNeedUpdate = true;
                } else if (!newValue && selectedPlayer != null) {
                    if (p.getNumber() == selectedPlayer.getNumber()) {
                        selectedPlayer = null;
                        isNeedUpdate = true;
                    }
                }
                if (isNeedUpdate) {
                    // The task reads the field when it runs, not when it is queued, so it shows
                    // the latest selection, or the program bar if the selection was cleared in
                    // between.
                    Exec.ui(() -> {
                        showSelectedPlayer(selectedPlayer);
                    });
                }
            });
        }

        // Built once and reused by every showTouchBar call; null if building it failed.
        programmSelectionTouchBar = createProgamSelection();
    }


    /**
     * One button per program, skipping WinnerProgram; the color program's button opens the color
     * bar instead of switching program.
     */
    private JTouchBar createProgamSelection() {
        try {
            TouchBarBuilder touchBarBuilder = new TouchBarBuilder();
            progamManager.getAllPrograms().forEach(p -> {
                Class<? extends Program> aClass = p.getClass();
                if (aClass == WinnerProgram.class) {
                    return;
                }
                if (aClass == ColorProgram.class) {
                    touchBarBuilder.addButton(shortName(p), this::showColors);
                } else {

                    touchBarBuilder.addButton(shortName(p), runProgram(p));
                }
            });
            JTouchBar bar = touchBarBuilder.create();
            return bar;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Rebuilt on each showColors call: an exit button back to the program bar, then one colored
     * button per color of the first ColorProgram found. With no ColorProgram the bar is empty.
     */
    private JTouchBar createColorSelection() {
        try {

            TouchBarBuilder touchBarBuilder = new TouchBarBuilder();
            progamManager.getAllPrograms().stream().filter(p -> p.getClass().equals(ColorProgram.class)).findFirst().ifPresent(p -> {
                touchBarBuilder.addExitButton(this::showTouchBar);

                ColorProgram colorProgram = (ColorProgram) p;
                int i = 0;
                for (Color color : colorProgram.getColors()) {

                    // Copies the index for the lambda, since i keeps changing; the third color
                    // maps to index 2.
                    int finalInt = i;
                    touchBarBuilder.addColorButton("", color, () -> {
                        colorProgram.changeColor(finalInt);
                        // setProgram is called only when another program is current, so picking a
                        // color while the color program runs only changes the color.
                        if (progamManager.getCurrentProgram().getClass() != ColorProgram.class) {
                            progamManager.setProgram(p);
                        }
                    });
                    i++;
                }
            });

            return touchBarBuilder.create();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Null falls back to the program bar. Otherwise the player's cached bar is used or built, and
     * its image is null when TouchBarImages has none for that player.
     */
    public void showSelectedPlayer(Player selectedPlayer) {
        if (selectedPlayer == null) {
            showTouchBar();
            return;
        }
        TouchbarPlayer tbp = touchBarPlayerMap.computeIfAbsent(selectedPlayer, s -> new TouchbarPlayer(s, touchBarImages.getTouchbarImageMap().get(s)));

        JTouchBarJavaFX.show(tbp, window);
        return;
    }

    public void showColors() {
        JTouchBar colorSelection = createColorSelection();
        if (colorSelection != null) {
            JTouchBarJavaFX.show(colorSelection, window);
        }
    }

    /**
     * Uses the class's simple name when the program has no name, then keeps at most six
     * characters; for example, "Countdown" becomes "Countd".
     */
    public String shortName(Program program) {
        String shortname = program.getName();
        if (shortname == null) {
            shortname = program.getClass().getSimpleName();

        }
        int max = 6;
        if (shortname.length() > max) {
            shortname = shortname.substring(0, max);
        }
        return shortname;
    }

    /**
     * Rereads and sorts the players, then shows a scrubber with one image per player, identified
     * by player number, in that order.
     */
    public void showPlayer() {

        player = context.getTeam().getPlayerListProperty().get().stream().sorted(Comparator.comparingInt(Player::getNumber)).collect(Collectors.toList());

        JTouchBar jTouchBar = new JTouchBar();
        TouchBarScrubber scrubber = new TouchBarScrubber();
        // scrubber mode select
        scrubber.setMode(2);

        // create list of image views, one per player
        List<ScrubberView> scrubberTextItemViewList = new ArrayList<>();

        // create data source with item counts and ScrubberItemView mapping for given index
        ScrubberDataSource sds = new ScrubberDataSource() {
            @Override
            public ScrubberView getViewForIndex(TouchBarScrubber scrubber, long index) {
                return scrubberTextItemViewList.get((int) index);
            }

            @Override
            public int getNumberOfItems(TouchBarScrubber scrubber) {
                return player.size();
            }
        };

        // set data source
        scrubber.setDataSource(sds);

        for (Player p : player) {
            ScrubberImageItemView siiv = new ScrubberImageItemView();
            siiv.setAlignment(0);
            siiv.setIdentifier("" + p.getNumber());
            Image image = touchBarImages.getTouchbarImageMap().get(p);
            siiv.setImage(image);
            scrubberTextItemViewList.add(siiv);
        }

        jTouchBar.addItem(new TouchBarItem("srubber", scrubber));
        JTouchBarJavaFX.show(jTouchBar, window);


    }

    public void showTouchBar() {
        JTouchBarJavaFX.show(programmSelectionTouchBar, window);
    }

    /**
     * The key code is fixed when the button is built, but the program is looked up by that key on
     * each press.
     */
    private Runnable runProgram(Program program) {
        KeyCode keyCode = program.getKeyCode();
        return () -> {
            progamManager.setProgram(progamManager.getProgramByKey(keyCode));
        };
    }

}
