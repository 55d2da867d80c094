/*
 * Binds StreamStore to StoreItem items, declaring no members of its own.
 */
package app.chat;

public class StoreItemStreamStore extends StreamStore<StoreItem> {

}
