// Stand-in for the LitePal ORM library (org.litepal, not served): a query built from where(),
// order() and limit(), run by find().
package org.litepal.crud;

import org.litepal.LitePal;

import java.util.Arrays;
import java.util.List;

public class ClusterQuery {

    private String where;
    private String[] args;
    private String order;
    private String limit;

    ClusterQuery() {
    }

    /** conditions[0] is the where clause, the rest are its ? arguments. */
    public ClusterQuery where(String... conditions) {
        if (conditions != null && conditions.length > 0) {
            where = conditions[0];
            args = Arrays.copyOfRange(conditions, 1, conditions.length);
        }
        return this;
    }

    public ClusterQuery order(String column) {
        order = column;
        return this;
    }

    public ClusterQuery limit(int value) {
        limit = String.valueOf(value);
        return this;
    }

    public <T> List<T> find(Class<T> modelClass) {
        return DataSupport.read(LitePal.getDatabase().query(LitePal.tableName(modelClass), null, where, args,
                null, null, order, limit), modelClass);
    }
}
