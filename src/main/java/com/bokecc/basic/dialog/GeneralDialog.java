/*
 * A centered, non-cancelable message dialog with an optional title, content, two confirm buttons,
 * a cancel button and a close icon. Texts and listeners can be set before or after show. Each
 * setter stores the value in a field and, once onCreate has bound the views, also updates the
 * view. initViews hides every part whose text is empty. Confirm and cancel clicks dismiss the
 * dialog first and then call their listener with which 0 or 1.
 */
package com.bokecc.basic.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bokecc.basic.utils.TextViewUtils;
import com.bokecc.dance.R;

import java.util.ArrayList;

public class GeneralDialog extends Dialog {
    /**
     * These fields hold values set before onCreate; initViews reads them when the views are first
     * bound.
     */
    private String titleText;
    private String contentText;
    private ArrayList<String> contentList;
    private String confirmText;
    private String confirm1Text;
    private String cancelText;
    private RelativeLayout titleLayout;
    private TextView titleView;
    private TextView contentView;
    private TextView confirmView;
    private TextView confirm1View;
    private TextView cancelView;
    private ImageView closeView;
    private View middleView;

    private DialogInterface.OnClickListener confirmListener;
    private DialogInterface.OnClickListener confirm1Listener;

    private DialogInterface.OnClickListener cancelListener;

    private Orientation orientation = Orientation.horizontal;
    private Boolean closeEnabled = false;

    private int titleSize = 18;
    private int contentSize = 16;

    private Activity activity;

    /**
     * The context is cast to Activity and later used by setTitle(int), so it must be an Activity.
     */
    public GeneralDialog(Context context) {
        super(context, R.style.NewDialog);
        this.activity = (Activity) context;
        // Back and outside taps do not cancel; onBackPressed dismisses instead.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_general);
        initViews();
        Window dialogWindow = getWindow();

        dialogWindow.setGravity(Gravity.CENTER);
    }

