package com.lanmenix.scp50;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.lanmenix.dao.DataAccess;
import com.lanmenix.dao.SessionHolder;
import com.lanmenix.smartandroid_standard.R;
import com.lanmenix.util.AppHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stub.card.CardServer;

/** The card app's screens under Robolectric, talking to the card service stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public abstract class CardAppTestBase {
    protected static CardServer server;
    private static final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void pointAppAtStandIn() {
        if (server == null) server = CardServer.start(0);
        DataAccess.saveServerAddress(server.baseUrl());
        // a device has an Android ID; Robolectric's settings start without one
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5f2c9a41d07b3e88");
    }

    /** Each test is a new process: the next Application opens its own database. */
    @After
    public void endProcess() throws ReflectiveOperationException {
        // the app's request threads answer within the test that started them, not in the next one
        runUntil(CardAppTestBase::requestsDone);
        shadowOf(Looper.getMainLooper()).idle();
        runUntil(CardAppTestBase::requestsDone);   // and the threads that what was left on the looper started
        Field session = SessionHolder.class.getDeclaredField("daoSession");
        session.setAccessible(true);
        session.set(null, null);
        screens.clear();
        // and FileProvider reads the next test's cache folders again
        Field paths = FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
    }

    /** No request thread of the app's is running. */
    protected static boolean requestsDone() {
        return Thread.getAllStackTraces().values().stream().noneMatch(stack -> Arrays.stream(stack)
                .anyMatch(call -> call.getClassName().startsWith(AppHelper.class.getName())));
    }

    /** Runs the main looper at the pace of real time, so that the app's request threads can answer, until done or 10 s. */
    protected static void runUntil(BooleanSupplier done) {
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    protected static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        runUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    protected static String toast() {
        runUntil(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Starts the screen the intent names, after closing the screens that finished, as Android would. */
    protected static <T extends Activity> ActivityController<T> show(Class<T> cls, Intent intent) {
        if (intent != null && !cls.getName().equals(intent.getComponent().getClassName()))
            throw new AssertionError("expected " + cls.getName() + ", started " + intent);
        for (Iterator<ActivityController<?>> it = screens.iterator(); it.hasNext(); ) {
            ActivityController<?> screen = it.next();
            if (screen.get().isFinishing()) {
                screen.pause().stop().destroy();
                it.remove();
            }
        }
        ActivityController<T> screen = Robolectric.buildActivity(cls, intent).setup();
        screens.add(screen);
        return screen;
    }

    protected static <T extends Activity> T open(Intent intent, Class<T> cls) {
        if (intent == null) throw new AssertionError("expected " + cls.getName() + ", nothing started");
        return show(cls, intent).get();
    }

    /** The launcher's way to the login screen: the splash syncs the system parameters, then opens Login. */
    protected static Login openLogin() {
        StartPage start = show(StartPage.class, null).get();
        return open(nextStarted(start), Login.class);
    }

    /** Types the account and password and taps the login button. */
    protected static void typeAndLogIn(Login login, String account, String password) {
        ((EditText) login.findViewById(R.id.login_usr_name)).setText(account);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        tap(login, R.id.login_bt);
    }

    protected static Intent logIn(Login login, String account, String password) {
        typeAndLogIn(login, account, password);
        return nextStarted(login);
    }

    protected static Main logInToMain(String account, String password) {
        Main main = open(logIn(openLogin(), account, password), Main.class);
        runUntil(CardAppTestBase::requestsDone);   // the app keeps one last message: Main's own requests answer first
        return main;
    }

    /** Every text shown under the view, joined by "|". */
    protected static String texts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + "|";
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all.append(texts(((ViewGroup) view).getChildAt(i)));
        return all.toString();
    }

    protected static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** Taps the shown text under the view, as a finger would: the nearest view around it that takes clicks. */
    protected static boolean tapText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
            for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null)
                if (v.hasOnClickListeners()) return v.performClick();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (tapText(((ViewGroup) view).getChildAt(i), text)) return true;
        return false;
    }

    /** The user leaves the app (every screen stops; finished ones close) and returns to the last open screen. */
    protected static void leaveAndReturn() {
        for (Iterator<ActivityController<?>> it = screens.iterator(); it.hasNext(); ) {
            ActivityController<?> screen = it.next().pause().stop();
            if (screen.get().isFinishing()) {
                screen.destroy();
                it.remove();
            }
        }
        screens.get(screens.size() - 1).start().resume();
    }
}
