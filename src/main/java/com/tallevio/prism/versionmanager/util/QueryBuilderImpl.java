/*
 * Collects query parameters and appends them to a base path. Each one is stored already
 * URL-encoded as name=value, keyed by its raw name, so adding a name again replaces it and a null
 * value removes it.
 */
package com.tallevio.prism.versionmanager.util;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

final class QueryBuilderImpl implements QueryBuilder {

    /**
     * A HashMap keeps no insertion order, so parameters come out in no fixed order.
     */
    private final Map<String, String> parameters = new HashMap<>();
    private final String path;

    public QueryBuilderImpl(String path) {
        this.path = path;
    }

    @Override
    public QueryBuilder addParameter(String name, String value) {
        if (value == null) {
            parameters.remove(name);
        } else {
            parameters.put(name, formatParameter(name, value));
        }

        return this;
    }

    private String formatParameter(String name, String value) {
        return URLEncoder.encode(name, StandardCharsets.UTF_8) + "="
                + URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    @Override
    public String buildToString() {
        if (parameters.isEmpty()) {
            return path;
        }

        // Uses & when the path already has a query, so "/x?a=1" plus b=2 gives "/x?a=1&b=2".
        var prefix = path + (path.contains("?") ? "&" : "?");
        return parameters.values().stream()
                .collect(Collectors.joining("&", prefix, ""));
    }

}
