/*
 * Gets a SoundCloud access token through Android's AccountManager, stores it and returns to the
 * caller with RESULT_OK. onCreate asks for GET_ACCOUNTS when it is missing, and permissionPending
 * makes onResume wait until onRequestPermissionsResult has answered. Once the permission is in
 * place, onResume looks up the first SoundCloud account and starts a background thread running
 * tokenRunnable, or offers the SoundCloud app when there is no account. That thread blocks in
 * requestToken while a timeout dialog is posted on the main-thread handler, then either finishes
 * via finishWithToken or shows a toast.
 */
package com.evretra;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.widget.Toast;

import com.fenvatec.release.beta.R;
import com.soundcloud.api.Token;

import java.io.IOException;

import unnamed.BaseActivity;
import unnamed.DebugLog;
import unnamed.ManagedAlertDialog;
import unnamed.SharedFiles;

/**
 * Use your SoundCloud account via Account Manager
 */
@SuppressLint("Registered")
public class My_SoundcloudTokenActivity extends BaseActivity {

    /**
     * Self reference, used by the anonymous dialog listeners as the dialog context and to call
     * finish.
     */
    private My_SoundcloudTokenActivity activity;

    /**
     * Created in onCreate on the main thread, so runnables posted to it from the token thread,
     * such as the timeout, run on the main thread.
     */
    private Handler handler;
    private AccountManager accountManager;
    /**
     * Result of the account lookup in onResume; tokenRunnable looks the account up again instead
     * of reading this field.
     */
    private Account account;
    @SuppressWarnings("SpellCheckingInspection")
    private static final Uri marketUri = Uri.parse("market://details?id=com.soundcloud.android");

    /**
     * Set by each successful getAccount call, which also persists it through SharedFiles.
     */
    private String accountName;
    // true from the GET_ACCOUNTS request in onCreate until it is granted; a denial keeps it, as
    // onRequestPermissionsResult then shows its own dialog before the onResume that follows
    private boolean permissionPending;

    /**
     * Runs off the main thread, because blockingGetAuthToken blocks until the authenticator
     * answers and must not be called on the main thread.
     */
    private final Runnable tokenRunnable = new Runnable() {
        @Override
        public void run() {
            Log.i("SoundcloudTokenActivity", "SoundcloudTokenActivity Runnable mGetToken (getAccount())... ");
            // requestToken returns null after any caught exception, or when the authenticator
            // gives no token string.
            Token token = requestToken(getAccount());
            if (token != null) {
                Log.i("SoundcloudTokenActivity", "SoundcloudTokenActivity Runnable getToken() returned OK");
                finishWithToken(token);
            } else {
                Log.e("SoundcloudTokenActivity", "SoundcloudTokenActivity Runnable getToken(getAccount()) returned null : " + token);
                // Still on the worker thread here; showMessageRes posts the toast to the UI
                // thread.
                showMessageRes(R.string.could_not_get_token);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        Log.i("SoundcloudTokenActivity", "SoundcloudTokenActivity onCreate()  ");

        accountManager = AccountManager.get(this);

        Log.i("SoundcloudTokenActivity", "SoundcloudTokenActivity onCreate() getAccount() ");

        // Must exist before onResume, because requestToken posts the timeout to it and onDestroy
        // clears it.
        handler = new Handler();

        // When the permission is already granted, onCreate does nothing more, and the onResume
        // that follows does the account lookup.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS)
                != PackageManager.PERMISSION_GRANTED) {

            Log.i("SoundcloudTokenActivity", "SoundcloudTokenActivity onCreate() PERMISSION GET_ACCOUNTS was not granted ");
            DebugLog.log(" onCreate()  PERMISSION GET_ACCOUNTS was not granted");

            // The permission result will be returned in onRequestPermissionsResult()
            permissionPending = true;
            // Request code 1 is the only case that onRequestPermissionsResult handles.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.GET_ACCOUNTS},
                    1);

        }
    }

