/*
 * Lists the stored apps as checkboxes so the user can mark games, and turns a boost-option button
 * press into a Step2Activity launch carrying the marked apps. onCreate builds one button per
 * inherited boost option, then loads every stored AppInfo on an io thread and hands it to showApps
 * on the main thread. The apps list is the shared state: showApps fills it, toggleGame flips and
 * saves marks on its objects, and startBoost reads them.
 */
package com.dalledex.gameboostergamepad.gametray;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.dalledex.gameboostergamepad.BaseActivity;
import com.dalledex.gameboostergamepad.R;
import com.dalledex.gameboostergamepad.Step2Activity;
import com.dalledex.gameboostergamepad.model.AppInfo;
import com.dalledex.gameboostergamepad.model.PackageLabel;
import com.dalledex.gameboostergamepad.model.StepData;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import timber.log.Timber;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The apps that the splash scan stored, for the user to mark the games, and a button per boost option.
 */
public class GameTrayActivity extends BaseActivity {

    private LinearLayout appListView;

    /**
     * Empty until the load finishes, so a boost started earlier carries no apps; showApps then
     * replaces it with the loaded objects, which toggleGame changes in place.
     */
    private List<AppInfo> apps = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_tray);

        // Sets the XML defaults and fetches before a boost reads the ad settings.
        fetchRemoteConfig();

        appListView = findViewById(R.id.appList);
        LinearLayout buttonsView = findViewById(R.id.boostButtons);
        // Each option's text is both the button label and, through startBoost, the StepData title;
        // the final loop variable gives each listener its own option.
        for (final String option : boostOptions) {
            Button button = new Button(this);
            button.setText(option);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startBoost(option);
                }
            });
            buttonsView.addView(button);
        }

        // Room refuses queries on the main thread.
        Disposable disposable = Observable.fromCallable(new Callable<List<AppInfo>>() {
                    @Override
                    public List<AppInfo> call() {
                        // Runs on an io thread, while the result is delivered on the main thread
                        // because showApps adds views.
                        return dao.getAll();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<AppInfo>>() {
                    @Override
                    public void accept(List<AppInfo> appInfos) {
                        showApps(appInfos);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // A failed load is only logged; the list stays empty and every boost then
                        // carries no apps.
                        Timber.e(throwable, "load apps");
                    }
                });
        disposables.add(disposable);
    }

    /**
     * Adds rows in query order, each checked from its stored mark, and each listener holds the
     * same AppInfo object that apps holds.
     */
    private void showApps(List<AppInfo> appInfos) {
        apps = appInfos;
        for (final AppInfo app : apps) {
            CheckBox row = new CheckBox(this);
            row.setText(app.getAppName());
            row.setChecked(app.getSelected());
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleGame(app);
                }
            });
            appListView.addView(row);
        }
    }

    /**
     * The CheckBox has already toggled its own check when this runs, so flipping the model keeps
     * screen and apps in step.
     */
    private void toggleGame(AppInfo app) {
        app.setSelected(!app.getSelected());
        // Rows are replaced, so this saves the new mark.
        disposables.add(Observable.just(app).observeOn(Schedulers.io()).subscribe(new Consumer<AppInfo>() {
            @Override
            public void accept(AppInfo appInfo) {
                dao.insertAll(Collections.singletonList(appInfo));
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                // A failed save is only logged: the mark stays flipped in memory, but the stored
                // row keeps its old value.
                Timber.e(throwable, "save mark");
            }
        }));
    }

    /**
     * Collects the marked apps in loaded order; e.g. with Racer marked and Chess not, the step
     * gets one label, Racer.
     */
    private void startBoost(String option) {
        List<PackageLabel> labels = new ArrayList<>();
        for (AppInfo app : apps) {
            if (app.getSelected()) {
                labels.add(new PackageLabel(app.getPackageName(), app.getAppName()));
            }
        }
        Intent intent = new Intent(this, Step2Activity.class);
        intent.putExtra("STEP2_DATA_KEY", new StepData(option, labels));
        startActivity(intent);
    }
}
