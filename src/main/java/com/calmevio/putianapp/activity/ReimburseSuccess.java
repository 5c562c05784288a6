/*
 * Shows a refund success message taken from the launching intent and offers a button that opens
 * the Order screen.
 */
package com.calmevio.putianapp.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calmevio.putianapp.R;
import com.calmevio.putianapp.base.BaseActivity;
import com.calmevio.putianapp.util.UiUtils;
import com.calmevio.putianapp.widget.TitleBar;

public class ReimburseSuccess extends BaseActivity implements View.OnClickListener {

    private TitleBar titleBar;
    private TextView resultTextView;
    private Button checkoutButton;
    private String succeedMsg;

    @Override
    protected void initView() {
        View view = LayoutInflater.from(this).inflate(R.layout.reimburse_success, null);
        setContentView(view);
        // A missing extra leaves succeedMsg null, and setText then shows an empty text view.
        succeedMsg = getIntent().getStringExtra("applyReimburseSucceedMsg");

        initViews(view);
    }


    private void initViews(View view) {
        titleBar = (TitleBar) view.findViewById(R.id.titlebar);

        titleBar.setTitle("退款成功", this);
        // setBackButton gets this activity, so the title bar's back button acts on this screen.
        titleBar.setBackButton(this);
        resultTextView = (TextView) view.findViewById(R.id.apply_reimburse_succeed_tv);
        checkoutButton = (Button) view.findViewById(R.id.checkout_order_btn);
        checkoutButton.setOnClickListener(this);
        showSucceedMessage();
    }


    private void showSucceedMessage() {
        resultTextView.setText(succeedMsg);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens Order through UiUtils.startIntent with no extras.
            case R.id.checkout_order_btn:
                Intent intent = new Intent(this, Order.class);
                UiUtils.startIntent(this, intent);
                break;

            default:
                break;
        }
    }

}
