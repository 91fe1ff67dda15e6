/*
 * Bottom sheet offering two share targets. The constructor inflates the layout, docks the window
 * full-width at the bottom, and gives each button a listener. Each listener closes the dialog and
 * reports the button's index to the single listener set through setOnItemClickListener.
 */
package eamp.cc.com.eamp.ui.views;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import eamp.cc.com.eamp.R;

/**
 * 底部分享面板：0 微信好友，1 微信朋友圈
 */
public class ShareBottomDialog extends Dialog {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private OnItemClickListener listener;

    public ShareBottomDialog(Context context) {
        super(context, R.style.ActionSheetDialogStyle);
        setContentView(R.layout.dialog_share_bottom);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int[] items = {R.id.share_wechat, R.id.share_timeline};
        for (int i = 0; i < items.length; i++) {
            // The index into items is 0 for share_wechat and 1 for share_timeline. It is copied
            // into a final local so each anonymous listener keeps its own value.
            final int position = i;
            findViewById(items[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog closes even when no listener has been set.
                    dismiss();
                    if (listener != null) {
                        listener.onItemClick(position);
                    }
                }
            });
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
