package app.chat;

/** Gives a name and an alternate name (used by NameCallable and NameSupplierCallable). */
interface NameSource {
    String getName();

    String getAlternateName();
}
