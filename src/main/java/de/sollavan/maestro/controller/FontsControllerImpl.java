/*
 * Implements the font endpoints on top of the shared Context and the binary database cache. An
 * upload is stored in the database and then the UI font map is refilled from it. Setting a font
 * writes two places: the WebFont in the setup, and a resolved JavaFX Font in the UI fonts. Reads
 * go back to the setup and UI state, so every response reflects what is currently held there.
 */
package de.sollavan.maestro.controller;

import de.sollavan.maestro.model.Context;
import de.sollavan.maestro.model.database.DBBinaryCache;
import de.sollavan.maestro.model.ui.Fonts;
import de.sollavan.maestro.model.web.WebFont;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

import javafx.scene.text.Font;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.multipart.MultipartFile;

@Component
public class FontsControllerImpl implements FontsController {

	@Autowired
	private DBBinaryCache dbBinaryCache;

    @Autowired
    private Context context;

    @Override
	public List<String> uploadFonts(MultipartFile file) {
		// An empty upload is not an error; it skips storing and just returns the current family
		// list.
		if (!file.isEmpty()) {
			try {
				String originalFilename = file.getOriginalFilename();

				if (originalFilename == null) {
					originalFilename = "";
				}
				// The ending is taken from the last dot, including the dot, so "Serif.TTF" gives
				// ".TTF", which passes after lowercasing; a name without a dot gives "" and is
				// rejected.
				int index = originalFilename.lastIndexOf(".");
				String fileEnding = index >= 0 ? originalFilename.substring(index) : "";

				if (!fileEnding.toLowerCase().endsWith("ttf")) {
					throw new IllegalArgumentException("Falscher Dateitype " + originalFilename);
				}
				byte[] bytes = file.getBytes();
                dbBinaryCache.storeFont(bytes);
                // Refills the font map from the database right after storing, so the family list
                // built below already sees the new font.
                context.getUi().getFonts().fillTrueTypeFontMapFromFontDatabase();
			} catch (IOException e) {
				// IOException is wrapped because the interface method declares no checked
				// exceptions.
				throw new UncheckedIOException(e);
			}

		}
		return getFontFamilies();
	}

    @Override
    public List<String> getFontFamilies() {
        Fonts fonts = context.getUi().getFonts();

        List<String> families = new ArrayList<>();
        // Custom families come first, then system families; the list is not deduplicated.
        families.addAll(fonts.getCustomFontFamilies());
        families.addAll(fonts.getSystemFontFamilies());
        return families;
    }

    @Override
    public WebFont getFont(String fonttype) {
        Fonts.FontField fontField = Fonts.FontField.fromString(fonttype);
        return context.getSetup().getWebFontProperty(fontField).get();
    }

    @Override
    public WebFont setFont(String fonttype, WebFont fontparam) {

        Fonts.FontField fontField = Fonts.FontField.fromString(fonttype);

        // The setup holds the font as sent, while the UI property gets the JavaFX Font resolved
        // from the same family and size; both must be set to keep them in step.
        context.getSetup().getWebFontProperty(fontField).setValue(fontparam);

        Fonts fonts = context.getUi().getFonts();
        Font font = fonts.getFont(fontparam.family(), fontparam.size());
        fonts.getFontProperty(fontField).setValue(font);
        // Reads back through getFont, so the response is whatever the setup property holds after
        // the write.
        return getFont(fonttype);
    }



}
