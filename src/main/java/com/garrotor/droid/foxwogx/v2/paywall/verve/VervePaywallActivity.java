/*
 * Shows the paywall password screen, which callers build with createIntent. A correct password
 * makes PaywallLoginHandler record the login time, sets RESULT_LOGIN_OK and finishes the activity.
 * Cancel only hides the keyboard and finishes. onAfterCreate creates the handler and looks up the
 * views that onClick and the error helpers use. The typed password is saved and restored when the
 * activity is recreated.
 */
package com.garrotor.droid.foxwogx.v2.paywall.verve;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.garrotor.droid.core.R;
import com.garrotor.droid.adwrapper.v2.BaseActivity;
import com.garrotor.droid.adwrapper.v2.VerveApplication;
import com.garrotor.droid.foxwogx.v2.flexibleui.cssviews.CssButton;
import com.garrotor.droid.foxwogx.v2.flexibleui.cssviews.CssEditText;

public class VervePaywallActivity extends BaseActivity implements View.OnClickListener {

    public static final int REQUEST_CODE = 9191;

    /**
     * This result is set only on a successful login. Cancel, or closing through pauseAdPreview,
     * finishes with no result set.
     */
    public static final int RESULT_LOGIN_OK = 9090;

    private PaywallLoginHandler loginHandler;

    private static final String SAVED_PASSWORD_KEY = "SavedPassword";
    private CssEditText passwordField;
    private TextView errorView;
    /**
     * Tracks whether errorView is visible, so that a successful login clears the overlay only when
     * an error is on screen.
     */
    private boolean errorShown = false;

    private enum ButtonTag {
        BUTTON_LOGIN,
        BUTTON_CANCEL,
        UNKNOWN
    }

    /**
     * Clears and hides the error message
     */
    private void setupOverlay() {
        // The error text is emptied and the view is removed from layout (GONE), not just made
        // invisible.
        errorShown = false;
        errorView.setText("");
        errorView.setVisibility(View.GONE);
    }

    /**
     * Returns the intent to start the activity
     * @param context context
     * @return paywall activity intent
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, VervePaywallActivity.class);
    }

    /**
     * Sets the error message and displays it
     * @param errorMessage error message
     */
    private void showError(String errorMessage) {
        errorShown = true;
        errorView.setText(errorMessage);
        errorView.setVisibility(View.VISIBLE);
    }

    /**
     * Checks the password
     * @param password password to check
     * @return true the password is correct, false if invalid
     */
    private boolean checkPassword(String password) {

        // A null or empty password never reaches the handler. It shows the format error and
        // returns false.
        if (!TextUtils.isEmpty(password)) {
            // The handler hashes the password with the configured algorithm and compares the hex
            // digest with the configured one.
            return loginHandler.checkPassword(password);
        }
        else {
            showError(getString(R.string.paywall_content_activity_password_wrong_format));
        }

        return false;
    }


    @Override
    protected void pauseAdPreview() {
        super.pauseAdPreview();

        // Whenever the base class pauses the ad preview, this screen closes without setting a
        // result.
        finish();
    }

    @Override
    protected void onAfterCreate(Bundle savedInstanceState) {
        super.onAfterCreate(savedInstanceState);

        setContentView(R.layout.paywall_login);

        // The handler reads the hash algorithm and the TTL from the paywall config once, when it
        // is constructed.
        loginHandler = new PaywallLoginHandler();

        passwordField = (CssEditText)findViewById(R.id.editTextPassword);

        errorView = (TextView)findViewById(R.id.textViewError);

        // Restores the text that onAfterSave stored, but only if it is non-empty.
        if (savedInstanceState != null && savedInstanceState.containsKey(SAVED_PASSWORD_KEY)) {
            String password = savedInstanceState.getString(SAVED_PASSWORD_KEY);
            if (!TextUtils.isEmpty(password)) {
                passwordField.setText(password);
            }
        }

        // setup the buttons
        Button buttonLogin = (CssButton)findViewById(R.id.buttonLogin);
        Button buttonCancel = (CssButton)findViewById(R.id.buttonCancel);

        // onClick casts these enum tags back to ButtonTag.
        buttonLogin.setTag(ButtonTag.BUTTON_LOGIN);
        buttonCancel.setTag(ButtonTag.BUTTON_CANCEL);

        buttonLogin.setOnClickListener(this);
        buttonCancel.setOnClickListener(this);

        // Flexible UI styles are applied to the whole view tree once all views are set up.
        registerRootView(findViewById(R.id.rootView));

    }

    @Override
    protected void onAfterSave(Bundle outState) {
        // Runs before super.onAfterSave, so the field text is in the bundle if the activity is
        // recreated.
        if (passwordField != null && passwordField.getText() != null) {
            outState.putString(SAVED_PASSWORD_KEY, passwordField.getText().toString());
        }
        super.onAfterSave(outState);
    }

    @Override
    public void onClick(View v) {

        ButtonTag buttonTag;

        try {
            // A tag that is not a ButtonTag throws and becomes UNKNOWN. UNKNOWN matches no case,
            // so the click does nothing.
            buttonTag = (ButtonTag)v.getTag();
        }
        catch (Exception e) {
            buttonTag = ButtonTag.UNKNOWN;
        }

        switch (buttonTag) {
            case BUTTON_LOGIN:
                if (checkPassword(passwordField.getText().toString())) {
                    if (errorShown) {
                        setupOverlay();
                    }
                    hideKeyboard(this);
                    // Stores the current time. isAuthorized and requiresPaywall compare that time
                    // plus the TTL against now, so a TTL of 3600000 ms grants access for one hour.
                    loginHandler.markAuthorized();
                    setResult(RESULT_LOGIN_OK);
                    finish();
                }
                else if (!TextUtils.isEmpty(passwordField.getText())) {
                    // An empty password keeps the format error that checkPassword showed.
                    showError(getString(R.string.paywall_content_activity_password_wrong));
                }

                break;
            case BUTTON_CANCEL:
                hideKeyboard(this);
                finish();
                break;
        }
    }

    private void hideKeyboard(Context context) {
        InputMethodManager inputMethodManager = (InputMethodManager)context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // The password field's window token is what the input method manager needs to close the
        // soft keyboard.
        inputMethodManager.hideSoftInputFromWindow(passwordField.getWindowToken(), 0);
    }

    private void registerRootView(View rootView) {
        VerveApplication.getInstance().getFlexibleUi().applyStyles(rootView);
    }
}
