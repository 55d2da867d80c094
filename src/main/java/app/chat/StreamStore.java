package app.chat;

/** Base of the StreamStore classes that fix its element type T (ChannelMessage, RecordResult, ...). */
public class StreamStore<T> {
}
