package app.chat;

import com.google.android.gms.common.data.DataHolder;
import com.google.android.gms.common.data.zzc;

import java.util.ArrayList;

/**
 * Data buffer entry backed by one holder out of a list of DataHolders.
 */
public abstract class DataHolderListBuffer extends zzc {
    public final ArrayList<DataHolder> dataHolders;

    public DataHolderListBuffer(ArrayList<DataHolder> dataHolders, int columnIndex, int count) {
        super(dataHolders.get(columnIndex), count);
        this.dataHolders = dataHolders;
    }
}
