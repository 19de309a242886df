package de.sollavan.maestro.controller;

import de.sollavan.maestro.model.database.CloundService;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.List;

import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * The interface Project controller.
 */
@Tag(name = "ProjectController", description = "ProjectController")
@RestController
public interface ProjectController {



	/**
	 * Create empty web backup.
	 *
	 * @return the web backup
	 */
	@Operation(summary = "erstellt ein Projekt")
	@RequestMapping(
			value = {"/backup/createempty"},
			produces = {"application/json"},
			method = {RequestMethod.POST})
	WebBackup createEmpty();

	/**
	 * Create backup.
	 *
	 * @return the web backup
	 */
	@Operation(summary = "erstellt ein Backup")
	@RequestMapping(
			value = {"/backup/create"},
			produces = {"application/json"},
			method = {RequestMethod.POST})
	WebBackup createBackup();

	/**
	 * Restore backup web backup.
	 *
	 * @param fileName the file name
	 * @return the web backup
	 */
	@Operation(summary = "stellt ein Backup wieder her")
	@RequestMapping(
			value = {"/backup/restore"},
			consumes = {"application/json"},
			produces = {"application/json"},
			method = {RequestMethod.POST})
	WebBackup restoreBackup(@RequestBody FileName fileName);

	/**
	 * Get backup files list.
	 *
	 * @return the list
	 */
	@Operation(summary = "Listet die Backups auf")
	@RequestMapping(
			value = {"/backup/files"},
			produces = {"application/json"},
			method = {RequestMethod.GET})
	List<String> getBackupFiles();


	/**
	 * Load metadata cloud service . metadata.
	 *
	 * @return the cloud service . metadata
	 */
	@Operation(summary = "Gibt das onlineBackup zurück")
	@RequestMapping(
			value = {"/cloud/metadata"},
			produces = {"application/json"},
			method = {RequestMethod.GET})
	CloundService.Metadata loadMetadata();

	/**
	 * Cloud upload web backup.
	 *
	 * @return the web backup
	 */
	@Operation(summary = "hochladen")
	@RequestMapping(
			value = {"/cloud/upload"},
			produces = {"application/json"},
			method = {RequestMethod.POST})
	WebBackup cloudUpload();

	/**
	 * Cloud download web backup.
	 *
	 * @return the web backup
	 */
	@Operation(summary = "download")
	@RequestMapping(
			value = {"/cloud/download"},
			produces = {"application/json"},
			method = {RequestMethod.POST})
	WebBackup cloudDownload();

	/**
	 * Is valid boolean.
	 *
	 * @return the boolean
	 */
	@Operation(summary = "Gibt zurück ob die Lizenz gültig ist")
	@RequestMapping(
			value = {"cloud/valid"},
			produces = {"application/json"},
			method = {RequestMethod.GET})
	boolean isValid();

	/**
	 * Copy to tv web backup.
	 *
	 * @return the web backup
	 */
	@Operation(summary = "copytotv")
	@RequestMapping(
			value = {"/cloud/copytotv"},
			produces = {"application/json"},
			method = {RequestMethod.POST})
	WebBackup copyToTV();

	/**
	 * Has tv boolean.
	 *
	 * @return the boolean
	 */
	@Operation(summary = "Gibt zurück ob ein TV vorhanden ist")
	@RequestMapping(
			value = {"/cloud/hastv"},
			produces = {"application/json"},
			method = {RequestMethod.POST})
	boolean hasTV();

	/**
	 * The type Web backup.
	 *
	 * @param filename  the filename
	 * @param success   the success
	 * @param timestamp the timestamp
	 * @param error     the error
	 */
	record WebBackup(String filename, boolean success, long timestamp, String error) {
		/**
		 * Instantiates a new Web backup.
		 *
		 * @param filename the filename
		 * @param success  the success
		 * @param error    the error
		 */
		public WebBackup(String filename, boolean success, String error) {
			// Stamps the record with the wall-clock time in milliseconds at construction. Callers
			// needing another time use the canonical constructor. The error string is stored as
			// given, so a successful result may still carry a message.
			this(filename, success, System.currentTimeMillis(), error);
		}

	}


	/**
	 * The type File name.
	 *
	 * @param filename the filename
	 */
	record FileName(String filename) {
	}
}
