/*
 * Declares an abstract, chainable batch of fragment operations. Each stage, unstage and restage
 * call returns a FragmentBatch, so calls can be chained, and the two commit methods end the chain
 * with an int result.
 */
package app.chat;

import android.support.v4.app.Fragment;

public abstract class FragmentBatch {
    public abstract FragmentBatch stage();

    public abstract FragmentBatch stage(int id, Fragment fragment);

    public abstract FragmentBatch stage(int id, Fragment fragment, String tag);

    public abstract FragmentBatch stage(Fragment fragment);

    public abstract FragmentBatch stage(Fragment fragment, String tag);

    public abstract FragmentBatch stage(String name);

    public abstract int commitBatch();

    public abstract FragmentBatch unstage(Fragment fragment);

    public abstract int commitBatchDeferred();

    public abstract FragmentBatch restage(Fragment fragment);

    public abstract boolean isBatchEmpty();
}
