/*
 * Groups dialog, toast and soft-keyboard helpers behind one lazily created shared instance, so
 * every caller reads and writes the same fields. Three fields carry state between calls: mDialog
 * for the loading dialog, mCustomDiaolog for whichever custom dialog was shown last, and
 * mDownloadDiaolog for the download progress dialog. Each custom-dialog show method builds a new
 * DPCustomDiaolog and replaces the reference; only showVersionUpdateDialog cancels the previous
 * one first. getUserInput, cancelDiaolog and the download update, listener and cancel methods act
 * on whatever the field currently holds, so they depend on the matching show call having run.
 */
package com.dravelia.buyer.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.dravelia.buyer.R;
import com.dravelia.buyer.views.DPCustomDiaolog;
import com.dravelia.buyer.views.DPDownloadDiaolog;

/**
 * UI工具
 */
public class DPUIUtils {

    /**
     * Loading dialog created by showNetLoadDialog; null when none is tracked.
     */
    private Dialog mDialog;
    /**
     * Shared instance, created on the first getInstance call and reused afterwards.
     */
    private static DPUIUtils mUiUtils;

    /**
     * Most recent custom dialog from any show method; read by getUserInput and cancelDiaolog.
     */
    private DPCustomDiaolog mCustomDiaolog;
    /**
     * Download dialog from showDownloadDialog; null before it is shown and after
     * cancelDwonloadDialog.
     */
    private DPDownloadDiaolog mDownloadDiaolog;

    private static final int TOAST_DURATION = 2000;

    public static DPUIUtils getInstance() {
        if (mUiUtils == null) {
            mUiUtils = new DPUIUtils();
        }
        return mUiUtils;
    }

    /**
     * 加载对话框
     */
    public void showNetLoadDialog(Context context, String text) {
        // Cancels any earlier loading dialog if it is still visible and drops it, so at most one
        // loading dialog is tracked at a time.
        if (mDialog != null) {
            if (mDialog.isShowing())
                mDialog.cancel();
            mDialog = null;
        }
        mDialog = new AlertDialog.Builder(context).create();
        View view = LayoutInflater.from(context).inflate(R.layout.net_loading_progress,
                null);
        TextView progressText = (TextView) (view.findViewById(R.id.netLoadProgressText));
        progressText.setText(text);
        // show() runs before setContentView because AlertDialog installs its own layout while
        // showing. Content set earlier would be replaced by that layout.
        mDialog.show();
        mDialog.setContentView(view);
    }

    /**
     * Does nothing when no loading dialog is tracked. Otherwise it cancels the dialog and clears
     * the field so a later show starts fresh.
     */
    public void cancelNetLoadDialog() {
        if (mDialog != null) {
            mDialog.cancel();
            mDialog = null;
        }
    }

    /**
     * 提醒用户确认对话框
     */
    public void showUserInputDialog(Context context, String message,
                                    DialogInterface.OnClickListener listener) {
        mCustomDiaolog = new DPCustomDiaolog(context);

        mCustomDiaolog.setTitle(context.getResources().getString(R.string.dialog_title_describle));
        mCustomDiaolog.setMessage(message);
        mCustomDiaolog.setCancalBtn(context.getResources().getString(R.string.dialog_cancel_describle), listener);
        // The right-hand cancel button is made visible directly on the dialog's field. Cancel and
        // OK share one listener, so that listener must tell the buttons apart itself.
        mCustomDiaolog.cancalBtn_right.setVisibility(View.VISIBLE);
        mCustomDiaolog.setOKBtn(context.getResources().getString(R.string.dialog_ok_describle), listener);

        mCustomDiaolog.setInputInVisible();
        mCustomDiaolog.setTextDescVisible();

        mCustomDiaolog.setTitleInMiddle();
        mCustomDiaolog.show();
    }

    /**
     * Reads from the last custom dialog shown. Throws NullPointerException if none was shown or
     * cancelDiaolog has cleared it.
     */
    public String getUserInput() {
        return mCustomDiaolog.getUserInput();
    }

