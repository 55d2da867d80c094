package app.chat;

/** An item kept in a store (the element type of StoreItemBatchStore and its twins). */
public class StoreItem {
}
