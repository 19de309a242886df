/*
 * Adds lines of centred text below the parent logo by wrapping the parent's group in a new outer
 * group. The constructor starts yOffset at 750 and calls print once per line. Each call moves
 * yOffset down before placing its text, so the lines stack in call order. getNode returns the
 * outer group, which holds the parent's group as a child.
 */
package de.sollavan.maestro.nodes.custom.spontanol;

import de.sollavan.maestro.model.Context;
import de.sollavan.maestro.model.ui.Fonts;

import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.text.Text;
import javafx.scene.text.TextAlignment;

@SuppressWarnings("unused")
public class SpontanOlLogoNodeMitVorschau extends SpontanOlLogoNode {

	private final Group group;
	private double yOffset;
	private double border = 80;

	public SpontanOlLogoNodeMitVorschau(Context context, String programId) {
		super(context, programId);
		group = new Group();
		// super is required here. The overridden getNode would return this outer group instead of
		// the parent's group.
		Node createNode = super.getNode();
		group.getChildren().add(createNode);
		yOffset = 750;
		print("März 2025 findet das nächste spontanOL statt", 0, group);
		print("", 0, group);
		print("", 0, group);
		print("", 0, group);
		print("", 0, group);
		print("", 0, group);
		print("", 0, group);
		print("", 0, group);
		print("", 0, group);
		print("", 0, group);

	}

	@Override
	public Node getNode() {
		return group;
	}

	/**
	 * Size 0 moves down by border / 2 = 40 with the SMALL font, 1 by 80 with DEFAULT, and 2 by 160
	 * with SUB_HEADER. Any other size leaves the offset and font untouched. The constructor's
	 * calls place baselines at 790, 830, and so on to 1150, and each empty string still adds a
	 * Text node.
	 */
	private Text print(String t, int size, Group group) {
		Text text = new Text(t);
		// A wrapping width equal to the full width, combined with centre alignment, centres each
		// line across the screen.
		text.setWrappingWidth(getContext().getPosition().getAbsoluteWidth());
		text.setTextAlignment(TextAlignment.CENTER);
		if (size == 0) {
			yOffset += border / 2;
			text.fontProperty().bind(getContext().getUi().getFonts().getFontProperty(Fonts.FontField.SMALL));
		} else if (size == 1) {
			yOffset += border;
			text.fontProperty().bind(getContext().getUi().getFonts().getFontProperty(Fonts.FontField.DEFAULT));
		} else if (size == 2) {
			yOffset += border * 2;
			text.fontProperty().bind(getContext().getUi().getFonts().getFontProperty(Fonts.FontField.SUB_HEADER));
		}
		text.fillProperty().bind(getContext().getUi().getColors().getTextColorProperty());
		text.setEffect(getContext().getUi().getTextEffects().getDropShadow());
		text.setY(yOffset);
		group.getChildren().add(text);
		return text;
	}
}
