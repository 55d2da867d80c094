/*
 * Points a MediaPlayer at a bundled asset under the sound folder, using the source string held by
 * SoundSourceBase as the file name.
 */
package app.chat;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.IOException;

public class AssetSoundSource extends SoundSourceBase<String>
{
    public AssetSoundSource(String source, Context context)
    {
        super(source, context);
    }

    @Override
    public void applyDataSource(MediaPlayer mediaPlayer) throws IOException
    {
        AssetFileDescriptor afd = context.getAssets().openFd("sound/" + source);
        // openFd returns an offset and length into the package file, so passing all three makes
        // the player read only this asset's bytes.
        mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
    }
}