    /**
     * 切换用户 验证对话框
     */
    public void showSwitchUserDialog(Context context, String message,
                                     DialogInterface.OnClickListener listener) {

        // Shows the alert title, warning icon and message, with cancel and OK buttons that share
        // one listener.
        mCustomDiaolog = new DPCustomDiaolog(context);
        mCustomDiaolog.setTitle(DPResourceUtil.getString(context,
                R.string.alertdialog_title));
        mCustomDiaolog.setIcon(DPResourceUtil.getDrawable(context, R.drawable.dialog_warn_icon));
        mCustomDiaolog.setMessage(message);
        mCustomDiaolog.setCancalBtn(DPResourceUtil.getString(context,
                R.string.alertdialog_cancel), listener);
        mCustomDiaolog.setOKBtn(DPResourceUtil.getString(context,
                R.string.alertdialog_ok), listener);
        mCustomDiaolog.show();
    }

    /**
     * 提醒用户确认对话框
     */
    public void showConfirmDialog(Context context, String message,
                                  DialogInterface.OnClickListener listener) {

        // Delegates to the five-argument version with the default cancel and OK labels.
        showConfirmDialog(context, message, listener, DPResourceUtil.getString(context,
                R.string.alertdialog_cancel), DPResourceUtil.getString(context,
                R.string.alertdialog_ok));
    }

    /**
     * 提醒用户确认对话框
     */
    public void showConfirmDialog(Context context, String message,
                                  DialogInterface.OnClickListener listener, String cancel, String ok) {
        mCustomDiaolog = new DPCustomDiaolog(context);
        // Makes the right-hand cancel button visible before the labels and listener are set on it.
        mCustomDiaolog.cancalBtn_right.setVisibility(View.VISIBLE);

        mCustomDiaolog.setTitle(DPResourceUtil.getString(context,
                R.string.alertdialog_title));
        mCustomDiaolog.setIcon(DPResourceUtil.getDrawable(context, R.drawable.dialog_warn_icon));
        mCustomDiaolog.setMessage(message);
        mCustomDiaolog.setCancalBtn(cancel, listener);
        mCustomDiaolog.setOKBtn(ok, listener);
        mCustomDiaolog.show();
    }

    /**
     * 提醒用户确认对话框
     */
    public void showConfirmDialogContainDescription(Context context, String title,
                                                    DialogInterface.OnClickListener listener, String cancel, String ok, String description) {
        mCustomDiaolog = new DPCustomDiaolog(context);
        mCustomDiaolog.cancalBtn_right.setVisibility(View.VISIBLE);

        mCustomDiaolog.setTitle(DPResourceUtil.getString(context,
                R.string.alertdialog_title));
        mCustomDiaolog.setIcon(DPResourceUtil.getDrawable(context, R.drawable.dialog_warn_icon));
        // A null description is shown as an empty message rather than passed through.
        if (description != null)
            mCustomDiaolog.setMessage(description);
        else
            mCustomDiaolog.setMessage("");
        mCustomDiaolog.setCancalBtn(cancel, listener);
        mCustomDiaolog.setOKBtn(ok, listener);
        // Overwrites the default alert title set above, so the caller's title is what appears.
        // Moving this before setTitle would let the default win.
        mCustomDiaolog.mTitleView.setText(title);
        mCustomDiaolog.show();
    }

    /**
     * 提醒用户确认对话框
     */
    public void showOKDialog(Context context, String message,
                             DialogInterface.OnClickListener listener) {
        // Offers only an OK button; no cancel button is added.
        mCustomDiaolog = new DPCustomDiaolog(context);

        mCustomDiaolog.setTitle(DPResourceUtil.getString(context,
                R.string.alertdialog_title));
        mCustomDiaolog.setIcon(DPResourceUtil.getDrawable(context, R.drawable.dialog_warn_icon));
        mCustomDiaolog.setMessage(message);
        mCustomDiaolog.setOKBtn(DPResourceUtil.getString(context,
                R.string.alertdialog_ok), listener);
        mCustomDiaolog.show();
    }

