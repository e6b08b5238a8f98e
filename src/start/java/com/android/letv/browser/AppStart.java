package com.android.letv.browser;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewRootImpl;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The host's part of a start of the app: Robolectric runs it as Android would on a 1280x720 TV,
 * starting the manifest's launcher activity (and with it the manifest's Application), then plays
 * the remote-control lines of the file named by -Dkeys, printing one state line after each.
 * It starts the activities the app starts, hands results back, and plays the web engine's part
 * (page started, progress 100, page finished) for each address a WebView is told to load.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi", shadows = ShadowInputInjection.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /** One started activity, with the request it was started for. */
    private static final class Started {
        final ActivityController<? extends Activity> controller;
        final Started caller;
        final int requestCode;

        Started(ActivityController<? extends Activity> controller, Started caller, int requestCode) {
            this.controller = controller;
            this.caller = caller;
            this.requestCode = requestCode;
        }

        Activity activity() {
            return controller.get();
        }
    }

    private final List<Started> mStack = new ArrayList<Started>();
    /** The app's services the run started, by class name. */
    private final Map<String, ServiceController<? extends android.app.Service>> mServices =
            new java.util.HashMap<String, ServiceController<? extends android.app.Service>>();
    private int mStartId;
    private final Map<WebView, String> mSeenUrls = new IdentityHashMap<WebView, String>();
    private final Map<WebView, Integer> mSeenReloads = new IdentityHashMap<WebView, Integer>();
    private Bitmap mFrame;
    /** The hosts stubs/hosts.sh points at this machine: the only ones the engine's part fetches. */
    private final Set<String> mStandInHosts = new HashSet<String>();

    @Test
    public void run() throws Exception {
        String keys = System.getProperty("keys");
        List<String> lines = keys == null || keys.isEmpty() ? Collections.<String>emptyList()
                : Files.readAllLines(new File(keys).toPath(), StandardCharsets.UTF_8);
        // A run that uses the push client (its keys name com.quadatec.stvpush) prints the push
        // client's log and the browser's push log (log tags StvPush, LetvBrowserPush).
        boolean push = false;
        for (String line : lines) {
            push |= line.contains("com.quadatec.stvpush");
        }
        if (push) ShadowLog.stream = new java.io.PrintStream(System.out, true) {
            @Override
            public void println(String x) {
                if (x != null && (x.contains("/StvPush: ") || x.contains("/LetvBrowserPush: "))) {
                    super.println("  log " + x);
                }
            }
        };
        // A TV has no touch screen: its windows are never in touch mode.
        ShadowInstrumentation.getInstrumentation().setInTouchMode(false);
        // A TV with its storage mounted, 8 GB of it free.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 4 * 1024 * 1024, 2 * 1024 * 1024,
                2 * 1024 * 1024);
        readStandInHosts();
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
        main.setClassName(app, launcher.activityInfo.name);
        // The device keeps the app's files between starts.
        File kept = new File("target/app-files");
        copyTree(kept, app.getFilesDir());
        // The system announces the connected network (a sticky broadcast), and the device's media
        // player takes any http stream (it decodes nothing here: the host prepares it).
        app.sendStickyBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> {
            String address = org.robolectric.util.ReflectionHelpers.getField(source, "dataSource");
            return address != null && address.startsWith("http://")
                    ? new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(3600000, 0) : null;
        });
        startActivity(main, null, -1);
        pump();
        print("launch " + launcher.activityInfo.name);
        for (String raw : lines) {
            String line = raw.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            perform(line);
            pump();
            print(line);
        }
        copyTree(app.getFilesDir(), kept);
    }

    private void readStandInHosts() throws Exception {
        File hosts = new File("/etc/hosts");
        if (!hosts.canRead()) {
            return;
        }
        for (String line : Files.readAllLines(hosts.toPath(), StandardCharsets.UTF_8)) {
            if (line.contains("# letv-browser stand-ins")) {
                String[] names = line.substring(0, line.indexOf('#')).trim().split("\\s+");
                for (int i = 1; i < names.length; i++) {
                    mStandInHosts.add(names[i].toLowerCase(java.util.Locale.ROOT));
                }
            }
        }
    }

    private static void copyTree(File from, File to) throws Exception {
        File[] children = from.listFiles();
        if (children == null) {
            return;
        }
        to.mkdirs();
        for (File child : children) {
            File target = new File(to, child.getName());
            if (child.isDirectory()) {
                copyTree(child, target);
            } else {
                Files.copy(child.toPath(), target.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    private void perform(String line) throws Exception {
        String[] parts = line.split("\\s+", 2);
        String arg = parts.length > 1 ? parts[1] : "";
        switch (parts[0]) {
            case "wait":
                waitFor(Long.parseLong(arg));
                break;
            case "text":
                View focused = focusedView();
                if (focused instanceof TextView) {
                    ((TextView) focused).append(arg);
                }
                break;
            case "shot":
                shot(arg);
                break;
            case "start":
                Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), arg);
                startActivity(intent, top(), -1);
                break;
            default:
                key(KeyEvent.keyCodeFromString("KEYCODE_" + parts[0]));
                break;
        }
    }

    // Keys go to the window on top: a popup or dialog over the activity, or the activity.

    private void key(int keyCode) {
        if (keyCode == KeyEvent.KEYCODE_UNKNOWN) {
            throw new IllegalArgumentException("no such key");
        }
        long now = SystemClock.uptimeMillis();
        dispatch(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0));
        work(0);
        dispatch(new KeyEvent(now, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, keyCode, 0));
    }

    /**
     * Arrow keys go through the window's input stages, which move the focus when no view takes
     * them; the others go to the window's own key handling (view, then activity, dialog or popup).
     */
    private void dispatch(KeyEvent event) {
        ViewRootImpl root = topRoot();
        if (root != null && !root.getView().hasWindowFocus()) {
            // The window on top has the input focus, as on a device; without it the input stages
            // drop arrow and confirm keys.
            root.windowFocusChanged(true);
            work(0);
        }
        if (root != null) {
            if (KeyEvent.isConfirmKey(event.getKeyCode()) || isArrow(event.getKeyCode())) {
                root.dispatchInputEvent(event);
            } else {
                root.getView().dispatchKeyEvent(event);
            }
        }
        work(0);
    }

    /**
     * The main thread at work, as on a device: each task it runs takes a moment of the clock, so a
     * task that posts itself until a time is reached (a scroll, an animation) comes to its end. It
     * runs the tasks that are due, then those that come due within ms; at most 10 s of work a call.
     */
    private static void work(long ms) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long now = SystemClock.uptimeMillis();
        long end = now + ms;
        long limit = now + Math.max(ms, 10000);
        while ((now = SystemClock.uptimeMillis()) < limit) {
            if (looper.isIdle()) {
                long next = looper.getNextScheduledTaskTime().toMillis();
                if (next <= now || next > end) {
                    break;
                }
                ShadowSystemClock.advanceBy(Duration.ofMillis(next - now));
            }
            looper.runOneTask();
            ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        }
        if (now < end) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(end - now));
        }
    }

    private static boolean isArrow(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                || keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT;
    }

    @SuppressWarnings("unchecked")
    private static <T> List<T> windowField(String name) {
        try {
            Field f = WindowManagerGlobal.class.getDeclaredField(name);
            f.setAccessible(true);
            return new ArrayList<T>((List<T>) f.get(WindowManagerGlobal.getInstance()));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private ViewRootImpl topRoot() {
        List<ViewRootImpl> roots = windowField("mRoots");
        for (int i = roots.size() - 1; i >= 0; i--) {
            View view = roots.get(i).getView();
            if (view != null && view.getVisibility() == View.VISIBLE && isShownWindow(view)) {
                return roots.get(i);
            }
        }
        return null;
    }

    /** A window of an activity below the top one is not shown. */
    private boolean isShownWindow(View view) {
        Activity top = top() == null ? null : top().activity();
        for (Started s : mStack) {
            if (s.activity() != top && s.activity().getWindow().getDecorView() == view) {
                return false;
            }
        }
        return true;
    }

    private View focusedView() {
        ViewRootImpl root = topRoot();
        return root == null ? null : root.getView().findFocus();
    }

    // Activities

    private Started top() {
        return mStack.isEmpty() ? null : mStack.get(mStack.size() - 1);
    }

    private void startActivity(Intent intent, Started caller, int requestCode) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityInfo info = app.getPackageManager().getActivityInfo(intent.getComponent(), PackageManager.GET_META_DATA);
        if (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK || info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP) {
            for (int i = mStack.size() - 1; i >= 0; i--) {
                Started s = mStack.get(i);
                if (s.activity().getClass().getName().equals(intent.getComponent().getClassName())
                        && (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK || i == mStack.size() - 1)) {
                    while (mStack.size() - 1 > i) {
                        finishTop();
                    }
                    s.controller.newIntent(intent);
                    return;
                }
            }
        }
        Started below = top();
        if (below != null) {
            below.controller.pause();
        }
        Class<? extends Activity> cls = Class.forName(info.name).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        Started started = new Started(controller, caller, requestCode);
        mStack.add(started);
        controller.setup();
        // The new top window takes the window focus, which key events need.
        if (below != null) {
            below.controller.windowFocusChanged(false);
        }
        controller.windowFocusChanged(true);
        if (below != null && !below.activity().isFinishing()) {
            below.controller.stop();
        }
        // The window manager gives the new top window the input focus.
        controller.windowFocusChanged(true);
    }

    private void finishTop() {
        Started done = mStack.remove(mStack.size() - 1);
        ShadowActivity shadow = shadowOf(done.activity());
        done.controller.pause().stop().destroy();
        Started now = top();
        if (now == null) {
            return;
        }
        if (now.activity().isFinishing()) {
            return;
        }
        now.controller.restart().start();
        if (done.requestCode >= 0 && done.caller == now) {
            shadowOf(now.activity()).receiveResult(done.controller.getIntent(),
                    shadow.getResultCode(), shadow.getResultIntent());
        }
        now.controller.resume().topActivityResumed(true);
    }

    /** Lets the app run: started and finished activities, and the web engine's callbacks. */
    private final java.util.Set<android.view.SurfaceView> mSurfaces =
            java.util.Collections.newSetFromMap(new IdentityHashMap<android.view.SurfaceView, Boolean>());

    /** The window system creates the surface of each SurfaceView once it is on screen. */
    private void createSurfaces(View view) {
        if (view instanceof android.view.SurfaceView) {
            android.view.SurfaceView surfaceView = (android.view.SurfaceView) view;
            if (surfaceView.isShown() && mSurfaces.add(surfaceView)) {
                org.robolectric.shadows.ShadowSurfaceView shadow = org.robolectric.shadow.api.Shadow.extract(surfaceView);
                org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder holder = shadow.getFakeSurfaceHolder();
                for (android.view.SurfaceHolder.Callback callback
                        : new ArrayList<android.view.SurfaceHolder.Callback>(holder.getCallbacks())) {
                    callback.surfaceCreated(holder);
                }
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                createSurfaces(group.getChildAt(i));
            }
        }
    }

    private void pump() throws Exception {
        for (int round = 0; round < 50; round++) {
            work(0);
            if (top() != null) {
                createSurfaces(top().activity().getWindow().getDecorView());
            }
            boolean changed = false;
            Started top = top();
            if (top != null) {
                ShadowActivity.IntentForResult next = shadowOf(top.activity()).getNextStartedActivityForResult();
                // Robolectric records each start in two lists: take it from both, or the next round
                // would start it again (a singleTop player would get it as a new intent and restart).
                if (next != null && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == next.intent) {
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                }
                Intent plain = next == null ? shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() : null;
                if (next != null || plain != null) {
                    Intent intent = next != null ? next.intent : plain;
                    if (intent.getComponent() != null && intent.getComponent().getPackageName()
                            .equals(RuntimeEnvironment.getApplication().getPackageName())) {
                        startActivity(intent, top, next != null ? next.requestCode : -1);
                    } else {
                        System.out.println("  (outside the app: " + intent + ")");
                    }
                    changed = true;
                }
            }
            for (int i = mStack.size() - 1; i >= 0; i--) {
                if (mStack.get(i).activity().isFinishing()) {
                    if (i == mStack.size() - 1) {
                        finishTop();
                    } else {
                        mStack.remove(i).controller.stop().destroy();
                    }
                    changed = true;
                    break;
                }
            }
            changed |= runServices();
            changed |= playEngine();
            changed |= showSurfaces();
            if (!changed) {
                return;
            }
        }
    }

    /** Services the app started: created on their first start, each start handed to onStartCommand. */
    private boolean runServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        boolean changed = false;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(app.getPackageName())) {
                System.out.println("  (outside the app: " + intent + ")");
                continue;
            }
            String name = intent.getComponent().getClassName();
            ServiceController<? extends android.app.Service> service = mServices.get(name);
            if (service == null) {
                service = Robolectric.buildService(Class.forName(name).asSubclass(android.app.Service.class), intent);
                service.create();
                mServices.put(name, service);
            }
            service.withIntent(intent).startCommand(0, ++mStartId);
            changed = true;
        }
        return changed;
    }

    /**
     * What the engine does with an address that is not a web page: the reply's type and length
     * go to the WebView's DownloadListener, and the page stays as it was. Only the stand-in
     * server's hosts are asked (no address outside this machine).
     */
    private boolean handedToDownload(WebView view, String url) {
        DownloadListener listener = shadowOf(view).getDownloadListener();
        if (listener == null || url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
            return false;
        }
        HttpURLConnection conn = null;
        try {
            URL u = new URL(url);
            if (!mStandInHosts.contains(u.getHost().toLowerCase(java.util.Locale.ROOT))) {
                return false;
            }
            conn = (HttpURLConnection) u.openConnection();
            conn.setRequestMethod("HEAD");
            String type = conn.getContentType();
            if (conn.getResponseCode() != 200 || type == null || type.startsWith("text/html")) {
                return false;
            }
            String mime = type.split(";")[0].trim();
            listener.onDownloadStart(url, view.getSettings().getUserAgentString(),
                    conn.getHeaderField("Content-Disposition"), mime, conn.getContentLengthLong());
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * The engine's part: each load of a WebView, a move in its page history (back, forward) and
     * a reload are reported to its clients, and a load goes into its page history.
     */
    private boolean playEngine() {
        boolean changed = false;
        for (Started s : new ArrayList<Started>(mStack)) {
            List<WebView> views = new ArrayList<WebView>();
            collectWebViews(s.activity().getWindow().getDecorView(), views);
            for (WebView view : views) {
                ShadowWebView shadow = shadowOf(view);
                String url = view.getUrl();
                // Each loadUrl is a load, also of the address loaded before: once seen, it is taken.
                String loaded = shadow.getLastLoadedUrl();
                org.robolectric.util.ReflectionHelpers.setField(shadow, "lastUrl", null);
                Integer reloads = shadow.getReloadInvocations();
                boolean moved = url != null && !url.equals(mSeenUrls.get(view)) && loaded == null;
                boolean reloaded = url != null && mSeenReloads.containsKey(view) && !reloads.equals(mSeenReloads.get(view));
                boolean newLoad = false;
                if (loaded != null) {
                    if (handedToDownload(view, loaded)) {
                        changed = true;
                    } else {
                        shadow.pushEntryToHistory(loaded);
                        url = view.getUrl();
                        newLoad = true;
                    }
                }
                mSeenUrls.put(view, url);
                mSeenReloads.put(view, reloads);
                if ((newLoad || moved || reloaded) && shadow.getWebViewClient() != null) {
                    // In the engine's order: started, visited, loaded, titled (the address, as
                    // nothing is fetched), finished.
                    shadow.getWebViewClient().onPageStarted(view, url, null);
                    shadow.getWebViewClient().doUpdateVisitedHistory(view, url, reloaded);
                    if (shadow.getWebChromeClient() != null) {
                        shadow.getWebChromeClient().onProgressChanged(view, 100);
                        shadow.getWebChromeClient().onReceivedTitle(view, url);
                    }
                    shadow.getWebViewClient().onPageFinished(view, url);
                    changed = true;
                }
            }
        }
        return changed;
    }

    /** The display's part: a frame of the top window is drawn, so the animations it starts run as time passes. */
    private void drawFrame() {
        Started top = top();
        if (top == null) {
            return;
        }
        if (mFrame == null) {
            mFrame = Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888);
        }
        View decor = top.activity().getWindow().getDecorView();
        frameTime(decor);
        decor.draw(new Canvas(mFrame));
    }

    /** A frame's drawing time, as the display's frame sets it: the view animations run on it. */
    private static void frameTime(View root) {
        Object info = org.robolectric.util.ReflectionHelpers.getField(root, "mAttachInfo");
        if (info != null) {
            org.robolectric.util.ReflectionHelpers.setField(info, "mDrawingTime", SystemClock.uptimeMillis());
        }
    }

    /** The compositor's part: a SurfaceView of the top activity gets its surface (surfaceCreated). */
    private boolean showSurfaces() {
        Started top = top();
        if (top == null) {
            return false;
        }
        List<View> views = new ArrayList<View>();
        collectSurfaces(top.activity().getWindow().getDecorView(), views);
        boolean changed = false;
        for (View view : views) {
            // One surfaceCreated a view, whichever of this and createSurfaces comes first: a second
            // one would start the player's play again.
            if (view.isShown() && mSurfaces.add((SurfaceView) view)) {
                SurfaceView surface = (SurfaceView) view;
                for (SurfaceHolder.Callback cb : new ArrayList<SurfaceHolder.Callback>(
                        shadowOf(surface).getFakeSurfaceHolder().getCallbacks())) {
                    cb.surfaceCreated(surface.getHolder());
                }
                changed = true;
            }
        }
        return changed;
    }

    private static void collectSurfaces(View view, List<View> out) {
        if (view instanceof SurfaceView) {
            out.add(view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectSurfaces(group.getChildAt(i), out);
            }
        }
    }

    private static void collectWebViews(View view, List<WebView> out) {
        if (view instanceof WebView) {
            out.add((WebView) view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectWebViews(group.getChildAt(i), out);
            }
        }
    }

    /** Time passes on the main looper; background threads get real time to answer. */
    private void waitFor(long ms) throws Exception {
        for (long left = ms; left > 0; left -= 100) {
            work(Math.min(100, left));
            Thread.sleep(10);
            pump();
            drawFrame();
        }
    }

    // Output

    private void print(String line) {
        StringBuilder sb = new StringBuilder();
        sb.append("> ").append(line).append(" | activity=");
        Started top = top();
        sb.append(top == null ? "none" : top.activity().getClass().getSimpleName());
        View focused = focusedView();
        sb.append(" | focus=").append(describe(focused));
        WebView web = currentWebView();
        sb.append(" | url=").append(web == null ? "-" : web.getUrl());
        if (web != null && web.getSettings().getTextZoom() != 100) {
            sb.append(" | text zoom=").append(web.getSettings().getTextZoom()).append('%');
        }
        Controller controller = Browser.getBrowserApp() == null ? null : Browser.getBrowserApp().getController();
        if (controller != null && controller.getUi().isCustomHomePageShown()) {
            sb.append(" (home page shown)");
        }
        ViewRootImpl root = topRoot();
        if (root != null && top != null && root.getView() != top.activity().getWindow().getDecorView()) {
            sb.append(" | window=").append(windowTitle(root.getView()));
        }
        System.out.println(sb);
    }

    private WebView currentWebView() {
        Controller controller = Browser.getBrowserApp() == null ? null : Browser.getBrowserApp().getController();
        return controller == null ? null : controller.getCurrentTopWebView();
    }

    private static String describe(View view) {
        if (view == null) {
            return "none";
        }
        String id = "-";
        if (view.getId() != View.NO_ID) {
            try {
                id = view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException e) {
                id = Integer.toHexString(view.getId());
            }
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        return id + " " + view.getClass().getSimpleName() + text;
    }

    private static String windowTitle(View root) {
        ViewGroup.LayoutParams lp = root.getLayoutParams();
        String title = lp instanceof WindowManager.LayoutParams ? String.valueOf(((WindowManager.LayoutParams) lp).getTitle()) : "";
        TextView first = firstText(root);
        return title + (first == null ? "" : " \"" + first.getText() + "\"");
    }

    private static TextView firstText(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView t = firstText(group.getChildAt(i));
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** A PNG of what the screen shows: the activity, then each window over it. */
    private void shot(String name) throws Exception {
        int width = 1280;
        int height = 720;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        Started top = top();
        List<ViewRootImpl> roots = windowField("mRoots");
        boolean above = false;
        for (ViewRootImpl root : roots) {
            View view = root.getView();
            if (view == null || view.getVisibility() != View.VISIBLE) {
                continue;
            }
            boolean isTop = top != null && view == top.activity().getWindow().getDecorView();
            if (isTop) {
                above = true;
            } else if (!above || !isShownWindow(view)) {
                continue;
            }
            boolean full = isTop || view.getWidth() >= width;
            // A window that asks for a size in pixels (as a dialog's attributes can) gets it, at its gravity.
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            WindowManager.LayoutParams wlp = !isTop && lp instanceof WindowManager.LayoutParams
                    && ((WindowManager.LayoutParams) lp).width > 0 && ((WindowManager.LayoutParams) lp).height > 0
                    ? (WindowManager.LayoutParams) lp : null;
            if (wlp != null) {
                view.measure(View.MeasureSpec.makeMeasureSpec(wlp.width, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(wlp.height, View.MeasureSpec.EXACTLY));
            } else {
                view.measure(View.MeasureSpec.makeMeasureSpec(width, full ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.makeMeasureSpec(height, full ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST));
            }
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            int save = canvas.save();
            if (wlp != null) {
                android.graphics.Rect placed = new android.graphics.Rect();
                android.view.Gravity.apply(wlp.gravity, wlp.width, wlp.height,
                        new android.graphics.Rect(0, 0, width, height), wlp.x, wlp.y, placed);
                canvas.translate(placed.left, placed.top);
            } else if (!isTop) {
                int[] at = new int[2];
                view.getLocationOnScreen(at);
                if (at[0] == 0 && at[1] == 0) {
                    at[0] = (width - view.getMeasuredWidth()) / 2;
                    at[1] = (height - view.getMeasuredHeight()) / 2;
                }
                canvas.translate(at[0], at[1]);
            }
            frameTime(view);
            view.draw(canvas);
            canvas.restoreToCount(save);
        }
        File dir = new File("target/shots");
        dir.mkdirs();
        File out = new File(dir, name.endsWith(".png") ? name : name + ".png");
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("  (shot " + out.getPath() + ")");
    }
}
