/*
 * Declares the REST endpoints that change editor placement and size: reset all stored
 * modifications, move the global editor one step in a direction, and zoom it in or out.
 * EditorModificationControllerImpl implements them.
 */
package de.sollavan.maestro.controller;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@Tag(name = "EditorModification", description = "Verschiebenungen und Größenänderungen")
@RestController
public interface EditorModificationController {

    @Operation(summary = "Löscht alle Editor modifikationen")
    @PostMapping("/editormodification/reset")
    void reset();

    /**
     * Accepts up, down, left or right. Any other value does nothing.
     */
    @Operation(summary = "")
    @RequestMapping(value = "/editormodification/globalmove/{direction}",
            produces = {"application/json"},
            method = RequestMethod.POST)
    void move(@PathVariable String direction);

    /**
     * Accepts in or out. Any other value does nothing.
     */
    @Operation(summary = "")
    @RequestMapping(value = "/editormodification/globalzoom/{direction}",
            produces = {"application/json"},
            method = RequestMethod.POST)
    void zoom(@PathVariable String direction);

}
