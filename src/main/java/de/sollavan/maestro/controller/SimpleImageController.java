/*
 * Declares the HTTP endpoints for a program's single image or video, the ordered list of image
 * converters attached to an image, and a program's preview snapshot. The mapping annotations sit
 * on this interface, and an implementing component supplies the behavior. The image, video and
 * snapshot reads live under /public. The other paths upload media or edit the converter list. Each
 * converter belongs to one image and carries a position, and the add, remove and move operations
 * keep that ordering.
 */
package de.sollavan.maestro.controller;

import de.sollavan.maestro.model.web.WebConverter;
import de.sollavan.maestro.model.web.WebImageConverter;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.List;

import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@Tag(name = "SimpleImage", description = "SimpleImage")
@RestController
public interface SimpleImageController {

    /**
     * The id may be a program id or a stored media id; the implementation resolves it before
     * reading the bytes.
     */
    @Operation(summary = "liefert das Bild des SimpleImage Programs")
    @RequestMapping(value = "/public/simple/{id}/image", method = RequestMethod.GET)
    ResponseEntity<byte[]> getImage(@PathVariable String id);

    /**
     * The upload must be a multipart part named "file"; an empty part is ignored.
     */
    @PostMapping("/simpleimage/upload/{programId}")
    void uploadImage(@RequestParam("file") MultipartFile file, @PathVariable String programId);

    /**
     * The imageId is resolved like a program id, and the list comes back sorted by ascending
     * position.
     */
    @GetMapping("/simpleimage/converters/{imageId}")
    List<WebImageConverter> getImageConverter(@PathVariable String imageId);

    /**
     * Lists every available converter kind, not only those attached to an image.
     */
    @GetMapping("/simpleimage/converters")
    List<WebConverter> getAllImageConverters();

    /**
     * The JSON body wraps one WebImageConverter under the key imageConverter; the new entry is
     * placed after the image's highest position.
     */
    @Operation(summary = "fügt einen ImageCOnverter hinzu")
    @RequestMapping(value = "/simpleimage/converter/", consumes = MediaType.APPLICATION_JSON_VALUE, produces = MediaType.APPLICATION_JSON_VALUE, method = RequestMethod.POST)
    String addImageConverter(final PostImageConverter imageConverter);

    /**
     * Remaining converters of the same image are renumbered from 0, and "ok" is answered even for
     * an unknown id.
     */
    @DeleteMapping("/simpleimage/converter/{id}")
    String removeImageConverter(@PathVariable("id") int id);

    /**
     * A GET that changes state: the converter swaps with the one just before it, wrapping from the
     * first to the last.
     */
    @Operation(summary = "move Imageconverter up")
    @RequestMapping(value = "/simpleimage/converter/up/{id}", produces = MediaType.APPLICATION_JSON_VALUE, method = RequestMethod.GET)
    String moveConverterUp(@PathVariable int id);

    @Operation(summary = "move Imageconverter down")
    @RequestMapping(value = "/simpleimage/converter/down/{id}", produces = MediaType.APPLICATION_JSON_VALUE, method = RequestMethod.GET)
    String moveConverterDown(@PathVariable int id);

    /**
     * Serves video bytes for a program id or stored media id.
     */
    @Operation(summary = "liefert das Bild des SimpleImage Programs")
    @RequestMapping(value = "/public/simple/{id}/video", method = RequestMethod.GET)
    ResponseEntity<byte[]> getVideo(@PathVariable String id);

    /**
     * Lies outside the /simpleimage prefix but rebinds the program's layer the same way an image
     * upload does.
     */
    @PostMapping("/video/upload/{programId}")
    void uploadVideo(@RequestParam("file") MultipartFile file, @PathVariable String programId);

    /**
     * Public endpoint. Answers the last recorded preview of the program, or not found when none
     * was recorded.
     */
    @Operation(summary = "liefert das Vorschaubild eines Programms")
    @GetMapping("/public/snapshot")
    ResponseEntity<byte[]> getSnapshot(@RequestParam String programId);

    /**
     * Request body shape for adding a converter.
     */
    public static record PostImageConverter(WebImageConverter imageConverter) {
    }
}
