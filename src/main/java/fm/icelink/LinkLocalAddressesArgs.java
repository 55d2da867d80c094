package fm.icelink;

import java.util.ArrayList;

import app.chat.ListHelper;

/**
 * Holds an editable list of local addresses. Callers can look up, remove and reorder entries.
 */
public class LinkLocalAddressesArgs extends BaseLinkArgs {
    private ArrayList<String> __localAddresses = new ArrayList<String>();
    
    /**
     * Finds the index of the specified local address.
     * @param address Local address.
     * @return The index, or -1 if not found.
     */
    public int findLocalAddressIndex(String address) {
        for (int index = 0; index < ListHelper.size(__localAddresses); index++) {
            String localAddress = (String)ListHelper.asList(__localAddresses).get(index);
            // Null-aware match: a null entry matches only a null address. The first match wins if
            // there are duplicates.
            if (localAddress == null ? localAddress == address : localAddress.equals(address)) {
                return index;
            }
        }

        return -1;
    }

    /**
     * Gets the local addresses that will be used for all ICE candidate instances.
     * @return The local addresses.
     */
    public String[] getLocalAddresses() { return __localAddresses.toArray(new String[0]); }

    /**
     * Initializes a new instance of the LinkLocalAddressesArgs class.
     * @param localAddresses The local addresses that will be used for all ICE candidate instances.
     */
    public LinkLocalAddressesArgs(String[] localAddresses) {
        // Copies the entries into this object's own list, so later changes to the caller's array
        // are not seen here.
        ListHelper.addAll(__localAddresses, localAddresses);
    }

    /**
     * Removes the local address at the specified index.
     * @param index The index.
     * @return True if the local address was removed, otherwise false.
     */
    public boolean removeLocalAddress(int index) {
        // An out-of-range index returns false instead of throwing.
        if (index >= 0 && index < ListHelper.size(__localAddresses)) {
            ListHelper.removeAt(__localAddresses, (int)index);
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Swaps two local addresses.
     * @param indexA The index of the first local address.
     * @param indexB The index of the second local address.
     * @return True if the swap was completed, otherwise false.
     */
    public boolean swapLocalAddresses(int indexA, int indexB) {
        // Both indices must be in range. Swapping an index with itself succeeds and changes
        // nothing.
        if (indexA >= 0 && indexA < ListHelper.size(__localAddresses) && indexB >= 0 && indexB < ListHelper.size(__localAddresses)) {
            String temp = (String)ListHelper.asList(__localAddresses).get(indexA);
            ListHelper.asList(__localAddresses).set(indexA,(String)ListHelper.asList(__localAddresses).get(indexB));
            ListHelper.asList(__localAddresses).set(indexB,(String)temp);
            return true;
        }
        else {
            return false;
        }
    }
}
