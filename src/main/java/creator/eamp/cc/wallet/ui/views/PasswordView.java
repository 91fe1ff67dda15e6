/*
 * Six-digit payment password pad, built in code: a title, six cells that show a dot per entered
 * digit, and a 3×4 keypad whose buttons all go through press. Digits are appended until six are
 * in, and then the listener gets result 0 and the digits. Cancel reports -1 with an empty string,
 * and delete trims one digit through setCurrentIndex.
 */
package creator.eamp.cc.wallet.ui.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 六位支付密码的输入：标题、六个密码格与数字键盘；输满六位或取消时通知 OnPasswordInputFinish
 */
public class PasswordView extends LinearLayout {

    public static final int PASSWORD_LENGTH = 6;

    /**
     * result 不小于 0 表示输入完成，小于 0 表示取消
     */
    public interface OnPasswordInputFinish {
        void inputFinish(int result, String password);
    }

    private final TextView titleView;
    private final TextView[] cells = new TextView[PASSWORD_LENGTH];
    /**
     * The entered digits; showCells mirrors its length in the cells after every change.
     */
    private final StringBuilder password = new StringBuilder();
    private OnPasswordInputFinish onFinishInput;

    public PasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setPadding(0, 24, 0, 24);
        titleView.setText("请输入支付密码");
        addView(titleView);
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER);
        for (int i = 0; i < PASSWORD_LENGTH; i++) {
            cells[i] = new TextView(context);
            cells[i].setGravity(Gravity.CENTER);
            cells[i].setBackgroundColor(0xFFEEEEEE);
            row.addView(cells[i], new LayoutParams(96, 96));
        }
        addView(row);
        GridLayout keys = new GridLayout(context);
        keys.setColumnCount(3);
        String[] labels = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "取消", "0", "删除"};
        // The label is also the key's meaning, so press compares it with the cancel and delete
        // texts.
        for (final String label : labels) {
            Button key = new Button(context);
            key.setText(label);
            key.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    press(label);
                }
            });
            keys.addView(key);
        }
        addView(keys);
    }

    private void press(String label) {
        if ("取消".equals(label)) {
            if (onFinishInput != null) {
                // The entered digits are kept; callers that want an empty pad call clearPassWord.
                onFinishInput.inputFinish(-1, "");
            }
        } else if ("删除".equals(label)) {
            // Index length - 2 keeps length - 1 digits, so one digit is removed. With nothing
            // entered, -2 clamps to length 0.
            setCurrentIndex(password.length() - 2);
        } else if (password.length() < PASSWORD_LENGTH) {
            password.append(label);
            showCells();
            if (password.length() == PASSWORD_LENGTH && onFinishInput != null) {
                onFinishInput.inputFinish(0, password.toString());
            }
        }
    }

    /**
     * 保留前 index + 1 位，-1 为一位也不留
     */
    public void setCurrentIndex(int index) {
        // Clamped to 0..current length, so it can only shorten: with 4 digits, index 1 keeps 2 and
        // index 9 keeps all 4.
        password.setLength(Math.max(0, Math.min(password.length(), index + 1)));
        showCells();
    }

    public void clearPassWord() {
        setCurrentIndex(-1);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setOnFinishInput(OnPasswordInputFinish onFinishInput) {
        this.onFinishInput = onFinishInput;
    }

    private void showCells() {
        for (int i = 0; i < PASSWORD_LENGTH; i++) {
            cells[i].setText(i < password.length() ? "●" : "");
        }
    }
}
