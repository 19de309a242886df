/*
 * Immutable snapshot of a program's settings, built by of. Enum actions and the type become their
 * names, and the hotkey and background are reduced to strings.
 */
package de.sollavan.maestro.model.web;

import de.sollavan.maestro.programs.MessageProgram;
import de.sollavan.maestro.programs.Program;

import java.util.List;

import javafx.scene.input.KeyCode;

public record WebProgram(

	String id,

	String shortName,

	String type,

	String hotkey,

	String background,

	double scale,

	boolean isActive,

	boolean isNeedPlayerSelection,

	boolean isNeedMessageInput,

	List<String> actions,

	List<String> colors

)
{
    public static WebProgram of(final Program program, final boolean isActive)
    {
	final List<String> actions = program.actions().stream()
		.map(Enum::name)
		.toList();

	final String type = program.getType().name();
	// A program without a key code gets an empty hotkey rather than null.
	String hotkey = "";
	final KeyCode keyCode = program.getKeyCode();
	if (keyCode != null)
	{
	    hotkey = keyCode.name();
	}
	final String background = program.getBackground().get().getId().name();
	final double scale = program.getScale();
	// This compares exact classes, so only MessageProgram itself reports message input and a
	// subclass does not.
	final boolean isNeedMessageInput = program.getClass().equals(MessageProgram.class);
	return new WebProgram(program.getId(), program.getName(), type, hotkey,
		background, scale, isActive, program.isNeedPlayerSelection(),
		isNeedMessageInput, actions, program.colors());
    }
}
