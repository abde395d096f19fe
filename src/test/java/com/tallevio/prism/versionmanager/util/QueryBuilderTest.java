/*
 * Pins QueryBuilder's rules: a null value removes a parameter, a repeated name replaces the
 * earlier value, and an empty value is kept as "name=".
 */
package com.tallevio.prism.versionmanager.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class QueryBuilderTest {

    @Test
    void nullRemovesAndSameNameReplaces() {
        assertEquals("/p", QueryBuilder.of("/p").buildToString());
        assertEquals("/p", QueryBuilder.of("/p").addParameter("a", "1").addParameter("a", null).buildToString());
        assertEquals("/p?a=2", QueryBuilder.of("/p").addParameter("a", "1").addParameter("a", "2").buildToString());
    }

    @Test
    void joinsAfterPathAndEncodes() {
        // New parameters follow an existing query with &, form-encoded: the space becomes + and &
        // becomes %26.
        assertEquals("/p?x=1&a+b=c%26d", QueryBuilder.of("/p?x=1").addParameter("a b", "c&d").buildToString());
        assertEquals("/p?e=", QueryBuilder.of("/p").addParameter("e", "").buildToString());
    }
}
