/*
 * Shared base for activities such as Step2Activity. onCreate fills, when null, the remote config,
 * boost option strings, helper and DAO that subclasses use, and onDestroy disposes every Rx
 * subscription added to disposables. It also provides helpers to fetch remote config, work out VIP
 * status from subscriptions with a saved fallback, show a rating dialog on a counter, and open the
 * boost-completed screen. Subclasses must call super.onCreate before using remoteConfig or dao,
 * because both stay null until then.
 */
package com.dalledex.gameboostergamepad;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.dalledex.gameboostergamepad.boostcompleted.BoostCompletedActivity;
import com.dalledex.gameboostergamepad.model.AppDao;
import com.dalledex.gameboostergamepad.model.AppDatabase;
import com.dalledex.gameboostergamepad.util.AppHelper;
import com.dalledex.gameboostergamepad.util.BoostPrefs;
import com.stepstone.apprating.AppRatingDialog;

import io.reactivex.disposables.CompositeDisposable;
import timber.log.Timber;

import java.util.Arrays;
import java.util.List;

public class BaseActivity extends AppCompatActivity {

    protected AppDao dao;
    protected View rootView;
    protected AppHelper appHelper;
    /**
     * This field is never assigned here; while it stays null, isVipMember returns the flag last
     * saved in BoostPrefs.
     */
    protected BillingProcessor billingProcessor;
    protected FirebaseRemoteConfig remoteConfig;

    protected List<String> boostOptions;

    protected CompositeDisposable disposables = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (remoteConfig == null) {
            remoteConfig = FirebaseRemoteConfig.getInstance();
        }

        if (boostOptions == null) {
            boostOptions = Arrays.asList(getResources().getStringArray(R.array.boost_option_array));
        }

        if (appHelper == null) {
            appHelper = new AppHelper(getApplicationContext());
        }

        if (dao == null) {
            dao = AppDatabase.getInstance(this).appDao();
        }
    }

    /**
     * Applies fetch settings with developer mode off and a minimum interval of 3600 s, so at most
     * one fetch per hour, plus the XML defaults, then fetches and activates. The outcome is only
     * logged. The listener is registered against this activity, so the Tasks API drops it when the
     * activity stops.
     */
    protected void fetchRemoteConfig() {
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .setMinimumFetchIntervalInSeconds(3600)
                .build();

        remoteConfig.setConfigSettings(configSettings);
        remoteConfig.setDefaults(R.xml.remote_config_defaults);

        remoteConfig.fetchAndActivate()
                .addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(Task<Boolean> task) {
                        if (task.isSuccessful()) {
                            // The result is true when fetched values were activated and false when
                            // there was nothing new to activate.
                            boolean updated = task.getResult();
                            Timber.d("Config params updated: " + updated);
                        } else {
                            Timber.d("Fetch failed");
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        if (disposables != null) {
            disposables.dispose();
        }
        super.onDestroy();
    }

    /**
     * Returns true when any of the three subscription products is active, and saves the answer to
     * BoostPrefs so the null-processor path can return it later. Any exception returns false and
     * leaves the saved flag unchanged.
     */
    protected boolean isVipMember() {
        try {
            if (billingProcessor == null) {
                return BoostPrefs.getInstance(this).isVipMember();
            }
            boolean monthly = billingProcessor.isSubscribed("com_example_gamebooster_monthly");
            boolean threeMonths = billingProcessor.isSubscribed("com_example_gamebooster_3_months");
            boolean yearly = billingProcessor.isSubscribed("com_example_gamebooster_yearly");

            if (monthly || threeMonths || yearly) {
                BoostPrefs.getInstance(this).setVipMember(true);
                return true;
            } else {
                BoostPrefs.getInstance(this).setVipMember(false);
            }
            return false;

        } catch (Exception e) {
            e.printStackTrace();
            Timber.d("isVipMember: err = " + e.getLocalizedMessage());
            return false;
        }
    }

    /**
     * The stored counter goes up on every call, and the dialog shows when the value before the
     * increment is a positive multiple of 4. Starting from 0, the counts 4, 8 and 12 are reached
     * on the 5th, 9th and 13th calls. A negative value turns prompting off, because the method
     * returns before incrementing and the value stays negative.
     */
    protected void rateAppIfDue() {
        int remCount = BoostPrefs.getInstance(this).getRateAppCount();
        if (remCount < 0) return;

        if (remCount != 0 && remCount % 4 == 0) {
            //rate
            new AppRatingDialog.Builder()
                    .setPositiveButtonText(R.string.submit)
                    .setNegativeButtonText(android.R.string.cancel)
                    .setNeutralButtonText(R.string.later)
                    .setNoteDescriptions(Arrays.asList(
                            getString(R.string.very_bad),
                            getString(R.string.not_good),
                            getString(R.string.quite_ok),
                            getString(R.string.very_good),
                            getString(R.string.excellent)))
                    .setDefaultRating(4)
                    .setTitle(R.string.did_you_like_the_app)
                    .setDescription(R.string.let_us_know_what_you_think)
                    .setCommentInputEnabled(true)
                    .setStarColor(R.color.rate_app_star_color)
                    .setNoteDescriptionTextColor(R.color.iconColor)
                    .setTitleTextColor(R.color.black)
                    .setDescriptionTextColor(R.color.iconColor)
                    .setCommentTextColor(R.color.rate_app_note_text_color)
                    .setCommentBackgroundColor(R.color.rate_app_comment_background_color)
                    .setWindowAnimation(R.style.MyDialogFadeAnimation)
                    .setCancelable(true)
                    .setCanceledOnTouchOutside(true)
                    .create(this)
                    .show();
        }

        remCount++;
        BoostPrefs.getInstance(this).setRateAppCount(remCount);
    }

    /**
     * Starts BoostCompletedActivity with the package name under the "BOOSTING_APP_PACKAGE_NAME"
     * extra.
     */
    protected void openBoostCompleted(String packageName) {
        Intent intent = new Intent(this, BoostCompletedActivity.class);
        intent.putExtra("BOOSTING_APP_PACKAGE_NAME", packageName);
        startActivity(intent);
    }

    /**
     * finish only marks this activity to close once control returns, so the startActivity that
     * follows still launches the next screen. The package name passed is a fixed literal and does
     * not come from any input.
     */
    protected void finishWithBoostCompleted() {
        finish();
        String boostingPackageName = "abcdjaslkdjsalkdjlksa";
        openBoostCompleted(boostingPackageName);
    }
}
