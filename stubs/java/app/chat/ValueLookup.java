// Stand-in for a Play Services internal that the app.chat copy RunnableTask uses (Play Services is
// not served); only the members it uses.
package app.chat;

import java.util.Map;

/** Looks values up in its store (used by RunnableTask). */
class ValueLookup {
    final Store store;

    ValueLookup(Store store) {
        this.store = store;
    }

    /** Where the values are kept. */
    interface Store {
        /** The stored values by key. */
        Map<String, Object> zzbo();
    }
}
