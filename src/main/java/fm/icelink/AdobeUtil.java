/*
 * Converts values between Adobe AIR native extension objects (FREObject, FREArray, FREByteArray)
 * and Java strings, string arrays and byte arrays. The array helpers map each element through the
 * single-value converters. A null input yields null in every direction. Byte-array reads and
 * writes wrap access to the backing ByteBuffer in acquire and release.
 */
package fm.icelink;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREByteArray;
import com.adobe.fre.FREObject;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class AdobeUtil
{
	public static String toString(FREObject object)
	{
		if (object == null)
		{
			return null;
		}
		return object.getAsString();
	}

	public static FREObject fromString(String input)
	{
		if (input == null)
		{
			return null;
		}
		return FREObject.newObject(input);
	}

	public static String[] toStrings(FREArray value)
	{
		if (value == null)
		{
			return null;
		}

		// The length is narrowed to int to size the Java array, and each element goes through
		// toString, which maps a null object to null.
		int numItems = (int)value.getLength();
		String[] result = new String[numItems];
		for (int i = 0; i < result.length; i++)
		{
			result[i] = toString(value.getObjectAt(i));
		}
		return result;
	}

	public static FREArray fromStrings(String[] input)
	{
		if (input == null)
		{
			return null;
		}
		FREArray result = FREArray.newArray(input.length);
		for (int i = 0; i < input.length; i++)
		{
			result.setObjectAt(i, fromString(input[i]));
		}
		return result;
	}

	public static byte[] toData(FREObject object)
	{
		// A length of -1 tells the overload to copy from offset 0 through the byte array's full
		// length.
		return toData(object, 0, -1);
	}

	public static byte[] toData(FREObject object, int offset, int length)
	{
		if (object == null)
		{
			return null;
		}

		// The object must really be a FREByteArray or this cast throws; acquire has to come before
		// getBytes, and release after the copy.
		FREByteArray freByteArray = (FREByteArray)object;
		freByteArray.acquire();

		ByteBuffer bb = freByteArray.getBytes();
		if (length == -1)
		{
			length = (int)freByteArray.getLength();
		}

		// Example: offset 2 and length 3 copy buffer bytes 2 to 4 into a new three-byte array.
		byte[] dst = new byte[length];

		// Cast keeps the call linked to Buffer.position on older runtimes.
		((Buffer)bb).position(offset);
		bb.get(dst, 0, dst.length);

		freByteArray.release();

		return dst;
	}

	public static FREObject fromData(byte[] value)
	{
		if (value == null)
		{
			return null;
		}
		return fromData(value, 0, value.length);
	}

	public static FREObject fromData(byte[] value, int offset, int length)
	{
		if (value == null)
		{
			return null;
		}

		FREByteArray freByteArray = FREByteArray.newByteArray();
		// The length property is set before acquiring so the backing buffer already has room for
		// the length bytes put from value starting at offset.
		freByteArray.setProperty("length", FREObject.newObject(length));
		freByteArray.acquire();
		freByteArray.getBytes().put(value, offset, length);
		freByteArray.release();

		return freByteArray;
	}

	public static byte[][] toDatas(FREArray value)
	{
		if (value == null)
		{
			return null;
		}

		int numItems = (int)value.getLength();
		byte[][] result = new byte[numItems][];
		for (int i = 0; i < result.length; i++)
		{
			result[i] = toData(value.getObjectAt(i));
		}
		return result;
	}

	public static FREArray fromDatas(byte[][] input)
	{
		if (input == null)
		{
			return null;
		}
		FREArray result = FREArray.newArray(input.length);
		for (int i = 0; i < input.length; i++)
		{
			result.setObjectAt(i, fromData(input[i]));
		}
		return result;
	}
}
