/*
 * Loads, caches, filters and crops images for display. Images from files go through a Guava
 * LoadingCache keyed by file metadata and target size. A directory gets one shared placeholder
 * image from the classpath instead. Images loaded from resources pass through the per-pixel ARGB
 * converters that ImageConverterFactory derives from the resource name. getCenteredImage shows the
 * central square of an image; its property variant keeps a listener that the static invalidate
 * destroys.
 */
package de.sollavan.maestro.model.ui;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import de.sollavan.maestro.model.ui.converter.ImageConverter;
import de.sollavan.maestro.model.ui.converter.ImageConverterFactory;
import de.sollavan.maestro.persistence.MetaFile;
import de.sollavan.maestro.util.FX;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javafx.beans.property.ObjectProperty;
import javafx.geometry.Dimension2D;
import javafx.geometry.Rectangle2D;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.image.PixelReader;
import javafx.scene.image.PixelWriter;
import javafx.scene.image.WritableImage;

import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Images 
{
    private static final Logger LOGGER = LoggerFactory.getLogger(Images.class);
    public static final double IMAGE_SIZE = 512.0D;
    /**
     * Key equality covers the metadata and both sizes, so the same file at another size is loaded
     * and cached again.
     */
    public static record ImageCacheKey(MetaFile metadata, double maxWidth, double maxHeight) {};
        
    /**
     * Static, so all instances share one placeholder. It is built at the size of the first
     * directory request and returned unchanged for every later size.
     */
    private static Image DUMMY_IMAGE = null;    
    
    /**
     * Holds at most 100 images; beyond that Guava evicts entries.
     */
    private LoadingCache<ImageCacheKey, Image> imageCache = CacheBuilder.newBuilder().maximumSize(100L).build(new CacheLoader<ImageCacheKey, Image>()
    {   
        @Override
        public Image load(ImageCacheKey key)
                throws IOException
        {
            final InputStream in;
          if ( key.metadata().file().isDirectory() )
          {
              if ( DUMMY_IMAGE == null )
              {
                  in = this.getClass().getClassLoader().getResourceAsStream("images/dummyPlayer.jpg");
                  DUMMY_IMAGE = Images.this.getImageFromResourceWithoutFilter(in, key.maxWidth(), key.maxHeight());
              }
              return DUMMY_IMAGE;
          } else
          {
            // The file stream is closed once the image has been decoded. An IOException goes up
            // through the cache to getImageFromResourcesWithoutFilterCached.
            try (InputStream fileIn = new FileInputStream(key.metadata().file()))
            {
                return Images.this.getImageFromResourceWithoutFilter(fileIn, key.maxWidth(), key.maxHeight());
            }
          }
        }
    
        
    });
    /**
     * Static, so the listeners of every instance collect in one list.
     */
    private static List<FX.ObserverResult> observerResults = Collections.synchronizedList(new ArrayList<FX.ObserverResult>());
    
    
    private final ImageConverterFactory imageConverterFactory;
    
    Images(ImageConverterFactory imageConverterFactory)
    {
        this.imageConverterFactory = imageConverterFactory;
    }
    
    public Image convertImage( final Image image, 
                               final List<ImageConverter> imageConverters )
    {
        final ImageConverter[] converters = imageConverters.toArray(ImageConverter[]::new);
        return convertImage(image, converters);
    }
    
    
    public Image convertImage( final Image image, 
                               final ImageConverter... imageConverters )
    {
        // With no converters the given image is returned as is, not copied.
        if ( imageConverters == null || imageConverters.length == 0 )
        {
            return image;
        }
        // Builds a new image of the same size. Each pixel's ARGB value passes through the
        // converters in order, so each converter receives the previous one's output.
        final PixelReader pixelReader = image.getPixelReader();
        final int width = (int)image.getWidth();
        final int height = (int)image.getHeight();
        final WritableImage writableImage = new WritableImage(width, height);
        final PixelWriter pixelWriter = writableImage.getPixelWriter();

        for ( int x = 0; x < image.getWidth(); x++)
        {
            for ( int y = 0; y < image.getHeight(); y++)
            {
                int argb = pixelReader.getArgb(x, y);
                for ( ImageConverter imageConverter: imageConverters )
                {
                    argb = imageConverter.apply(argb);
                }
                pixelWriter.setArgb(x, y, argb);

            }
        }

        return writableImage;
    }

    
    
    /**
     * Returns the width and height of the box around all fully opaque pixels. Both are differences
     * of coordinates, so opaque pixels from x=10 to x=19 give a width of 9. If no pixel is fully
     * opaque, the result is negative width by negative height.
     */
    public Dimension2D getVisibleImageDimention(final Image image) 
    {

        final PixelReader pixelReader = image.getPixelReader();
        final int width = (int)image.getWidth();
        final int height = (int)image.getHeight();
        int left = width;
        int right = 0;
        int top = height;
        int bottom = 0;
        for ( int x = 0; x < width; x++)
        {
            for ( int y = 0; y < height; y++)
            {
                int argb = pixelReader.getArgb(x, y);
                // Moves the top byte down to get alpha; 0xFF336699 gives 255.
                int alphaGiven = 0xFF & ( argb >> 24);
                if ( alphaGiven == 255 )
                {
                    left = Math.min(x, left);
                    right = Math.max(x, right);
                    top = Math.min(y, top);
                    bottom = Math.max(y, bottom);
                }
            }
        }
        final int contentWidth = right - left;
        final int contentHeight = bottom - top;

        return new Dimension2D(contentWidth, contentHeight);
    }
    
    

    public Image getImageFromResource(final InputStream in, final String name, 
                                       double maxWidth, double maxHeigth)
    {
        // Scales to fit within maxWidth by maxHeigth while keeping the aspect ratio, with
        // smoothing.
        final Image image = new Image(in, maxWidth, maxHeigth, true, true);
        // The resource name decides which converters are applied.
        return convertImage(image, imageConverterFactory.extractFromString(name));
    }
    
    @Nullable
    public Image getImageFromResourcesWithoutFilterCached(final MetaFile metaFile, 
            double maxWidth, double maxHeigth)
    {   
        try 
        {
            // Any load failure, which the cache wraps in its own exception, is logged and turned
            // into null.
            return imageCache.get(new ImageCacheKey(metaFile, maxWidth, maxHeigth));
        } catch (Exception e) 
        {
            LOGGER.error("konnte " + metaFile.file().getAbsolutePath() + " nicht laden", e);
            return null;
        }
    }
    
    private Image getImageFromResourceWithoutFilter(InputStream in, 
                                                   double maxWidth, double maxHeigth)
    {
        return new Image(in, maxWidth, maxHeigth, true, true);
    }

    public Image getImageFromResource(String name, double maxWidth, double maxHeigth)
    {
        // A missing resource is only logged, and the call continues with a null stream. The
        // stream is closed once the image is read.
        try ( final InputStream in = getClass().getClassLoader().getResourceAsStream("images/" + name) )
        {
            if ( in == null ) {
                LOGGER.warn("konnte images/" + name + " nicht aus den Resourcen laden.");
            }
            return getImageFromResource(in, name, maxWidth, maxHeigth);
        } catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Crops to the central square with side min(width, height). An 800x600 image gets the viewport
     * x=100, y=0, 600x600, which is then scaled to fitWidth by fitHeight.
     */
    public ImageView getCenteredImage(final Image image, double fitWidth, double fitHeight)
    {
        final double newMeasure = Math.min(image.getWidth(), image.getHeight());
        final double x = (image.getWidth() - newMeasure) / 2.0D;
        final double y = (image.getHeight() - newMeasure) / 2.0D;

        ImageView imageView = new ImageView(image);
        final Rectangle2D rect = new Rectangle2D(x, y, newMeasure, newMeasure);
        imageView.setViewport(rect);

        imageView.setFitWidth(fitWidth);
        imageView.setFitHeight(fitHeight);
        imageView.setSmooth(true);
        imageView.setCache(true);
        
        return imageView;
    }
 
    public ImageViewObserverResult getCenteredImage(ObjectProperty<Image> imageProperty, 
                                                         double fitWidth, double fitHeight)
    {
        final ImageView imageView = new ImageView();
        
        // Recomputes the square viewport and sets the image each time imageProperty changes.
        FX.ObserverResult observerResult = FX.addMultiPropListener(true, () -> {
            if ( imageProperty != null )
            {
                Image currentImage = imageProperty.get();
                final double newMeasure = Math.min(currentImage.getWidth(), currentImage.getHeight());
                final double x = (currentImage.getWidth() - newMeasure) / 2.0D;
                final double y = (currentImage.getHeight() - newMeasure) / 2.0D;
   
                final Rectangle2D rect = new Rectangle2D(x, y, newMeasure, newMeasure);
                imageView.setViewport(rect);
   
                imageView.setFitWidth(fitWidth);
                imageView.setFitHeight(fitHeight);
                imageView.setImage(imageProperty.get());
                
            }
        } , imageProperty);
        observerResults.add(observerResult);
        
        imageView.setSmooth(true);
        imageView.setCache(true);
        
        // The returned handle lets the caller destroy this view's listener without waiting for the
        // static invalidate.
        return new ImageViewObserverResult(imageView, observerResult);
    }

    public static record ImageViewObserverResult(ImageView imageView, FX.ObserverResult observerResult) {};
    
    /**
     * Destroys the observers of all Images instances and drops them.
     */
    public static void invalidate()
    {
       observerResults.forEach(FX.ObserverResult::destroy);
       observerResults.clear();
    }

}
