/*
 * Collects positional arguments tagged with type codes and binds them onto a newly compiled SQLite
 * statement.
 */
package app.util;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;

public class SqlStatementBuilder {
    private SQLiteDatabase database;
    /**
     * These are parallel lists: index i in each describes the argument bound at SQL position i +
     * 1. Neither list is cleared by buildStatement, so a second build binds the same arguments
     * again.
     */
    private ArrayList arguments = new ArrayList();
    private ArrayList argumentTypes = new ArrayList();

    public SqlStatementBuilder(SQLiteDatabase database) {
        this.database = database;
    }

    public void addArgument(Object value, int type) {
        arguments.add(value);
        argumentTypes.add(type);
    }

    public SQLiteStatement buildStatement(String sql) {
        SQLiteStatement stmt = database.compileStatement(sql);

        for(int i = 0; i < arguments.size(); i++) {
            int type = (int)argumentTypes.get(i);

            // Code 1 binds the value as a long, and the cast requires it to be an Integer. Code 2
            // binds a String. Any other code leaves that position unbound, which SQLite treats as
            // NULL. For example, addArgument(5, 1) then addArgument("a", 2) gives bindLong(1, 5)
            // and bindString(2, "a").
            switch (type) {
                case 1:
                    stmt.bindLong(i + 1, (int) arguments.get(i));
                    break;
                case 2:
                    stmt.bindString(i + 1, (String) arguments.get(i));
                    break;
            }
        }

        return stmt;
    }
}
