package app.chat;

/** Base of the SingleStore classes that fix its element type T (ChannelMessage, RecordResult, ...). */
public class SingleStore<T> {
}
