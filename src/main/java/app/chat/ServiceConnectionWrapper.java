package app.chat;

import android.os.DeadObjectException;
import android.os.IInterface;

import com.google.android.gms.location.internal.zzb;
import com.google.android.gms.location.internal.zzg;
import com.google.android.gms.location.internal.zzn;

public class ServiceConnectionWrapper
  implements zzn
{
	/**
	 * Every call is delegated to this client.
	 */
	final zzb client;

    public ServiceConnectionWrapper(zzb paramClient)
    {
		client = paramClient;
    }

    @Override
    public void zznL()
    {
        zzb.ˊ(client);
    }

    @Override
    public IInterface zznM()
  		  throws DeadObjectException
    {
        return getService();
    }

    public zzg getService() throws DeadObjectException
    {
        // Assumes client.zznM() returns a zzg. A DeadObjectException from it passes straight
        // through.
        return (zzg)client.zznM();
    }
}
