/*
 * Binds SingleStore to StoreItem items, declaring no members of its own.
 */
package app.chat;

public class StoreItemSingleStore extends SingleStore<StoreItem> {

}
