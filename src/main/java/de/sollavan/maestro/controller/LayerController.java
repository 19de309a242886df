/*
 * Declares the REST API for the layer tree. Layers are addressed by id and are grouped under a
 * parent id. The API reads the children of a parent or a single layer, adds layers, deletes a
 * layer together with its subtree, and reorders siblings. It also reads or writes single typed
 * attributes of a layer, where the attribute is named by a key path segment. The small records
 * below are the JSON bodies of the POST endpoints, one per value type.
 */
package de.sollavan.maestro.controller;

import de.sollavan.maestro.model.web.WebLayer;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.List;

import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@Tag(name = "Layer", description = "Layer")
@RestController
public interface LayerController {

    /**
     * Body of addLayer: the layer sits under the JSON property "layer".
     */
    record PostLayer(WebLayer layer) {
    };

    /**
     * Body for string attributes, sent as {"text": ...}.
     */
    record PostLayerStringValue(String text) {
    };

    /**
     * Body for timestamp attributes; the boxed Long allows a JSON null.
     */
    record PostTimestampValue(Long longValue) {
    };

    /**
     * Body for double attributes, sent as {"doubleValue": ...}.
     */
    record PostLayerDoubleValue(double doubleValue) {
    };

    /**
     * Body for boolean attributes, sent as {"booleanValue": ...}.
     */
    record PostLayerBooleanValue(boolean booleanValue) {
    };

    /**
     * Children come back ordered by position, highest first.
     */
    @Operation(summary = "Alle Layer für den Vater")
    @RequestMapping(value = "/layer/children/{parentId}", produces = { MediaType.APPLICATION_JSON_VALUE }, method = RequestMethod.GET)
    List<WebLayer> getChildrenLayer(@PathVariable String parentId);

    @Operation(summary = "Layer laden")
    @RequestMapping(value = "/layer/{id}", produces = { MediaType.APPLICATION_JSON_VALUE }, method = RequestMethod.GET)
    WebLayer getLayer(@PathVariable String id);

    /**
     * The response is the deleted layer's parent, or null when it has none or the id is unknown.
     */
    @Operation(summary = "Layer und seine Kinder löschen, gibt den Vater zurück")
    @RequestMapping(value = "/layer/{id}", produces = { MediaType.APPLICATION_JSON_VALUE }, method = RequestMethod.DELETE)
    WebLayer deleteLayer(@PathVariable String id);

    /**
     * The server may choose a different parent, id and position than the ones sent; the response
     * shows the stored result.
     */
    @Operation(summary = "fügt einen Layer hinzu")
    @RequestMapping(value = "/layer", consumes = MediaType.APPLICATION_JSON_VALUE, produces = { MediaType.APPLICATION_JSON_VALUE }, method = RequestMethod.POST)
    WebLayer addLayer(@RequestBody PostLayer layer);

    /**
     * Swaps the layer's position with a neighbouring sibling and answers "OK"; up moves toward the
     * front of the children list.
     */
    @Operation(summary = "move Layer up")
    @RequestMapping(value = "/layer/position/up/{id}", produces = { MediaType.APPLICATION_JSON_VALUE }, method = RequestMethod.GET)
    String moveUp(@PathVariable String id);

    @Operation(summary = "move Layer down")
    @RequestMapping(value = "/layer/position/down/{id}", produces = { MediaType.APPLICATION_JSON_VALUE }, method = RequestMethod.GET)
    String moveDown(@PathVariable String id);

    /**
     * The key selects the attribute; the response is the value read back after the write.
     */
    @Operation(summary = "Attribut eines Layers setzen")
    @RequestMapping(value = "/layer/stringvalue/{id}/{key}", consumes = MediaType.APPLICATION_JSON_VALUE, produces = { MediaType.APPLICATION_JSON_VALUE }, method = RequestMethod.POST)
    String setLayerStringValue(@RequestBody PostLayerStringValue postLayer, @PathVariable String id, @PathVariable String key);

    @Operation(summary = "Attribut Wert")
    @RequestMapping(value = "/layer/stringvalue/{id}/{key}", produces = { MediaType.APPLICATION_JSON_VALUE }, method = RequestMethod.GET)
    String getLayerStringValue(@PathVariable String id, @PathVariable String key);

    /**
     * Like the string variant, but for a Long value stored under the key.
     */
    @Operation(summary = "Attribut eines Layers setzen")
    @RequestMapping(value = "/layer/timestampvalue/{id}/{key}", consumes = MediaType.APPLICATION_JSON_VALUE, produces = { MediaType.APPLICATION_JSON_VALUE }, method = RequestMethod.POST)
    Long setLayerTimestampValue(@RequestBody PostTimestampValue longValue, @PathVariable String id, @PathVariable String key);

    @Operation(summary = "Attribut Wert")
    @RequestMapping(value = "/layer/timestampvalue/{id}/{key}", produces = { MediaType.APPLICATION_JSON_VALUE }, method = RequestMethod.GET)
    Long getLayerTimestampValue(@PathVariable String id, @PathVariable String key);

    /**
     * The double is returned as text.
     */
    @Operation(summary = "Double Attribut eines Layers setzen")
    @RequestMapping(value = "/layer/doublevalue/{id}/{key}", consumes = MediaType.APPLICATION_JSON_VALUE, produces = { MediaType.APPLICATION_JSON_VALUE }, method = RequestMethod.POST)
    String setLayerDoubleValue(@RequestBody PostLayerDoubleValue postLayer, @PathVariable String id, @PathVariable String key);

    @Operation(summary = "Double Attribut Wert")
    @RequestMapping(value = "/layer/doublevalue/{id}/{key}", produces = { MediaType.APPLICATION_JSON_VALUE }, method = RequestMethod.GET)
    double getLayerDoubleValue(@PathVariable String id, @PathVariable String key);

    /**
     * Returns the boolean as read back from the layer after the write.
     */
    @Operation(summary = "Boolean Attribut eines Layers setzen")
    @RequestMapping(value = "/layer/booleanvalue/{id}/{key}", consumes = MediaType.APPLICATION_JSON_VALUE, produces = { MediaType.APPLICATION_JSON_VALUE }, method = RequestMethod.POST)
    boolean setLayerBooleanValue(@RequestBody PostLayerBooleanValue postLayer, @PathVariable String id,
            @PathVariable String key);

    /**
     * Yields false when the layer or the key does not exist.
     */
    @Operation(summary = "Boolean Attribut Wert")
    @RequestMapping(value = "/layer/booleanvalue/{id}/{key}", produces = { MediaType.APPLICATION_JSON_VALUE }, method = RequestMethod.GET)
    boolean getLayerBooleanValue(@PathVariable String id, @PathVariable String key);
}
