package com.tallevio.prism.versionmanager.util;

/**
 * Permet d'ajouter des paramètres à une URI à la suite de l'URL.
 */
public interface QueryBuilder {
    /**
     * A null value removes the parameter; adding the same name again replaces its earlier value.
     */
    QueryBuilder addParameter(String name, String value);

    String buildToString();

    static QueryBuilder of(String path) {
        return new QueryBuilderImpl(path);
    }
}
