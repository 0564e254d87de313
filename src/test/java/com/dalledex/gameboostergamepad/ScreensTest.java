/*
 * End-to-end Robolectric tests of the screens: the splash scan and hand-off to the game tray,
 * marking games and starting a boost, Step2Activity's timed scan steps, and the completed screen's
 * icon, rating prompt and VIP flag. setUp drops cached singletons so each test gets a fresh
 * database and prefs; Room work runs through offMain and async results are awaited with waitFor.
 * Step2 tests replace RxJava's computation scheduler with a TestScheduler and io with trampoline,
 * and tearDown resets those hooks.
 */
package com.dalledex.gameboostergamepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.dalledex.gameboostergamepad.boostcompleted.BoostCompletedActivity;
import com.dalledex.gameboostergamepad.gametray.GameTrayActivity;
import com.dalledex.gameboostergamepad.model.AppDao;
import com.dalledex.gameboostergamepad.model.AppDatabase;
import com.dalledex.gameboostergamepad.model.AppInfo;
import com.dalledex.gameboostergamepad.model.PackageLabel;
import com.dalledex.gameboostergamepad.model.StepData;
import com.dalledex.gameboostergamepad.util.BoostPrefs;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private final Application context = RuntimeEnvironment.getApplication();
    private AppDao dao;
    private BoostPrefs prefs;

    @Before
    public void setUp() throws Exception {
        // Robolectric keeps static fields from test to test: drop the singletons of the last test's app.
        for (Class<?> type : new Class<?>[] {AppDatabase.class, BoostPrefs.class, FirebaseRemoteConfig.class}) {
            // Each of the three classes must declare a static field named instance; otherwise
            // getDeclaredField throws and every test fails in setUp.
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            // A null field fails instanceof, so only an open database is closed before being
            // dropped.
            if (field.get(null) instanceof AppDatabase) {
                ((AppDatabase) field.get(null)).close();
            }
            field.set(null, null);
        }
        dao = AppDatabase.getInstance(context).appDao();
        prefs = BoostPrefs.getInstance(context);
    }

    /** Lets background threads and the paused main looper run until the condition holds, 10 s at most. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // At most 1000 rounds of 10 ms; idling the main looper lets main-thread deliveries land,
        // and the final assertion fails the test if the condition never held.
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    /** Room refuses the main thread. */
    private static <T> T offMain(Callable<T> work) throws Exception {
        // A fresh single-thread executor per call; work slower than ten seconds fails with a
        // TimeoutException, and a thrown exception comes back wrapped in an ExecutionException.
        return Executors.newSingleThreadExecutor().submit(work).get(10, TimeUnit.SECONDS);
    }

    /**
     * Stores each name as package com.example.<name> with the name as label; storing a name again
     * replaces its row.
     */
    private void store(boolean selected, String... names) throws Exception {
        for (String name : names) {
            AppInfo app = new AppInfo();
            app.setPackageName("com.example." + name);
            app.setAppName(name);
            app.setSelected(selected);
            offMain(Executors.callable(() -> dao.insertAll(Arrays.asList(app))));
        }
    }

    private boolean selected(String name) throws Exception {
        // Fails when the app was never stored, since the lookup then returns null.
        return offMain(() -> dao.findByPackageName("com.example." + name).getSelected());
    }

    @After
    public void tearDown() {
        // Removes the scheduler handlers installed by startBoost, so later tests get the real
        // schedulers.
        RxJavaPlugins.reset();
    }

    private void install(String name, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example." + name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.nonLocalizedLabel = name;
        // FLAG_SYSTEM marks an app the splash scan must leave out.
        info.applicationInfo.flags = flags;
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    @Test
    public void splashScansUserAppsKeepingMarksThenOpensGameTray() throws Exception {
        install("Racer", 0);
        install("Chess", 0);
        install("System", ApplicationInfo.FLAG_SYSTEM);
        store(true, "Racer");
        prefs.setBoosting(true);

        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).create();
        SplashActivity splash = controller.get();
        // Back is ignored while the splash runs, so the screen does not finish.
        splash.onBackPressed();
        assertFalse(splash.isFinishing());
        controller.start().resume();
        assertFalse(context.getSharedPreferences("boost_prefs", 0).getBoolean("boosting", true));

        // The app under test is installed too, and listed first.
        waitFor(() -> prefs.getAppLabels().size() == 3);
        // The system app is left out, so three labels remain and Chess comes last.
        assertEquals("Chess", prefs.getAppLabels().get(2).getLabel());
        // Racer's stored mark survives the rescan, while newly found Chess is unmarked.
        assertTrue(selected("Racer"));
        assertFalse(selected("Chess"));
        assertNull(offMain(() -> dao.findByPackageName("com.example.System")));

        // The splash must open the game tray and finish within seven seconds of main-looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertEquals(GameTrayActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void gameTrayMarksGamesAndBoostsThem() throws Exception {
        store(false, "Racer", "Chess");
        GameTrayActivity tray = Robolectric.buildActivity(GameTrayActivity.class).setup().get();
        // onCreate fetched the remote config, so its XML defaults are in force.
        assertTrue(FirebaseRemoteConfig.getInstance().getBoolean("show_after_boosting_fullscreen_ad"));

        LinearLayout list = tray.findViewById(R.id.appList);
        waitFor(() -> list.getChildCount() == 2);
        // The query fixes no order, so the Racer row is found by its text.
        CheckBox racer = (CheckBox) list.getChildAt("Racer".equals(((CheckBox) list.getChildAt(0)).getText()) ? 0 : 1);
        assertFalse(racer.isChecked());
        racer.performClick();
        assertTrue(racer.isChecked());
        // The click saves on an io thread, so the stored mark is awaited.
        waitFor(() -> selected("Racer"));

        Button gameBoost = (Button) ((LinearLayout) tray.findViewById(R.id.boostButtons)).getChildAt(0);
        assertEquals(tray.getString(R.string.game_boost), gameBoost.getText());
        gameBoost.performClick();
        Intent intent = shadowOf(tray).getNextStartedActivity();
        assertEquals(Step2Activity.class.getName(), intent.getComponent().getClassName());
        StepData stepData = intent.getParcelableExtra("STEP2_DATA_KEY");
        assertEquals(gameBoost.getText(), stepData.getTitle());
        // Only the marked Racer is carried; unmarked Chess is dropped.
        assertEquals(1, stepData.getPackageLabels().size());
        assertEquals("Racer", stepData.getPackageLabels().get(0).getLabel());
    }

    /**
     * Installed as RxJava's computation scheduler in startBoost, so Step2's timed steps move only
     * when tick advances it.
     */
    private final TestScheduler timer = new TestScheduler();
    private Step2Activity step2;

    /** Starts a boost of the app itself, which has an icon, then runs the timer for the first tick. */
    private void startBoost(String title) throws Exception {
        // As after the game tray: the ad settings' defaults are in force.
        FirebaseRemoteConfig.getInstance().setDefaults(R.xml.remote_config_defaults);
        // Gives the app's own package an icon, so the first scanned label, Self, shows one.
        shadowOf(context.getPackageManager()).setApplicationIcon(context.getPackageName(), new ColorDrawable());
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> timer);
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        StepData stepData = new StepData(title,
                Collections.singletonList(new PackageLabel(context.getPackageName(), "Self")));
        Intent intent = new Intent(context, Step2Activity.class).putExtra("STEP2_DATA_KEY", stepData);
        step2 = Robolectric.buildActivity(Step2Activity.class, intent).setup().get();
        // Advancing zero time runs what is already due, the first step included.
        tick(0);
    }

    private void tick(long millis) {
        timer.advanceTimeBy(millis, TimeUnit.MILLISECONDS);
        // Idling after advancing lets results posted to the main thread reach the views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String shown() {
        return ((TextView) step2.findViewById(R.id.processDataText)).getText().toString();
    }

    private void assertCompleted() {
        Intent next = shadowOf(step2).getNextStartedActivity();
        assertEquals(BoostCompletedActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("abcdjaslkdjsalkdjlksa", next.getStringExtra("BOOSTING_APP_PACKAGE_NAME"));
        assertTrue(step2.isFinishing());
    }

    @Test
    public void step2GameBoostScansStepThenSavedLabelsThenCompletes() throws Exception {
        // Saved labels are scanned after the step's own labels.
        prefs.saveAppLabels(Collections.singletonList(new PackageLabel("com.example.chess", "Chess")));
        startBoost(context.getString(R.string.game_boost));
        assertEquals("Scanning: Self", shown());
        assertEquals(View.VISIBLE, step2.findViewById(R.id.appIcon).getVisibility());
        // At 500 ms the saved label shows; Chess is not installed, so its icon is hidden.
        tick(500);
        assertEquals("Scanning: Chess", shown());
        assertEquals(View.GONE, step2.findViewById(R.id.appIcon).getVisibility());
        assertNull(shadowOf(step2).getNextStartedActivity());
        // At 1000 ms the list is used up: the final text shows, the boost time is saved and the
        // completed screen starts.
        tick(500);
        assertEquals("Scanning: Good", shown());
        assertTrue(context.getSharedPreferences("boost_prefs", 0).getLong("last_boost_time", 0) > 0);
        // No ad server answers here, so no interstitial has loaded.
        assertCompleted();
        LottieAnimationView animation = step2.findViewById(R.id.step2AnimationView);
        waitFor(() -> animation.getComposition() != null);
    }

    @Test
    public void step2InternetBoostHidesIconAndAnUnknownTitleCompletesAtOnce() throws Exception {
        startBoost(context.getString(R.string.internet_boost));
        assertEquals("Scanning: Self", shown());
        // Internet boost hides the icon even though Self has one.
        assertEquals(View.GONE, step2.findViewById(R.id.appIcon).getVisibility());
        step2.findViewById(R.id.backBtn).performClick();
        assertTrue(step2.isFinishing());

        // A title matching no boost option goes straight to the completed screen on the first
        // tick.
        startBoost("Other");
        assertCompleted();
    }

    private BoostCompletedActivity completed;

    /** Whether the completed screen asked for a rating when it opened with this stored count. */
    private boolean ratingShownAt(int count) {
        prefs.setRateAppCount(count);
        // Compared by identity with the latest dialog before launch, so a dialog left by an
        // earlier call does not count.
        Dialog before = ShadowDialog.getLatestDialog();
        Intent intent = new Intent(context, BoostCompletedActivity.class)
                .putExtra("BOOSTING_APP_PACKAGE_NAME", "abcdjaslkdjsalkdjlksa");
        completed = Robolectric.buildActivity(BoostCompletedActivity.class, intent).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != before && dialog.isShowing();
    }

    @Test
    public void boostCompletedShowsResultAndAsksForRatingWhenDue() {
        // A stored count of 4 asks for a rating and raises the count to 5.
        assertTrue(ratingShownAt(4));
        assertEquals(5, prefs.getRateAppCount());
        // That app is not installed.
        assertEquals(View.GONE, completed.findViewById(R.id.appIcon).getVisibility());
    }

    @Test
    public void ratingIsNotAskedAtZeroOffTurnOrWhenTurnedOff() {
        // Traced: 0 becomes 1 without asking, 3 does not ask, and -1 turns the prompt off and
        // stays -1.
        assertFalse(ratingShownAt(0));
        assertEquals(1, prefs.getRateAppCount());
        assertFalse(ratingShownAt(3));
        assertFalse(ratingShownAt(-1));
        assertEquals(-1, prefs.getRateAppCount());
    }

    @Test
    public void vipAnswersFromCachedFlagWithoutBillingProcessor() {
        ratingShownAt(0);
        // The answer follows the VIP flag stored in BoostPrefs.
        assertFalse(completed.isVipMember());
        prefs.setVipMember(true);
        assertTrue(completed.isVipMember());
    }
}