    /**
     * 不允许用户取消的提醒用户确认对话框
     */
    public void showNoCancelDialog(Context context, String message,
                                   DialogInterface.OnClickListener listener) {
        mCustomDiaolog = new DPCustomDiaolog(context);

        mCustomDiaolog.setTitle(DPResourceUtil.getString(context,
                R.string.alertdialog_title));
        mCustomDiaolog.setIcon(DPResourceUtil.getDrawable(context, R.drawable.dialog_warn_icon));
        mCustomDiaolog.setMessage(message);
        // Blocks both the back key and taps outside, so the user leaves through the OK button.
        mCustomDiaolog.setCancelable(false);
        mCustomDiaolog.setCanceledOnTouchOutside(false);
        mCustomDiaolog.setOKBtn(DPResourceUtil.getString(context,
                R.string.alertdialog_ok), listener);
        mCustomDiaolog.show();
    }

    public void showSelectItemDialog(Context context, String[] userArr, int position,
                                     AdapterView.OnItemClickListener listener, boolean isMyCircle) {
        mCustomDiaolog = new DPCustomDiaolog(context);

        mCustomDiaolog.setTitle(DPResourceUtil.getString(context,
                R.string.alertdialog_title));
        mCustomDiaolog.setIcon(DPResourceUtil.getDrawable(context, R.drawable.dialog_warn_icon));
        // Builds a single-choice list with no buttons. Item clicks go straight to the listener,
        // and isMyCircle is passed through unchanged.
        mCustomDiaolog.setSingleChoiceItem(userArr, position, listener, isMyCircle);
        mCustomDiaolog.show();
    }

    /**
     * 网络异常对话框
     */
    public void showNetworkExceptionDialog(Context context, String message,
                                           DialogInterface.OnClickListener listener) {
        mCustomDiaolog = new DPCustomDiaolog(context);

        mCustomDiaolog.setTitle(DPResourceUtil.getString(context,
                R.string.alertdialog_title));
        mCustomDiaolog.setIcon(DPResourceUtil.getDrawable(context, R.drawable.dialog_warn_icon));
        mCustomDiaolog.setMessage(message);
        mCustomDiaolog.setOKBtn(DPResourceUtil.getString(context,
                R.string.alertdialog_ok), listener);

        // Adds a third button labelled with the network-detail string, using the same listener as
        // OK.
        mCustomDiaolog.setOtherBtn(DPResourceUtil.getString(context,
                R.string.alertdialog_network_detail), listener);
        mCustomDiaolog.show();
    }

    /**
     * 退出应用程序对话框
     */
    public void showExitAppDialog(Context context, String message,
                                  DialogInterface.OnClickListener listener) {
        mCustomDiaolog = new DPCustomDiaolog(context);

        mCustomDiaolog.setTitle(DPResourceUtil.getString(context,
                R.string.alertdialog_title));
        mCustomDiaolog.setIcon(DPResourceUtil.getDrawable(context, R.drawable.dialog_warn_icon));
        mCustomDiaolog.setMessage(message);
        mCustomDiaolog.setCancalBtn(DPResourceUtil.getString(context,
                R.string.alertdialog_cancel), listener);
        mCustomDiaolog.setOKBtn(DPResourceUtil.getString(context,
                R.string.alertdialog_ok), listener);
        mCustomDiaolog.show();
    }

    /**
     * 版本更新对话框
     */
    public void showVersionUpdateDialog(Context context, String title, String message,
                                        DialogInterface.OnClickListener listener) {
        // Unlike the other show methods, this closes any visible custom dialog before replacing
        // the reference.
        cancelDiaolog();
        mCustomDiaolog = new DPCustomDiaolog(context);

        mCustomDiaolog.setTitle(title);
        mCustomDiaolog.setIcon(DPResourceUtil.getDrawable(context, R.drawable.dialog_warn_icon));
        // The message is rendered as HTML, and the text size is set to 14.
        mCustomDiaolog.setHtmlMessage(message);
        mCustomDiaolog.setTextSize(14);

        mCustomDiaolog.setCancalBtn(DPResourceUtil.getString(context,
                R.string.version_update_alertdialog_cacel), listener);
        mCustomDiaolog.setOKBtn(DPResourceUtil.getString(context,
                R.string.version_update_alertdialog_ok), listener);
        mCustomDiaolog.show();
    }

