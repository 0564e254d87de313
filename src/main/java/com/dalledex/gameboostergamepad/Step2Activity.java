/*
 * Boost scan screen opened with a StepData parcelable. The title picks the internet-boost or
 * game-boost branch, and each branch builds a list of package/label pairs and selects a Lottie
 * animation. The list holds the step's own labels, then the installed apps the splash saved, then
 * a final entry with an empty package name and the "good" text. startScanning shows one entry
 * every 500 ms with its icon. When the list runs out, it shows the interstitial if one is loaded
 * and otherwise goes straight to the boost-completed screen; closing the ad also leads there.
 */
package com.dalledex.gameboostergamepad;

import android.animation.ValueAnimator;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.github.florent37.viewanimator.ViewAnimator;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.dalledex.gameboostergamepad.model.PackageLabel;
import com.dalledex.gameboostergamepad.model.StepData;
import com.dalledex.gameboostergamepad.util.BoostPrefs;
import com.dalledex.gameboostergamepad.util.IconLoader;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class Step2Activity extends BaseActivity implements View.OnClickListener {

    private InterstitialAd interstitialAd;

    private TextView titleView;
    private ImageView backButton;
    private TextView processDataView;
    private ImageView appIconView;
    private LottieAnimationView animationView;

    private ViewAnimator animationBuilder;
    private Disposable timerDisposable;

    private StepData stepData;

    /**
     * The list stays empty when the title matches neither boost string; the timer then completes
     * without emitting, and the completion action runs at once.
     */
    private List<PackageLabel> appsToScan = new ArrayList<>();
    private List<PackageLabel> installedApps = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_step2);

        setupInterstitialAd();

        titleView = findViewById(R.id.actionBarTitle);
        backButton = findViewById(R.id.backBtn);
        processDataView = findViewById(R.id.processDataText);
        appIconView = findViewById(R.id.appIcon);
        animationView = findViewById(R.id.step2AnimationView);

        backButton.setOnClickListener(this);

        if (getIntent() != null) {
            // stepData is used without a null check, so the launching intent must carry a
            // "STEP2_DATA_KEY" extra.
            stepData = getIntent().getParcelableExtra("STEP2_DATA_KEY");
            String title = stepData.getTitle();
            titleView.setText(title);

            installedApps = BoostPrefs.getInstance(this).getAppLabels();
            // The match uses the localized resource strings, so the caller must take the title
            // from the same resources for either branch to run.
            if (title.equals(getString(R.string.internet_boost))) {
                appsToScan.clear();
                appsToScan.addAll(stepData.getPackageLabels());
                appsToScan.addAll(installedApps);

                String good = getString(R.string.good);
                // This last entry shows the "good" text as the final scan line.
                appsToScan.add(new PackageLabel("", good));

                animationView.setAlpha(1f);
                animationView.setAnimation("antivirus.json");
                animationView.playAnimation();

            } else if (title.equals(getString(R.string.game_boost))) {
                // Only this branch records the last boost time, using the current wall-clock
                // milliseconds.
                appsToScan.clear();
                appsToScan.addAll(stepData.getPackageLabels());
                appsToScan.addAll(installedApps);

                String good = getString(R.string.good);
                appsToScan.add(new PackageLabel("", good));

                animationView.setAlpha(0.8f);
                animationView.setAnimation("game-booster.json");
                animationView.playAnimation();

                //set last boost time
                BoostPrefs.getInstance(this).setLastBoostTime(System.currentTimeMillis());
            }
        }

        startScanning();
    }

    /**
     * The InterstitialAd is created even when the remote flag is off, so interstitialAd is never
     * null afterwards. With the flag off, no ad unit is set or loaded, isLoaded stays false, and
     * the scan's completion goes straight to finishWithBoostCompleted.
     */
    private void setupInterstitialAd() {
        interstitialAd = new InterstitialAd(this);
        // remoteConfig is set by BaseActivity.onCreate, which runs through super before this
        // method is called.
        if (!remoteConfig.getBoolean("show_after_boosting_fullscreen_ad")) {
            return;
        }
        String interstitialAdUnitId = remoteConfig.getString("after_boosting_fullscreen_ad_id");
        interstitialAd.setAdUnitId(interstitialAdUnitId);
        interstitialAd.loadAd(new AdRequest.Builder().build());
        // Only onAdClosed acts, moving on to the completed screen once the ad is dismissed. A
        // failed load does nothing and leaves isLoaded false.
        interstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                finishWithBoostCompleted();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdOpened() {
            }
        });
    }

    private void startScanning() {
        // A repeat count of 999 in REVERSE mode keeps the text flashing for the whole scan;
        // onBackPressed cancels it.
        animationBuilder = ViewAnimator.animate(processDataView)
                .flash()
                .repeatMode(ValueAnimator.REVERSE)
                .repeatCount(999)
                .start();

        // Emits 0 up to size−1 with no initial delay and 500 ms between items, then completes; for
        // example, 12 entries take about 5.5 s. observeOn moves each tick to the main thread
        // because the callbacks update views.
        timerDisposable = Observable.intervalRange(0L, appsToScan.size(), 0L, 500L, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) {

                        // The index stays below appsToScan.size(), so get cannot go out of range.
                        int index = aLong.intValue();
                        String packageLabel = appsToScan.get(index).getLabel();
                        String packageName = appsToScan.get(index).getPackageName();

                        Drawable drawable = IconLoader.loadIcon(Step2Activity.this, packageName);
                        String scanning = getString(R.string.scanning);
                        String text = scanning + ": " + packageLabel;
                        processDataView.setText(text);

                        if (drawable != null) {
                            appIconView.setVisibility(View.VISIBLE);
                            appIconView.setImageDrawable(drawable);

                        } else {
                            appIconView.setVisibility(View.GONE);
                        }

                        // The internet-boost screen never shows icons; this hides the image even
                        // after the drawable branch above has shown it.
                        if (!TextUtils.isEmpty(stepData.getTitle()) &&
                                stepData.getTitle().equals(getString(R.string.internet_boost))) {

                            appIconView.setVisibility(View.GONE);
                        }

                    }
                }, new Consumer<Throwable>() {
                    // An error ends the sequence without running the completion action below.
                    @Override
                    public void accept(Throwable throwable) {
                    }
                }, new Action() {
                    @Override
                    public void run() {

                        // The ad is shown only once it is fully loaded; otherwise the flow goes
                        // directly to the completed screen.
                        if (interstitialAd != null && interstitialAd.isLoaded()) {
                            interstitialAd.show();
                        } else {
                            finishWithBoostCompleted();
                        }
                    }
                });

        // Adding the timer to the base class's disposables means onDestroy stops it and its
        // callbacks.
        disposables.add(timerDisposable);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.backBtn) {
            onBackPressed();
        }
    }

    /**
     * super.onBackPressed finishes the activity, and then the flashing animation is cancelled; the
     * timer is disposed later in onDestroy.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        if (animationBuilder != null) {
            animationBuilder.cancel();
        }
    }
}
