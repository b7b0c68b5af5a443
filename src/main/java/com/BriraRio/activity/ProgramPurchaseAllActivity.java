package com.BriraRio.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.BriraRio.R;
import com.BriraRio.dao.UserDbManager;
import com.BriraRio.data.BookPackage;
import com.BriraRio.data.DownloadQueue;
import com.BriraRio.purchase.BuyHelper;
import com.book.customerview.PackageDetailAdapter;
import com.book.utils.ToastUtils;
import com.book.utils.UiHelper;
import com.bookstore.onlineupdate.BookstoreClient;

/**
 * 闯关详情：打包购买课本（extra "bundle_id"）
 */
public class ProgramPurchaseAllActivity extends Activity {
    private BookPackage bookPackage;
    private int bundleId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_package);
        bundleId = getIntent().getIntExtra("bundle_id", -1);
        findViewById(R.id.btn_exit_01).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btn_load).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bookPackage != null) {
                    new BuyHelper(ProgramPurchaseAllActivity.this, bookPackage, payCallback)
                            .onBuyButtonClick(BuyHelper.ButtonPosition.BTN_POSITION_PROGRAM);
                }
            }
        });
        loadPackage();
    }

    private void loadPackage() {
        UiHelper.showDefaultLoading(this);
        final int userId = new UserDbManager(this).getCurrentUser().getUserId();
        final BookstoreClient client = new BookstoreClient(getApplicationContext());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final BookPackage pkg = client.fetchBundle(userId, bundleId);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UiHelper.dismissLoading();
                        if (pkg == null) {
                            ToastUtils.show(ProgramPurchaseAllActivity.this, R.string.update_failed);
                            return;
                        }
                        bookPackage = pkg;
                        ((TextView) findViewById(R.id.tv_title)).setText(pkg.getName());
                        ((TextView) findViewById(R.id.tv_content)).setText(pkg.getDescription());
                        ((Button) findViewById(R.id.btn_price)).setText(pkg.getPrice());
                        ((Button) findViewById(R.id.btn_load)).setText(pkg.purchased()
                                ? R.string.str_btn_prepare_load : R.string.str_btn_buy);
                        ((GridView) findViewById(R.id.gridview_books)).setAdapter(
                                new PackageDetailAdapter(ProgramPurchaseAllActivity.this, pkg.getBooks()));
                    }
                });
            }
        }).start();
    }

    private final BuyHelper.PayCallback payCallback = new BuyHelper.PayCallback() {
        @Override
        public void onResult(int result, int book, Bundle code) {
            if (result == CODE_THREE) {
                setResult(RESULT_OK);
                finish();
            }
        }

        @Override
        public void onQueueChanged(DownloadQueue queue) {
        }
    };
}
