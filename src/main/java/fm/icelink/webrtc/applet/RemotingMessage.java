/*
 * Defines one flat message used for every remoting type, together with its binary framing. write
 * emits every field in a fixed order whatever the type, and read consumes them in that same order,
 * so the two must change together. Fields a type does not use still travel, as zero, false or
 * empty. Integers are written through ByteArrays and read back as exactly four bytes. Byte arrays
 * and strings carry a length prefix, and string arrays are a count followed by that many prefixed
 * entries. readExact collects a stated number of bytes across short reads and throws EOFException
 * if the stream ends first.
 */
package fm.icelink.webrtc.applet;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import app.chat.ByteArrays;

public class RemotingMessage {
    /**
     * Type codes. The type byte comes first on the wire but does not change which fields follow
     * it.
     */
    public static final byte TYPE_REGISTRATION = (byte)1;
    public static final byte TYPE_IMAGE = (byte)2;
    public static final byte TYPE_ADDCONTEXTMENU = (byte)3;
    public static final byte TYPE_SETAUDIODEVICENUMBER = (byte)4;
    public static final byte TYPE_SETVIDEODEVICENUMBER = (byte)5;
    public static final byte TYPE_SETAUDIOMUTED = (byte)6;
    public static final byte TYPE_SETVIDEOMUTED = (byte)7;
    public static final byte TYPE_TOGGLEAUDIOMUTE = (byte)8;
    public static final byte TYPE_TOGGLEVIDEOMUTE = (byte)9;
    public static final byte TYPE_INITIALIZE = (byte)10;

    public byte type;
    public String routeId;
    public int width;
    public int height;
    public int rotate;
    /**
     * Sent as a length-prefixed block; null is written as length 0 and arrives as an empty array.
     */
    public byte[] planeData;
    public int planeIndex;
    public int planeLength;
    public int planeStride;
    public boolean rgb;
    public boolean mirror;
    /**
     * Declared here but written and read last, after the device name arrays.
     */
    public int scale;
    public int deviceNumber;
    public boolean muted;
    public boolean isLocal;
    public int selectedAudioDeviceNumber;
    public int selectedVideoDeviceNumber;
    public String[] audioDeviceNames;
    public String[] videoDeviceNames;

    public RemotingMessage(byte type) {
        this.type = type;
    }

    public void write(OutputStream dataOutput) throws IOException {
        RemotingMessage.writeByte(dataOutput, type);
        RemotingMessage.writeString(dataOutput, routeId);
        RemotingMessage.writeInt(dataOutput, width);
        RemotingMessage.writeInt(dataOutput, height);
        RemotingMessage.writeInt(dataOutput, rotate);
        RemotingMessage.writeData(dataOutput, planeData);
        RemotingMessage.writeInt(dataOutput, planeIndex);
        RemotingMessage.writeInt(dataOutput, planeLength);
        RemotingMessage.writeInt(dataOutput, planeStride);
        RemotingMessage.writeBoolean(dataOutput, rgb);
        RemotingMessage.writeBoolean(dataOutput, mirror);
        RemotingMessage.writeInt(dataOutput, deviceNumber);
        RemotingMessage.writeBoolean(dataOutput, muted);
        RemotingMessage.writeBoolean(dataOutput, isLocal);
        RemotingMessage.writeInt(dataOutput, selectedAudioDeviceNumber);
        RemotingMessage.writeInt(dataOutput, selectedVideoDeviceNumber);
        RemotingMessage.writeStringArray(dataOutput, audioDeviceNames);
        RemotingMessage.writeStringArray(dataOutput, videoDeviceNames);
        // scale stays last to match read. Adding new fields at the end leaves the position of
        // every earlier field unchanged.
        RemotingMessage.writeInt(dataOutput, scale);
    }

    public static RemotingMessage read(InputStream dataInput) throws IOException {
        // If the stream is already at its end, read() returns -1 and the type becomes -1 without
        // an exception. The readInt inside readString then throws EOFException, which ends the
        // client's receive loop.
        RemotingMessage message = new RemotingMessage(RemotingMessage.readByte(dataInput));
        message.routeId = RemotingMessage.readString(dataInput);
        message.width = RemotingMessage.readInt(dataInput);
        message.height = RemotingMessage.readInt(dataInput);
        message.rotate = RemotingMessage.readInt(dataInput);
        message.planeData = RemotingMessage.readData(dataInput);
        message.planeIndex = RemotingMessage.readInt(dataInput);
        message.planeLength = RemotingMessage.readInt(dataInput);
        message.planeStride = RemotingMessage.readInt(dataInput);
        message.rgb = RemotingMessage.readBoolean(dataInput);
        message.mirror = RemotingMessage.readBoolean(dataInput);
        message.deviceNumber = RemotingMessage.readInt(dataInput);
        message.muted = RemotingMessage.readBoolean(dataInput);
        message.isLocal = RemotingMessage.readBoolean(dataInput);
        message.selectedAudioDeviceNumber = RemotingMessage.readInt(dataInput);
        message.selectedVideoDeviceNumber = RemotingMessage.readInt(dataInput);
        message.audioDeviceNames = RemotingMessage.readStringArray(dataInput);
        message.videoDeviceNames = RemotingMessage.readStringArray(dataInput);
        message.scale = RemotingMessage.readInt(dataInput);
        return message;
    }

