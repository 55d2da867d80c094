// Stand-in for the Adobe AIR native-extension API (com.adobe.fre, shipped only in the AIR SDK, not
// served): an ActionScript array of fixed length.
package com.adobe.fre;

public class FREArray extends FREObject {
    private final FREObject[] items;

    private FREArray(int length) {
        super(null);
        items = new FREObject[length];
    }

    public static FREArray newArray(int numElements) {
        return new FREArray(numElements);
    }

    public long getLength() {
        return items.length;
    }

    public FREObject getObjectAt(long index) {
        return items[(int) index];
    }

    public void setObjectAt(long index, FREObject value) {
        items[(int) index] = value;
    }
}
