/*
 * Builds one instance of each background kind up front and hands them out by id, so repeated
 * requests for the same id return the same shared object. The constructor fills the map, apply
 * looks it up, and invalidate tears every entry down and empties the map. After that, apply yields
 * only the empty background. The static method renders a circle background through a recorder,
 * independent of any factory instance.
 */
package de.sollavan.maestro.nodes.background;

import de.sollavan.maestro.model.Context;
import de.sollavan.maestro.util.PixelRecorder;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class BackgroundFactory implements BackgroundProducer {

  /** can be deactivated to skip the background recording */
  private static boolean recordBackground = true;
  
  private final Map<Background.BGS, Background> map = new HashMap<>();
  /**
   * Single-thread scheduler handed to the recorder created in the constructor; invalidate shuts it
   * down.
   */
  private ScheduledExecutorService executorService = Executors.newScheduledThreadPool(1);
  
  public BackgroundFactory(Context context) {
    map.put(Background.BGS.NoBackground, Background.NO_BACKGROUND);
    
    PixelRecorder pixelRecorder = new PixelRecorder(context, executorService);
    // If building the frame background fails, the circle id falls back to the empty background, so
    // apply still returns a usable value.
    try {
      FrameBackground frameBackground = new FrameBackground(context, pixelRecorder.getFrame());
      map.put(Background.BGS.CircleBackgroundNode, frameBackground);
    } catch (Exception e) {
      e.printStackTrace();
      System.err.println("Fehler in BackgroundFactory");
      map.put(Background.BGS.CircleBackgroundNode, Background.NO_BACKGROUND);
    }
    SpiralBackgroundNode spiralBackgroundNode = new SpiralBackgroundNode(context);
    map.put(Background.BGS.SpiralBackgroundNode, spiralBackgroundNode);
    
    FinalSplitBackgroundNode finalSplitBackgroundNode = new FinalSplitBackgroundNode(context);
    map.put(Background.BGS.FinalSplitBackgroundNode, finalSplitBackgroundNode);
    
    TrinaleSplitBackgroundNode trinaleSplitBackgroundNode = new TrinaleSplitBackgroundNode(context);
    map.put(Background.BGS.TrinaleSplitBackgroundNode, trinaleSplitBackgroundNode);
    
    MultiColorBackground colorBackground = new MultiColorBackground(context);
    map.put(Background.BGS.ColorBackgroud, colorBackground);
  }
  
  public static void createBGAnimation(Context context) {
    if (recordBackground) {
      CircleBackgroundNode circleBackgroundNode = new CircleBackgroundNode(context);
      try {
        System.out.println("Record");
        PixelRecorder pixelRecorder = new PixelRecorder(context, null);
        // Exceptions from recording or from get() are printed and swallowed here, so the caller is
        // not told that the recording failed.
        pixelRecorder.record(circleBackgroundNode).get();
        System.out.println("Record done");
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  public Background apply(Background.BGS t) {
    // Ids without an entry, such as DynamicColorBackground, give the empty background instead of
    // null.
    return map.getOrDefault(t, Background.NO_BACKGROUND);
  }

  public void invalidate() {
    executorService.shutdown();
    map.forEach((k,v)->v.invalidate());
    map.clear();
  }
  
  
  
}
