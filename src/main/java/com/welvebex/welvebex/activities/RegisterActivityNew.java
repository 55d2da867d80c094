/*
 * Registers a chat user under a chosen nickname. onClick checks the name, URI-encodes and
 * base64-encodes it, and sends it through RemoteRequestTask, whose outcome goes to
 * RegisterResultHandler. showAgreementDialog and startGcmRegistration continue the flow.
 * RegisterTask then posts the final form, stores the key from the JSON reply, pushes the profile
 * with UpdateProfileTask, saves default settings and opens MainActivity. Most request field names
 * and values, and the retry types that showAlert matches, are built at run time by decode from the
 * DATA and TASK_DATA tables. The static activityContext lets RegisterTask close whichever instance
 * is current.
 */
package com.welvebex.welvebex.activities;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.welvebex.welvebex.App;
import com.welvebex.welvebex.R;

import java.util.ArrayList;
import java.util.List;

import app.chat.ActionBarHeader;
import app.chat.AppUtils;
import app.chat.ChatConstants;
import app.chat.ChatDatabase;
import app.chat.ConfirmDialogListener;
import app.chat.DialogUtils;
import app.chat.GcmRegistrar;
import app.chat.NetworkUtils;
import app.chat.PasswordLengthWatcher;
import app.chat.RegisterActivityListener;
import app.chat.RegisterDialogListener;
import app.chat.RegisterResultHandler;
import app.chat.RegistrationStarter;
import app.chat.RemoteRequestTask;
import app.chat.UpdateProfileTask;
import app.chat.UserPrefs;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivityNew extends SherlockFragmentActivity implements View.OnClickListener {
    /**
     * Static and reassigned in every onCreate, so it points at the most recently created
     * instance until that instance is destroyed. handleResult finishes the screen through it.
     */
    public static Context activityContext;
    /**
     * Delta table for the outer decode. Each call picks where in it to start reading, how many
     * bytes to produce and the value of the first byte.
     */
    private static final byte[] DATA = { 0, -41, -58, -61, 14, -1, -1, -9, 0, 16, -12, -1, 6, 0, -4, 3, 12, 14, -10, 8, 6, 3, 15, -12, 10, 6, 1, 11, 1, 14, -1, -1, -9, 0, 16, -12, -1, 6, -3, 15, -12, -3, 18, -12, 6, 5, 7, -8, 1, 11, 3, -6, 6, -4, -3, 14, -14, 3, -6, 0, 12, 0, -16, 3, -4, 10, 12, 8, -17, 12, -2, 7, -19, 11, 3, -6, -6, 6, -1, 14, -14, 3, -6, -1, -16, 12, -5, 2, 1 };
    private static int dataSeed = 177;
    public UserPrefs prefs;
    DisplayImageOptions imageOptions;
    ChatDatabase database;
    String nickName;
    boolean updateName;
    Activity activity;
    public TextView nickNameCount;
    private Button registerButton;
    private EditText nickNameInput;
    /**
     * Field initializers run before the constructor body, and the static DATA is already set by
     * then, so firstKey can be decoded here like the fields filled in the constructor.
     */
    private String firstKey = decode((byte) DATA[0], (byte) DATA[12], (byte) -DATA[68]);
    private String secondKey;
    private String thirdKey;
    private String fourthKey;
    private String fifthKey;
    private String sixthKey;
    private String phoneKey;
    private String seventhKey;
    private String eighthKey;
    public String firstRetryType;
    public String secondRetryType;
    public String thirdRetryType;
    public String fourthRetryType;
    public String firstValue;
    public String secondValue;
    /**
     * The SIM's MCC and MNC as decimal text, set by RegistrationStarter's listeners before
     * RegisterTask sends them.
     */
    public String keyEight;
    public String keyNine;
    String tag;

    /**
     * Fills the decoded fields, taking each call's arguments from DATA entries. Several calls OR a
     * mask into the length value to form the start offset. secondKey and thirdKey share seed and
     * length and differ only in where their deltas are read. firstValue and secondValue come from
     * identical calls, so they hold equal, interned strings.
     */
    public RegisterActivityNew() {
        byte secondSeed = (byte) DATA[19];
        byte secondLastIndex = (byte) DATA[87];
        this.secondKey = decode(secondSeed, secondLastIndex, (byte) (secondLastIndex | 0x15));
        byte thirdSeed = (byte) DATA[19];
        byte thirdLastIndex = (byte) DATA[87];
        this.thirdKey = decode(thirdSeed, thirdLastIndex, (byte) (thirdLastIndex | 0x35));
        byte fourthSeed = (byte) (DATA[4] - 1);
        byte fourthLastIndex = (byte) DATA[12];
        this.fourthKey = decode(fourthSeed, fourthLastIndex, (byte) (fourthLastIndex | 0x39));
        byte fifthLastIndex = (byte) DATA[12];
        this.fifthKey = decode(20, fifthLastIndex, (byte) (fifthLastIndex | 0x49));
        this.sixthKey = decode((byte) -DATA[68], (byte) DATA[12], (short) 57);
        this.phoneKey = "phonenbrr";
        this.seventhKey = decode((byte) DATA[26], (byte) DATA[45], (short) 40);
        byte eighthSeed = (byte) DATA[15];
        byte eighthLastIndex = (byte) -DATA[14];
        this.eighthKey = decode(eighthSeed, eighthLastIndex, (byte) (eighthLastIndex | 9));
        this.firstRetryType = decode((byte) DATA[87], (byte) DATA[24], (short) 69);
        this.secondRetryType = decode((byte) DATA[15], (byte) DATA[22], (short) 25);
        this.thirdRetryType = decode((byte) DATA[15], (byte) (DATA[4] - 1), (byte) DATA[0]);
        this.fourthRetryType = decode((byte) DATA[87], (byte) DATA[24], (short) 45);
        byte firstValueLastIndex = (byte) DATA[0];
        this.firstValue = decode(69, firstValueLastIndex, (byte) (firstValueLastIndex | 0x4f));
        byte secondValueLastIndex = (byte) DATA[0];
        this.secondValue = decode(69, secondValueLastIndex, (byte) (secondValueLastIndex | 0x4f));
        this.tag = RegisterActivityNew.class.getSimpleName();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_login_registration);
        this.nickNameInput = (EditText) findViewById(R.id.register_nick_name);
        this.nickNameCount = (TextView) findViewById(R.id.textView_nicknamecount);
        this.registerButton = (Button) findViewById(R.id.register_button);
        this.registerButton.setOnClickListener(this);
        this.updateName = getIntent().getBooleanExtra("UpdateName", false);
        this.prefs = new UserPrefs(this);
        this.database = ChatDatabase.getInstance(this);
        this.activity = this;
        setupActionBar();
        activityContext = this;
        // The launcher icon is the placeholder while loading and on failure. Images are cached in
        // memory and on disk, scaled exactly, decoded as 16-bit RGB_565 bitmaps and faded in over
        // 300 ms.
        this.imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_launcher).showImageOnFail(R.drawable.ic_launcher).cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(300)).build();
        this.nickNameInput.addTextChangedListener(new PasswordLengthWatcher(this));
    }

    @Override
    public void onClick(View view) {
        // Only the register button is handled. A name passes when it is not made only of
        // Arabic-Indic digits, passes isValidName and has 3 to 20 characters. For example, "ab"
        // fails on length, "12345" fails isValidName and "Sam_7" passes.
        switch (view.getId()) {
            case R.id.register_button:
                this.nickName = this.nickNameInput.getText().toString();
                if (!isArabicDigits(this.nickName) && isValidName(this.nickName) && this.nickName.length() >= 3 && this.nickName.length() <= 20) {
                    String str = this.nickName;
                    try {
                        // Uri.encode percent-escapes the name before base64 encoding; if it threw,
                        // the raw name would be sent instead.
                        str = Uri.encode(str);
                    } catch (Exception e) {
                    }
                    // Progress stays visible after this return; nothing on this path hides it.
                    App.getInstance().showProgress((Context) this);
                    new RemoteRequestTask(AppUtils.base64Encode(str), this, new RegisterResultHandler(this)).execute(new String[0]);
                    return;
                }
                // A rejected name hides any progress and shows the validation alert with an empty
                // type, which gives it a plain OK button.
                App.getInstance().hideProgress();
                showAlert(getResources().getString(R.string.error), getResources().getString(R.string.nameVadidation), "");
                return;
            default:
                return;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static only while it still refers to this instance, so destroying an older
        // screen does not drop the reference to a newer one.
        if (activityContext == this) {
            activityContext = null;
        }
    }

    /**
     * True only when the whole string is one or more Arabic-Indic digits (U+0660 to U+0669). An
     * empty string, or one mixing in any other character, gives false.
     */
    public static boolean isArabicDigits(String str) {
        if (str.matches("[\u0660-\u0669]+")) {
            return true;
        }
        return false;
    }

    /**
     * Rejects names of two characters or fewer, names made only of ASCII digits, and names
     * containing any of ' % ` backslash " & / < : ; ( ) > @ +. Other characters, including spaces
     * and non-Latin letters, pass, so "a b" is accepted.
     */
    public static boolean isValidName(String str) {
        if (str.length() <= 2) {
            return false;
        }
        if (str.matches("[0-9]+")) {
            return false;
        }
        if (str.contains("'")) {
            return false;
        }
        if (str.contains("%")) {
            return false;
        }
        if (str.contains("`")) {
            return false;
        }
        if (str.contains("\\")) {
            return false;
        }
        if (str.contains("\"")) {
            return false;
        }
        if (str.contains("&")) {
            return false;
        }
        if (str.contains("/")) {
            return false;
        }
        if (str.contains("<")) {
            return false;
        }
        if (str.contains(":")) {
            return false;
        }
        if (str.contains(";")) {
            return false;
        }
        if (str.contains("(")) {
            return false;
        }
        if (str.contains(")")) {
            return false;
        }
        if (str.contains("<")) {
            return false;
        }
        if (str.contains(">")) {
            return false;
        }
        if (str.contains("@")) {
            return false;
        }
        if (str.contains("+")) {
            return false;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Only sets a cancelled result. Because super.onBackPressed is not called, the back key
        // does not close this screen.
        setResult(0, new Intent());
    }

    public void showAlert(String str, String str2, String str3) {
        // The third argument picks the button. An empty string gives OK. One of the four retry
        // types hides progress and adds a retry button whose ConfirmDialogListener receives that
        // type. "alreadytaken" gives OK, and any other value shows the dialog with no button. str3
        // must not be null, since equals is called on it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(str);
        builder.setMessage(str2);
        if (str3.equals("")) {
            builder.setNeutralButton(getResources().getString(R.string.OK), null);
        } else if (str3.equals(this.firstRetryType) || str3.equals(this.secondRetryType) || str3.equals(this.fourthRetryType) || str3.equals(this.thirdRetryType)) {
            App.getInstance().hideProgress();
            builder.setPositiveButton(getResources().getString(R.string.key_retry), new ConfirmDialogListener(this, str3));
        } else if (str3.equals("alreadytaken")) {
            builder.setNeutralButton(getResources().getString(R.string.OK), null);
        }
        // builder.show() returns the displayed dialog, which is passed on so its divider can be
        // recolored.
        DialogUtils.applyDividerColor(this, builder.show());
    }

    /**
     * Asks the user to accept the terms and conditions once the nickname is free. Accepting starts
     * the push registration, whose token RegistrationStarter passes to RegisterTask; declining
     * hides the progress and leaves the user on this screen.
     */
    public void showAgreementDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.terms_condition));
        builder.setMessage(getResources().getString(R.string.agree_terms));
        builder.setCancelable(false);
        builder.setPositiveButton(getResources().getString(R.string.dlg_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startGcmRegistration();
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.dlg_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                App.getInstance().hideProgress();
            }
        });
        DialogUtils.applyDividerColor(this, builder.show());
    }

    public void startGcmRegistration() {
        // The registrar object is not kept, so any work it does starts from its constructor, with
        // RegistrationStarter as its callback.
        new GcmRegistrar(this.activity, new RegistrationStarter(this));
    }

    public void setupActionBar() {
        // Builds the custom action bar titled with chat_setup and passes RegisterActivityListener
        // for its events.
        new ActionBarHeader(this, getSupportActionBar(), getResources().getString(R.string.chat_setup), null, null, 0, new RegisterActivityListener(this));
    }

    // Rebuilds a string from the encoded table.
    private static String decode(int seed, byte lastIndex, short offset) {
        // Produces lastIndex + 1 bytes. The first is 117 - seed; each next one is the previous
        // minus DATA[position] plus 1, with position starting at offset + 4. For example,
        // lastIndex 2 and offset 10 read DATA[14] and DATA[15] to build three bytes. lastIndex
        // must be 0 or more, and offset + 3 + lastIndex must stay below DATA.length, or an array
        // access throws.
        int value = 117 - seed;
        int index = 0;
        byte[] data = DATA;
        int length = lastIndex + 1;
        int position = offset + 4;
        byte[] result = new byte[length];
        if (data == null) {
            value = length + -position++ + 1;
        }
        while (true) {
            int current = index;
            index++;
            result[current] = (byte) value;
            if (index == length) {
                // The String(byte[], int) constructor uses each byte as the low 8 bits of a char
                // with high byte 0, so results hold only chars 0 to 255. intern returns the pooled
                // instance, so repeated calls yield the same object.
                return new String(result, 0).intern();
            }
            byte delta = data[position];
            position++;
            value = value + -delta + 1;
        }
    }

    /**
     * This is an inner, non-static task, so it can reach the activity's prefs, nickname and
     * alerts. execute must get at least six strings; index 3 is sent as phonenbrr, and the others
     * fill decoded fields. onPreExecute resets state, doInBackground posts off the main thread and
     * onPostExecute hands the reply to handleResult.
     */
    public class RegisterTask extends AsyncTask {
        /**
         * Delta table for the task's own decode, which adds deltas where the outer one subtracts
         * them.
         */
        private static final byte[] TASK_DATA = { 35, 15, 127, 85, -14, 10, -8, -6, -3, -15, 12, -10, -6, -1, -11, -1, -6, -5, -7, 8, -1, 0, -12, 2, -1, 16, -3, -2, -66, 0, 16, -3, 4, -10, -12, -7, 19, -8, 17, -12, 2, -7, 19, 11, -1, -5, 2, -58, -12, -1, 71, -1, -1, -74, 75, -26, 12, -8, 7, -1, -13, -3, 10, -1, -63, 52, 11, -3, -52, -7, -1, -1, -6, 55, 17, -13, -63, 35, 2, -40, 35, 2, -40, 1, 16, -12, 5, -2, -1 };
        /**
         * Declared before KEY_FIELD, so it already holds 43 when KEY_FIELD's initializer reads it.
         * Static initializers run in text order, and moving it below would make that call see 0.
         */
        private static int factor = 43;
        /** The field of the registration reply that holds the new user's key. */
        static final String KEY_FIELD = decode((byte) TASK_DATA[5], (byte) (factor + 5), (byte) (factor - 5));
        String response;
        List<NameValuePair> params;
        /**
         * Set by doRegister on any exception and checked first in handleResult.
         */
        boolean failed = false;

        @Override
        protected Object doInBackground(Object... objArr) {
            return doRegister((String[]) objArr);
        }

        @Override
        protected void onPostExecute(Object obj) {
            handleResult((String) obj);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A fresh list per run keeps pairs from being appended to an earlier request's.
            this.params = new ArrayList<>();
            this.failed = false;
        }

        /**
         * Builds nine form pairs in this order and posts them with NetworkUtils.postForm to a
         * decoded address. Inside RegisterTask, decode resolves to the task's own method, which
         * shadows the outer one, so every decoded name and value here comes from TASK_DATA. Any
         * exception, including a too-short strArr, sets failed and leaves response null.
         */
        protected String doRegister(String... strArr) {
            try {
                byte firstOffset;
                byte firstValueSeed;
                this.params.add(new BasicNameValuePair(decode((byte) (TASK_DATA[36] + 1), firstOffset = (byte) TASK_DATA[21], (byte) (firstOffset | 0x22)),
                        decode(firstValueSeed = (byte) (TASK_DATA[36] + 1), (byte) (firstValueSeed | 0x28), (byte) (factor & 0xf6))));
                this.params.add(new BasicNameValuePair(decode((byte) TASK_DATA[19], 69, (byte) (factor - 5)), strArr[0]));
                byte thirdSeed;
                byte thirdOffset;
                this.params.add(new BasicNameValuePair(decode(thirdSeed = (byte) TASK_DATA[19], thirdOffset = (byte) (thirdSeed | 0x36), (byte) (thirdOffset & 0xe7)),
                        strArr[1]));
                byte fourthOffset;
                // This value and the one in the next pair use the same length and offset, so they
                // read the same deltas and differ only in their first byte. Each byte of the
                // seed-67 string is two above the matching byte of the seed-69 one.
                this.params.add(new BasicNameValuePair(decode((byte) TASK_DATA[38], fourthOffset = (byte) (TASK_DATA[73] - 1), (byte) (fourthOffset & 0xeb)),
                        decode(67, (byte) TASK_DATA[21], (byte) -TASK_DATA[79])));
                this.params.add(new BasicNameValuePair(decode((byte) TASK_DATA[21], (byte) TASK_DATA[54], (byte) (factor & 0xf6)),
                        decode(69, (byte) TASK_DATA[21], (byte) -TASK_DATA[79])));
                byte sixthSeed;
                this.params.add(new BasicNameValuePair(decode(sixthSeed = (byte) TASK_DATA[83], (byte) (sixthSeed | 0x42), (byte) TASK_DATA[0]), strArr[4]));
                byte seventhOffset;
                this.params.add(new BasicNameValuePair(decode((byte) -TASK_DATA[60], seventhOffset = (byte) (factor + 3), (byte) (seventhOffset & 0xf3)), strArr[2]));
                this.params.add(new BasicNameValuePair("phonenbrr", strArr[3]));
                byte ninthSeed;
                this.params.add(new BasicNameValuePair(decode(ninthSeed = (byte) -TASK_DATA[8], (byte) (ninthSeed | 0x4c), (byte) (TASK_DATA[0] + 1)), strArr[5]));
                this.response = NetworkUtils.postForm(RegisterActivityNew.this, decode((byte) -TASK_DATA[60], (byte) -TASK_DATA[79], (byte) TASK_DATA[21]), this.params);
            } catch (Exception e) {
                this.failed = true;
            }
            return this.response;
        }

        /**
         * Runs on the main thread with the reply. A failed request, a reply that is not JSON, one
         * lacking KEY_FIELD, or one carrying the rejected value all end in the same
         * registration-failed alert. That alert uses the second retry type, which offers a retry
         * button.
         */
        protected void handleResult(String str) {
            super.onPostExecute(str);
            if (this.failed) {
                App.getInstance().hideProgress();
                RegisterActivityNew.this.showAlert(RegisterActivityNew.this.getResources().getString(R.string.key_reg_failed), RegisterActivityNew.this.getResources().getString(R.string.key_reg_failed), RegisterActivityNew.this.secondRetryType);
                return;
            }
            try {
                JSONObject jSONObject = new JSONObject(str);
                // A missing field is turned into a JSONException so it shares the catch below with
                // unparseable replies.
                if (jSONObject != null && jSONObject.has(KEY_FIELD)) {
                    String string = jSONObject.getString(KEY_FIELD);
                    // The key is stored only when it is present and differs from the decoded
                    // value. Otherwise nothing is saved and the failure alert is shown.
                    if (string != null && !string.equals(decode(69, (byte) TASK_DATA[21], (byte) -TASK_DATA[79]))) {
                        // The key is written first because the UpdateProfileTask call below reads
                        // it back through getTableKeyA.
                        RegisterActivityNew.this.prefs.setTableKeyA(string);
                        RegisterActivityNew.this.prefs.saveCredentials(RegisterActivityNew.this.nickName, string, decode(69, (byte) TASK_DATA[21], (byte) -TASK_DATA[79]));
                    } else {
                        throw new JSONException("registration key missing");
                    }
                } else {
                    throw new JSONException("registration key missing");
                }
            } catch (JSONException e) {
                App.getInstance().hideProgress();
                RegisterActivityNew.this.showAlert(RegisterActivityNew.this.getResources().getString(R.string.key_reg_failed), RegisterActivityNew.this.getResources().getString(R.string.key_reg_failed), RegisterActivityNew.this.secondRetryType);
                return;
            }
            // Sends fourteen strings: the stored key, then thirteen ChatConstants fields. keyName
            // goes only here, not to saveProfile. The two calls list status, photo and language in
            // different orders, so each must keep its own order.
            new UpdateProfileTask(RegisterActivityNew.this, new RegisterDialogListener(this))
                    .execute(new String[]{RegisterActivityNew.this.prefs.getTableKeyA(), ChatConstants.keyName, ChatConstants.keyNumber,
                    ChatConstants.keyHash, ChatConstants.keyQbid, ChatConstants.keyNickname, ChatConstants.keyGender,
                    ChatConstants.keyAge, ChatConstants.keyCountry, ChatConstants.keyCity, ChatConstants.keyInterests,
                    ChatConstants.keyStatus, ChatConstants.keyPhoto, ChatConstants.keyLanguage});
            RegisterActivityNew.this.prefs.saveProfile(ChatConstants.keyNumber, ChatConstants.keyHash, ChatConstants.keyQbid,
                    ChatConstants.keyNickname, ChatConstants.keyGender, ChatConstants.keyAge, ChatConstants.keyCountry,
                    ChatConstants.keyCity, ChatConstants.keyInterests, ChatConstants.keyLanguage, ChatConstants.keyStatus,
                    ChatConstants.keyPhoto);
            // Voice alert, vibrate alert and the registered flag all get the same seed-68 decoded
            // value.
            RegisterActivityNew.this.prefs.setVoiceAlert(decode(68, (byte) TASK_DATA[21], (byte) -TASK_DATA[79]));
            RegisterActivityNew.this.prefs.setVibrateAlert(decode(68, (byte) TASK_DATA[21], (byte) -TASK_DATA[79]));
            RegisterActivityNew.this.prefs.setAlertMode("Always Alert");
            RegisterActivityNew.this.prefs.setIsUserRegistered(decode(68, (byte) TASK_DATA[21], (byte) -TASK_DATA[79]));
            App.getInstance().hideProgress();
            Intent intent = new Intent(RegisterActivityNew.this, MainActivity.class);
            RegisterActivityNew.this.startActivity(intent);
            // Finishes through the static reference, which onDestroy clears, so the check skips
            // finishing once that screen is gone.
            if (RegisterActivityNew.activityContext != null) {
                ((Activity) RegisterActivityNew.activityContext).finish();
            }
        }

        // Rebuilds a string from the encoded table.
        private static String decode(int seed, int offsetCode, short lengthCode) {
            // Produces 41 - lengthCode bytes starting at 117 - seed. Each next byte is the
            // previous plus TASK_DATA[position] plus 1, with position starting at 83 - offsetCode.
            // For instance, offsetCode 69 and lengthCode 38 give three bytes built from
            // TASK_DATA[14] and TASK_DATA[15]. lengthCode must be at most 40, and every read must
            // stay inside TASK_DATA.
            byte[] data = TASK_DATA;
            int position = 83 - offsetCode;
            int length = 41 - lengthCode;
            int value = 117 - seed;
            int index = -1;
            byte[] result = new byte[length];
            int last = length - 1;
            if (data == null) {
                value = last + position++ + 1;
            }
            while (true) {
                index++;
                result[index] = (byte) value;
                if (index == last) {
                    return new String(result, 0).intern();
                }
                byte delta = data[position];
                position++;
                value = value + delta + 1;
            }
        }
    }
}
