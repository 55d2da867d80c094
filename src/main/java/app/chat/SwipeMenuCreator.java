package app.chat;

/** Fills the SwipeMenu of each new row of an IndexorSwipeListView. */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
