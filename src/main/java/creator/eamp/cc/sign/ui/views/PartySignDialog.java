/*
 * Shows one party sign-in result from a PartySignBean: name, employee number, department, ticketno
 * and ticket. A confirm button calls an optional ConfirmListener. Views are inflated and filled in
 * onCreate, so they exist only after the dialog is first created.
 */
package creator.eamp.cc.sign.ui.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import creator.eamp.cc.sign.R;
import creator.eamp.cc.sign.ui.bean.PartySignBean;

public class PartySignDialog extends Dialog {
    private PartySignBean signBean;
    private TextView tvName, tvWorkNo, tvOrg, tvSeetNo, tvLocation, tvSure;


    public PartySignDialog(@NonNull Context context, PartySignBean signBean) {
        super(context);
        this.signBean = signBean;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, which init calls next.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets the layout's own background shape show without the
        // default dialog frame.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        init();
    }

    private void init() {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.layout_party_sign_dialog, null, false);
        setContentView(contentView);
        tvName = (TextView) contentView.findViewById(R.id.tvName);
        tvWorkNo = (TextView) contentView.findViewById(R.id.tvWorkNo);
        tvOrg = (TextView) contentView.findViewById(R.id.tvOrg);
        tvSeetNo = (TextView) contentView.findViewById(R.id.tvSeetNo);
        tvLocation = (TextView) contentView.findViewById(R.id.tvLocation);
        tvSure = (TextView) contentView.findViewById(R.id.tvSure);
        setTextData();

        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirming does not dismiss the dialog; the listener has to do that if needed.
                if (confirmListener != null) {
                    confirmListener.confirm();
                }
            }
        });
    }

    /**
     * If signBean is non-null, this needs the views from init and a non-null getData(). Calling it
     * before onCreate would hit null views.
     */
    public void setTextData() {
        if (signBean != null) {
            tvName.setText(signBean.getData().getEmpname());
            tvWorkNo.setText(signBean.getData().getEmpno());
            tvOrg.setText(signBean.getData().getEmpdepart());
            tvSeetNo.setText(signBean.getData().getTicketno());
            tvLocation.setText(signBean.getData().getTicket());
        }
    }

    public interface ConfirmListener {
        void confirm();
    }

    /**
     * Read at click time, so it can be set before or after the dialog is shown.
     */
    private ConfirmListener confirmListener;

    public void setConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }
}