    @Override
    public void onResume(){
        Log.i("SoundcloudTokenActivity", "SoundcloudTokenActivity onResume() is called!");

        // Typical order is onCreate (request sent), onResume (waits), onRequestPermissionsResult,
        // then another onResume that does the real work.
        if (permissionPending) {
            Log.i("SoundcloudTokenActivity", "SoundcloudTokenActivity onResume() waits for the permission answer");
        } else if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.GET_ACCOUNTS)
                != PackageManager.PERMISSION_GRANTED) {

            // Permission request did not succeed! Alert Info to the user and end this activity!
            ManagedAlertDialog dialog = new ManagedAlertDialog(activity);
            dialog.setTitle("Sorry!");
            dialog.setMessage("Sorry! Permission request did not succeed! ");
            dialog.setButton(ManagedAlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                   dialog.dismiss();
                    System.gc();
                   activity.finish ();
                }
            });
            // Touching outside does not close it, so the OK button is the usual way to finish the
            // activity.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();

        } else {

            // A new token thread starts on each resume that finds an account. With no account,
            // dialog 0 offers the SoundCloud app (its Play Store page) to sign in; "no" ends this activity.
            account = getAccount();
            if (account != null) {
                Log.i("SoundcloudTokenActivity", "SoundcloudTokenActivity onResume()  account.name " + account.name);
                Log.i("SoundcloudTokenActivity", "SoundcloudTokenActivity onResume()  account.type " + account.type);
                new Thread(tokenRunnable).start();
            } else {
                // onCreateDialog is called directly rather than through showDialog, so every
                // resume without an account builds and shows a new, unmanaged dialog.
                onCreateDialog(0, null).show();
            }
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // a token timeout still posted would show its dialog on the closed activity
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1 is handled; any other code falls through without action.
        switch (requestCode) {
            case 1: {

                // The result arrays can be empty when the request is interrupted; only the first
                // entry is logged.
                if (grantResults.length > 0) {
                    Log.i("SoundcloudTokenActivity", "SoundcloudTokenActivity Permission " + permissions[0] + " was asked before getAccounts Result is: " + grantResults[0]);
                }

                // Stays true unless some entry is denied, so an empty result also counts as
                // granted; the next onResume then rechecks the permission and shows its own denial
                // dialog.
                boolean granted = true;
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        Log.i("SoundcloudTokenActivity", "SoundcloudTokenActivity Permission " + permissions[i] + " was asked in onCreate() Result is: " + grantResults[i]);
                        granted = false;
                    }
                }

                if (granted) {
                    // The onResume that follows the answer repeats the permission check and the
                    // account lookup, now with the permission in place.
                    permissionPending = false;
                } else {
                    // Permission denied: alert info to the user and end this activity
                    ManagedAlertDialog dialog = new ManagedAlertDialog(activity);
                    dialog.setTitle("Sorry!");
                    dialog.setMessage("Sorry! Permission request did not succed! ");
                    dialog.setButton(ManagedAlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            System.gc();
                            activity.finish ();
                        }
                    });
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                }
                return;
            }
        }
    }


    /**
     * Returns the first account of the SoundCloud type, or null when there is none, and persists
     * that account's name on every successful lookup.
     */
    private Account getAccount() {
        Log.i("SoundcloudTokenActivity", "SoundcloudTokenActivity getAccount() ");
        Account[] accounts = accountManager.getAccountsByType("com.soundcloud.android.account");
        Account account;
        Log.i("SoundcloudTokenActivity", "SoundcloudTokenActivity getAccount() AccountManager getAccounts " + accounts.length);
        if (accounts.length > 0) {
            Log.i("SoundcloudTokenActivity", "SoundcloudTokenActivity getAccount() return " + accounts[0].name);
            accountName = accounts[0].name;
            SharedFiles.saveAccountName(accountName);
            account = accounts[0];
        } else {
            Log.e("SoundcloudTokenActivity", "SoundcloudTokenActivity getAccount() return null");
            account = null;
        }
        return account;
    }


    /**
     * Blocks the calling thread until the authenticator returns, and returns a non-expiring Token
     * or null; it must be called off the main thread.
     */
    private Token requestToken(Account account) {
        Token token = null;
        Log.i("SoundcloudTokenActivity", "SoundcloudTokenActivity getToken(Account) ");
        final Runnable timeOut = new Runnable() {
            @Override
            public void run(){
                // Send Alert
                ManagedAlertDialog dialog = new ManagedAlertDialog(activity);
                dialog.setTitle("Sorry! No Access to Soundcloud App!");
                dialog.setMessage("There seems to be no access. Please give this App access to the Soundcloud App to be able to share your sound.");
                dialog.setButton(ManagedAlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // onBackPressed closes the activity before the dialog itself is dismissed.
                        onBackPressed();
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        };
        // If no token arrives within 5000 ms, the timeOut dialog is shown on the handler's thread.
        // It is removed on the success path and in onDestroy, so it still appears after any caught exception.
        int timeOutms = 5000;
        // Posted before the blocking call. If the token arrives after 7000 ms, the dialog has
        // already appeared at 5000 ms, removeCallbacks has no effect, and the activity still
        // finishes with the token.
        handler.postDelayed(timeOut,timeOutms);

        try {
            Log.i("SoundcloudTokenActivity", "SoundcloudTokenActivity try...");
            // With notifyAuthFailure set to true, an authenticator that needs user input posts a
            // notification and returns null instead of prompting, which ends in the
            // could_not_get_token toast.
            String accessToken = accountManager.blockingGetAuthToken(account, "access_token", true);
            Log.i("SoundcloudTokenActivity", "SoundcloudTokenActivity getToken() OK");
            handler.removeCallbacks(timeOut);
            // No refresh token is kept, and the scope is marked "non-expiring".
            token = accessToken != null ? new Token(accessToken, null, "non-expiring") : null;


        } catch (OperationCanceledException op) {
            Log.w("SoundcloudTokenActivity", "SoundcloudTokenActivity getToken error OperationCanceledException", op);
            // Only a cancellation gives the user a toast; IO and authenticator errors are only
            // logged, and null is returned.
            showMessageRes(R.string.operation_canceled);
        } catch (IOException ioe) {
            Log.w("SoundcloudTokenActivity", "SoundcloudTokenActivity getToken error IOException", ioe);
        } catch (AuthenticatorException ae) {
            Log.w("SoundcloudTokenActivity", "SoundcloudTokenActivity getToken error AuthenticatorException", ae);
        }
        return token;
    }

    /**
     * Persists the token, then returns the launching intent, with one marker extra added, as the
     * RESULT_OK result.
     */
    private void finishWithToken(Token token){
        Log.i("SoundcloudTokenActivity", "SoundcloudTokenActivity getToken() success ");
        SharedFiles.saveToken(token);

        Intent resultIntent = getIntent();
        resultIntent.putExtra("SOMETHING", "EXTRAS");
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    private void showMessageRes(int messageRes) {
        showToast(getResources().getString(messageRes));
    }

    /**
     * Wraps the toast in runOnUiThread so that the token thread can call it.
     */
    private void showToast(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast t = Toast.makeText(My_SoundcloudTokenActivity.this, message, Toast.LENGTH_LONG);
                t.show();
            }
        });
    }

    /**
     * Builds dialog 0, which offers the SoundCloud app; any other id returns null.
     */
    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        Dialog dialog = null;
        switch (id) {
            case 0:
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.no_soundcloud1)
                        .setMessage(R.string.no_soundcloud2)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, marketUri);
                                startActivity(intent);
                                // The activity stays open, so coming back from the store page
                                // triggers onResume and a new account lookup.
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                // Declining ends the activity without setting a result.
                                finish();
                            }
                        })
                      .create();
                break;
        }
        return dialog;
    }
}
