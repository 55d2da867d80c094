// Stand-in for the protocol buffer runtime that the app.chat copy of the games protos (GamesProtos)
// extends (that runtime is not on the build path); only the members it uses.
package app.chat;

/** Base of a generated message: the fields read but not known to the message. */
public abstract class MessageBase {
    /** Unknown fields as read; null when there are none. */
    protected Object unknownFields;
}
