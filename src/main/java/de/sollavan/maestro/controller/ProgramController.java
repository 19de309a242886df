/*
 * Declares the REST interface for the running program: it can query or set a named action, list
 * the programs, switch to the next one and set the message of a message program. Spring maps these
 * annotations onto the bean that implements the interface, and the nested records are the JSON
 * request bodies.
 */
package de.sollavan.maestro.controller;

import de.sollavan.maestro.model.web.WebProgram;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.List;

import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@Tag(name = "ProgramController", description = "ProgramController")
@RestController
public interface ProgramController {

	/**
	 * The action name is the last path segment, and the answer is a JSON boolean.
	 */
	@Operation(summary = "Ist die Aktion im aktuellen Programm aktiv")
	@RequestMapping(
			value = {"/program/action/{action}"},
			produces = {"application/json"},
			method = {RequestMethod.GET})
	boolean hasAction(@PathVariable String action);

	/**
	 * The action name comes from the path and the new state from the JSON body, which is read as
	 * PostAction.
	 */
	@Operation(summary = "Setzt eine Aktion im aktuellen Programm")
	@RequestMapping(
			value = {"/program/action/{action}"},
			consumes = {"application/json"},
			produces = {"application/json"},
			method = {RequestMethod.POST})
	boolean setAction(@PathVariable String action, @RequestBody PostAction postAction);

	@Operation(summary = "Alle Programme mit dem aktiven")
	@RequestMapping(
			value = {"/programs"},
			produces = {"application/json"},
			method = {RequestMethod.GET})
	List<WebProgram> getPrograms();

	/**
	 * The body names the target program together with a winner number and a color, and the answer
	 * is the program that was switched to.
	 */
	@Operation(summary = "Wechselt zum nächsten Programm")
	@RequestMapping(
			value = {"/program/next"},
			consumes = {"application/json"},
			produces = {"application/json"},
			method = {RequestMethod.POST})
	WebProgram setNextProgram(@RequestBody PostProgram postProgram);

	@Operation(summary = "Setzt die Nachricht eines Message-Programms")
	@RequestMapping(
			value = {"/program/message"},
			consumes = {"application/json"},
			produces = {"application/json"},
			method = {RequestMethod.POST})
	boolean setMessage(@RequestBody PostMessage postMessage);

	/**
	 * Body of POST /program/action/{action}; it carries only the new on or off state.
	 */
	record PostAction(boolean active) {
	}

	/**
	 * The test helper switchTo sends this as JSON, for example
	 * {"id":"…","winnerNumber":2,"color":"#ff0000"}.
	 */
	record PostProgram(String id, int winnerNumber, String color) {
	}

	/**
	 * programId selects the program whose titel and text are set.
	 */
	record PostMessage(String programId, String titel, String text) {
	}
}
