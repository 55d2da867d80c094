package app.chat;

import android.content.Context;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;

import com.welvebex.welvebex.App;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;
import java.util.UUID;

/**
 * Class to offer services about the present device.
 */
public class DeviceUtils {

    private static final byte[] encodedStrings = {60, -57, -33, 84, 11, 1,  0, 12,  3, 1,  4, -47, 48, 0,  -45, 47, -1,  7,   -50, 49, 2,  -4, -41};
    private static int seed = 200;
    static String className = DeviceUtils.class.getName();
    static Random random = new Random();

    /**
     * Prefers the telephony device ID. It falls back to ANDROID_ID unless that equals one excluded
     * value. The chosen text becomes a name-based (MD5, version 3) UUID, so the same input always
     * gives the same UUID.
     */
    public static String getDeviceUuid() {
        String stringProperty = null;
        String string;
        String deviceId = null;
        UUID uuid;

        // getDeviceId and getLine1Number need the phone-state permission on Android.
        TelephonyManager telephonyManager = (TelephonyManager) App.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.getLine1Number();
        deviceId = telephonyManager.getDeviceId();
        stringProperty = Secure.getString(App.getInstance().getContentResolver(), Secure.ANDROID_ID);

        if (deviceId != null) {
            string = deviceId;
        }
        else if (deviceId == null && !stringProperty.equals(decode((byte)encodedStrings[5],  (byte)encodedStrings[8],  (byte)encodedStrings[5]).intern())) {
            string = stringProperty;
        }
        else {
            string = null;
        }
        try {
            // The UUID stays the same across calls for as long as the chosen identifier does not
            // change.
            uuid = UUID.nameUUIDFromBytes(string.getBytes("utf8"));
        } catch(Exception ex) {
            uuid = null;
        }

        return uuid == null ? null : uuid.toString();
    }

   /**
    * Get the user's telephone number, as registered at their cell provider.
    * @return Returns null if no phone number returned from cell provider.
    */

   public static String getNormalizedPhoneNumber() {
      String rawPhoneNumber = null;
      TelephonyManager telephonyService = (TelephonyManager) App.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
      rawPhoneNumber = telephonyService.getLine1Number();

      if ((null != rawPhoneNumber) && (rawPhoneNumber.length() > 3)) {

         if (rawPhoneNumber.startsWith("+")) {
            // Strip the leading "+".
            rawPhoneNumber = rawPhoneNumber.substring(1);

         } else if (rawPhoneNumber.startsWith("00")) {
            // Strip the first two zeroes.
            rawPhoneNumber = rawPhoneNumber.substring(2);
         }

         rawPhoneNumber = NetworkUtils.digitsOnly(rawPhoneNumber);
      }
      return rawPhoneNumber;
   }

   /**
    * Determine whether the phone number returned from the provider has a country or internation prefix.
    * @return Returns true if the user's phone number has a '+' or '00'-style country prefix, false if not.
    * Also returns false if no phone number could be found or too few digits.
    */

   public static boolean hasCountryPrefix() {

      String phoneNumber = null;
      boolean prefixFound = false;
      TelephonyManager telephonyManager = (TelephonyManager) App.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
      phoneNumber = telephonyManager.getLine1Number();

      if ((null != phoneNumber) && (phoneNumber.length() > 3)) {
         if (phoneNumber.startsWith("+")) {
            prefixFound = true;
         } else if (phoneNumber.startsWith("00")) {
            prefixFound = true;
         }
      }
      return prefixFound;
   }

    /**
     * Unify a SHA-1 method under a class.
     * @param text string input to hash.
     * @return Hashed text.
     */
    public static String sha1Hex( String text )
    {
        // A device without a usable identifier has no UUID; its hash is null too.
        if ( text == null ) {
            return null;
        }
        MessageDigest messageDigest = null;

        try {
            messageDigest = MessageDigest.getInstance( "SHA-1" );
        } catch( NoSuchAlgorithmException e ) { }
        messageDigest.reset( );
        byte[ ] buffer = messageDigest.digest( text.getBytes( ) );
        return String.format( "%0" + ( buffer.length * 2 ) + "X", new BigInteger( 1, buffer ) );
    }

   /**
    * Determines MCC and MNC and reports the requested one, or zero if unknown.
    * @param mccOrMnc Type to ask.
    * @param callback For return.
    */

   public static void reportMccMnc(String mccOrMnc, ToggleCallback callback) {

      int mcc = 0;
      int mnc = 0;
      String networkOperator;
      boolean servingNetwork = false;

      try {
         TelephonyManager mTelephonyManager = (TelephonyManager) App.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
         networkOperator = mTelephonyManager.getNetworkOperator();

         if(networkOperator.equals("")) {
            // An empty operator string, e.g. with no network, reports 0 with servingNetwork false.
            servingNetwork = false;
         }
         else {
            servingNetwork = true;
            mcc = Integer.parseInt(networkOperator.substring(0, 3));
            // The MNC loses any leading zero: "01" becomes 1.
            mnc = Integer.parseInt(networkOperator.substring(3));
         }

      }
      catch (Exception networkOperatorRequestError) { }

      // A mccOrMnc that matches neither name makes no callback.
      if (mccOrMnc.equals(decode((byte)encodedStrings[6],  (byte)encodedStrings[16],  (byte)encodedStrings[6]).intern())) {
         callback.onToggle(mcc, servingNetwork);
      }
      else if (mccOrMnc.equals(decode((byte)encodedStrings[6],  (byte)encodedStrings[5],  (byte)encodedStrings[6]).intern())) {
         callback.onToggle(mnc, servingNetwork);
      }

   }

   /**
    * Builds a string of length 3 + 13 * flow. The index starts at paste + 4 and moves forward
    * before each table read.
    */
   private static String decode(short flow, int paste, byte cats)
   {
      byte[] idx = encodedStrings;
      int i = 109 - cats * 52;
      int j = 0;
      byte[] bytes = new byte[3 + 13 * flow];
      int index = (paste + 4);

      if (idx == null)
      {
         i = index + -i + 1;
      }

      do
      {
         bytes[j++] = (byte)i;
         index += 1;

         if (j == bytes.length)
            return new String(bytes, 0);

         i = i + -idx[index] + 1;
      }
      while (true);

   }

}
