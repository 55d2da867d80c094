package app.chat;

import android.os.RemoteException;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.TileProvider;
import com.google.android.gms.maps.model.internal.zzl;

/**
 * Adapts the zzl tile service held by the options to the plain TileProvider interface.
 */
public class TileOverlayProvider implements TileProvider
{
    private final zzl tileService;
    final TileOverlayOptions options;

    public TileOverlayProvider(TileOverlayOptions paramTileOverlayOptions)
    {
        options = paramTileOverlayOptions;
        tileService = TileOverlayOptions.ˊ(paramTileOverlayOptions);
    }

    @Override
    public Tile getTile(int paramInt1, int paramInt2, int paramInt3)
    {
        try
        {
            Tile localTile = tileService.getTile(paramInt1, paramInt2, paramInt3);
            return localTile;
        }
        catch (RemoteException localRemoteException)
        {
        }
        // A RemoteException is swallowed, so callers cannot tell a failed remote fetch from a
        // service that returned null.
        return null;
    }
}
