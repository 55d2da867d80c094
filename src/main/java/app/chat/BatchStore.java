package app.chat;

/** Base of the BatchStore classes that fix its element type T (ChannelMessage, RecordResult, ...). */
public class BatchStore<T> {
}
