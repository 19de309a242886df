/*
 * Declares the REST endpoints for fonts. Clients can list the available font family names, read or
 * set the font assigned to a font type named by a path segment, and upload a font file as the
 * multipart field "file". Setting and uploading both return the refreshed state, so a client needs
 * no follow-up GET.
 */
package de.sollavan.maestro.controller;

import de.sollavan.maestro.model.web.WebFont;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.List;

import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@Tag(name = "Fonts", description = "Schriftarten")
@RestController
public interface FontsController {

    @Operation(summary = "Alle verfügbaren Schriftarten")
    @RequestMapping(value = "/fonts", produces = { MediaType.APPLICATION_JSON_VALUE }, method = RequestMethod.GET)
    List<String> getFontFamilies();

    @Operation(summary = "Ausgewählte Schriftart")
    @RequestMapping(value = "/fonts/{fonttype}", produces = { MediaType.APPLICATION_JSON_VALUE }, method = RequestMethod.GET)
    WebFont getFont(@PathVariable String fonttype);

    /**
     * The same fonttype path segment as the GET selects which font is replaced, and the JSON body
     * carries the new family and size.
     */
    @Operation(summary = "Setzt die Fontfamily für die Hauptschirftart")
    @RequestMapping(value = "/fonts/{fonttype}", consumes = MediaType.APPLICATION_JSON_VALUE, produces = { MediaType.APPLICATION_JSON_VALUE }, method = RequestMethod.POST)
    WebFont setFont(@PathVariable String fonttype, @RequestBody WebFont fontparam);

    /**
     * Returns the complete family list after the upload, not only the families added by this file.
     */
    @PostMapping("/fonts/upload")
    List<String>  uploadFonts(@RequestParam("file") MultipartFile file);
}
