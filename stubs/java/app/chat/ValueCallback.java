// Stand-in for a Play Services internal that the app.chat copy RunnableTask uses (Play Services is
// not served); only the members it uses.
package app.chat;

/** Receives a looked-up value (used by RunnableTask). */
interface ValueCallback {
    void onValue(Object value);
}
