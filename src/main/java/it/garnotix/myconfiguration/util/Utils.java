/*
 * Static helpers that build readable labels for policy masks and cashless addresses, join byte
 * arrays, blank the stored operator session, and send a file as an email attachment through any
 * app that handles a send intent.
 */
package it.garnotix.myconfiguration.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import it.garnotix.ble.core.util.ConstantsBLE;
import it.garnotix.myconfiguration.R;

import java.io.File;

public class Utils {
    private static final String LOG_TAG = "Utils";

    public static String getReadablePolicyMask(int policyMaskValue, Context context) {
        // Zero selects the policy_mask_all text. Any other value, negatives included, is inserted
        // as its decimal string, so 5 gives the group text filled with "5".
        if (policyMaskValue == 0)
            return context.getString(R.string.policy_mask_all);
        else
            return context.getString(R.string.policy_mask_group, String.valueOf(policyMaskValue));
    }

    public static String getReadablePolicyMaskWithText(int policyMask, Context context) {
        return context.getString(R.string.policy_mask_placeholder, getReadablePolicyMask(policyMask, context));
    }

    public static String getReadableCashlessAddress(String hexAddress) {
        // Lowercasing makes the match case-insensitive, so "0x10H" yields "1". Unknown addresses
        // come back unchanged in their original case, and a null argument throws
        // NullPointerException.
        switch (hexAddress.toLowerCase()) {
            case "0x10h":
                return "1";
            case "0x60h":
                return "2";
            default:
                return hexAddress;
        }
    }

    public static byte[] concatenate(byte[] headBytes, byte[] tailBytes) {
        // Head bytes come first, then tail bytes: {1, 2} and {3} give {1, 2, 3}. Either array may
        // be empty.
        byte[] result = new byte[headBytes.length + tailBytes.length];
        int i = 0;
        for (byte headByte : headBytes)
            result[i++] = headByte;
        for (byte tailByte : tailBytes)
            result[i++] = tailByte;
        return result;
    }

    public static void deleteUserData(AppCompatActivity activity) {
        Log.d(LOG_TAG, "Cancellazione dati operatore");
        // Opens the preferences file named in the BLE module's constants, private to the app.
        SharedPreferences sp = activity.getApplicationContext()
                .getSharedPreferences(ConstantsBLE.PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        //Clean operator
        editor.putString(Constants.SECRET, "");
        editor.putString(Constants.RESET_PACKET_V1, "");
        editor.putString(Constants.RESET_PACKET_V2, "");
        editor.putString(Constants.RESET_PACKET_V3, "");
        editor.putString(Constants.USER_EMAIL, "");
        editor.putString(Constants.USERNAME, "");
        editor.putString(Constants.USER_FIRST_NAME, "");
        editor.putString(Constants.USER_LAST_NAME, "");
        editor.putString(Constants.USER_MERCHANT_COMPANY_NAME, "");
        editor.putString(Constants.ACCESS_TOKEN, "");
        // -1 is stored here in place of a merchant id.
        editor.putInt(ConstantsBLE.MERCHANT_ID, -1);
        // apply updates the in-memory values at once and writes them to disk in the background.
        editor.apply();
    }

    public static void sendEmailWithAttachment(AppCompatActivity activity, String recipient, String subject, String text, File fileAttachment) {
        // A missing or unreadable file only shows a toast; no intent is sent.
        if (!fileAttachment.exists() || !fileAttachment.canRead()) {
            ToastManager.showCustomToast(R.string.fileNotExists, activity);
            return;
        }

        // The authority must match a FileProvider declared in the manifest, and the file must lie
        // in one of its configured paths, otherwise getUriForFile throws IllegalArgumentException.
        Uri attachmentUri = FileProvider.getUriForFile(activity, "it.garnotix.myconfiguration.provider", fileAttachment);

        Intent intentEmail = new Intent(Intent.ACTION_SEND);
        // The wildcard type lets any app that accepts a sent stream be offered.
        intentEmail.setType("*/*");

        intentEmail.putExtra(Intent.EXTRA_EMAIL, new String[]{recipient});
        intentEmail.putExtra(Intent.EXTRA_SUBJECT, subject);
        intentEmail.putExtra(Intent.EXTRA_TEXT, text);
        intentEmail.putExtra(Intent.EXTRA_STREAM, attachmentUri);

        // If no app handles the intent, the method returns without showing any message.
        if (intentEmail.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intentEmail);
        }

    }
}
