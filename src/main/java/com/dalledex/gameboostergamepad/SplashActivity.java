/*
 * Splash screen that plays intro animations while it scans installed non-system apps on an IO
 * thread. The scan builds AppInfo rows, carries over each app's saved selected flag from the DAO,
 * writes every row back, and stores package/label pairs in BoostPrefs for later screens. Leaving
 * for the game tray is triggered only by the end of the animation chain, and nothing waits for the
 * scan to finish. Back is ignored, and onResume clears the boosting flag.
 */
package com.dalledex.gameboostergamepad;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.github.florent37.viewanimator.AnimationListener;
import com.github.florent37.viewanimator.ViewAnimator;
import com.dalledex.gameboostergamepad.gametray.GameTrayActivity;
import com.dalledex.gameboostergamepad.model.AppDao;
import com.dalledex.gameboostergamepad.model.AppDatabase;
import com.dalledex.gameboostergamepad.model.AppInfo;
import com.dalledex.gameboostergamepad.model.PackageLabel;
import com.dalledex.gameboostergamepad.util.BoostPrefs;
import com.wang.avi.AVLoadingIndicatorView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends AppCompatActivity {

    private ImageView appIconView;
    private TextView shortDescView;
    private LinearLayout containerView;
    private AVLoadingIndicatorView loadingView;

    private AppDao dao;

    /**
     * Holds the scan subscription; onDestroy disposes it, so results or errors are not delivered
     * to a finished activity.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    @Override
    protected void onDestroy() {
        if (disposables != null) {
            disposables.dispose();
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        appIconView = findViewById(R.id.appIcon);
        containerView = findViewById(R.id.container);
        loadingView = findViewById(R.id.loading);
        shortDescView = findViewById(R.id.shortDesText);

        if (dao == null) {
            dao = AppDatabase.getInstance(this).appDao();
        }

        startAnimations();
        loadInstalledApps();
    }

    /**
     * Three chains start together. The icon and the description fade in over 7 s. The container
     * fades in over 2 s, then the loading view fades in over 2 s and holds for 2 s more. When that
     * last step stops, about 6 s in, the game tray opens, before the 7 s fades have ended.
     */
    private void startAnimations() {
        // The icon starts INVISIBLE and the text starts at alpha 0, so neither shows at full
        // strength before its fade begins; the icon's onStart makes it visible as its fade starts
        // from 0.
        appIconView.setVisibility(View.INVISIBLE);
        shortDescView.setAlpha(0.0f);

        // The icon fades in over 7 s, then pulses forever.
        ViewAnimator.animate(appIconView)
                .alpha(0.0f, 1.0f)
                .duration(7000L)
                .onStart(new AnimationListener.Start() {
                    @Override
                    public void onStart() {
                        appIconView.setVisibility(View.VISIBLE);
                    }
                })
                .thenAnimate(appIconView)
                .pulse()
                .repeatCount(ValueAnimator.INFINITE)
                .repeatMode(ValueAnimator.REVERSE)
                .start();

        ViewAnimator.animate(shortDescView)
                .alpha(0.0f, 1.0f)
                .duration(7000L)
                .start();

        ViewAnimator.animate(containerView)
                .fadeIn()
                .duration(2000L)
                .onStart(new AnimationListener.Start() {
                    @Override
                    public void onStart() {
                        // The indicator is hidden when the container fade begins, so it appears
                        // only during its own fade step.
                        loadingView.setAlpha(0.0f);
                    }
                })
                .thenAnimate(loadingView)
                .alpha(0.0f, 1.0f)
                .duration(2000L)
                .thenAnimate(loadingView)
                .alpha(1.0f, 1.0f)
                .duration(2000L)
                .onStop(new AnimationListener.Stop() {
                    @Override
                    public void onStop() {
                        openGameTray();
                    }
                })
                .start();
    }

    /**
     * Observable.just(true) emits a single trigger, and the map runs on an IO thread, which keeps
     * package manager and DAO calls off the main thread. Results come back on the main thread,
     * where success is ignored and any error is shown in a long Toast.
     */
    protected void loadInstalledApps() {
        Disposable disposable = Observable.just(true)
                .subscribeOn(Schedulers.io())
                .map(new Function<Boolean, List<AppInfo>>() {
                    @Override
                    public List<AppInfo> apply(Boolean aBoolean) throws Exception {

                        final PackageManager pm = getPackageManager();
                        List<AppInfo> list = new ArrayList<>();

                        //get a list of installed apps.
                        List<ApplicationInfo> packages = pm.getInstalledApplications(0);
                        List<PackageLabel> appsToScan = new ArrayList<>();
                        for (ApplicationInfo packageInfo : packages) {

                            // only add non-system apps
                            if ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {

                                String appName = pm.getApplicationLabel(packageInfo).toString();
                                String packageName = packageInfo.packageName;
                                Drawable drawable = packageInfo.loadIcon(pm);
                                AppInfo appInfo = new AppInfo();
                                appInfo.setAppName(appName);
                                appInfo.setPackageName(packageName);
                                appInfo.setIcon(drawable);
                                appInfo.setSelected(false);
                                appsToScan.add(new PackageLabel(packageName, appName));

                                // One lookup per app: a stored row supplies its selected flag, so
                                // an earlier choice survives a rescan, while new apps start
                                // unselected.
                                AppInfo appInfoInDb = dao.findByPackageName(packageName);
                                if (appInfoInDb != null) {
                                    appInfo.setSelected(appInfoInDb.getSelected());
                                }

                                list.add(appInfo);
                            }
                        }

                        //save apps to database.
                        dao.insertAll(list);

                        //save app labels.
                        BoostPrefs.getInstance(SplashActivity.this).saveAppLabels(appsToScan);

                        // The returned list reaches the main-thread consumer, which ignores it;
                        // the scan's useful output is what was written to the DAO and BoostPrefs,
                        // and rows for apps already stored are written again.
                        return list;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<AppInfo>>() {
                    @Override
                    public void accept(List<AppInfo> appInfos) {

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {

                        // Shows the message of any exception thrown inside the map, for example
                        // from the package manager or the DAO.
                        Toast.makeText(SplashActivity.this,
                                "error: " + throwable.getLocalizedMessage(),
                                Toast.LENGTH_LONG).show();
                    }
                });

        disposables.add(disposable);
    }

    /**
     * Calling finish after startActivity removes the splash from the back stack, so Back from the
     * game tray does not return here.
     */
    private void openGameTray() {
        startActivity(new Intent(this, GameTrayActivity.class));
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

        BoostPrefs.getInstance(getApplicationContext()).setBoosting(false);
    }

    /**
     * The empty body does not call super, so Back cannot close the splash before the animation
     * chain moves on.
     */
    @Override
    public void onBackPressed() {
        //do nothing on backPressed.
    }
}
