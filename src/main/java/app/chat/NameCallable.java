package app.chat;

import java.util.concurrent.Callable;

/**
 * Callable that returns the source's name.
 */
class NameCallable implements Callable<String> {
    final NameSource source;

    NameCallable(NameSource source) {
        this.source = source;
    }

    @Override
    public String call() {
        return getName();
    }

    public String getName() {
        return source.getName();
    }
}
