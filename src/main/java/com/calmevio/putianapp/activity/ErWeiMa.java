/*
 * Shows the codes attached to an order passed in as the orderInfoBO extra, decoding each Base64
 * image once before the list adapter is created.
 */
package com.calmevio.putianapp.activity;

import android.text.TextUtils;
import android.widget.ListView;

import com.calmevio.putianapp.R;
import com.calmevio.putianapp.adapter.ErWeiMaAdapter;
import com.calmevio.putianapp.base.BaseActivity;
import com.calmevio.putianapp.model.OrderInfoBO;
import com.calmevio.putianapp.model.OrderYiMaBO;
import com.calmevio.putianapp.util.AppUtils;
import com.calmevio.putianapp.widget.TitleBar;

public class ErWeiMa extends BaseActivity {
    private TitleBar titleBar;

    private ListView listView;
    private ErWeiMaAdapter adapter;

    private OrderInfoBO orderInfoBO;

    @Override
    protected void initView() {
        orderInfoBO = (OrderInfoBO) getIntent().getSerializableExtra("orderInfoBO");
        setContentView(R.layout.erweima);
        initTitleBar();
        // The orderInfoBO extra must be present, since getYiMa() is read without a null check.
        // Entries with an empty bmp get no bitmap. The rest get erWeiMaBmp filled in place, so the
        // adapter sharing orderInfoBO sees them.
        for (int i = 0; i < orderInfoBO.getYiMa().size(); i++) {
            OrderYiMaBO yiMa = orderInfoBO.getYiMa().get(i);
            if (!TextUtils.isEmpty(yiMa.getBmp())) {
                yiMa.erWeiMaBmp = AppUtils.decodeBase64Image(yiMa.getBmp());
            }
        }

        listView = (ListView) findViewById(R.id.erweima_lv);
        adapter = new ErWeiMaAdapter(ErWeiMa.this, orderInfoBO);
        listView.setAdapter(adapter);
    }

    private void initTitleBar() {
        titleBar = (TitleBar) findViewById(R.id.titlebar);
        titleBar.setTitle("", this);
        titleBar.setBackButton(this);
    }
}
