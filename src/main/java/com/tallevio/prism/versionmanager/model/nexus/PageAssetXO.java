/*
 * Holds one page of assets, plus the continuation token for fetching further pages.
 */
package com.tallevio.prism.versionmanager.model.nexus;

import java.util.List;

import lombok.Data;

@Data
public class PageAssetXO {

    private List<AssetXO> items;
    private String continuationToken;
}