    private static void writeBoolean(OutputStream dataOutput, boolean boolValue)
            throws IOException {
        // One byte per boolean: 1 for true, 0 for false.
        if (boolValue)
            dataOutput.write(1);
        else
            dataOutput.write(0);
    }

    private static void writeByte(OutputStream dataOutput, byte byteValue)
            throws IOException {
        dataOutput.write(byteValue);
    }

    private static void writeInt(OutputStream dataOutput, int intValue)
            throws IOException {
        // readInt reads back exactly four bytes, so what ByteArrays produces here must be four
        // bytes long.
        dataOutput.write(ByteArrays.intToBytesLE(intValue));
    }

    private static void writeData(OutputStream dataOutput, byte[] dataValue)
            throws IOException {
        // null and an empty array both encode as length 0, so the reader cannot tell them apart
        // and returns an empty array; a null routeId arrives as an empty string.
        if (dataValue == null) {
            RemotingMessage.writeInt(dataOutput, 0);
        }
        else {
            RemotingMessage.writeInt(dataOutput, dataValue.length);
            dataOutput.write(dataValue);
        }
    }

    private static void writeString(OutputStream dataOutput, String stringValue)
            throws IOException {
        if (stringValue == null) {
            RemotingMessage.writeData(dataOutput, null);
        }
        else {
            // getBytes here and the String constructor in readString both use the platform default
            // charset, so text comes through unchanged only when both ends share that charset.
            RemotingMessage.writeData(dataOutput, stringValue.getBytes());
        }
    }

    private static void writeDataArray(OutputStream dataOutput, byte[][] dataArrayValue)
            throws IOException {
        // A null array is written as a count of 0 and reads back as an empty array, not null.
        if (dataArrayValue == null) {
            RemotingMessage.writeInt(dataOutput, 0);
        }
        else {
            RemotingMessage.writeInt(dataOutput, dataArrayValue.length);
            for (byte[] dataValue : dataArrayValue)
                RemotingMessage.writeData(dataOutput, dataValue);
        }
    }

    private static void writeStringArray(OutputStream dataOutput, String[] stringArrayValue)
            throws IOException {
        if (stringArrayValue == null) {
            RemotingMessage.writeDataArray(dataOutput, null);
        }
        else {
            byte[][] dataArrayValue = new byte[stringArrayValue.length][];
            for (int i = 0; i < stringArrayValue.length; i++)
                dataArrayValue[i] = stringArrayValue[i].getBytes();
            RemotingMessage.writeDataArray(dataOutput, dataArrayValue);
        }
    }

    private static boolean readBoolean(InputStream dataInput)
            throws IOException {
        // Any byte other than 1 reads as false, including -1 at end of stream.
        return dataInput.read() == 1;
    }

    private static byte readByte(InputStream dataInput)
            throws IOException {
        return (byte)dataInput.read();
    }

    private static int readInt(InputStream dataInput)
            throws IOException {
        return ByteArrays.readIntLE(readExact(dataInput, 4), 0);
    }

    private static byte[] readData(InputStream dataInput)
            throws IOException {
        // Reads the length prefix and then exactly that many bytes; readExact rejects a negative
        // prefix.
        return RemotingMessage.readExact(dataInput, RemotingMessage.readInt(dataInput));
    }

    private static String readString(InputStream dataInput)
            throws IOException {
        return new String(RemotingMessage.readData(dataInput));
    }

    private static byte[][] readDataArray(InputStream dataInput)
        throws IOException {
        int count = RemotingMessage.readInt(dataInput);
        // Negative counts throw. For other counts the list grows entry by entry and is never sized
        // from count, so a count larger than the data present ends in EOFException.
        if (count < 0)
            throw new IOException("Invalid array length.");
        ArrayList<byte[]> dataList = new ArrayList<byte[]>();
        for (int i = 0; i < count; i++)
            dataList.add(RemotingMessage.readData(dataInput));
        return dataList.toArray(new byte[dataList.size()][]);
    }

    private static String[] readStringArray(InputStream dataInput)
        throws IOException {
        byte[][] dataArrayValue = RemotingMessage.readDataArray(dataInput);
        String[] stringArrayValue = new String[dataArrayValue.length];
        for (int i = 0; i < dataArrayValue.length; i++) {
            stringArrayValue[i] = new String(dataArrayValue[i]);
        }
        return stringArrayValue;
    }

    private static byte[] readExact(InputStream dataInput, int length)
            throws IOException {
        if (length < 0)
            throw new IOException("Invalid data length.");
        // The chunk is capped at 8192, so the buffer grows with the bytes actually received rather
        // than being allocated from the stated length. For example, length 20000 takes at least
        // three reads, of up to 8192, 8192 and 3616 bytes. Length 0 skips the loop and returns an
        // empty array.
        int chunkSize = Math.min(length, 8192);
        ByteArrayOutputStream buffer = new ByteArrayOutputStream(chunkSize);
        byte[] chunk = new byte[chunkSize];
        int remaining = length;
        while (remaining > 0) {
            // read may return fewer bytes than requested, so the loop runs until remaining reaches
            // 0. It never asks for more than remaining, so the next frame's bytes stay in the
            // stream.
            int count = dataInput.read(chunk, 0, Math.min(chunk.length, remaining));
            if (count < 0)
                throw new EOFException();
            buffer.write(chunk, 0, count);
            remaining -= count;
        }
        return buffer.toByteArray();
    }
}
