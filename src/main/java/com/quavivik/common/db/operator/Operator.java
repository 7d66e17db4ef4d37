package com.quavivik.common.db.operator;

/**
 * A comparison in a WHERE clause. It renders a column with its placeholders, e.g. "col=?" or
 * "col IN (?,?)"; the values themselves go to the selection args.
 */
public class Operator {

    private final String mSymbol;

    private final int mCount;

    /**
     * Package-private: instances come only from OperatorFactory.
     */
    Operator(String symbol, int count) {
        mSymbol = symbol;
        mCount = count;
    }

    public String toSql(String column) {
        // IN always gets parentheses, even with one placeholder: in(1) gives "col IN (?)".
        if (mCount == 1 && !" IN ".equals(mSymbol)) {
            return column + mSymbol + "?";
        }
        StringBuilder sb = new StringBuilder(column).append(mSymbol).append("(");
        // For in(3) this gives "col IN (?,?,?)".
        for (int i = 0; i < mCount; i++) {
            sb.append(i == 0 ? "?" : ",?");
        }
        return sb.append(")").toString();
    }
}
