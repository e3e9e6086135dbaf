package pay.winner.cn.paylibrary;

import android.os.Bundle;

import pay.winner.cn.paylibrary.base.BasePayActivity;
import pay.winner.cn.paylibrary.utils.SdkState;

/**
 * 支付页面: started by PaySDK's pay methods with the trade number as extra "tn". While it lives a
 * payment is in progress, and PaySDK ignores new ones.
 */
public class PayActivity extends BasePayActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SdkState.isPaying = true;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SdkState.isPaying = false;
    }
}
