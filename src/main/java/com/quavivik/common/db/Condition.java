/*
 * Builds the selection text and its argument list side by side, so the nth "?" in the text matches
 * the nth string in the args. Callers chain add with and() or or() between terms; the connectors
 * are never added for them, and parentheses only come from ConditionGroup.
 */
package com.quavivik.common.db;

import com.quavivik.common.db.operator.Operator;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A WHERE clause built term by term: each add() appends "column op ?" and its value(s) to the
 * args. Every method changes this object and returns it.
 */
public class Condition {

    protected final StringBuilder mSelection = new StringBuilder();

    protected final List<String> mArgs = new ArrayList<String>();

    public Condition add(String column, Operator operator, Object value) {
        List<String> values = new ArrayList<String>();
        // A Collection or an array spreads into one arg per element, to fill IN's placeholders:
        // add("id", OperatorFactory.in(2), new long[]{4, 7}) gives "id IN (?,?)" with args "4" and
        // "7".
        if (value instanceof Collection) {
            for (Object item : (Collection<?>) value) {
                values.add(String.valueOf(item));
            }
        } else if (value != null && value.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(value); i++) {
                values.add(String.valueOf(Array.get(value, i)));
            }
        } else {
            // A single value, null included, becomes one arg through String.valueOf, so null turns
            // into the text "null".
            values.add(String.valueOf(value));
        }
        mSelection.append(operator.toSql(column));
        mArgs.addAll(values);
        return this;
    }

    public Condition and() {
        mSelection.append(" AND ");
        return this;
    }

    public Condition or() {
        mSelection.append(" OR ");
        return this;
    }

    public String getSelection() {
        return mSelection.toString();
    }

    public String[] getArgs() {
        return mArgs.toArray(new String[mArgs.size()]);
    }
}
