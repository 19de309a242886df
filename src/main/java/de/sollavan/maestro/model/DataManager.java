/*
 * Bundles the data and media beans behind one component that callers reach through
 * Context.getDataManager. A caller holding only the context can get any of these beans from it.
 * Getters return the injected instances as they are. invalidate forwards a reset to the five beans
 * that offer one.
 */
package de.sollavan.maestro.model;

import de.sollavan.maestro.controller.MediaController;
import de.sollavan.maestro.controller.SimpleImageControllerImpl;
import de.sollavan.maestro.model.database.DBBinaryCache;
import de.sollavan.maestro.model.database.DBEditorModificationRepository;
import de.sollavan.maestro.model.database.DBPlayerRepository;
import de.sollavan.maestro.model.ui.converter.ImageConverterFactory;
import de.sollavan.maestro.programs.SlideShowManager;
import de.sollavan.maestro.programs.layer.LayerFactory;
import de.sollavan.maestro.programs.story.StoryDownloader;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
public class DataManager {

    /**
     * Sponsors, the slide show manager and the binary cache are injected lazily as proxies, so
     * each is resolved on first use rather than when this bean is created.
     */
    @Autowired
    @Lazy
    private Sponsors sponsors;

    @Lazy
    @Autowired
    private SlideShowManager slideShowManager;

    @Autowired
    private LayerFactory layerFactory;

    @Autowired
    private MediaController mediaController;

    @Autowired
    private DBPlayerRepository dbPlayerRepository;

    @Autowired
    private DBEditorModificationRepository dbEditorModificationRepository;

    @Autowired
    @Lazy
    private DBBinaryCache dbBinaryCache;

    @Autowired
    private SimpleImageControllerImpl simpleImageControllerImpl;

    @Autowired
    private ImageConverterFactory imageConverterFactory;

    @Autowired
    private StoryDownloader storyDownloader;

    public DataManager() {
    }

    public StoryDownloader getStoryDownloader() {
        return storyDownloader;
    }

    public ImageConverterFactory getImageConverterFactory() {
        return imageConverterFactory;
    }

    public Sponsors getSponsors() {
        return sponsors;
    }

    public DBPlayerRepository getDbPlayerRepository() {
        return dbPlayerRepository;
    }

    /**
     * Returns the media controller.
     */
    public MediaController getImageController() {
        return mediaController;
    }

    public SimpleImageControllerImpl getSimpleImageControllerImpl() {
        return simpleImageControllerImpl;
    }

    public DBEditorModificationRepository getDbEditorModificationRepository() {
        return dbEditorModificationRepository;
    }

    public DBBinaryCache getDbBinaryCache() {
        return dbBinaryCache;
    }

    public LayerFactory getLayerFactory() {
        return layerFactory;
    }

    public SlideShowManager getSlideShowManager() {
        return slideShowManager;
    }

    /**
     * Resets run in a fixed order: sponsors, slide shows, layers, binary cache, stories. Calling
     * invalidate on a lazy proxy resolves its target, so a lazy bean that nothing has used yet is
     * created here. The null checks only matter for an instance made with new, whose fields stay
     * unset.
     */
    public void invalidate() {
        if (sponsors != null) {
            sponsors.invalidate();
        }
        if (slideShowManager != null) {
            slideShowManager.invalidate();
        }
        if (layerFactory != null) {
            layerFactory.invalidate();
        }
        if (dbBinaryCache != null) {
            dbBinaryCache.invalidate();
        }
        if (storyDownloader != null) {
            storyDownloader.invalidate();
        }

    }

}
