package com.dalledex.gameboostergamepad.boostcompleted;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.dalledex.gameboostergamepad.BaseActivity;
import com.dalledex.gameboostergamepad.R;
import com.dalledex.gameboostergamepad.util.IconLoader;

/**
 * Shown after a boost: the boosted app's icon, when that app is installed, and a rating prompt
 * when one is due.
 */
public class BoostCompletedActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boost_completed);

        ImageView appIconView = findViewById(R.id.appIcon);
        String packageName = getIntent().getStringExtra("BOOSTING_APP_PACKAGE_NAME");
        // IconLoader returns null for a missing or empty extra and for an app that is not
        // installed. In both cases the icon view is removed from the layout, not just left blank.
        Drawable drawable = IconLoader.loadIcon(this, packageName);
        if (drawable != null) {
            appIconView.setImageDrawable(drawable);
        } else {
            appIconView.setVisibility(View.GONE);
        }

        rateAppIfDue();
    }
}
