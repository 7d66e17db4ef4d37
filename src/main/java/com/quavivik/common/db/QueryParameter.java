/*
 * Holds the query parts and hands them out as strings; a part that was never set comes back as
 * null, which SQLiteDatabase takes as no clause.
 */
package com.quavivik.common.db;

/**
 * The where/args/groupBy/having/orderBy parts of a query, as SQLiteDatabase takes them.
 */
public class QueryParameter {

    private Condition mCondition;

    private String mGroupBy;

    private String mHaving;

    private OrderBy mOrderBy;

    /**
     * Takes a Condition or a ConditionGroup.
     */
    public QueryParameter setCondition(Condition condition) {
        mCondition = condition;
        return this;
    }

    public QueryParameter setOrderBy(OrderBy orderBy) {
        mOrderBy = orderBy;
        return this;
    }

    /**
     * The selection and its args both come from the same Condition, so they stay in step; without
     * a Condition both are null.
     */
    public String getCondition() {
        return mCondition == null ? null : mCondition.getSelection();
    }

    public String[] getArgs() {
        return mCondition == null ? null : mCondition.getArgs();
    }

    public String getGroupBy() {
        return mGroupBy;
    }

    public String getHaving() {
        return mHaving;
    }

    /**
     * Rendered on every call through OrderBy.toString.
     */
    public String getOrderBy() {
        return mOrderBy == null ? null : mOrderBy.toString();
    }
}
