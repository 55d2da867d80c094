package app.chat;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.TileProvider;
import com.google.android.gms.maps.model.internal.zzl;

/**
 * Exposes a local TileProvider through zzl.zza. getTile passes the three ints through unchanged
 * and in the same order.
 */
public class TileProviderStub extends zzl.zza
{
    final TileOverlayOptions options;
    final TileProvider provider;

    public TileProviderStub(TileOverlayOptions paramTileOverlayOptions, TileProvider paramTileProvider)
    {
        options = paramTileOverlayOptions;
        provider = paramTileProvider;
    }

    @Override
    public Tile getTile(int paramInt1, int paramInt2, int paramInt3)
    {
        return provider.getTile(paramInt1, paramInt2, paramInt3);
    }
}
