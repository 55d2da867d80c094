package app.chat;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

/**
 * Uploads an image to the server and reports the server's answer to the callback.
 */
public class ImageUploader
{
    private static final byte[] encodedStrings = {44, -128, -121, 95, -1,  -3, 15, 3, 1, -1,  -16, 12, -5, 2, 1,  -14,  8, 1,  6};
   private static int maxRetries = 50;
   String tag = ImageUploader.class.getSimpleName();

   /**
    * Creates an image uploader.
    * @param imagePath Image value sent with the request.
    * @param fileName File name
    * @param url Address the request is posted to.
    * @param readyCallback Receives the upload result.
    */
   public ImageUploader(String imagePath, String fileName, String url, ReadyCallback readyCallback) {
      AsyncHttpClient httpClient = new AsyncHttpClient();
      httpClient.setTimeout(50000);

      RequestParams requestParams = new RequestParams();

      // Three form fields are sent: a fixed value, the image value and a SHA-1 hex of the device
      // UUID, so the raw device identifier never goes into the request.
      requestParams.put(decode((byte)encodedStrings[8],  (byte)encodedStrings[18],  (byte)((byte)(encodedStrings[8])-1)).intern(), "dimage");
      requestParams.put(decode((byte)encodedStrings[8],  (byte)((byte)(encodedStrings[8])-1),  (byte)encodedStrings[13]).intern(), imagePath);
      requestParams.put(decode((byte)((byte)(encodedStrings[8])-1),  (byte)((byte)(encodedStrings[8])-1|(byte)0xb), (byte)encodedStrings[8]).intern(), DeviceUtils.sha1Hex(DeviceUtils.getDeviceUuid()));

      // If post throws, the caller still hears back through onReady instead of waiting for a
      // response that will never come.
      try {
         httpClient.post(ServerOverride.url(url), requestParams, new UploadResponseHandler(this, readyCallback, imagePath));
      }
      catch (Exception imageException) {
         readyCallback.onReady();
      }
   }

   /**
    * Builds a string of length 7 - lengthKey from encodedStrings. The first char comes from
    * valueKey, and each later char steps by the next table entry. The arguments must keep every
    * read inside the table.
    */
   private static String decode(byte valueKey, byte indexKey, byte lengthKey)
   {
      byte[] byteList = encodedStrings;
      int i = -12 * valueKey + 109;
      int j = -1 * indexKey + 14;
      int k = 0;
      byte[] bytes = new byte[-1 * lengthKey + 7];
      int last = (-1 + bytes.length);

      if (byteList == null)
      {
         i = -i + last + 1;
      }

      do
      {
         // new String(bytes, 0) puts each byte into the low half of a char with a zero high half,
         // so no charset is involved.
         bytes[k++] = (byte)i;

         if (k == bytes.length)
            return new String(bytes, 0);

         i = -byteList[++j] + i + 1;
      }
      while (true);

   }

}
