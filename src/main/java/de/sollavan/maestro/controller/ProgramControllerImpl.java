/*
 * Serves the program-control endpoints by acting on ProgramManager's current program and its
 * program list. FIRE is the only action handled: hasAction reads its active flag on the current
 * program and setAction writes it. getPrograms flags each listed program that equals the current
 * one. setNextProgram looks up a program by id, may apply a winner and a color to it, and then
 * blocks until ProgramManager has switched to it. setMessage passes a title and text on to
 * MessageService under a program id.
 */
package de.sollavan.maestro.controller;

import de.sollavan.maestro.model.Context;
import de.sollavan.maestro.model.ui.Colors;
import de.sollavan.maestro.model.web.WebProgram;
import de.sollavan.maestro.programs.ColorProgram;
import de.sollavan.maestro.programs.Program;
import de.sollavan.maestro.programs.ProgramManager;
import de.sollavan.maestro.programs.WinnerProgram;
import de.sollavan.maestro.service.MessageService;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;

/**
 * The type Program controller.
 */
@Controller
public class ProgramControllerImpl implements ProgramController {

	@Autowired
	private ProgramManager programManager;

	@Autowired
	private Context context;

	@Autowired
	private MessageService messageService;

	@Override
	public boolean hasAction(String action) {
		Program currentProgram = programManager.getCurrentProgram();
		// An empty action list answers false before the action name is checked.
		if (currentProgram.actions().isEmpty()) {
			return false;
		}

		// Only FIRE is looked up, as in setAction; any other name answers false. The answer is
		// whether the current program lists FIRE and reports it active.
		if (!action.equalsIgnoreCase("FIRE")) {
			return false;
		}
		Optional<Program.Action> first = currentProgram.actions().stream()
				.filter(a -> a == Program.Action.FIRE)
				.findFirst();
		if (first.isEmpty()) {
			return false;
		}
		return currentProgram.isActionActive(first.get());
	}

	@Override
	public boolean setAction(String action, PostAction postAction) {
		Program currentProgram = programManager.getCurrentProgram();
		// setAction changes nothing and returns false in three cases: the current program has no
		// actions, the name is not FIRE (case is ignored, so "fire" passes), or FIRE is not among
		// the listed actions.
		if (currentProgram.actions().isEmpty()) {
			return false;
		}

		if (!action.equalsIgnoreCase("FIRE")) {
			return false;
		}

		Optional<Program.Action> first = currentProgram.actions().stream()
				.filter(a -> a == Program.Action.FIRE)
				.findFirst();

		if (first.isEmpty()) {
			return false;
		}
		currentProgram.setActionActive(first.get(), postAction.active());


		// The result echoes the requested state; it is not read back from the program.
		return postAction.active();
	}

	@Override
	public List<WebProgram> getPrograms() {
		Program currentProgram = programManager.getCurrentProgram();
		List<WebProgram> result = new ArrayList<>();

		for (Program program : programManager.getAllPrograms()) {
			// Each listed program is flagged active when it equals the current program.
			boolean isActive = currentProgram.equals(program);
			result.add(WebProgram.of(program, isActive));
		}

		return result;
	}

	@Override
	public WebProgram setNextProgram(PostProgram postProgram) {
		Optional<Program> first = programManager.getAllPrograms().stream()
				.filter(p -> p.getId().equals(postProgram.id()))
				.findFirst();
		if (first.isPresent()) {
			Program next = first.get();
			// A winner is set only when the target is a WinnerProgram and the number is zero or
			// more. The player is the first team member with that number; if none matches, the
			// winner is left as it was.
			if (postProgram.winnerNumber() >= 0 && next instanceof WinnerProgram winnerProgram) {
				context.getTeam().getPlayerListProperty().get().stream()
						.filter(p -> p.getNumber() == postProgram.winnerNumber())
						.findFirst()
						.ifPresent(winnerProgram::setWinner);
			}

			if (next instanceof ColorProgram colorProgram) {
				// The posted color must equal one of these hex strings exactly, since indexOf uses
				// equals. Its index in getColors is then passed to changeColor; with no match the
				// current color stays.
				List<String> colorList = colorProgram.getColors().stream()
						.map(Colors::toRGBHexString)
						.toList();

				int colorIndex = colorList.indexOf(postProgram.color());
				if (colorIndex != -1) {
					colorProgram.changeColor(colorIndex);
				}
			}

			// Winner and color are applied before the switch, so they are already set when the
			// program is activated.
			CompletableFuture<Program> programCompletableFuture = programManager.setProgram(next);
			try {
				// Blocks the request thread until the switch future completes, with no timeout.
				Program activated = programCompletableFuture.get();
				return WebProgram.of(activated, true);
			} catch (InterruptedException | ExecutionException e) {
				// On interruption or a failed switch, only the trace is printed, and control falls
				// through to report the current program.
				e.printStackTrace();
			}
		}
		// Also reached when no program has the posted id; the current program is then returned
		// flagged active.
		return WebProgram.of(programManager.getCurrentProgram(), true);
	}

	@Override
	public boolean setMessage(PostMessage postMessage) {

		messageService.setMessage(postMessage.programId(), new MessageService.Message(postMessage.titel(), postMessage.text()));
		// Returns true once MessageService.setMessage has returned.
		return true;
	}


}
