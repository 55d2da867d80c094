/*
 * Binds SingleStore to RecordResult items, declaring no members of its own.
 */
package app.chat;

public class RecordResultSingleStore extends SingleStore<RecordResult> {

}
