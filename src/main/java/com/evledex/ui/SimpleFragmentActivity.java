/*
 * Hosts one fragment named by class in the launching intent, passing the whole extras bundle as
 * its arguments and taking the title and the download-button flag from the same extras. An intent
 * delivered to a running instance repeats this and replaces the fragment shown.
 */
package com.evledex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.evledex.R;

/**
 * 简单Fragment容器Activity
 */
public class SimpleFragmentActivity extends BaseActivity {

    private boolean hasActionMenuDownload;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    @Override
    protected boolean hasGoDownloadingBtn() {
        return hasActionMenuDownload;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        final Bundle intentExtras = intent.getExtras();
        // Extras must be present; a missing flag reads as false, which hasGoDownloadingBtn then
        // returns.
        hasActionMenuDownload = intentExtras.getBoolean("KEY_HAS_ACTIONMENU_DOWNLOAD");
        Fragment fragment = Fragment.instantiate(this, intentExtras.getString("fragmentName"), intentExtras);
        // This is replace, so every handled intent swaps out whatever fragment is in
        // content_view, under the empty tag.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_view, fragment, "").commit();
        setTitle(intentExtras.getString("title"));
    }

}
