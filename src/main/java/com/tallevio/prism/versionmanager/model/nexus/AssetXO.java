/*
 * Holds one stored asset as returned by the repository API, with Lombok-generated accessors,
 * equals and hashCode: its download URL and path, checksums keyed by algorithm name, timestamps,
 * uploader details, size, blob store data and Maven2Info.
 */
package com.tallevio.prism.versionmanager.model.nexus;

import java.time.ZonedDateTime;
import java.util.Map;

import lombok.Data;

@Data
public class AssetXO {

    private String downloadUrl;
    private String path;
    private String id;
    private String repository;
    private String format;
    private Map<String, String> checksum;
    private String contentType;
    private ZonedDateTime lastModified;
    private ZonedDateTime lastDownloaded;
    private String uploader;
    private String uploaderIp;
    private Long fileSize;
    private ZonedDateTime blobCreated;
    private String blobStoreName;
    private Maven2Info maven2;
}
