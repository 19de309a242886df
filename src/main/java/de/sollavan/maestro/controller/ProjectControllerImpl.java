/*
 * Serves the backup and cloud endpoints. Local project files go to DatabaseBackupService; upload,
 * download, licence and TV checks go to CloundService. Cloud upload waits on the service's future
 * and turns any exception into a failed WebBackup rather than an error response. Cloud download
 * takes three steps: fetch metadata, fetch the content, then restore download.db as a local
 * backup.
 */
package de.sollavan.maestro.controller;

import de.sollavan.maestro.model.Context;
import de.sollavan.maestro.model.database.CloundService;
import de.sollavan.maestro.model.database.DatabaseBackupService;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * The type Project controller.
 */
@Component
public class ProjectControllerImpl implements ProjectController {
	private static final Logger LOGGER = LoggerFactory.getLogger(ProjectControllerImpl.class);

	/**
	 * Context is injected lazily, as a proxy resolved on first use; most cloud calls receive it.
	 */
	@Lazy
	@Autowired
	private Context context;


	@Autowired
	private CloundService cloundService;

	/**
	 * The Database backup service.
	 */
	@Autowired
	private DatabaseBackupService databaseBackupService;
	/**
	 * Create empty web backup.
	 *
	 * @return the web backup
	 */
	@Override
	public WebBackup createEmpty() {
		return databaseBackupService.createEmptyProject();
	}

	/**
	 * Create backup.
	 *
	 * @return the web backup
	 */
	@Override
	public WebBackup createBackup() {
		return databaseBackupService.createBackup();
	}

	@Override
	public WebBackup restoreBackup(FileName fileName) {
		return databaseBackupService.restoreBackup(fileName.filename());
	}

	@Override
	public List<String> getBackupFiles() {
		return databaseBackupService.getBackupFiles();
	}

	@Override
	public CloundService.Metadata loadMetadata() {
		// Missing metadata is reported as Metadata.empty() rather than null.
		return cloundService.downloadMetadata().orElse(CloundService.Metadata.empty());
	}

	@Override
	public WebBackup cloudUpload() {
		try {
			// Blocks until the upload future completes, with no timeout. The comment from the
			// returned metadata is appended to the reported filename.
			CloundService.Metadata metadata = cloundService.upload(context).get();
			return new WebBackup("upload.db - " + metadata.comment(), true, "upload successful");
		} catch (Exception e) {
			LOGGER.error("error uploading to cloud", e);
			return new WebBackup("upload.db", false, "error uploading to cloud" + e.getMessage());
		}
	}

	@Override
	public boolean isValid() {
		return cloundService.isValid(context);
	}

	@Override
	public WebBackup copyToTV() {
		return cloundService.copyToTV(context);
	}

	@Override
	public boolean hasTV() {
		return cloundService.hasTV(context);
	}

	@Override
	public WebBackup cloudDownload() {

		try {
			CloundService.Metadata metadata = cloundService.downloadMetadata().orElse(CloundService.Metadata.empty());

			// Empty metadata means there is no cloud backup to fetch, so the content download is
			// skipped.
			if (!metadata.isEmpty()) {
				WebBackup webBackup = cloundService.downloadContent(context);
				if (webBackup.success()) {
					// Restores from the file named download.db, and that restore's WebBackup
					// becomes the answer.
					return databaseBackupService.restoreBackup("download.db");
				} else {
					// A failed content download is returned unchanged, and nothing is restored.
					return webBackup;
				}
			} else {
				return new WebBackup("download.db", false, "no metadata found");
			}
		} catch (Exception e) {
			LOGGER.error("error downloading from cloud", e);
			return new WebBackup("download.db", false, "error downloading from cloud" + e.getMessage());
		}
	}
}
