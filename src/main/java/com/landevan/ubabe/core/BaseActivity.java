/*
 * Gives every screen a single loading dialog and soft keyboard helpers, and closes the dialog when
 * the screen is destroyed.
 */
package com.landevan.ubabe.core;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.landevan.ubabe.core.helper.dialog.DialogUtils;

/**
 * Base of the app's screens: a loading dialog and soft keyboard helpers.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * The one loading dialog of this screen, null while none is shown.
     */
    private ProgressDialog loadingDialog;

    /**
     * Shows the loading dialog. Does nothing when it is already showing or the screen is finishing.
     */
    public void showLoading() {
        if (isFinishing()) {
            return;
        }
        // Calls do not nest: two overlapping requests share one dialog, and the first hideLoading
        // closes it for both.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            return;
        }
        // Keeps the returned dialog so that hideLoading and onDestroy can dismiss it.
        loadingDialog = DialogUtils.showLoadingDialog(this);
    }

    /**
     * Dismisses the loading dialog when it is showing.
     */
    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // Cleared even when the dialog was already gone, so the next showLoading builds a new one.
        loadingDialog = null;
    }

    /**
     * Hides the soft keyboard from the focused view, or from the window when nothing has focus.
     */
    public void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        View view = getCurrentFocus();
        // With nothing focused, the decor view's window token still names this window.
        if (view == null) {
            view = getWindow().getDecorView();
        }
        // Flag 0 hides the keyboard however it was shown.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Focuses editText and shows the soft keyboard for it.
     */
    public void showSoftInput(EditText editText) {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // SHOW_IMPLICIT marks the request as not made explicitly by the user.
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    @Override
    protected void onDestroy() {
        // A dialog left showing would leak this screen's window.
        hideLoading();
        super.onDestroy();
    }
}
