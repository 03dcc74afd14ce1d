package com.ralrolor.mobihelp.service;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.Map;

import com.ralrolor.mobihelp.Mobihelp;
import com.ralrolor.mobihelp.MobihelpConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.helpdesk.Helpdesk;

/**
 * Runs the library against a stand-in helpdesk; settle() lets the service, loaders and tasks
 * finish.
 */
@RunWith(RobolectricTestRunner.class)

public abstract class HelpdeskCase {

    protected Application app;
    protected Helpdesk desk;
    private MobihelpService service;

    @Before
    public void startHelpdesk() throws Exception {
        app = RuntimeEnvironment.getApplication();
        desk = new Helpdesk("app-1", "secret-1");
        service = Robolectric.setupService(MobihelpService.class);
    }

    @After
    public void stopHelpdesk() {
        desk.stop();
    }

    protected MobihelpConfig config() {
        return new MobihelpConfig(desk.url(), "app-1", "secret-1");
    }

    protected void init(Context context, MobihelpConfig config) {
        Mobihelp.init(context, config);
        settle();
    }

    /**
     * Runs the main looper, the service and the library's background work until the library has been quiet a while.
     * The main looper's tasks count only through the work they start in the library: the app's earlier screens may
     * leave timers that keep posting to it.
     */
    protected void settle() {
        for (int i = 0, quiet = 0; i < 1000 && quiet < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean busy = working();
            for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; busy = true) {
                service.onHandleIntent(intent);
            }
            quiet = busy ? 0 : quiet + 1;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** True while another thread runs (not waits in) the library's code: a submit task, a loader, the unread count. */
    private static boolean working() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : thread.getValue()) {
                if (frame.getClassName().startsWith("com.ralrolor.mobihelp") && thread.getKey() != Thread.currentThread()
                        && thread.getKey().getState() == Thread.State.RUNNABLE) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Opens the screen asked for by the earliest startActivity of that class not yet opened. */
    protected <T extends Activity> T open(Class<T> type) {
        Intent intent;
        do {
            intent = shadowOf(app).getNextStartedActivity();
        } while (!intent.getComponent().getClassName().equals(type.getName()));
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }
}
