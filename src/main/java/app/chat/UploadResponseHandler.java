/*
 * Reads the upload server's reply for ImageUploader. When the JSON body's status field holds one
 * code, the callback gets the image path through onMessage; another code calls onReady. Any other
 * value, or a missing field, produces no callback. A body that fails to parse, or any HTTP
 * failure, also calls onReady. The field name and both codes come from decode over the static byte
 * array.
 */
package app.chat;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Callback for image upload HTTP request.
 */
class UploadResponseHandler extends AsyncHttpResponseHandler
{
   private static final byte[] encodedStrings = {24, 123, 125, 27, -13,   13};
   private static int flags = 227;
   final ImageUploader owner;
   private final ReadyCallback callback;
   private final String path;

   UploadResponseHandler(ImageUploader owner, ReadyCallback readyCallback, String imagePath) {
      super();
      this.owner = owner;
      callback = readyCallback;
      path = imagePath;
   }

   @Override
   public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
   {
      String strResult = new String(responseBody);

      try
      {

         JSONObject jsonObj = new JSONObject(strResult);
         if (jsonObj == null) return;

         // has and getString use the same decoded key, so getString cannot fail here for a missing
         // field.
         if (jsonObj.has(decode((byte)(flags & 5),  (byte)((flags & 5) | 0x3a), (byte)0).intern()))
         {
            String statusKey = jsonObj.getString(decode((byte)(flags & 5),  (byte)((flags & 5) | 0x3a), (byte)0).intern());

            if (statusKey.equals(decode((byte)0,  1, (byte)1).intern()))
            {
               callback.onMessage(path);
            }
            else if (statusKey.equals(decode((byte)0,  0, (byte)1).intern()))
            {
               callback.onReady();
            }
         }
      }
      catch (Exception imageException) {
         // A JSONException from malformed text lands here and reports onReady, just as a failed
         // request does.
         callback.onReady();
      }
   }

   @Override
   public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
   {
      callback.onReady();
   }

   /**
    * Builds 3 - 2*lengthKey bytes starting from valueKey + 48. Each later byte adds
    * encodedStrings[i] plus 7, with i starting at 6 - 2*indexKey.
    */
   private static String decode(byte indexKey, int valueKey, byte lengthKey)
   {
      int i = 6 + 2 * -indexKey;
      byte[] byteList = encodedStrings;
      int k = valueKey + 48;
      int l = 0;
      byte[] bytes = new byte[3 + 2 * -lengthKey];
      int last = (-1 + bytes.length);

      if (byteList == null)
      {
         k = k + last + 7;
         i++;
      }

      do
      {
         bytes[l++] = (byte)k;

         if (l == bytes.length)
            return new String(bytes, 0);

         k = k + byteList[i++] + 7;
      }
      while (true);

   }

}
