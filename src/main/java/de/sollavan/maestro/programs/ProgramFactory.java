/*
 * Builds the program list from the database layers. create keeps only program layers, orders them
 * by descending position, and renumbers them once when no position is above 0. It then turns each
 * layer into a program through fromDBLayer and warns about duplicate hotkeys. Each program gets
 * the layer's property from the LayerFactory, so later layer edits reach the program's listener.
 */
package de.sollavan.maestro.programs;

import com.google.common.collect.Lists;

import de.sollavan.maestro.model.Context;
import de.sollavan.maestro.model.database.layer.DBLayer;
import de.sollavan.maestro.model.database.layer.DBLayerRepository;
import de.sollavan.maestro.programs.layer.LayerFactory;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javafx.beans.property.Property;
import javafx.scene.input.KeyCode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.annotation.Transactional;

public class ProgramFactory {
  private static final Logger LOGGER = LoggerFactory.getLogger(ProgramFactory.class);

  /**
   * Maps the stored type name to a program class; "#text" gives null, which create skips, and any
   * other unknown name throws IllegalArgumentException, aborting the whole create call.
   */
  private Program fromDBLayer(Context context, DBLayer dbLayer, LayerFactory layerFactory) {
    final String id = dbLayer.getId();
    final String type = dbLayer.getProgramType();

    final Property<DBLayer> property = layerFactory.getProperty(id);

    GenericProgram program =
        switch (type) {
          case "StartScreen" -> new StartScreenProgram(id, context, property);
          case "HighScore" -> new HighScoreProgram(id, context, property);
          case "Pause" -> new PauseProgram(id, context, property);
          case "Winner" -> new WinnerProgram(id, context, property);
          case "Finale" -> new FinaleProgram(id, context, property);
          case "Trinale" -> new TrinaleProgram(id, context, property);
          case "Black" -> new BlackProgram(id, context, property);
          case "Video" -> new VideoProgram(id, context, property);
          case "Background" ->  new OnlyBackgroundProgram(id, context, property);
          case "Abspann" -> new AbspannProgram(id, context, property);
          case "Color" -> new ColorProgram(id, context, property);
          case "Custom" -> new CustomProgram(id, context, property);
          case "Message" -> new MessageProgram(id, context, property);
          case "SimpleImage" -> new SimpleImageProgram(id, context, property);
          case "Story" -> new StoryProgram(id, context, property);
          case "#text" -> null; // Dummy
          default -> throw new IllegalArgumentException(
              "Unbekanntes Programm aus der Datenbank" + id + " type=" + type);
        };
    return program;
  }

  @Transactional
  public List<Program> create(Context context, DBLayerRepository dbLayerRepository) {
    LayerFactory layerFactory = context.getDataManager().getLayerFactory();

    List<Program> programs = new ArrayList<>();

    // The highest position comes first, e.g. positions 0, 5, 2 give the order 5, 2, 0.
    List<DBLayer> dbLayers =
        dbLayerRepository.findAll().stream()
            .filter(DBLayer::isProgram)
            .sorted(Comparator.comparingInt(DBLayer::getPosition).reversed())
            .toList();

    LOGGER.info("DBLayer in DB: " + dbLayers.size());
    // With at least two layers and a highest position of 0 (e.g. all stored as 0), the sorted list
    // is numbered from its end: for A, B, C the reverse C, B, A gets 0, 1, 2, so A ends up highest
    // and the order is kept. After saving, create runs again; max is now at least 1, so this
    // branch does not repeat.
    if (dbLayers.size() > 1) {
      int max = dbLayers.stream().mapToInt(DBLayer::getPosition).max().orElse(-1);
      if (max == 0) {
        List<DBLayer> reverse = Lists.reverse(dbLayers);
        int i = 0;
        for (DBLayer dbLayer : reverse) {
          dbLayer.setPosition(i);
          i++;
        }
        dbLayerRepository.saveAll(dbLayers);
        LOGGER.info("Fix Position for Programs");
        return create(context, dbLayerRepository);
      }
    }

    for (DBLayer dbLayer : dbLayers) {
      Program program = fromDBLayer(context, dbLayer, layerFactory);
      // Null comes only from "#text" layers.
      if (program == null) {
        continue;
      }
      programs.add(program);
    }

    // A duplicate key only prints a warning: both programs stay in the list, and isHotKey on each
    // still matches that key.
    Set<String> checkKeys = new HashSet<>();

    for (Program program : programs) {
      KeyCode keyCode = program.getKeyCode();

      if (keyCode != null) {
        String key = keyCode.getName();
        if (!checkKeys.contains(key)) {
          checkKeys.add(key);
        } else {
          System.err.println("Es wurden zwei Programme mit dem selben Key " + key + " gefunden");
        }
      }
    }

    return programs;
  }
}
