/*
 * Binds StreamStore to RecordResult items, declaring no members of its own.
 */
package app.chat;

public class RecordResultStreamStore extends StreamStore<RecordResult> {

}
