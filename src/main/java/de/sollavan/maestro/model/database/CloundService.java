/*
 * Backs up the local database to a cloud service and restores it from there, using the license
 * username and password stored in Setup. Uploading checks the license, writes a backup file,
 * rejects files of 256 MB or more, and posts the file with its metadata in headers. It then
 * downloads the server's metadata and compares the JSON; only a match counts as success, and the
 * matching JSON is stored in UPLOAD_METADATA. Other calls fetch the backup file, fetch the
 * metadata alone, or ask the server to copy data to a TV. A shared ObjectMapper turns Metadata to
 * and from JSON.
 */
package de.sollavan.maestro.model.database;

import com.fasterxml.jackson.databind.ObjectMapper;

import de.sollavan.maestro.configuration.CloudConfiguration;
import de.sollavan.maestro.controller.ProjectController;
import de.sollavan.maestro.license.LicenseManager;
import de.sollavan.maestro.model.Context;
import de.sollavan.maestro.model.Setup;

import jakarta.xml.bind.DatatypeConverter;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileTime;
import java.nio.file.attribute.PosixFilePermission;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CloundService {
	/**
	 * Shared by Metadata.toJsonString and downloadMetadata, so both sides of the comparison in
	 * upload use the same JSON mapping.
	 */
	private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

	private final static Logger LOGGER = LoggerFactory.getLogger(CloundService.class);
	/**
	 * Sent as the version header and stored in Metadata, so a change here is part of the metadata
	 * comparison.
	 */
	private static final String MAESTRO_STORAGE_VERSION = "2";
	@Autowired
	private LicenseManager licenseManager;
	@Autowired
	private CloudConfiguration cloudConfiguration;
	@Autowired
	private Context context;
	@Autowired
	private DatabaseBackupService databaseBackupService;

	/**
	 * Runs upload, metadata check and download in sequence. Any exception is logged and not
	 * rethrown, so a failed step skips the steps after it.
	 */
	public void testUpoad() {
		try {


			upload(context);
			Optional<Metadata> metadata = downloadMetadata();
			if (metadata.isPresent()) {
				Metadata onlineMetadata = metadata.get();
				LOGGER.info("Downloaded metadata: " + onlineMetadata);
				String storedMetadata = context
					.getSetup()
					.getTextProperty(Setup.TextField.UPLOAD_METADATA)
					.get();
				if (storedMetadata.equals(onlineMetadata.toJsonString())) {
					LOGGER.info("Metadata matches local and online");
				} else {
					LOGGER.info("Metadata does not match local and online");
				}
			}
			downloadContent(context);
		} catch (Exception e) {
			LOGGER.warn("Error uploading database: " + e.getMessage(), e);
		}
	}

	/**
	 * Returns empty when the license is invalid, the backup fails or the file is too large. It
	 * throws when the upload cannot be confirmed through the server's metadata.
	 */
	public Optional<Metadata> upload(final Context context) throws Exception {
		Optional<Metadata> isUploaded = Optional.empty();		
		if (licenseManager.isValid(context)){
			String user = context
				.getSetup()
				.getTextProperty(Setup.TextField.LICENZE_USERNAME)
				.get();
			String pass = context
				.getSetup()
				.getTextProperty(Setup.TextField.LICENZE_PASSWORD)
				.get();
			String comment = context
				.getSetup()
				.getTextProperty(Setup.TextField.UPLOAD_COMMENT)
				.get();
			String homeDir = System.getProperty("user.home");
			// The file read here is the one createBackup is asked to produce under the name
			// "upload.db" in the Backup folder of the user's home directory.
			String dbName = homeDir + "/Maestro/Backup/upload.db";
			Path path = Path.of(dbName);
			// create backup
			final ProjectController.WebBackup webBackup = databaseBackupService.createBackup("upload.db", false);
			if (webBackup.success()) {
				// check file size < 256MB
				long fileSizeMB = getFileSizeMB(path);
				if (fileSizeMB < 256) {
					System.out.println("Database file size: " + fileSizeMB + " MB");
					// upload
					final Metadata upload = upload(path, user, pass, comment);
					isUploaded = Optional.of(upload);
					// The stored metadata is updated only after upload returned verified metadata,
					// so testUpoad compares against the last confirmed upload.
					context
						.getSetup()
						.getTextProperty(Setup.TextField.UPLOAD_METADATA)
						.setValue(upload.toJsonString());
				}else {
					System.out.println("Database file is too large to upload");
				}
			} else {
				System.out.println("Database backup failed");
			}
		}
	
		return isUploaded;
	}

	public ProjectController.WebBackup downloadContent(final Context context) throws Exception {
		String username = context
			.getSetup()
			.getTextProperty(Setup.TextField.LICENZE_USERNAME)
			.get();
		String homeDir = System.getProperty("user.home");
		String dbName = homeDir + "/Maestro/Backup/download.db";
		Path destinationPath = Path.of(dbName);
		// Removes any earlier download before the response body is written to the same path. The
		// request carries only the username header, and no license check runs first.
		Files.deleteIfExists(destinationPath);
		return download(username, destinationPath);
	}

	private long getFileSizeMB(final Path path) {
		long sizeInBytes = path
			.toFile()
			.length();
		// Integer division by 1,048,576. File.length() gives 0 for a missing file, so a missing
		// file passes the size check.
		long sizeInMB = sizeInBytes / (1024 * 1024);
		return sizeInMB;
	}

	/**
	 * Only the connect phase has the 60-minute limit; no overall request timeout is set. The body
	 * is written to the file whatever the status, so a non-200 answer still leaves its body on
	 * disk.
	 */
	private ProjectController.WebBackup download(final String username, final Path destinationPath) throws Exception {
		String downloadUrl = cloudConfiguration.getDownloadUrl();
		LOGGER.info("Downloading from: " + downloadUrl + " to: " + destinationPath);
		HttpClient client = HttpClient
			.newBuilder()
			.version(HttpClient.Version.HTTP_2)
			.connectTimeout(Duration.ofMinutes(60))
			.build();
		HttpRequest request = HttpRequest
			.newBuilder()
			.uri(new URI(downloadUrl))
			.header("username", username)
			.GET()
			.build();

		HttpResponse<Path> response = client.send(request, HttpResponse.BodyHandlers.ofFile(destinationPath));

		Set<PosixFilePermission> perms = new HashSet<>();
		try {
			//add owners permission
			perms.add(PosixFilePermission.OWNER_READ);
			perms.add(PosixFilePermission.OWNER_WRITE);
			perms.add(PosixFilePermission.OWNER_EXECUTE);

			//add group permissions
			perms.add(PosixFilePermission.GROUP_READ);

			//add others permissions
			perms.add(PosixFilePermission.OTHERS_READ);

			// Sets rwxr--r--. File systems without POSIX support throw here; the exception is
			// logged and the download result still depends only on the status.
			Files.setPosixFilePermissions(destinationPath, perms);
		} catch (Exception e) {
			LOGGER.warn("PosixFilePermission ", e);
		}

		int statusCode = response.statusCode();
		System.out.println("Response status: " + statusCode);
		System.out.println("File downloaded to: " + destinationPath);

		if (statusCode == 200) {
			System.out.println("Download successful");
			return new ProjectController.WebBackup("download.db", true, "Downloaded");
		} else {
			System.out.println("Download failed");
			return new ProjectController.WebBackup("download.db", false, "Download failed");
		}
	}

	/**
	 * Despite the method's name, it reads the last-modified time and returns it as an Instant
	 * string, or "Unknown" if the attributes cannot be read.
	 */
	private String getCreationTime(final Path filePath) {
		try {
			BasicFileAttributes attr = Files.readAttributes(filePath, BasicFileAttributes.class);
			FileTime fileTime = attr.lastModifiedTime();
			return String.valueOf(fileTime.toInstant());
		} catch (Exception e) {
			return "Unknown";
		}
	}


	/**
	 * The response status is only printed. Success is judged only by whether the metadata the
	 * server returns afterwards serializes to exactly the same JSON as the local one.
	 */
	private Metadata upload(final Path filePath, final String username, final String password, final String comment) throws Exception {

		final String uploadUrl = cloudConfiguration.getUploadUrl();
		LOGGER.info("Uploading to: " + uploadUrl);
		HttpClient client = HttpClient
			.newBuilder()
			.version(HttpClient.Version.HTTP_2)
			.build();

		final String creationTime = getCreationTime(filePath);
		// The hash is computed before the request, so it describes the file that is sent. A read
		// failure gives an empty hash and the upload still proceeds.
		final String md5 = calculateMD5(filePath);
		Metadata metadata = new Metadata(comment, creationTime, String.valueOf(Files.size(filePath)), md5, MAESTRO_STORAGE_VERSION);
		HttpRequest request = HttpRequest
			.newBuilder()
			.uri(new URI(uploadUrl))
			.header("Content-Type", "application/octet-stream")
			.header("username", username)
			.header("password", password)
			.header("comment", comment)
			.header("creationTime", creationTime)
			.header("md5Hash", md5)
			.header("version", MAESTRO_STORAGE_VERSION)
			.timeout(Duration.ofMinutes(60))
			.POST(HttpRequest.BodyPublishers.ofFile(filePath))
			.build();

		HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString());

		System.out.println("Response status: " + response.statusCode());
		System.out.println("Response body: " + response.body());

		Optional<Metadata> metadataOnline = downloadMetadata();
		boolean present = metadataOnline.isPresent();
		if (present && metadataOnline
			.get()
			.toJsonString()
			.equals(metadata.toJsonString())) {
			return metadata;
		} else {
			if (!present){
				throw new Exception("Metadata does not match, not present");
			} else {
				LOGGER.warn("Metadata does not match");
				LOGGER.warn(metadataOnline
					.get()
					.toJsonString());
				LOGGER.warn(metadata.toJsonString());
				throw new Exception("Metadata does not match " + present);
			}
		}

	}

	/**
	 * Reads the whole file into memory and returns the digest as lowercase hex of 32 characters,
	 * or an empty string on any error.
	 */
	public static String calculateMD5(final Path filePath) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] fileBytes = Files.readAllBytes(filePath);
			md.update(fileBytes);
			byte[] digest = md.digest();
			return DatatypeConverter
				.printHexBinary(digest)
				.toLowerCase();
		} catch (Exception e) {
			LOGGER.warn("Error calculating MD5: " + e.getMessage(), e);
			return "";
		}
	}

	public boolean isValid(final Context context) {
		String username = context
			.getSetup()
			.getTextProperty(Setup.TextField.LICENZE_USERNAME)
			.get();

		String password = context
			.getSetup()
			.getTextProperty(Setup.TextField.LICENZE_PASSWORD)
			.get();
		return licenseManager.isValid(username, password);
	}

	/**
	 * Each outcome comes back as a WebBackup named "copyToTv". An invalid license, a non-200
	 * status and an exception each give a failure with their own message.
	 */
	public ProjectController.WebBackup copyToTV(final Context context) {
		String username = context
			.getSetup()
			.getTextProperty(Setup.TextField.LICENZE_USERNAME)
			.get();

		String password = context
			.getSetup()
			.getTextProperty(Setup.TextField.LICENZE_PASSWORD)
			.get();

		if (licenseManager.isValid(username, password)) {

			String copyToTvUrl = cloudConfiguration.getCopyToTvUrl();
			LOGGER.info("copy to Tv " + copyToTvUrl);
			HttpClient client = HttpClient
				.newBuilder()
				.version(HttpClient.Version.HTTP_2)
				.connectTimeout(Duration.ofMinutes(15))
				.build();

			try {

				HttpRequest request = HttpRequest
					.newBuilder()
					.uri(new URI(copyToTvUrl))
					.header("username", username)
					.header("password", password)
					.POST(HttpRequest.BodyPublishers.noBody())
					.build();
				HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString());
				if (response.statusCode() == 200) {
					String responseBody = response.body();
					LOGGER.info("Response body: " + responseBody);
					// Success requires status 200 and a body ending in "true". Any other status
					// is reported with its code.
					if (responseBody != null && responseBody.endsWith("true")) {
						return new ProjectController.WebBackup("copyToTv", true, responseBody);
					} else {
						return new ProjectController.WebBackup("copyToTv", false, responseBody);
					}

				}
				return new ProjectController.WebBackup("copyToTv", false, "HTTP " + response.statusCode());
			} catch (Exception e) {
				LOGGER.warn("Error copy to tv " + e.getMessage(), e);
				return new ProjectController.WebBackup("copyToTv", false, e.getMessage());
			}
		}
		return new ProjectController.WebBackup("copyToTv", false, "invalid license");
	}

	/**
	 * True only for a valid license whose username matches one fixed account, ignoring case.
	 */
	public boolean hasTV(final Context context) {
		String username = context
			.getSetup()
			.getTextProperty(Setup.TextField.LICENZE_USERNAME)
			.get();

		String password = context
			.getSetup()
			.getTextProperty(Setup.TextField.LICENZE_PASSWORD)
			.get();

		if (licenseManager.isValid(username, password)) {
			if (username.equalsIgnoreCase("info@tv-client.example")) {
				return true;
			}
		}
		return false;
	}



	/**
	 * Field order sets the order of JSON properties, and the upload check compares those JSON
	 * strings character by character.
	 */
	public record Metadata(String comment, String creationTime, String size, String md5Hash, String version) {
		public static Metadata empty() {
			return new Metadata("", "", "", "", "");
		}

		public boolean isEmpty() {
			// && binds tighter than ||, so the result is true when all five fields are empty, or
			// when size is "0" whatever the other fields hold.
			return comment.isEmpty() && creationTime.isEmpty() && size.isEmpty() && md5Hash.isEmpty() && version.isEmpty() || size.equals("0");
		}

		public String toJsonString() {
			String jsonString = "";
			try {
				// On a serialization error the empty string is returned, so callers get no
				// exception.
				jsonString = OBJECT_MAPPER.writeValueAsString(this);
			} catch (Exception e) {
				LOGGER.warn("Error converting metadata to JSON: " + e.getMessage(), e);
			}
			return jsonString;
		}
	}

	/**
	 * Uses the injected context, not a caller's. It returns empty for an invalid license, a
	 * non-200 status or any error while sending or parsing.
	 */
	public Optional<Metadata> downloadMetadata() {
		String username = context
			.getSetup()
			.getTextProperty(Setup.TextField.LICENZE_USERNAME)
			.get();

		String password = context
			.getSetup()
			.getTextProperty(Setup.TextField.LICENZE_PASSWORD)
			.get();

		if (licenseManager.isValid(username, password)) {
			String downloadMetadataUrl = cloudConfiguration.getDownloadMetadataUrl();
			LOGGER.info("Downloading Metadata from: " + downloadMetadataUrl);
			HttpClient client = HttpClient
				.newBuilder()
				.version(HttpClient.Version.HTTP_2)
				.connectTimeout(Duration.ofMinutes(15))
				.build();

			try {

				HttpRequest request = HttpRequest
					.newBuilder()
					.uri(new URI(downloadMetadataUrl))
					.header("username", username)
					.header("password", password)
					.GET()
					.build();

				HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString());
				if (response.statusCode() == 200) {
					String responseBody = response.body();
					return Optional.of(OBJECT_MAPPER.readValue(responseBody, Metadata.class));
				}
			} catch (Exception e) {
				LOGGER.warn("Error downloading metadata: " + e.getMessage(), e);
			}
		}
		return Optional.empty();
	}

}
