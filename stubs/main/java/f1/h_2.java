// Stand-in for f1.h_2, Google datatransport's SQLiteEventStore (getDb, toIdList and inTransaction,
// which EventRetryTask's merged library part calls, are not public API); called members only.
package f1;

import android.database.sqlite.SQLiteDatabase;

import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped;

public abstract class h_2 {
    /** The ids as an SQL list, e.g. "(1,2,3)". */
    public static String h(Iterable<?> ids) {
        StringBuilder list = new StringBuilder("(");
        for (Object id : ids) {
            if (list.length() > 1) {
                list.append(',');
            }
            list.append(id);
        }
        return list.append(')').toString();
    }

    /** The database. */
    public abstract SQLiteDatabase a();

    /** Records that count events of the transport were dropped for the reason. */
    public abstract void f(long count, LogEventDropped.Reason reason, String transportName);

    /** Runs the function in a transaction. */
    public abstract Object c(Object function);
}
