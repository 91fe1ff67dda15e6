/*
 * Replacement for the baoyz ActionSheet library (not served): a bottom sheet of buttons with a
 * cancel button, written from the calls the app makes; only those members.
 */
package com.baoyz.actionsheet;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

public class ActionSheet {

    public interface ActionSheetListener {
        void onDismiss(ActionSheet actionSheet, boolean isCancel);

        void onOtherButtonClick(ActionSheet actionSheet, int index);
    }

    private final Dialog dialog;
    private boolean cancelled = true;

    private ActionSheet(final Builder builder) {
        dialog = new Dialog(builder.context);
        LinearLayout sheet = new LinearLayout(builder.context);
        sheet.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < builder.titles.length; i++) {
            final int index = i;
            sheet.addView(button(builder.titles[i], new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelled = false;
                    dialog.dismiss();
                    if (builder.listener != null) {
                        builder.listener.onOtherButtonClick(ActionSheet.this, index);
                    }
                }
            }));
        }
        sheet.addView(button(builder.cancelTitle, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        }));
        dialog.setContentView(sheet, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setCanceledOnTouchOutside(builder.cancelableOnTouchOutside);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (builder.listener != null) {
                    builder.listener.onDismiss(ActionSheet.this, cancelled);
                }
            }
        });
    }

    private Button button(String title, View.OnClickListener listener) {
        Button button = new Button(dialog.getContext());
        button.setText(title);
        button.setOnClickListener(listener);
        return button;
    }

    /**
     * The fragment manager is ignored and the sheet is a plain Dialog; in the library, ActionSheet
     * is a fragment shown through that manager.
     */
    public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private String cancelTitle = "取消";
        private String[] titles = new String[0];
        private boolean cancelableOnTouchOutside;
        private ActionSheetListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setCancelButtonTitle(String title) {
            cancelTitle = title;
            return this;
        }

        public Builder setOtherButtonTitles(String... titles) {
            this.titles = titles;
            return this;
        }

        public Builder setCancelableOnTouchOutside(boolean cancelable) {
            cancelableOnTouchOutside = cancelable;
            return this;
        }

        public Builder setListener(ActionSheetListener listener) {
            this.listener = listener;
            return this;
        }

        public ActionSheet show() {
            ActionSheet sheet = new ActionSheet(this);
            sheet.dialog.show();
            return sheet;
        }
    }
}
