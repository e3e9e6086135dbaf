package com.evledex.account.guild;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evledex.R;
import com.evledex.SygApp;
import com.evledex.ui.BaseActivity;
import com.evledex.util.UpgradeChecker;

/**
 * 关于我们: the app's version and a manual upgrade check. The dot beside the check follows
 * UpgradeChecker.getUpgradeFound, like the one on the personal centre's entry.
 */
public class AboutUsActivity extends BaseActivity implements View.OnClickListener {

    private View upgradeNewDot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        setTitle(R.string.title_about_us);

        TextView versionView = (TextView) findViewById(R.id.tv_about_version);
        versionView.setText(getString(R.string.about_version, SygApp.getInstance().getVersionName()));
        upgradeNewDot = findViewById(R.id.v_about_upgrade_new);
        findViewById(R.id.layout_about_check_upgrade).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        upgradeNewDot.setVisibility(
                UpgradeChecker.getInstance().getUpgradeFound() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_about_check_upgrade:
                UpgradeChecker.getInstance().checkUpgradeManually();
                break;
        }
    }
}
