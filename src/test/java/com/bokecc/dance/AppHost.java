package com.bokecc.dance;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bokecc.dance.activity.SplashActivity;
import com.ixdatia.datasdk.app.ApiClient;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import server.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the host's part for the start command and the tests: the stand-in server on 127.0.0.1 with the app
 * pointed at it before the app starts, launching the activities the app starts, finishing those it finishes,
 * and user steps. Steps: tap ID_OR_TEXT | type ID TEXT | back | wait SECONDS | start CLASS [key=value ...] | offline | online
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppHost {

    protected static StubServer server;
    protected final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private int shot;
    private String lastToast;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start(0);
        ApiClient.resetBaseUrl(server.getBaseUrl());
    }

    /** Starts the app as the launcher does and lets the splash run its course. */
    protected void startApp() {
        launch(new Intent(Intent.ACTION_MAIN).setClassName(app().getPackageName(), SplashActivity.class.getName()));
        settle(3);
    }

    /** The process ends: every activity still alive is stopped and destroyed. */
    @After
    public void endProcess() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            stack.get(i).pause().stop().destroy();
        }
        stack.clear();
        ApiClient.resetBaseUrl(server.getBaseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    protected void step(String step) {
        String[] p = step.split("\\s+", 3);
        switch (p[0]) {
            case "tap":
                View v = find(step.substring(4).trim());
                if (v == null) throw new AssertionError("no view " + step);
                v.performClick();
                break;
            case "type":
                ((EditText) find(p[1])).setText(p.length > 2 ? p[2] : "");
                break;
            case "back":
                top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                break;
            case "wait":
                settle(Double.parseDouble(p[1]));
                return;
            case "start":
                Intent intent = new Intent().setClassName(app().getPackageName(), p[1]);
                for (String kv : p.length > 2 ? p[2].split("\\s+") : new String[0]) {
                    int eq = kv.indexOf('=');
                    intent.putExtra(kv.substring(0, eq), kv.substring(eq + 1));
                }
                launch(intent);
                break;
            case "offline":
            case "online":
                ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
                boolean online = p[0].equals("online");
                shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(
                        NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
                // With no network, requests fail too: a closed port on this machine.
                ApiClient.resetBaseUrl(online ? server.getBaseUrl() : "http://127.0.0.1:1/");
                return;
            default:
                throw new AssertionError("unknown step " + step);
        }
        settle(1);
    }

    /** Runs the main looper for the given seconds of app time, letting network replies arrive, and launches started activities. */
    protected void settle(double seconds) {
        long end = System.nanoTime() + (long) (seconds * 1e9);
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next;
            while ((next = shadowOf(app()).getNextStartedActivity()) != null) {
                launch(next);
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).get().isFinishing()) {
                    ActivityController<? extends Activity> c = stack.remove(i);
                    c.pause().stop().destroy();
                    if (!stack.isEmpty() && i == stack.size()) stack.get(i - 1).restart().resume();
                }
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        } while (System.nanoTime() < end);
    }

    protected void launch(Intent intent) {
        ComponentName cn = intent.getComponent();
        if (cn == null) cn = intent.resolveActivity(app().getPackageManager());
        if (cn == null) {
            System.out.println("== left the app: " + intent);
            return;
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(cn.getClassName());
            if (!stack.isEmpty()) stack.get(stack.size() - 1).pause().stop();
            stack.add(Robolectric.buildActivity(cls, intent).setup());
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    protected android.app.Application app() {
        return org.robolectric.RuntimeEnvironment.getApplication();
    }

    protected Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** A view by its id name, else the first shown TextView whose text equals (then contains) the given text. */
    protected View find(String idOrText) {
        View root = top().getWindow().getDecorView();
        int id = app().getResources().getIdentifier(idOrText, "id", app().getPackageName());
        View v = id != 0 ? root.findViewById(id) : null;
        if (v == null) v = byText(root, idOrText, true);
        if (v == null) v = byText(root, idOrText, false);
        return v;
    }

    private View byText(View v, String text, boolean exact) {
        if (!v.isShown()) return null;
        if (v instanceof TextView) {
            String t = ((TextView) v).getText().toString();
            if (exact ? t.equals(text) : t.contains(text)) return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View r = byText(((ViewGroup) v).getChildAt(i), text, exact);
                if (r != null) return r;
            }
        }
        return null;
    }

    protected List<String> texts() {
        List<String> out = new ArrayList<>();
        if (top() != null) collect(top().getWindow().getDecorView(), out);
        return out;
    }

    private void collect(View v, List<String> out) {
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    protected void print(String step) {
        Activity a = top();
        System.out.println("== step: " + step);
        System.out.println("   activity: " + (a == null ? "(none)" : a.getClass().getSimpleName()));
        System.out.println("   texts: " + texts());
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(lastToast)) System.out.println("   toast: " + toast);
        lastToast = toast;
        if (a == null) return;
        View root = a.getWindow().getDecorView();
        if (root.getWidth() == 0) return;
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File(System.getProperty("screens", "target/screens"));
        dir.mkdirs();
        File png = new File(dir, String.format("%02d-%s.png", shot++, step.replaceAll("[^A-Za-z0-9]+", "_")));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        System.out.println("   screen: " + png.getPath());
    }
}
