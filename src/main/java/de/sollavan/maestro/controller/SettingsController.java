package de.sollavan.maestro.controller;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * Each setting kind uses one path for GET and POST. The path variable names the field through the
 * matching Setup fromString, and POST returns the value read back after setting.
 */
@Tag(name = "Setting", description = "Einstellungen")
@RestController
public interface SettingsController {


	/**
	 * Gets double.
	 *
	 * @param doubletype the doubletype
	 * @return the double
	 */
	@Operation(summary = "liefert den activetype Double-Wert")
	@RequestMapping(
			value = {"/settings/double/{doubletype}"},
			produces = {"application/json"},
			method = {RequestMethod.GET})
	double getDouble(@PathVariable String doubletype);


	/**
	 * Sets double.
	 *
	 * @param doubletype the doubletype
	 * @param doubleParam  the double parameter
	 * @return the double
	 */
	@Operation(summary = "Setzt den Double-Wert für den doubletype")
	@RequestMapping(
			value = {"/settings/double/{doubletype}"},
			consumes = {"application/json"},
			produces = {"application/json"},
			method = {RequestMethod.POST})
	double setDouble(@PathVariable String doubletype, @RequestBody DoubleParam doubleParam);


	/**
	 * Gets int.
	 *
	 * @param inttype the inttype
	 * @return the int
	 */
	@Operation(summary = "liefert den activetype Int-Wert")
	@RequestMapping(
			value = {"/settings/int/{inttype}"},
			produces = {"application/json"},
			method = {RequestMethod.GET})
	int getInt(@PathVariable String inttype);

	/**
	 * Sets int.
	 *
	 * @param inttype   the inttype
	 * @param intParam the int parameter
	 * @return the int
	 */
	@Operation(summary = "Setzt den Int-Wert für den inttype")
	@RequestMapping(
			value = {"/settings/int/{inttype}"},
			consumes = {"application/json"},
			produces = {"application/json"},
			method = {RequestMethod.POST})
	int setInt(@PathVariable String inttype, @RequestBody IntParam intParam);

	/**
	 * Gets text.
	 *
	 * @param texttype the texttype
	 * @return the text
	 */
	@Operation(summary = "liefert den activetype Text-Wert")
	@RequestMapping(
			value = {"/settings/text/{texttype}"},
			produces = {"application/json"},
			method = {RequestMethod.GET})
	String getText(@PathVariable String texttype);


	/**
	 * Sets text.
	 *
	 * @param texttype   the texttype
	 * @param textParam the text parameter
	 * @return the text
	 */
	@Operation(summary = "Setzt den Text-Wert für den texttype")
	@RequestMapping(
			value = {"/settings/text/{texttype}"},
			consumes = {"application/json"},
			produces = {"application/json"},
			method = {RequestMethod.POST})
	String setText(@PathVariable String texttype, @RequestBody TextParam textParam);

	/**
	 * Gets active.
	 *
	 * @param activetype the activetype
	 * @return the active
	 */
	@Operation(summary = "liefert den activetype Boolean-Wert")
	@RequestMapping(
			value = {"/settings/active/{activetype}"},
			produces = {"application/json"},
			method = {RequestMethod.GET})
	boolean isActive(@PathVariable String activetype);

	/**
	 * Sets active.
	 *
	 * @param activetype  the activetype
	 * @param activeParam the active parameter
	 * @return the active
	 */
	@Operation(summary = "Setzt den Boolean-Wert für den activetype")
	@RequestMapping(
			value = {"/settings/active/{activetype}"},
			consumes = {"application/json"},
			produces = {"application/json"},
			method = {RequestMethod.POST})
	boolean setActive(@PathVariable String activetype, @RequestBody ActiveParam activeParam);


	/**
	 * Gets color.
	 *
	 * @param colortype the colortype
	 * @return the color
	 */
	@Operation(summary = "Die Farbe für einen colortype")
	@RequestMapping(
			value = {"/settings/color/{colortype}"},
			produces = {"application/json"},
			method = {RequestMethod.GET})
	String getColor(@PathVariable String colortype);

	/**
	 * Sets color.
	 *
	 * @param colortype  the colortype
	 * @param colorParam the color parameter
	 * @return the color
	 */
	@Operation(summary = "Setzt die Farbe für einen colortype")
	@RequestMapping(
			value = {"/settings/color/{colortype}"},
			consumes = {"application/json"},
			produces = {"application/json"},
			method = {RequestMethod.POST})
	String setColor(@PathVariable String colortype, @RequestBody ColorParam colorParam);


	/**
	 * Gets network address.
	 *
	 * @return the network address
	 */
	@Operation(summary = "Netzwerkaddress")
	@RequestMapping(
			value = {"/settings/networkaddress"},
			produces = {"application/json"},
			method = {RequestMethod.GET})
	String getNetworkAddress();

	/**
	 * The type Active parameter.
	 */
	record ActiveParam(boolean active) {
	}

	/**
	 * Body for setDouble, read from the JSON field doubleValue.
	 */
	record DoubleParam(double doubleValue) {
	}

	/**
	 * Body for setColor. The impl parses the string with Color.web, so web color strings such as
	 * "#ff0000" or "red" are accepted; GET returns Colors.toRGBHexString form, which may differ
	 * from what was sent.
	 */
	record ColorParam(String color) {
	}

	/**
	 * Body for setText, read from the JSON field text.
	 */
	record TextParam(String text) {
	}

	/**
	 * Body for setInt, read from the JSON field intValue.
	 */
	record IntParam(int intValue) {
	}
}
