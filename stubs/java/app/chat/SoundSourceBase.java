// Stand-in base of the orphaned app.chat copy AssetSoundSource (the sound library it comes from is
// not in the tree or served); only the members AssetSoundSource uses.
package app.chat;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.IOException;

/** A sound that can be set as a MediaPlayer's data source; T names the sound (an asset path, ...). */
public abstract class SoundSourceBase<T> {
    protected final T source;
    protected final Context context;

    protected SoundSourceBase(T source, Context context) {
        this.source = source;
        this.context = context;
    }

    /** Sets this sound as the player's data source. */
    public abstract void applyDataSource(MediaPlayer mediaPlayer) throws IOException;
}
