package de.sollavan.maestro.programs.story;

import java.util.ArrayList;
import java.util.List;

/**
 * The story server's answer: the images of a story.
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
