package app.chat;

import java.util.List;

/**
 * Defers a dispatch of the given items and delay to whichever thread runs this task; the list
 * reference is held as passed.
 */
class DispatchTask implements Runnable {
    final Dispatcher owner;
    final List items;
    final long delay;

    DispatchTask(final Dispatcher owner, final List items, final long delay) {
        this.owner = owner;
        this.items = items;
        this.delay = delay;
    }

    @Override
    public void run() {
        this.owner.dispatch(this.items, this.delay);
    }
}
