// Stand-in for the protocol buffer runtime that the app.chat copy of the games protos (GamesProtos)
// extends (that runtime is not on the build path); only the members it uses.
package app.chat;

/** The schema messages that GamesProtos refers to. */
public interface Schema {
    final class Limit extends MessageBase {
        public static final Limit[] EMPTY = new Limit[0];
    }
}
