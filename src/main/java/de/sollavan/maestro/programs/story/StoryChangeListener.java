/*
 * Callback for receiving a story's downloaded images, newest first.
 */
package de.sollavan.maestro.programs.story;

import java.util.List;

public interface StoryChangeListener {

    void onStoryChanged(List<StoryDownloader.ImageUuidTimeStamp> images);

    String getStoryName();
    String getId();
}
