package de.sollavan.maestro.nodes.background;

import de.sollavan.maestro.nodes.AnimatedNode;

import java.util.Arrays;

public interface Background extends AnimatedNode {
	
	/**
	 * Single shared instance; the factory may store it under more than one key.
	 */
	public static final Background NO_BACKGROUND = new NoBackground();

	/**
	 * This method will be called, if the background is no longer needed.
	 */
	void invalidate();

	/**
	 * The id for the background.
	 * 
	 * @return the id for the background.
	 */
	public BGS getId();

	/**
	 * Compares 2 Background on the basis of the ID
	 * 
	 * @param other the background to compare with
	 * @return true if Background is of the same kind
	 */
	default boolean equals(Background other) {
		// Overloads rather than overrides Object.equals, and other must not be null. The three
		// circle nodes share one id, so they compare equal.
		return getId() == other.getId();
	}

	public enum BGS {
		NoBackground, CircleBackgroundNode, SpiralBackgroundNode, FinalSplitBackgroundNode, TrinaleSplitBackgroundNode, ColorBackgroud, DynamicColorBackground;

		/**
		 * Matches case-insensitively; a null or unknown name yields fallback.
		 */
		public static BGS fromString(String background, BGS fallback) {
			return Arrays.stream(BGS.values()).filter(b -> b.name().equalsIgnoreCase(background)).findFirst().orElse(fallback);
		}
	}
}