    private void initViews() {
        titleLayout = findViewById(R.id.rl_title);
        titleView = findViewById(R.id.tvTitle);
        contentView = findViewById(R.id.tvContent);
        middleView = findViewById(R.id.middleView);
        confirmView = findViewById(R.id.butnConfirm);
        confirm1View = findViewById(R.id.butnConfirm1);
        cancelView = findViewById(R.id.butnCancel);
        closeView = findViewById(R.id.close);

        // Each button is shown only when its text is non-empty. With no button texts set, only
        // back or the close icon, if enabled, can close the dialog.
        if (TextUtils.isEmpty(confirmText)) {
            confirmView.setVisibility(View.GONE);
        } else {
            confirmView.setText(confirmText);
            confirmView.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(confirm1Text)) {
            confirm1View.setVisibility(View.GONE);
        } else {
            confirm1View.setText(confirm1Text);
            confirm1View.setVisibility(View.VISIBLE);
        }

        // middleView is hidden together with the cancel button when there is no cancel text.
        if (TextUtils.isEmpty(cancelText)) {
            cancelView.setVisibility(View.GONE);
            middleView.setVisibility(View.GONE);
        } else {
            cancelView.setText(cancelText);
            cancelView.setVisibility(View.VISIBLE);
        }

        // closeEnabled is read only here, so setCloseEnabled takes effect only before the first
        // show.
        if (closeEnabled) {
            closeView.setVisibility(View.VISIBLE);
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GeneralDialog.this.dismiss();
                }
            });
        }

        // An empty title hides the whole title row, not just the text.
        if (TextUtils.isEmpty(titleText)) {
            titleLayout.setVisibility(View.GONE);
        } else {
            titleView.setText(titleText);
            titleView.setVisibility(View.VISIBLE);
        }


        if (TextUtils.isEmpty(contentText)) {
            contentView.setVisibility(View.GONE);
        } else {
            // Content stored before onCreate is parsed as HTML, so markup tags are rendered.
            // setContentText called after onCreate sets plain text instead.
            contentView.setText(Html.fromHtml(contentText));
            contentView.setVisibility(View.VISIBLE);
        }
        // The list is applied after the plain content, so when both are given, the list is written
        // last into the same view.
        if (contentList != null) {
            setContentList(contentList);
        }

        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before calling the listener, so the listener runs with this dialog
                // already closing.
                GeneralDialog.this.dismiss();
                if (confirmListener != null) {
                    confirmListener.onClick(GeneralDialog.this, 0);
                }
            }

        });
        confirm1View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GeneralDialog.this.dismiss();
                if (confirm1Listener != null) {
                    // confirm1 reports which = 0 like the main confirm button, so a shared
                    // listener cannot tell the two apart.
                    confirm1Listener.onClick(GeneralDialog.this, 0);
                }
            }

        });


        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GeneralDialog.this.dismiss();
                if (cancelListener != null) {
                    cancelListener.onClick(GeneralDialog.this, 1);
                }
            }

        });
    }

    @Override
    public void setTitle(CharSequence title) {
        // Empty or null titles are ignored, so a title once set cannot be cleared this way.
        // Setting a title after onCreate also makes the title row visible again, which initViews
        // may have hidden.
        if (!TextUtils.isEmpty(title)) {
            this.titleText = String.valueOf(title);
            if (titleView != null) {
                if (TextUtils.isEmpty(titleText)) {
                    titleView.setVisibility(View.GONE);
                } else {
                    titleView.setText(titleText);
                    titleView.setVisibility(View.VISIBLE);
                    titleLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void setTitle(int title) {
        // The resource is resolved through the activity taken in the constructor.
        setTitle(activity.getString(title));
    }

    public void setContentText(CharSequence contentText) {
        // Empty text is ignored, as for the title.
        if (!TextUtils.isEmpty(contentText)) {
            this.contentText = String.valueOf(contentText);
            if (contentView != null) {

                if (TextUtils.isEmpty(this.contentText)) {
                    contentView.setVisibility(View.GONE);
                } else {
                    // After onCreate the text is set as plain text, and each pair of the
                    // characters \ and n becomes a line break, so "a\nb" written with a literal
                    // backslash shows on two lines. Text stored before onCreate is rendered as
                    // HTML instead.
                    contentView.setText(this.contentText.replace("\\n", "\n"));
                    contentView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public void setConfirmText(CharSequence confirmText) {
        // Empty text is ignored, so this cannot hide a button that is already shown.
        if (!TextUtils.isEmpty(confirmText)) {
            this.confirmText = String.valueOf(confirmText);
            if (confirmView != null) {
                confirmView.setText(this.confirmText);
                if (TextUtils.isEmpty(this.confirmText)) {
                    confirmView.setVisibility(View.GONE);
                } else {
                    confirmView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public void setCancelText(CharSequence cancelText) {
        // The same rule applies: empty text is ignored and cannot remove the cancel button.
        if (!TextUtils.isEmpty(cancelText)) {
            this.cancelText = String.valueOf(cancelText);
            if (cancelView != null) {
                cancelView.setText(this.cancelText);
                if (TextUtils.isEmpty(this.cancelText)) {
                    cancelView.setVisibility(View.GONE);
                } else {
                    cancelView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Rebinds the click handler only when the views exist. Before onCreate, setting the field is
     * enough, because initViews installs a handler that reads it.
     */
    public void setConfirmListener(DialogInterface.OnClickListener listener) {
        this.confirmListener = listener;
        if (confirmView != null) {
            confirmView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GeneralDialog.this.dismiss();
                    if (confirmListener != null) {
                        confirmListener.onClick(GeneralDialog.this, 0);
                    }
                }

            });
        }
    }

    /**
     * Same pattern as setConfirmListener, with which = 1.
     */
    public void setCancelListener(DialogInterface.OnClickListener listener) {
        this.cancelListener = listener;
        if (cancelView != null) {
            cancelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GeneralDialog.this.dismiss();
                    if (cancelListener != null) {
                        cancelListener.onClick(GeneralDialog.this, 1);
                    }
                }

            });
        }
    }

    /**
     * Shows the close icon, which dismisses the dialog without calling a listener. Call before
     * show().
     */
    public void setCloseEnabled(boolean closeEnabled) {
        this.closeEnabled = closeEnabled;
    }

    public void setContentList(ArrayList<String> list) {
        // contentView is only assigned in onCreate, which applies a list kept before then.
        this.contentList = list;
        if (contentView != null) {
            // The view is made visible even when the list is empty.
            TextViewUtils.setTextList(contentView, list);
            contentView.setVisibility(View.VISIBLE);
        }
    }

    public enum Orientation {
        vertical, horizontal
    }

    @Override
    public void onBackPressed() {
        // Because the dialog is not cancelable, super does not cancel it here. The explicit
        // dismiss makes back close the dialog without calling any listener.
        super.onBackPressed();
        dismiss();
    }

}
