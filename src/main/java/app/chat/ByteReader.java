/*
 * Reads consecutive ranges from a byte array, advancing a cursor that begins at the given start
 * offset.
 */
package app.chat;

public class ByteReader
{
    private byte[] data;
    private int position = 0;
    private int start = 0;
    

    public ByteReader(byte[] data, int start)
    {
        this.data = data;
        this.position = start;
        this.start = start;
    }

    public ByteReader(byte[] data)
    {
        this(data, 0);
    }


    public int remaining()
    {
        return ArrayHelper.length(data) - position;
    }

    public int read(byte[] buffer, int offset, int length)
    {
        // A request longer than what remains is cut to the remainder, so the returned count can be
        // below length, and is 0 at the end.
        if(length >= remaining())
        {
            length = remaining();
        }

        ByteArrays.copy(data, position, buffer, offset, length);
        position += length;

        return length;
    }
}
