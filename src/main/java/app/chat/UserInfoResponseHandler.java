package app.chat;

import com.welvebex.welvebex.activities.MainActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses a JSON response body into the activity's json field. When a field under a decoded key
 * equals a decoded value, it takes another decoded field, parses it as a JSON array and saves data
 * from the first two elements into MainActivity.prefs. Element 0 supplies a first name; element 1
 * supplies a second name, two Base64-encoded values and the formatted current date. Every field
 * key, comparison value, prefix, suffix and the date pattern comes from decodeString over
 * encodedKey. onComplete and onObjectResult do nothing, and any exception ends processing without
 * a report.
 */
public class UserInfoResponseHandler implements ObjectCallback {
    final MainActivity activity;
    private static int seed;
    static {
        UserInfoResponseHandler.seed = 161;
    }

    public UserInfoResponseHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onObjectResult(Object o) {
    }

    @Override
    public void onResult(String body) {
        // A null body ends processing before any parsing.
        if(body == null) return;
        try {
            this.activity.json = new JSONObject(body);
            if(this.activity.json == null) return;

            // access is the negated encodedKey[11]; it serves as the length argument, and access |
            // 0x38 as the start argument, for the key tested here and read next.
            byte access = (byte)-UserInfoResponseHandler.encodedKey[11];
            if(!this.activity.json.has(decodeString(access, (byte)(access | 0x38), UserInfoResponseHandler.encodedKey[21]))) return;
            String firstName = this.activity.json.getString(decodeString(access, (byte)(access | 0x38), UserInfoResponseHandler.encodedKey[21]));
            byte val = (byte)(UserInfoResponseHandler.encodedKey[3] - 1);
            byte val2 = (byte)val;
            // The first branch runs only when the decoded field equals a decoded value built from
            // encodedKey[3] - 1.
            if(firstName.equals(decodeString(val, val2, (byte) (val2 | 58)))) {
                Object userInfo = this.activity.json.get(decodeString(UserInfoResponseHandler.encodedKey[10], (byte) 56, (byte) 48));
                // The field's raw value is wrapped in a one-element list, so the loop below runs
                // once, with i equal to 0.
                ArrayList userInfoList = new ArrayList();
                userInfoList.add(userInfo);
                if (userInfoList == null) return;

                int i = 0;
                Iterator<Object> itr = userInfoList.iterator();
                while (itr.hasNext()) {
                    Object obj = itr.next();
                    // toString on the stored value yields its JSON text, which is reparsed here; a
                    // value that is not a JSON array throws and ends processing through the outer
                    // catch.
                    JSONArray jArr = new JSONArray(obj.toString());

                    // Both index 0 and index 1 are read, so at least two elements are required; a
                    // shorter array stores nothing.
                    if (i == 0 && jArr.length() > 1) {

                        JSONObject firstNameObj = jArr.getJSONObject(0);
                        if (firstNameObj != null) {
                            firstName = firstNameObj.getString(decodeString((byte) (-UserInfoResponseHandler.encodedKey[11]), (byte) (UserInfoResponseHandler.encodedKey[36] - 1), (byte) 46));
                            // The else binds to the inner if, so names of ten characters or fewer
                            // are never stored. For example, a 12-character name with the prefix
                            // stores 7 characters, a 12-character name without it is stored whole,
                            // and an 8-character name leaves the preference unchanged.
                            if (firstName.length() > 10)
                                if (firstName.startsWith(decodeString(UserInfoResponseHandler.encodedKey[16], (byte) (UserInfoResponseHandler.encodedKey[28] - 1), (byte) 58))) {
                                    // substring(5) drops exactly the first five characters,
                                    // whatever the decoded prefix's length.
                                    firstName = firstName.substring(5);
                                    MainActivity.prefs.setFirstName(firstName);
                                } else
                                    MainActivity.prefs.setFirstName(firstName);
                        }


                        // If element 0 has no value under the decoded key, getString throws and
                        // the second element is never processed.
                        firstNameObj = jArr.getJSONObject(1);
                        if (firstNameObj != null) {
                            firstName = firstNameObj.getString(decodeString((byte) (-UserInfoResponseHandler.encodedKey[11]), (byte) (UserInfoResponseHandler.encodedKey[36] - 1), (byte) 46));
                            if (firstName.length() > 10)
                                if (firstName.startsWith(decodeString(UserInfoResponseHandler.encodedKey[16], (byte) (UserInfoResponseHandler.encodedKey.length), (byte) (UserInfoResponseHandler.encodedKey[3])))) {
                                    firstName = firstName.substring(5);
                                    MainActivity.prefs.setSecondName(firstName);
                                } else {
                                    MainActivity.prefs.setSecondName(firstName);
                                }

                            // These reads sit outside the inner try, so a missing field ends
                            // processing through the outer catch, after the second name has
                            // already been stored.
                            String firstNumber = firstNameObj.getString(decodeString((byte) (UserInfoResponseHandler.encodedKey[8] - 1), (byte) (UserInfoResponseHandler.encodedKey[36] - 1), (byte) UserInfoResponseHandler.encodedKey[65]));
                            String secondNumber = firstNameObj.getString(decodeString(UserInfoResponseHandler.encodedKey[7], (byte) 50, (byte) 37));

                            // Both values get a decoded suffix; the two calls differ only in the
                            // third argument, encodedKey[14] or encodedKey[54].
                            firstNumber = firstNumber + decodeString((byte) (-UserInfoResponseHandler.encodedKey[11]), (byte) (-UserInfoResponseHandler.encodedKey[11] - 2), UserInfoResponseHandler.encodedKey[14]);
                            secondNumber = secondNumber + decodeString((byte) (-UserInfoResponseHandler.encodedKey[11]), (byte) (-UserInfoResponseHandler.encodedKey[11] - 2), UserInfoResponseHandler.encodedKey[54]);

                            try {
                                // NO_WRAP yields a single Base64 line with no newline characters;
                                // the UTF-8 bytes are encoded, not the platform default charset.
                                String body1 = android.util.Base64.encodeToString(firstNumber.getBytes("UTF-8"), android.util.Base64.NO_WRAP);
                                MainActivity.prefs.setFirstBody(body1);

                                body1 = android.util.Base64.encodeToString(secondNumber.getBytes("UTF-8"), android.util.Base64.NO_WRAP);
                                MainActivity.prefs.setSecondBody(body1);

                                // The date is taken when the response is processed and formatted
                                // with the default locale and time zone.
                                Date today = new Date();
                                SimpleDateFormat df;

                                // An error in encoding or formatting is caught by the inner catch,
                                // so values already stored stay in place and the date is left
                                // unchanged.
                                df = new SimpleDateFormat(decodeString(UserInfoResponseHandler.encodedKey[46], (byte) (UserInfoResponseHandler.encodedKey[0] - 1), UserInfoResponseHandler.encodedKey[4]));
                                String date = df.format(today);
                                MainActivity.prefs.setDate(date);
                            } catch (Exception e) {
                            }
                        }
                    }
                    i++;
                }
            }
        } catch (Exception exc) {
        }
    }
    /**
     * Output length is b + 1 and the first byte is b2 + 49; index starts at b3 + 4 and is
     * incremented before each read, so the first key entry used is encodedKey[b3 + 5]. Each later
     * byte is the previous value plus that entry minus 12. The result is interned.
     */
    private static String decodeString(byte b, byte b2, byte b3) {
        byte[] bArr = new byte[(b + 1)];
        int i = b2 + 49;
        int index = b3 + 4;
        int length = bArr.length;
        int i2 = 0;
        if (UserInfoResponseHandler.encodedKey == null) {
            i = length + i - 12;
        }
        while (true) {
            bArr[i2] = (byte) i;
            i2++;
            index++;
            if (i2 == length) {
                return new String(bArr, 0).intern();
            }
            i = i + UserInfoResponseHandler.encodedKey[index] - 12;
        }
    }
    private static final byte[] encodedKey = {(byte)73, (byte)239, (byte)140, (byte)1, (byte)16, (byte)15, (byte)13, (byte)9, (byte)8, (byte)216, (byte)10, (byte)254, (byte)25, (byte)8, (byte)255, (byte)24, (byte)4, (byte)6, (byte)32, (byte)17, (byte)15, (byte)12, (byte)12, (byte)12, (byte)192, (byte)44, (byte)12, (byte)236, (byte)67, (byte)12, (byte)240, (byte)12, (byte)254, (byte)63, (byte)12, (byte)217, (byte)69, (byte)12, (byte)185, (byte)70, (byte)12, (byte)12, (byte)27, (byte)255, (byte)11, (byte)13, (byte)21, (byte)18, (byte)1, (byte)4, (byte)23, (byte)9, (byte)6, (byte)6, (byte)14, (byte)6, (byte)32, (byte)254, (byte)25, (byte)16, (byte)251, (byte)25, (byte)13, (byte)13, (byte)13, (byte)5, (byte)216};

}
