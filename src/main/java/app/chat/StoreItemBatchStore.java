/*
 * Binds BatchStore to StoreItem items, declaring no members of its own.
 */
package app.chat;

public class StoreItemBatchStore extends BatchStore<StoreItem> {

}
