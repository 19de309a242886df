/*
 * Exposes the story server address, read from storyServerUrl with a built-in default when that
 * property is missing.
 */
package de.sollavan.maestro.configuration;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;

@Configuration
public class StoryConfiguration {

    @Value("${storyServerUrl:https://maestro-server.example}")
    private String storyServerUrl;

    public String getStoryServerUrl() {
        return storyServerUrl;
    }
}
