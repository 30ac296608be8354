/*
 * Sets activity_legal as its content and wires the legal_back view; nothing else is set up in
 * code.
 */
package mobi.garleTia.SnapPhoto.activity;

import android.os.Bundle;
import android.view.View;

import mobi.alriro.lib.activity.FragmentActivityTemplate;
import mobi.garleTia.SnapPhoto.R;

/**
 * Shows the app's legal text (the legal_content string); Back closes the screen.
 */
public class LegalActivity extends FragmentActivityTemplate {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViewById, or legal_back is not found and setting its
        // listener fails.
        setContentView(R.layout.activity_legal);
        findViewById(R.id.legal_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
