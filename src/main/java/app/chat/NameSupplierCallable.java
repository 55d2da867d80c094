package app.chat;

import java.util.concurrent.Callable;

/**
 * Callable that returns the source's alternate name.
 */
class NameSupplierCallable implements Callable<String> {
    final NameSource source;

    NameSupplierCallable(NameSource source) {
        this.source = source;
    }

    @Override
    public String call() {
        return getName();
    }

    public String getName() {
        return source.getAlternateName();
    }
}
