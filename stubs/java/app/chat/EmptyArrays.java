// Stand-in for the protocol buffer runtime that the app.chat copy of the games protos (GamesProtos)
// extends (that runtime is not on the build path); only the members it uses.
package app.chat;

/** Shared empty arrays, the defaults of repeated fields. */
public final class EmptyArrays {
    public static final String[] EMPTY_STRINGS = new String[0];
    public static final int[] EMPTY_INTS = new int[0];

    private EmptyArrays() {
    }
}
