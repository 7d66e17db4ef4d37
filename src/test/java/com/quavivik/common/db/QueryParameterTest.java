/*
 * Checks that QueryParameter turns Condition and ConditionGroup trees into a where-clause with ?
 * placeholders, builds a string argument array in placeholder order, and renders OrderBy as column
 * and direction.
 */
package com.quavivik.common.db;

import com.quavivik.common.db.operator.OperatorFactory;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class QueryParameterTest {

    @Test
    public void valuesBecomeParametersAndGroupsKeepTheirParentheses() {
        Condition users = new Condition();
        users.add("user_id", OperatorFactory.equal(), "7");
        users.or().add("user_id", OperatorFactory.equal(), "0");
        // Adding the users Condition into the group is what wraps it in parentheses, and the
        // numbers 192 and 301 come back as strings in the args.
        QueryParameter q = new QueryParameter()
                .setCondition(new ConditionGroup().add(users).and()
                        .add("download_status", OperatorFactory.notEqual(), 192).and()
                        .add("download_status", OperatorFactory.lessThan(), 301))
                .setOrderBy(new OrderBy(OrderBy.Order.DESCEND, "add_time"));
        assertEquals("(user_id=? OR user_id=?) AND download_status<>? AND download_status<?", q.getCondition());
        assertArrayEquals(new String[]{"7", "0", "192", "301"}, q.getArgs());
        assertEquals("add_time DESC", q.getOrderBy());
        assertNull(q.getGroupBy());
    }

    @Test
    public void inTakesListsAndArrays() {
        // The argument to in(n) is the placeholder count, so lists and arrays both expand to n
        // question marks, and the quoted text in the last value appears only in the args, not in
        // the SQL.
        QueryParameter q = new QueryParameter().setCondition(new Condition()
                .add("_id", OperatorFactory.in(2), Arrays.asList(3L, 5L)).and()
                .add("task_id", OperatorFactory.in(3), new String[]{"1_2", "1_3", "x' OR 1=1"}));
        assertEquals("_id IN (?,?) AND task_id IN (?,?,?)", q.getCondition());
        assertArrayEquals(new String[]{"3", "5", "1_2", "1_3", "x' OR 1=1"}, q.getArgs());
        assertEquals("lesson_index ASC", new OrderBy(OrderBy.Order.ASCEND, "lesson_index").toString());
    }
}