    /**
     * 单选对话框
     */
    public void showSingleChoiceDialog(Context context, String title, String[] items,
                                       int select, AdapterView.OnItemClickListener itemListener,
                                       DialogInterface.OnClickListener confirmListener) {
        mCustomDiaolog = new DPCustomDiaolog(context);

        mCustomDiaolog.setTitle(title);
        mCustomDiaolog.setIcon(DPResourceUtil.getDrawable(context, R.drawable.dialog_warn_icon));
        // Item clicks go to itemListener, while the only button, cancel, goes to confirmListener;
        // there is no OK button.
        mCustomDiaolog.setSingleChoiceItem(items, select, itemListener);
        mCustomDiaolog.setCancalBtn(DPResourceUtil.getString(context,
                R.string.alertdialog_cancel), confirmListener);
        mCustomDiaolog.show();
    }

    /**
     * 发布订单成功后的对话框
     */
    public void showOrderConfirmSuccessDialog(Context context, String message,
                                              DialogInterface.OnClickListener listener) {
        mCustomDiaolog = new DPCustomDiaolog(context);

        // The success message serves as the title. The two buttons are labelled for calling the
        // seller and paying now, and both go to one listener.
        mCustomDiaolog.setTitle(context.getResources().getString(R.string.order_confirm_success_message));
        mCustomDiaolog.setCancalBtn(context.getResources().getString(R.string.shop_call_seller), listener);
        mCustomDiaolog.setOKBtn(context.getResources().getString(R.string.order_now_pay), listener);
        mCustomDiaolog.setMessage(message);

        mCustomDiaolog.setTitleInMiddle();
        mCustomDiaolog.show();
    }

    /**
     * Cancels only when the dialog is visible but clears the field in every case, so a later
     * getUserInput throws until another dialog is shown.
     */
    public void cancelDiaolog() {
        if (mCustomDiaolog != null && mCustomDiaolog.isShowing()) {
            mCustomDiaolog.cancel();
        }
        mCustomDiaolog = null;
    }

    /**
     * 下载对话框
     */
    public void showDownloadDialog(Context context) {
        // Replaces the reference to any earlier download dialog without dismissing it.
        mDownloadDiaolog = new DPDownloadDiaolog(context);
        mDownloadDiaolog.show();
    }

    /**
     * Ignored when no download dialog is tracked, so progress updates before showDownloadDialog or
     * after cancelDwonloadDialog are dropped.
     */
    public void updateDwonloadDialog(float radian) {
        if (mDownloadDiaolog != null)
            mDownloadDiaolog.updateProgress(radian);
    }

    /**
     * Attaches only to the current download dialog, so it must follow showDownloadDialog to take
     * effect.
     */
    public void setDownloadDialogCancalListener(
            DialogInterface.OnCancelListener listener) {
        if (mDownloadDiaolog != null)
            mDownloadDiaolog.setOnCancelListener(listener);
    }

    public void cancelDwonloadDialog() {
        if (mDownloadDiaolog != null) {
            // dismiss rather than cancel, so a cancel listener set through
            // setDownloadDialogCancalListener does not fire from this call.
            mDownloadDiaolog.dismiss();
            mDownloadDiaolog = null;
        }
    }

    /**
     * 显示Toast提示消息
     */
    public void showToast(Context context, int stringId) {
        // Resolves the string resource, then delegates to the String overload.
        showToast(context, DPResourceUtil.getString(context, stringId));
    }

    /**
     * 显示Toast提示消息
     */
    public void showToast(Context context, String message) {
        // Uses a custom view inflated from toast_textview instead of the default toast text
        // layout.
        Toast toast = new Toast(context);

        View view = LayoutInflater.from(context).inflate(
                R.layout.toast_textview, null);
        TextView tv = (TextView) view.findViewById(R.id.toastText);
        tv.setText(message);

        toast.setView(view);
        toast.setDuration(TOAST_DURATION);
        toast.show();
    }

    /**
     * 隐藏系统软键盘
     *
     * @param context Activity
     */
    public void hideSoftInput(Activity context) {
        // Uses whichever view currently holds focus for its window token. The method does nothing
        // when no view is focused or the service is unavailable.
        View view = context.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            // A flags value of 0 requests the hide without extra conditions.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

}
