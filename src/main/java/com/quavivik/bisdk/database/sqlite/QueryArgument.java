/*
 * Immutable holder for the selection clause, its bound arguments, grouping, having filter and
 * ordering that Table passes to SQLiteDatabase for delete, update and query. Callers fill it
 * through the chained Builder and freeze it with build(). Fields that are never set stay null,
 * which SQLiteDatabase treats as leaving that clause out; for example, a null where matches every
 * row.
 */
package com.quavivik.bisdk.database.sqlite;

/**
 * Record SQLite operate query statements are constructed
 * 
 * 
 */
public class QueryArgument {

	private final String where;
	private final String[] whereArg;
	private final String groupBy;
	private final String having;
	private final String orderBy;

	/**
	 * constructor init
	 * 
	 * @param builder
	 */
	private QueryArgument(Builder builder) {
		where = builder.where;
		// The array is stored by reference, so changing it after build() also changes the
		// arguments this object hands out.
		whereArg = builder.whereArg;
		groupBy = builder.groupBy;
		having = builder.having;
		orderBy = builder.orderBy;
	}

	public String getWhere() {
		return where;
	}

	public String[] getWhereArg() {
		return whereArg;
	}

	public String getGroupBy() {
		return groupBy;
	}

	public String getHaving() {
		return having;
	}

	public String getOrderBy() {
		return orderBy;
	}

	/**
	 * QueryArgument build
	 */
	public static class Builder {
		private String where;
		private String[] whereArg;
		private String groupBy;
		private String having;
		private String orderBy;

		public Builder setWhere(String where) {
			this.where = where;
			return this;
		}

		/**
		 * Each element binds, in order, to a "?" placeholder in the where string.
		 */
		public Builder setWhereArg(String[] whereArg) {
			this.whereArg = whereArg;
			return this;
		}

		public Builder setGroupBy(String groupBy) {
			this.groupBy = groupBy;
			return this;
		}

		public Builder setHaving(String having) {
			this.having = having;
			return this;
		}

		public Builder setOrderBy(String orderBy) {
			this.orderBy = orderBy;
			return this;
		}

		/**
		 * create QueryArgument
		 * 
		 * @return
		 */
		public QueryArgument build() {
			// Each call returns a new object holding the builder's current values, so setters
			// called later do not alter objects that were already built.
			return new QueryArgument(this);
		}
	}
}
