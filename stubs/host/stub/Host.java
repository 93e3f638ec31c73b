/*
 * Stand-in for the device that hosts the app: under Robolectric it launches the manifest's launcher
 * activity, runs the main looper and the app's background work, and does what the device and its
 * engines would: it creates the surfaces of shown SurfaceViews, answers the media player for any
 * stream, starts the app's own activities that an intent names (and notes intents meant for other
 * apps), and acts as the WebView engine (it takes each page it is given, reports the page's <title>
 * to the WebChromeClient and follows a tapped link through the WebViewClient). It takes the user's
 * steps and prints what the screen shows.
 */
package stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class Host {

    private static final Pattern TITLE = Pattern.compile("(?is)<title[^>]*>(.*?)</title>");
    private static final Pattern HREF = Pattern.compile("(?i)<a\\s[^>]*href=\"([^\"]+)\"");

    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /** What happened outside the app's screen since the last print: intents for other apps, toasts, ... */
    public final List<String> events = new ArrayList<>();
    private final Map<SurfaceView, Boolean> surfaces = new WeakHashMap<>();
    private final Map<WebView, Object[]> loads = new WeakHashMap<>();
    private final Map<WebView, String> pages = new WeakHashMap<>();
    private final Map<Activity, Object> permissionRequests = new WeakHashMap<>();
    private int toasts = ShadowToast.shownToastCount();

    /** Starts the app as the launcher would and lets it settle. */
    public static Host launch() {
        Context app = RuntimeEnvironment.getApplication();
        Host host = new Host();
        // the device's media player takes any stream
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            host.events.add("media player: stream " + ReflectionHelpers.getField(source, "dataSource"));
            // Every data source is accepted, with a fixed one-hour duration (3,600,000 ms) and no
            // preparation delay. A real MediaPlayer would fetch the stream and report an error for
            // one it cannot reach.
            return new ShadowMediaPlayer.MediaInfo(3_600_000, 0);
        });
        host.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        host.settle();
        return host;
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    /** The open dialog, if any. */
    public Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The page the shown WebView of the foreground screen holds: "URL "title"". */
    public String page() {
        WebView webView = shown(WebView.class);
        return webView == null ? null : pages.get(webView);
    }

    /** Does one of the user's steps: a visible text to tap, menu:TITLE, type:TEXT, link:URL, back, wait:SECONDS. */
    public void step(String step) {
        if (step.equals("back")) {
            back();
        } else if (step.startsWith("menu:")) {
            menu(step.substring(5));
        } else if (step.startsWith("type:")) {
            shown(SearchView.class).setQuery(step.substring(5), false);
        } else if (step.startsWith("link:")) {
            link(step.substring(5));
        } else if (step.startsWith("wait:")) {
            settle((long) (Double.parseDouble(step.substring(5)) * 1000));
            return;
        } else {
            tap(step);
        }
        settle();
    }

    private void tap(String text) {
        Dialog dialog = dialog();
        View target = find(dialog != null ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView(), text);
        for (View view = target; view != null; view = view.getParent() instanceof View ? (View) view.getParent() : null) {
            if (view.isClickable()) {
                view.performClick();
                return;
            }
            if (view.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                if (((android.widget.ListAdapter) list.getAdapter()).isEnabled(position))
                    list.performItemClick(view, position, list.getItemIdAtPosition(position));
                return;
            }
        }
    }

    private void menu(String title) {
        Activity activity = top();
        // the options menu the window made for the action bar
        Object panel = ReflectionHelpers.callInstanceMethod(activity.getWindow(), "getPanelState",
                ReflectionHelpers.ClassParameter.from(int.class, Window.FEATURE_OPTIONS_PANEL),
                ReflectionHelpers.ClassParameter.from(boolean.class, false));
        Menu menu = ReflectionHelpers.getField(panel, "menu");
        activity.onPrepareOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.isVisible() && title.equalsIgnoreCase(String.valueOf(item.getTitle()))) {
                activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
                return;
            }
        }
        throw new IllegalArgumentException("no menu item " + title);
    }

    private void link(String url) {
        WebView webView = shown(WebView.class);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        if (client == null || !client.shouldOverrideUrlLoading(webView, url))
            webView.loadUrl(url);
    }

    private void back() {
        Dialog dialog = dialog();
        if (dialog != null)
            dialog.onBackPressed();
        else
            top().onBackPressed();
    }

    /** Runs the main looper, with its clock, and the background work until the app is quiet, and minMillis at least. */
    public void settle(long minMillis) {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long start = System.currentTimeMillis(), last = start, quietSince = -1;
        while (System.currentTimeMillis() - start < 60_000) {
            long now = System.currentTimeMillis();
            main.idleFor(Duration.ofMillis(now - last));
            last = now;
            ThreadPoolExecutor background = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
            boolean busy = serve() | !main.isIdle() | background.getActiveCount() > 0 | !background.getQueue().isEmpty();
            if (busy)
                quietSince = -1;
            else if (quietSince < 0)
                quietSince = now;
            if (quietSince >= 0 && now - quietSince >= 300 && now - start >= minMillis)
                return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    public void settle() {
        settle(0);
    }

    /** The device's part; true when it did something. */
    private boolean serve() {
        boolean acted = false;
        Activity top = top();
        if (top != null && top.isFinishing()) {
            ActivityController<? extends Activity> finished = stack.pop();
            finished.pause();
            if (!stack.isEmpty())
                stack.peek().restart().resume();
            finished.stop().destroy();
            acted = true;
        }
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName()))
                start(intent);
            else if (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction()))
                events.add("intent for another app: " + describe(intent));
            acted = true;
        }
        acted |= surfaces();
        top = top();
        if (top == null)
            return acted;
        // a frame: drawing runs the views' scrolling, as the device's display does
        View decor = top.getWindow().getDecorView();
        if (decor.getWidth() > 0 && decor.getHeight() > 0)
            decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        for (WebView webView : all(top.getWindow().getDecorView(), WebView.class))
            acted |= engine(webView);
        // A permission request is only noted here and onRequestPermissionsResult is never called.
        // On a device, the activity gets that callback once the user answers.
        ShadowActivity.PermissionsRequest request = shadowOf(top).getLastRequestedPermission();
        if (request != null && permissionRequests.put(top, request) != request)
            events.add("permission request: " + String.join(", ", request.requestedPermissions));
        for (; toasts < ShadowToast.shownToastCount(); toasts++)
            events.add("toast: " + ShadowToast.getTextOfLatestToast());
        return acted;
    }

    private void start(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            if (!stack.isEmpty())
                stack.peek().pause();
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            if (!stack.isEmpty())
                stack.peek().stop();
            stack.push(controller);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A surface exists while its SurfaceView is shown on the foreground screen. */
    private boolean surfaces() {
        boolean acted = false;
        for (ActivityController<? extends Activity> controller : stack) {
            for (SurfaceView view : all(controller.get().getWindow().getDecorView(), SurfaceView.class)) {
                boolean wanted = controller == stack.peek() && view.isShown();
                if (wanted == surfaces.getOrDefault(view, false))
                    continue;
                surfaces.put(view, wanted);
                SurfaceHolder holder = view.getHolder();
                // Only surfaceCreated and surfaceDestroyed are called here. A device also calls
                // surfaceChanged at least once after a surface is created.
                for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(view).getFakeSurfaceHolder().getCallbacks())) {
                    if (wanted)
                        callback.surfaceCreated(holder);
                    else
                        callback.surfaceDestroyed(holder);
                }
                acted = true;
            }
        }
        return acted;
    }

    /** The WebView engine: a page newly given to the view is taken, and its title reported. */
    private boolean engine(WebView webView) {
        Object data = shadowOf(webView).getLastLoadDataWithBaseURL();
        String loaded = shadowOf(webView).getLastLoadedUrl();
        String url = webView.getUrl();
        Object[] previous = loads.getOrDefault(webView, new Object[3]);
        boolean newData = data != null && previous[0] != data;
        boolean newLoad = loaded != null && !loaded.equals(previous[1]);
        if (!newData && !newLoad && (url == null || url.equals(previous[2])))
            return false;
        // a page loaded by URL joins the view's history; back and forward move in it
        if (newLoad)
            shadowOf(webView).pushEntryToHistory(loaded);
        loads.put(webView, new Object[] { data, loaded, webView.getUrl() });
        String base = newData ? ReflectionHelpers.getField(data, "baseUrl") : webView.getUrl();
        String html = newData ? ReflectionHelpers.getField(data, "data") : fetch(base);
        if (html == null)
            html = "";
        Matcher title = TITLE.matcher(html);
        boolean titled = title.find();
        String pageTitle = titled ? title.group(1).trim() : "";
        StringBuilder page = new StringBuilder(String.valueOf(base)).append(" \"").append(pageTitle).append('"');
        Matcher href = HREF.matcher(html);
        while (href.find()) {
            String link = href.group(1).replace("&amp;", "&");
            try {
                link = base == null ? link : URI.create(base).resolve(link).toString();
            } catch (IllegalArgumentException e) {
                // kept as written
            }
            page.append("\n    link: ").append(link);
        }
        pages.put(webView, page.toString());
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        if (chrome != null && titled)
            chrome.onReceivedTitle(webView, pageTitle);
        return true;
    }

    /**
     * Any failure gives null and then an empty page, whereas a real WebView reports a failed load
     * to its WebViewClient as an error.
     */
    private static String fetch(String url) {
        try {
            URLConnection connection = new URL(url).openConnection();
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(3000);
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            return null;
        }
    }

    private static String describe(Intent intent) {
        StringBuilder out = new StringBuilder(String.valueOf(intent.getAction()));
        if (intent.getData() != null)
            out.append(' ').append(intent.getData());
        if (intent.getType() != null)
            out.append(" type=").append(intent.getType());
        Bundle extras = intent.getExtras();
        if (extras != null)
            for (String key : new java.util.TreeSet<>(extras.keySet())) {
                Object value = extras.get(key);
                out.append(' ').append(key.substring(key.lastIndexOf('.') + 1)).append('=')
                        .append((value instanceof String[] ? String.join(",", (String[]) value) : String.valueOf(value)).replace("\n", " / "));
            }
        return out.toString();
    }

    /** The first shown view of a type on the foreground screen. */
    public <T extends View> T shown(Class<T> type) {
        for (T view : all(top().getWindow().getDecorView(), type))
            if (view.isShown())
                return view;
        return null;
    }

    private static <T extends View> List<T> all(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root))
            found.add(type.cast(root));
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                found.addAll(all(((ViewGroup) root).getChildAt(i), type));
        return found;
    }

    /** The texts a user sees, in screen order: a TextView's text, an image's [description]. */
    public static List<String> texts(View root) {
        List<Object[]> shown = new ArrayList<>();
        collect(root, shown);
        shown.sort((a, b) -> ((Rect) a[1]).top != ((Rect) b[1]).top ? ((Rect) a[1]).top - ((Rect) b[1]).top : ((Rect) a[1]).left - ((Rect) b[1]).left);
        List<String> texts = new ArrayList<>();
        for (Object[] item : shown)
            texts.add((String) item[2]);
        return texts;
    }

    private static void collect(View view, List<Object[]> shown) {
        if (!view.isShown())
            return;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), shown);
            return;
        }
        String label = null;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            label = ((TextView) view).getText().toString().trim() + (view instanceof Checkable && ((Checkable) view).isChecked() ? " (checked)" : "");
        else if (view instanceof ImageView && view.getContentDescription() != null)
            label = "[" + view.getContentDescription() + "]";
        Rect rect = new Rect();
        if (label != null && !label.isEmpty() && view.getGlobalVisibleRect(rect))
            shown.add(new Object[] { view, rect, label });
    }

    /** The view of a visible text, the first in screen order or, as TEXT#N, the Nth; whole texts before parts. */
    private static View find(View root, String text) {
        int nth = text.matches(".*#\\d+") ? Integer.parseInt(text.substring(text.lastIndexOf('#') + 1)) : 1;
        String wanted = nth > 1 || text.matches(".*#1") ? text.substring(0, text.lastIndexOf('#')) : text;
        List<Object[]> shown = new ArrayList<>();
        collect(root, shown);
        shown.sort((a, b) -> ((Rect) a[1]).top - ((Rect) b[1]).top);
        for (boolean exact : new boolean[] { true, false }) {
            int seen = 0;
            for (Object[] item : shown) {
                String label = ((String) item[2]).replaceAll("^\\[|\\]$| \\(checked\\)$", "");
                if ((exact ? label.equalsIgnoreCase(wanted) : label.toLowerCase().contains(wanted.toLowerCase())) && ++seen == nth)
                    return (View) item[0];
            }
        }
        throw new IllegalArgumentException("no visible text: " + text);
    }

    /** What the screen shows now, and what happened outside it since the last print. */
    public String screen() {
        StringBuilder out = new StringBuilder();
        Activity top = top();
        if (top == null)
            return "(the app has closed)\n";
        out.append("screen: ").append(top.getClass().getSimpleName()).append(" \"").append(top.getTitle()).append("\"\n");
        for (String text : texts(top.getWindow().getDecorView()))
            out.append("  ").append(text.replace("\n", " / ")).append('\n');
        if (page() != null)
            out.append("  page: ").append(page()).append('\n');
        Dialog dialog = dialog();
        if (dialog != null) {
            out.append("dialog:\n");
            for (String text : texts(dialog.getWindow().getDecorView()))
                out.append("  ").append(text.replace("\n", " / ")).append('\n');
        }
        for (String event : events)
            out.append(event).append('\n');
        events.clear();
        return out.toString();
    }
}
