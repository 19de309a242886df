/*
 * Declares the REST endpoints for animations attached to layers: listing the available animation
 * ids, loading a layer's animations, adding one, and deleting one by numeric id. The mappings live
 * on this interface, and AnimationControllerImpl supplies the behaviour.
 */
package de.sollavan.maestro.controller;

import de.sollavan.maestro.model.web.WebAnimation;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.List;

import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@Tag(name = "AnimationController", description = "AnimationController")
@RestController
public interface AnimationController {

    /**
     * Request body wrapper, so the JSON posted to /animation carries the animation under an
     * "animation" key.
     */
    record PostAnimation(WebAnimation animation) {

    }

    /**
     * Returns the names of the AnimationId enum constants, not stored records.
     */
    @Operation(summary = "AnimationIds")
    @GetMapping("/animationids")
    List<String> getAllAnimationIds();


    /**
     * The path id is a layer id. The result holds every animation stored for that layer, ordered
     * by position.
     */
    @Operation(summary = "Animation laden")
    @RequestMapping(value = "/animations/{id}",
            produces = {"application/json"},
            method = RequestMethod.GET)
    List<WebAnimation> getAnimations(@PathVariable String id);


    /**
     * The response carries the position the server assigned, which may differ from any position
     * sent in the request.
     */
    @Operation(summary = "fügt eine Animation hinzu")
    @RequestMapping(value = "/animation",
            consumes = {"application/json"},
            produces = {"application/json"},
            method = RequestMethod.POST)
    WebAnimation addAnimations(@RequestBody PostAnimation animation);


    /**
     * Takes the database id as an int and answers with a plain status string.
     */
    @DeleteMapping("/animation/{id}")
    String removeAnimation(@PathVariable("id") int id);
}
