/*
 * Backs the program-creator endpoints. It lists the enum names the editor may offer, deletes a
 * stored layer by id, plays a program by id and toggles the slideshow pause. Deleting goes through
 * DBLayerRepository and then rebuilds the program list with ProgramManager.initPrograms on
 * NonUiThread. It then returns ProgramController's list, which reflects the deletion only if the
 * rebuild finished within its wait. Playing switches the current program only when the id differs
 * from the running one.
 */
package de.sollavan.maestro.controller;

import de.sollavan.maestro.model.Context;
import de.sollavan.maestro.model.database.layer.DBLayer;
import de.sollavan.maestro.model.database.layer.DBLayerRepository;
import de.sollavan.maestro.model.web.WebProgram;
import de.sollavan.maestro.nodes.background.Background;
import de.sollavan.maestro.programs.Program;
import de.sollavan.maestro.programs.ProgramManager;
import de.sollavan.maestro.programs.SlideShowManager;
import de.sollavan.maestro.programs.StartScreenProgram;
import de.sollavan.maestro.util.NonUiThread;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ProgramCreatorControllerImpl implements ProgramCreatorController {

	@Autowired
	private Context context;

	@Autowired
	private ProgramManager programManager;

	@Autowired
	private DBLayerRepository dbLayerRepository;

	@Autowired
	private ProgramController programController;

	@Autowired
	private SlideShowManager slideShowManager;


	@Override
	public List<String> getAllStartProgramNodes() {
		// Node names are sorted by name, not by declaration order.
		return Arrays.stream(StartScreenProgram.StartScreenNode.values())
				.map(Enum::name)
				.sorted()
				.toList();
	}

	@Override
	public List<String> getAllLayerTypes() {
		// PROGRAM and GROUP are left out of the layer choices; the rest are sorted by name.
		return Arrays.stream(DBLayer.LayerType.values())
				.filter(t -> !t.equals(DBLayer.LayerType.PROGRAM))
				.filter(t -> !t.equals(DBLayer.LayerType.GROUP))
				.map(Enum::name)
				.sorted()
				.toList();
	}

	@Override
	public List<String> getAllProgramTypes() {
		// Five types are excluded. Unlike the other lists, this one keeps enum declaration order.
		return Arrays.stream(Program.Type.values())
				.filter(t -> !t.equals(Program.Type.SplashScreen))
				.filter(t -> !t.equals(Program.Type.Empty))
				.filter(t -> !t.equals(Program.Type.Color))
				.filter(t -> !t.equals(Program.Type.Video))
				.filter(t -> !t.equals(Program.Type.SimpleImage))
				.map(Enum::name)
				.toList();
	}

	@Override
	public List<String> getAllBackgrounds() {
		// All backgrounds are listed, in declaration order.
		return Arrays.stream(Background.BGS.values())
				.map(Enum::name)
				.toList();
	}


	/**
	 * Ändert dynamisch die laufende programm ID
	 *
	 * @param programId programID
	 */
	public void switchProgramIfNeeded(String programId) {
		// The running check ignores case, while the lookup below compares ids exactly. An id that
		// matches no program changes nothing.
		if (!programManager.getCurrentProgram().getId().equalsIgnoreCase(programId)) {
			Optional<Program> first = programManager.getAllPrograms().stream()
					.filter(p -> p.getId().equals(programId))
					.findFirst();

			if (first.isPresent()) {
				try {
					// Waits without a timeout; a failed switch is only logged and the old program
					// stays. An interruption stays set on the thread.
					programManager.setProgram(first.get()).get();
				} catch (InterruptedException | ExecutionException e) {
					System.err.println("Fehler bei switchProgramIfNeeded " + e.getMessage());
					if (e instanceof InterruptedException) {
						Thread.currentThread().interrupt();
					}
				}
			}
		}
	}

	/**
	 * Initialisiert die Programmliste neu
	 */
	public void initProgram() {
		try {
			System.out.println("initProgram");
			// The rebuild runs on NonUiThread and this call waits at most 5 seconds. A timeout
			// does not cancel the task, so the rebuild may still be running when the method
			// returns; failures are only printed.
			NonUiThread.submit(() -> {
				programManager.initPrograms(context);
			}).get(5L, TimeUnit.SECONDS);
		} catch (InterruptedException | ExecutionException | TimeoutException e) {
			System.err.println("Fehler bei setProgramStringValue initPrograms" + e.getMessage());
		}
	}


	@Override
	public List<WebProgram> removeProgram(PostProgramId program) {
		// Loads every layer and matches the id in memory. An unknown id deletes nothing, but the
		// program list is still rebuilt.
		List<de.sollavan.maestro.model.database.layer.DBLayer> all = dbLayerRepository.findAll();
		Optional<de.sollavan.maestro.model.database.layer.DBLayer> byId = all.stream()
				.filter(p -> p.getId().equals(program.id()))
				.findFirst();

		byId.ifPresent(p -> dbLayerRepository.delete(p));

		// The rebuild must come before getPrograms so the returned list can reflect the deletion.
		initProgram();

		return programController.getPrograms();
	}

	@Override
	public String playProgramByProgramID(PostProgramId program) {
		switchProgramIfNeeded(program.id());
		// Answers "ok" whether or not a switch happened or succeeded.
		return "ok";
	}

	@Override
	public String togglePauseSlideShow() {
		// String concatenation turns toggleRuntimeBreak's result into text.
		return "" + slideShowManager.toggleRuntimeBreak();
	}
}
