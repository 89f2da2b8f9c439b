/*
 * Turns the ShareBean in the "share" extra into an ACTION_SEND text intent and starts a chooser
 * titled with the bean's title. The activity always finishes in onCreate, whether or not anything
 * was shared.
 */
package com.dorratra.module.oa.share.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.dorratra.module.oa.share.bean.ShareBean;

/**
 * Shares what the "share" extra (a ShareBean) holds, its title with its text and link, through
 * the apps of the phone that take text, then closes.
 */
public class ShareActivity extends Activity {

    public static final String EXTRA_SHARE = "share";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShareBean shareBean = getIntent().getParcelableExtra(EXTRA_SHARE);
        // The saved-state check keeps the chooser from opening a second time when the activity is
        // recreated.
        if (shareBean != null && savedInstanceState == null) {
            startActivity(Intent.createChooser(createShareIntent(shareBean), shareBean.getTitle()));
        }
        // Reached in every case, including when the extra is missing.
        finish();
    }

    /**
     * The ACTION_SEND intent for the bean: subject the title, text the content and the link.
     */
    static Intent createShareIntent(ShareBean shareBean) {
        StringBuilder text = new StringBuilder();
        if (!TextUtils.isEmpty(shareBean.getContent())) {
            text.append(shareBean.getContent());
        }
        if (!TextUtils.isEmpty(shareBean.getLink())) {
            // A newline goes in only between content and link: content "Hi" with link "L" gives
            // "Hi\nL", and a link alone gives "L".
            if (text.length() > 0) {
                text.append('\n');
            }
            text.append(shareBean.getLink());
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The subject is left out when the title is null, while the text is always put, even when
        // it is empty.
        if (shareBean.getTitle() != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, shareBean.getTitle());
        }
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        return intent;
    }
}
