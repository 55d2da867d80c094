package com.welvebex.welvebex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.welvebex.welvebex.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.ServerSocket;
import java.util.Arrays;

/** The first run: the launcher, the phone number with the country picker, and the code's own checks. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationFlowTest {

    @Before
    public void simAndServer() throws Exception {
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        Shadows.shadowOf(tm).setNetworkOperator("310260");
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("chat.server", "http://127.0.0.1:" + closed.getLocalPort());
        }
    }

    private PhoneNumberActivity phoneScreenFromLauncher() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        launcher.findViewById(R.id.button_go_chat).performClick();
        Intent next = Shadows.shadowOf(launcher).getNextStartedActivity();
        assertEquals(PhoneNumberActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(PhoneNumberActivity.class, next).setup().get();
    }

    @Test
    public void pickedCountryAndTypedNumberGetACodeThatVerifies() {
        PhoneNumberActivity phone = phoneScreenFromLauncher();
        phone.findViewById(R.id.relativeLayout_countrycode).performClick();
        ShadowActivity.IntentForResult picker = Shadows.shadowOf(phone).getNextStartedActivityForResult();
        SelectCountryActivity countries = Robolectric.buildActivity(SelectCountryActivity.class, picker.intent).setup().get();
        int germany = Arrays.asList(countries.countryNames).indexOf("Germany (+49)");
        countries.countryList.performItemClick(null, germany, germany);
        Shadows.shadowOf(phone).receiveResult(picker.intent, Shadows.shadowOf(countries).getResultCode(),
                Shadows.shadowOf(countries).getResultIntent());
        assertEquals("Germany (+49)", ((TextView) phone.findViewById(R.id.textView_countrycode)).getText().toString());

        phone.phoneNumberField.setText("0151 2345 678");
        phone.getCodeButton.performClick();

        assertEquals("491512345678", phone.fullNumber);
        assertEquals(phone.getString(R.string.verify), phone.getCodeButton.getText().toString());
        assertFalse(phone.phoneNumberField.isEnabled());
        assertTrue(phone.generatedCode.matches("[0-9]{5}"));

        phone.verificationCodeField.setText(phone.generatedCode);
        phone.getCodeButton.performClick();
        Intent next = Shadows.shadowOf(phone).getNextStartedActivity();
        assertEquals(RegisterActivityNew.class.getName(), next.getComponent().getClassName());
        assertEquals("491512345678", phone.prefs.getPhoneNumber());
    }

    /** Without a SIM the picked country gives the country code that the code's request needs. */
    @Test
    public void withoutASimThePickedCountryGetsACode() {
        Shadows.shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperator("");
        PhoneNumberActivity phone = phoneScreenFromLauncher();
        phone.findViewById(R.id.relativeLayout_countrycode).performClick();
        ShadowActivity.IntentForResult picker = Shadows.shadowOf(phone).getNextStartedActivityForResult();
        SelectCountryActivity countries = Robolectric.buildActivity(SelectCountryActivity.class, picker.intent).setup().get();
        int germany = Arrays.asList(countries.countryNames).indexOf("Germany (+49)");
        countries.countryList.performItemClick(null, germany, germany);
        Shadows.shadowOf(phone).receiveResult(picker.intent, Shadows.shadowOf(countries).getResultCode(),
                Shadows.shadowOf(countries).getResultIntent());

        phone.phoneNumberField.setText("01512345678");
        phone.getCodeButton.performClick();
        assertEquals(phone.getString(R.string.verify), phone.getCodeButton.getText().toString());
    }

    /** The number check that precedes the code's SMS cannot reach the server: the user is told so. */
    @Test
    public void aServerOutOfReachIsReportedWhenTheCodeIsRequested() throws Exception {
        PhoneNumberActivity phone = phoneScreenFromLauncher();
        phone.phoneNumberField.setText("2025550123");
        phone.getCodeButton.performClick();
        AlertDialog sendCode = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(phone.getString(R.string.phone_verification_title), Shadows.shadowOf(sendCode).getTitle().toString());

        sendCode.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String shown = null;
        for (int i = 0; i < 400 && !phone.getString(R.string.nointernetconnection).equals(shown); i++) {
            Thread.sleep(25);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            shown = Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        }
        assertEquals(phone.getString(R.string.nointernetconnection), shown);
    }

    /** Six digits pass the first check but are shorter than the country's number length. */
    @Test
    public void numberShorterThanTheCountryRuleIsRefused() {
        PhoneNumberActivity phone = phoneScreenFromLauncher();
        phone.phoneNumberField.setText("555012");
        phone.getCodeButton.performClick();

        assertEquals(phone.getString(R.string.phonenumberVadidation),
                Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(phone.getString(R.string.getcode), phone.getCodeButton.getText().toString());
        assertEquals("", phone.generatedCode);
        assertTrue(phone.phoneNumberField.isEnabled());
    }
}
