// Stand-in for part of the AppBrain SDK (outside code), written from what its first-commit files
// call.
package com.appbrain.core;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.Locale;

/**
 * The interstitial: a title, the item its call site chooses, and a button that closes it.
 */
public final class InterstitialActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        float density = getResources().getDisplayMetrics().density;
        String language = Locale.getDefault().getLanguage();
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);

        cmn.Text3dView title = new cmn.Text3dView(this);
        title.setText(LocalizedStrings.getLocalizedString(2, language));
        title.setTextSize(20);
        layout.addView(title);

        int height = (int) (80 * density);
        layout.addView(AppBrainCore.createItem(this, CallSiteHash.fromIntent(getIntent()).hash, 6, height),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        cmn.ButtonView notNow = new cmn.ButtonView(this);
        notNow.setText(LocalizedStrings.getLocalizedString(0, language));
        notNow.setPadding((int) (12 * density), (int) (12 * density), (int) (12 * density), (int) (12 * density));
        notNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        layout.addView(notNow);
        setContentView(layout);
    }
}
