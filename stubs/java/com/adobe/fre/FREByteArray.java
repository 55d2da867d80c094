// Stand-in for the Adobe AIR native-extension API (com.adobe.fre, shipped only in the AIR SDK, not
// served): an ActionScript ByteArray. Setting the "length" property resizes it (keeping the
// leading bytes); getBytes gives a buffer over the contents between acquire and release.
package com.adobe.fre;

import java.nio.ByteBuffer;

public class FREByteArray extends FREObject {
    private byte[] data = new byte[0];
    private ByteBuffer acquired;

    private FREByteArray() {
        super(null);
    }

    public static FREByteArray newByteArray() {
        return new FREByteArray();
    }

    @Override
    public void setProperty(String name, FREObject propertyValue) {
        if ("length".equals(name)) {
            byte[] resized = new byte[propertyValue.getAsInt()];
            System.arraycopy(data, 0, resized, 0, Math.min(data.length, resized.length));
            data = resized;
        }
        super.setProperty(name, propertyValue);
    }

    public void acquire() {
        if (acquired != null) {
            throw new IllegalStateException("The byte array is already acquired.");
        }
        acquired = ByteBuffer.wrap(data);
    }

    public ByteBuffer getBytes() {
        if (acquired == null) {
            throw new IllegalStateException("The byte array must be acquired first.");
        }
        return acquired;
    }

    public long getLength() {
        return data.length;
    }

    public void release() {
        acquired = null;
    }
}
