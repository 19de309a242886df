/*
 * Reads and writes typed settings held as JavaFX properties on the Context's Setup. Each endpoint
 * turns the path name into a Setup field with that type's fromString. Each setter writes the
 * property and then answers with a fresh read, so the reply shows what the property holds
 * afterwards. Colors travel as text. Setting one parses it with Color.web and deletes related
 * cache files, rebuilding the program list when any were removed; reading formats the color
 * through Colors.toRGBHexString.
 */
package de.sollavan.maestro.controller;

import de.sollavan.maestro.model.Context;
import de.sollavan.maestro.model.Setup;
import de.sollavan.maestro.model.ui.Colors;
import de.sollavan.maestro.persistence.FileStorage;
import de.sollavan.maestro.programs.ProgramManager;
import de.sollavan.maestro.util.NetworkUtil;

import javafx.beans.property.ObjectProperty;
import javafx.scene.paint.Color;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Controller;

/**
 * The type Settings controller.
 */
@Controller
public class SettingsControllerImpl implements SettingsController {

	@Autowired
	NetworkUtil networkUtil;
	/**
	 * FileStorage, ProgramManager and Context are injected lazily, as proxies resolved on first
	 * call.
	 */
	@Lazy
	@Autowired
	private FileStorage fileStorage;
	@Lazy
	@Autowired
	private ProgramManager programManager;
	@Lazy
	@Autowired
	private Context context;

	@Override
	public double getDouble(String doubletype) {
		return context.getSetup().getDoubleProperty(Setup.DoubleField.fromString(doubletype)).get();
	}

	@Override
	public double setDouble(String doubletype, DoubleParam doubleParam) {
		context.getSetup().getDoubleProperty(Setup.DoubleField.fromString(doubletype)).setValue(doubleParam.doubleValue());
		// The reply is read back from the property, not copied from the posted value.
		return getDouble(doubletype);
	}

	@Override
	public int getInt(String inttype) {
		return context.getSetup().getIntProperty(Setup.IntField.fromString(inttype)).get();
	}

	@Override
	public int setInt(String inttype, IntParam intParam) {
		context.getSetup().getIntProperty(Setup.IntField.fromString(inttype)).setValue(intParam.intValue());
		return getInt(inttype);
	}

	@Override
	public String getText(String texttype) {
		return context.getSetup().getTextProperty(Setup.TextField.fromString(texttype)).get();
	}

	@Override
	public String setText(String texttype, TextParam textParam) {
		context.getSetup().getTextProperty(Setup.TextField.fromString(texttype)).setValue(textParam.text());
		return getText(texttype);
	}


	@Override
	public boolean isActive(String activetype) {
		return context.getSetup().getBooleanProperty(Setup.BooleanField.fromString(activetype)).get();
	}

	@Override
	public boolean setActive(String activetype, ActiveParam activeParam) {
		context.getSetup().getBooleanProperty(Setup.BooleanField.fromString(activetype)).setValue(activeParam.active());
		return isActive(activetype);
	}

	@Override
	public String getColor(String colortype) {
		return colorGetter(context.getSetup().getColorProperty(Setup.ColorField.fromString(colortype)));
	}

	@Override
	public String setColor(String colortype, ColorParam colorParam) {
		// Colors go through colorSetter, which also clears the cache; the other setters in this
		// class only write the property.
		return colorSetter(context.getSetup().getColorProperty(Setup.ColorField.fromString(colortype)), colorParam);
	}

	@Override
	public String getNetworkAddress() {
		return networkUtil.getNetworkAddress();
	}



	/**
	 * Color.web throws IllegalArgumentException on a string it cannot parse, and it does so before
	 * anything is set or deleted.
	 */
	private String colorSetter(ObjectProperty<Color> colorObjectProperty, ColorParam colorParam) {
		//RGBA -> Setze Farbe
		colorObjectProperty.setValue(Color.web(colorParam.color()));

        //Löscht die zugehörigen Dateien im Cache-Verzeichnis
		String cachedir = fileStorage.getCacheDir();
        // Related cache files are removed after every color change, whichever color field changed.
        boolean hasDeleted = fileStorage.deleteRelated("CONVERT", cachedir);

        // Unlike ProgramCreatorControllerImpl.initProgram, initPrograms runs here directly on the
        // request thread, and it is skipped when nothing was deleted.
        if (hasDeleted) {
            //Initialisiere Liste neu
			programManager.initPrograms(context);
        }

		// The reply is the stored color re-read through colorGetter, so its spelling may differ
		// from the input.
		return colorGetter(colorObjectProperty);
	}


	/**
	 * Formats a property's current color with Colors.toRGBHexString; getColor and colorSetter both
	 * use it.
	 */
	private static String colorGetter(ObjectProperty<Color> colorObjectProperty) {
		return Colors.toRGBHexString(colorObjectProperty.get());
	}
}
