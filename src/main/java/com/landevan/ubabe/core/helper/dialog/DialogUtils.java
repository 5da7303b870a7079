/*
 * Builds Android dialogs from a Context and shows them right away: a blocking progress spinner,
 * one- and two-button alert dialogs, date and time pickers seeded from a Calendar, and a list
 * dialog backed by an adapter. Button labels come from string resources, except in
 * showCustomTwoButtonDialog, which takes them as arguments. Several helpers hand off to shared
 * builders. showLoadingDialog passes a fixed resource to showProgressDialog, and
 * showDefaultConfirmDialog calls showTwoButtonDialog with no cancel listener.
 * showCurrentTimePickerDialog reads the clock and passes the hour and minute to
 * showTimePickerDialog.
 */
package com.landevan.ubabe.core.helper.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ListAdapter;

import java.util.Calendar;
import java.util.Date;

import zhongan.com.sonny.R;

/**
 * Static helpers that build and show a dialog at once. showProgressDialog and showLoadingDialog
 * return their dialog; the others give the caller no handle to dismiss them.
 */
public class DialogUtils extends Activity {
    /**
     * The message is always R.string.common_loading; callers that want other text go through
     * showProgressDialog instead.
     */
    public static ProgressDialog showLoadingDialog(Context context) {
        return showProgressDialog(context, R.string.common_loading);
    }

    /**
     * resId must name a string resource, or getString throws before anything is shown. The dialog
     * is indeterminate and not cancelable, so back presses and outside taps don't close it, and
     * the caller must keep the returned dialog and dismiss it.
     */
    public static ProgressDialog showProgressDialog(Context context, int resId) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setTitle("");
        progressDialog.setMessage(context.getResources().getString(resId));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
        return progressDialog;
    }

    public static void showMessageDialog(Context context, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The only button's listener cancels the dialog, so tapping OK just closes it.
        builder.setTitle(title).setMessage(message).setPositiveButton(context.getResources().getString(R.string.common_ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.create().show();
    }

    /**
     * There is only a positive button, and clickListener runs when OK is tapped; AlertDialog then
     * dismisses itself as it does for any builder button.
     */
    public static void showConfirmDialog(Context context, String title, String message, DialogInterface.OnClickListener clickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title).setMessage(message).setPositiveButton(context.getResources().getString(R.string.common_ok), clickListener);
        builder.create().show();
    }

    public static void showDefaultConfirmDialog(Context context, String title, String message, DialogInterface.OnClickListener okListener) {
        // Passing null for the cancel listener makes showTwoButtonDialog supply one that only
        // cancels the dialog.
        showTwoButtonDialog(context, title, message, okListener, null);
    }

    public static void showTwoButtonDialog(Context context, String title, String message, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // A null cancelListener is replaced by one that cancels the dialog, so Cancel always
        // closes it; okListener is passed through unchanged.
        if (cancelListener == null) {
            cancelListener = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            };
        }
        builder.setTitle(title).setMessage(message)
                .setPositiveButton(context.getResources().getString(R.string.common_ok), okListener)
                .setNegativeButton(context.getResources().getString(R.string.common_cancel), cancelListener);
        builder.create().show();
    }

    /**
     * Same flow as showTwoButtonDialog, but the caller gives both button labels as plain strings
     * instead of resources.
     */
    public static void showCustomTwoButtonDialog(Context context, String title, String message, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener,String okString,String cancelString) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (cancelListener == null) {
            cancelListener = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            };
        }
        builder.setTitle(title).setMessage(message)
                .setPositiveButton(okString, okListener)
                .setNegativeButton(cancelString, cancelListener);
        builder.create().show();
    }

    public static void showDatePickerDialog(Context context, DatePickerDialog.OnDateSetListener onDateSetListener, Date initDate) {
        Calendar calendar = Calendar.getInstance();
        // A null initDate falls back to the current time, so the picker opens on today.
        if (initDate != null) {
            calendar.setTime(initDate);
        } else {
            calendar.setTime(new Date());
        }

        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based (January is 0, December is 11), which is what
        // DatePickerDialog expects, so the value is passed on without adding 1.
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dialog = new DatePickerDialog(context, onDateSetListener, year, month, day);
        dialog.show();
    }

    public static void showCurrentTimePickerDialog(Context context, TimePickerDialog.OnTimeSetListener onTimeSetListener) {
        Calendar theCalendar = Calendar.getInstance();
        theCalendar.setTime(new Date());
        // HOUR_OF_DAY is in 0 to 23, for example 14 at 2:05 PM, which matches the 24-hour picker
        // it feeds.
        int currentHour = theCalendar.get(Calendar.HOUR_OF_DAY);
        int currentMinute = theCalendar.get(Calendar.MINUTE);

        DialogUtils.showTimePickerDialog(context, onTimeSetListener, currentHour, currentMinute);
    }

    public static void showTimePickerDialog(Context context, TimePickerDialog.OnTimeSetListener onTimeSetListener, int initHour, int initMinute) {
        // The final true selects 24-hour mode, so initHour should be in 0 to 23 and initMinute in
        // 0 to 59.
        TimePickerDialog dialog = new TimePickerDialog(context, onTimeSetListener, initHour, initMinute, true);
        dialog.show();
    }

    public static void showListDialog(Context context, ListAdapter adapter, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The title is empty, and tapping a row calls listener with that row's adapter position as
        // which; Builder.show creates and shows the dialog in one step.
        builder.setTitle("")
                .setAdapter(adapter, listener)
                .show();
    }

}
