/*
 * Binds BatchStore to RecordResult items, declaring no members of its own.
 */
package app.chat;

public class RecordResultBatchStore extends BatchStore<RecordResult> {

}
