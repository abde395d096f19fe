package com.tallevio.prism.versionmanager.model.nexus;

import lombok.Data;

/**
 * The "maven2" object of a Nexus search asset.
 */
@Data
public class Maven2Info {

    private String artifactId;
    /**
     * Raw version text from the search result, e.g. "2.1.0-SNAPSHOT".
     */
    private String version;
}
