package com.quavivik.common.db;

import com.quavivik.common.db.operator.Operator;

/**
 * Joins conditions: each added Condition stands in parentheses, so "(a OR b) AND c" keeps its
 * meaning.
 */
public class ConditionGroup extends Condition {

    public ConditionGroup add(Condition condition) {
        // Copies the other condition's text and args now; later changes to that condition are not
        // seen here.
        mSelection.append("(").append(condition.getSelection()).append(")");
        for (String arg : condition.getArgs()) {
            mArgs.add(arg);
        }
        return this;
    }

    /**
     * Overridden only to return ConditionGroup, so a chain can go on to add(Condition).
     */
    @Override
    public ConditionGroup add(String column, Operator operator, Object value) {
        super.add(column, operator, value);
        return this;
    }

    @Override
    public ConditionGroup and() {
        super.and();
        return this;
    }

    @Override
    public ConditionGroup or() {
        super.or();
        return this;
    }
}
