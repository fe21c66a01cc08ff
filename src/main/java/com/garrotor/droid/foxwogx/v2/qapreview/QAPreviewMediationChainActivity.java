/*
 * Shows a mediation chain in a list backed by MediationChainAdapter, either for one ad unit and
 * size or, when both extras are absent or empty, a global chain. createIntent supplies both
 * extras, while createDefaultIntent leaves them out and so selects global mode.
 */
package com.garrotor.droid.foxwogx.v2.qapreview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garrotor.droid.core.R;
import com.garrotor.droid.adwrapper.v2.BaseActivity;
import com.garrotor.droid.foxwogx.v2.flexibleui.cssviews.CssImageButton;

public class QAPreviewMediationChainActivity extends BaseActivity {
    /**
     * Both extra keys are prefixed with the class name so they stay apart from other extras in the
     * same intent.
     */
    private static final String EXTRA_AD_UNIT = "QAPreviewMediationChainActivity.adUnit";
    private static final String EXTRA_AD_UNIT_SIZE = "QAPreviewMediationChainActivity.adUnitSize";

    public static Intent createIntent(Context context, String adUnit, String adUnitSize) {
        Intent intent = new Intent(context, QAPreviewMediationChainActivity.class);
        intent.putExtra(EXTRA_AD_UNIT, adUnit);
        intent.putExtra(EXTRA_AD_UNIT_SIZE, adUnitSize);
        return intent;
    }

    public static Intent createDefaultIntent(Context context) {
        return new Intent(context, QAPreviewMediationChainActivity.class);
    }

    @Override
    protected void onAfterCreate(Bundle savedInstanceState) {
        super.onAfterCreate(savedInstanceState);

        setContentView(R.layout.qa_preview_mediation_chain_activity);

        String adUnit = getIntent().getStringExtra(EXTRA_AD_UNIT);
        String adUnitSize = getIntent().getStringExtra(EXTRA_AD_UNIT_SIZE);
        // Example: createDefaultIntent gives null for both extras, so isGlobal is true; an ad unit
        // "banner" with a size gives the title "banner", the size, and the chain label. Global
        // mode requires both extras to be empty, so one empty extra is not enough.
        boolean isGlobal = TextUtils.isEmpty(adUnit) && TextUtils.isEmpty(adUnitSize);

        String title = isGlobal ? getString(R.string.qa_preview_global_mediation_chain)
                       : String.format("%s %s %s", adUnit, adUnitSize, getString(R.string.qa_preview_mediation_chain));

        TextView textView = (TextView) findViewById(R.id.textLeft);
        textView.setText(title);

        CssImageButton backButton = (CssImageButton) findViewById(R.id.button_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        ListView lv = (ListView) findViewById(R.id.mediationChainList);
        // In global mode the adapter receives the raw extras, which can be null.
        lv.setAdapter(new MediationChainAdapter(adUnit, adUnitSize));
    }
}
