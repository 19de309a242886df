/*
 * Assembles the storage service endpoints by joining a configurable host with fixed API paths.
 * Only the host comes from configuration. It falls back to a default when cloud.hostUrl is unset.
 */
package de.sollavan.maestro.configuration;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;

@Configuration
public class CloudConfiguration {

    @Value("${cloud.hostUrl:https://maestro-server.example}")
    private String hostUrl;

    /**
     * This and the following paths are literal values with no placeholder, so configuration cannot
     * change them.
     */
    @Value("/api/maestro/v2/storage/upload/")
    private String uploadUrl;

    @Value("/api/maestro/v2/storage/download/")
    private String downloadUrl;

    @Value("/api/maestro/v2/storage/metadata/")
    private String downloadMetadataUrl;

    @Value("/api/maestro/v2/storage/copytotv/")
    private String copyToTvUrl;

    private String getHostUrl() {
        return hostUrl;
    }

    /**
     * Each public getter appends its path directly to the host, so the host must not end with a
     * slash or the result holds a double slash.
     */
    public String getDownloadMetadataUrl() {
        return getHostUrl() + downloadMetadataUrl;
    }

    public String getCopyToTvUrl() {
        return getHostUrl() + copyToTvUrl;
    }

    public String getUploadUrl() {
        return getHostUrl() + uploadUrl;
    }

    public String getDownloadUrl() {
        return getHostUrl() + downloadUrl;
    }
}
