package de.sollavan.maestro.programs.story;

import java.util.ArrayList;
import java.util.List;

/**
 * Antwort des Story-Servers: die Bilder einer Story.
 */
public class StoryObject {

    private List<Image> images = new ArrayList<>();

    public List<Image> getImages() {
        return images;
    }

    public void setImages(List<Image> images) {
        this.images = images;
    }
}
