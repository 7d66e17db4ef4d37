package com.quavivik.common.db.operator;

public class OperatorFactory {

    /**
     * The single-placeholder operators take exactly one value, not a list.
     */
    public static Operator equal() {
        return new Operator("=", 1);
    }

    public static Operator notEqual() {
        return new Operator("<>", 1);
    }

    public static Operator lessThan() {
        return new Operator("<", 1);
    }

    /**
     * IN with n placeholders; the value given with it is a list or an array of n elements.
     */
    public static Operator in(int n) {
        return new Operator(" IN ", n);
    }
}
