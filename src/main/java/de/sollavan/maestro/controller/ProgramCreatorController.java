package de.sollavan.maestro.controller;

import de.sollavan.maestro.model.web.WebProgram;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.List;

import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * REST endpoints for building and running programs. The list endpoints return enum constant names.
 */
@Tag(name = "ProgramCreator", description = "Erstellen von Programmen")
@RestController
public interface ProgramCreatorController {

	/**
	 * Gets all start program nodes.
	 *
	 * @return the all start program nodes
	 */
	@Operation(summary = "Alle Verfügbaren StartScreenNodes")
	@RequestMapping(
			value = {"/programcreator/startprogramnodes"},
			produces = {"application/json"},
			method = {RequestMethod.GET})
	List<String> getAllStartProgramNodes();

	/**
	 * Gets all layer types.
	 *
	 * @return the all layer types
	 */
	@Operation(summary = "Alle Verfügbaren Layertypen")
	@RequestMapping(
			value = {"/programcreator/layer/types"},
			produces = {"application/json"},
			method = {RequestMethod.GET})
	List<String> getAllLayerTypes();

	/**
	 * Gets all program types.
	 *
	 * @return the all program types
	 */
	@Operation(summary = "Alle Verfügbaren ProgramType")
	@RequestMapping(
			value = {"/programcreator/types"},
			produces = {"application/json"},
			method = {RequestMethod.GET})
	List<String> getAllProgramTypes();

	/**
	 * Gets all backgrounds.
	 *
	 * @return the all backgrounds
	 */
	@Operation(summary = "Alle Verfügbaren Hintergründe")
	@RequestMapping(
			value = {"/programcreator/backgrounds"},
			produces = {"application/json"},
			method = {RequestMethod.GET})
	List<String> getAllBackgrounds();

	/**
	 * Removes program.
	 *
	 * @param program the program
	 * @return the list
	 */
	@Operation(summary = "Ein Programm löschen")
	@RequestMapping(
			value = {"/programcreator/delete"},
			consumes = {"application/json"},
			produces = {"application/json"},
			method = {RequestMethod.POST})
	List<WebProgram> removeProgram(@RequestBody PostProgramId program);

	/**
	 * Play program by program id string.
	 *
	 * @param program the program
	 * @return the string
	 */
	@Operation(summary = "Spielt ein program ab")
	@RequestMapping(
			value = {"/programcreator/play"},
			consumes = {"application/json"},
			produces = {"application/json"},
			method = {RequestMethod.POST})
	String playProgramByProgramID(@RequestBody PostProgramId program);


	/**
	 * Toggle pause slide show string.
	 *
	 * @return the string
	 */
	@Operation(summary = "Pausiert die Slideshow zur laufzeit")
	@RequestMapping(
			value = {"/programcreator/togglepause"},
			produces = {"application/json"},
			method = {RequestMethod.POST})
	String togglePauseSlideShow();


	/**
	 * Request body holding only an id. Delete matches it against layer ids, play against program
	 * ids, and both ignore an id with no match.
	 */
	record PostProgramId(String id) {
	}
}
