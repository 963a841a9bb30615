// Stand-in for the phone: runs the app under Robolectric from its launcher activity, the way a
// device would, printing each screen that comes to the top and saving its picture to
// target/screens/. -Dtaps=id1,id2 clicks those views (by id name) on the screen on top, in turn;
// id#n clicks the n-th visible view with that id, a menu item's id selects it from the menu on
// show, and "back" presses the Back key.
// Not a test: its name keeps it out of `mvn test`; the README's start command runs it.

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app under Robolectric as a device would. run starts promo.PromoServer, copies the
 * sample photos into external storage and launches the launcher activity, then alternates settle
 * with the taps from the taps property. settle ticks the main looper in 100 ms steps and acts for
 * the system each time. The stack list of Screen records is the back stack: start, startActivities
 * and finishActivities keep it in step with the controllers' lifecycles. seen makes sure each
 * permission request and each connectivity receiver is handled once.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    private static final String[] SAMPLE_PHOTOS = {"sample1.jpg", "sample2.jpg", "sample3.jpg", "sample4.jpg"};

    /** An activity on the back stack, and who started it for which result. */
    private static class Screen {
        ActivityController<? extends Activity> controller;
        Screen requester;
        Intent startIntent;
    }

    private final List<Screen> stack = new ArrayList<>();
    private final IdentityHashMap<Object, Boolean> seen = new IdentityHashMap<>();
    private Application app;
    private ShadowApplication shadowApp;
    private int screenCount;

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowApp = shadowOf(app);
        try {
            promo.PromoServer.start();
        } catch (RuntimeException e) {
            System.out.println("[host] promo server port taken, using the server already there: " + e.getMessage());
        }
        try {
            putSamplePhotos();
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            start(launch, null);
            settle(Integer.getInteger("settle", 4));
            String taps = System.getProperty("taps", "");
            for (String name : taps.split(",")) {
                if (!name.trim().isEmpty()) {
                    tap(name.trim());
                    settle(Integer.getInteger("settle", 4));
                }
            }
            System.out.println("[host] done; top screen: " + (stack.isEmpty() ? "none" : top().getClass().getSimpleName()));
        } finally {
            promo.PromoServer.stop();
        }
    }

    private void putSamplePhotos() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "Pictures/Sample");
        folder.mkdirs();
        for (String name : SAMPLE_PHOTOS) {
            try (InputStream in = AppHost.class.getResourceAsStream("/" + name)) {
                Files.copy(in, new File(folder, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        System.out.println("[host] sample photos in " + folder);
    }

    private Activity top() {
        return stack.get(stack.size() - 1).controller.get();
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent, Screen requester) throws Exception {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).controller.pause().stop();
        }
        // Of the intent flags only FLAG_ACTIVITY_CLEAR_TASK is acted on; others such as
        // FLAG_ACTIVITY_CLEAR_TOP leave the stack as it is, unlike Android.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            // The new task replaces the old one: every screen in it finishes, and finishActivities
            // takes them off the stack below the new screen.
            for (Screen old : stack) {
                old.controller.get().finish();
            }
            requester = null;
        }
        Screen screen = new Screen();
        screen.requester = requester;
        screen.startIntent = intent;
        screen.controller = Robolectric.buildActivity(cls, intent);
        stack.add(screen);
        screen.controller.setup();
        show();
    }

    /** Runs the main looper with the clock moving, and does what the system would do meanwhile. */
    private void settle(int seconds) throws Exception {
        for (int i = 0; i < seconds * 10 && !stack.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            grantPermissions();
            deliverConnectivity();
            startServices();
            startActivities();
            finishActivities();
        }
        if (!stack.isEmpty()) {
            show();
        }
    }

    private void grantPermissions() {
        Activity activity = top();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request != null && !seen.containsKey(request)) {
            seen.put(request, true);
            // Unlike a device, no dialog is shown and the answer is always yes: only the two
            // storage permissions are granted in the shadow, though every requested permission is
            // reported as granted.
            shadowApp.grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int[] results = new int[request.requestedPermissions.length];
            java.util.Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
            System.out.println("[host] permission allowed: " + String.join(", ", request.requestedPermissions));
            Intent answer = new Intent()
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
            shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:",
                    request.requestCode, Activity.RESULT_OK, answer);
        }
    }

    private void deliverConnectivity() {
        for (ShadowApplication.Wrapper wrapper : shadowApp.getRegisteredReceivers()) {
            BroadcastReceiver receiver = wrapper.broadcastReceiver;
            if (!seen.containsKey(receiver) && wrapper.intentFilter.hasAction("android.net.conn.CONNECTIVITY_CHANGE")) {
                seen.put(receiver, true);
                // Each registered receiver gets one connectivity broadcast, on the first tick it
                // is seen; later network changes never arrive.
                receiver.onReceive(wrapper.context, new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void startServices() throws Exception {
        Intent intent;
        while ((intent = shadowApp.getNextStartedService()) != null) {
            if (intent.getComponent() == null) {
                continue;
            }
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            System.out.println("[host] service " + cls.getSimpleName()
                    + (IntentService.class.isAssignableFrom(cls) ? " (on its worker thread)" : ""));
            // A new service instance is built for each start and given start id 1 every time,
            // where Android reuses a running service and counts start ids up.
            Robolectric.buildService(cls, intent).create().startCommand(0, 1);
        }
    }

    /** Starts the activities the app started since the last step, in the order it started them. */
    private void startActivities() throws Exception {
        // Robolectric hands them back newest first.
        List<ShadowActivity.IntentForResult> started = new ArrayList<>();
        ShadowActivity.IntentForResult next;
        while ((next = shadowOf(top()).getNextStartedActivityForResult()) != null) {
            started.add(0, next);
        }
        shadowApp.clearNextStartedActivities();
        Screen requester = stack.get(stack.size() - 1);
        for (ShadowActivity.IntentForResult forResult : started) {
            if (forResult.intent.getComponent() == null) {
                // Implicit intents are only printed, not resolved to another app as Android would.
                System.out.println("[host] sent to another app: " + forResult.intent);
            } else {
                start(forResult.intent, forResult.requestCode >= 0 ? requester : null);
            }
        }
    }

    private void finishActivities() throws Exception {
        // A screen below the top that finishes is already stopped, and only leaves the stack.
        for (int i = stack.size() - 2; i >= 0; i--) {
            if (stack.get(i).controller.get().isFinishing()) {
                Screen done = stack.remove(i);
                done.controller.destroy();
                System.out.println("[host] finished " + done.controller.get().getClass().getSimpleName());
            }
        }
        while (!stack.isEmpty() && top().isFinishing()) {
            Screen done = stack.remove(stack.size() - 1);
            Activity activity = done.controller.get();
            done.controller.pause().stop().destroy();
            System.out.println("[host] finished " + activity.getClass().getSimpleName());
            if (stack.isEmpty()) {
                System.out.println("[host] the app has closed");
                return;
            }
            Screen below = stack.get(stack.size() - 1);
            // The result reaches the requester only if it lies directly below the finished screen;
            // Android delivers it wherever the requester sits on the stack.
            if (done.requester == below) {
                ShadowActivity result = shadowOf(activity);
                shadowOf(below.controller.get()).receiveResult(done.startIntent, result.getResultCode(), result.getResultIntent());
            }
            below.controller.restart().resume();
            show();
        }
    }

    /** The dialog that the screen on top shows, if any. */
    private Dialog dialogOnTop() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        Context context = dialog.getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context == top() ? dialog : null;
    }

    /** Presses the Back key: the dialog on show takes it, else the screen on top. */
    private void back() {
        System.out.println("[host] back");
        Dialog dialog = dialogOnTop();
        if (dialog != null) {
            dialog.onBackPressed();
        } else {
            top().onBackPressed();
        }
    }

    /** Taps the n-th visible view (name#n, first by default) with that id, or the menu item. */
    private void tap(String name) {
        if (name.equals("back")) {
            back();
            return;
        }
        String[] parts = name.split("#", 2);
        int n = parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
        int id = app.getResources().getIdentifier(parts[0], "id", app.getPackageName());
        List<View> views = new ArrayList<>();
        Dialog dialog = dialogOnTop();
        if (dialog != null) {
            visibleViews(dialog.getWindow().getDecorView(), id, views);
        }
        if (views.isEmpty()) {
            visibleViews(top().getWindow().getDecorView(), id, views);
        }
        if (n < views.size()) {
            System.out.println("[host] tap " + name);
            views.get(n).performClick();
        } else if (!selectMenuItem(id)) {
            throw new IllegalStateException("no view " + name + " on " + top().getClass().getSimpleName());
        }
    }

    private static void visibleViews(View view, int id, List<View> found) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view.getId() == id) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                visibleViews(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }

    /** Selects the item of the popup menu on show, or of the screen's options menu, as a touch would. */
    private boolean selectMenuItem(int id) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem item = popup != null && shadowOf(popup).isShowing() ? popup.getMenu().findItem(id) : null;
        if (item != null) {
            System.out.println("[host] menu item " + item.getTitle());
            popup.dismiss();
            PopupMenu.OnMenuItemClickListener listener = shadowOf(popup).getOnMenuItemClickListener();
            if (listener != null) {
                listener.onMenuItemClick(item);
            }
            return true;
        }
        Menu options = shadowOf(top()).getOptionsMenu();
        if (options != null && options.findItem(id) != null) {
            System.out.println("[host] menu item " + options.findItem(id).getTitle());
            return shadowOf(top()).clickMenuItem(id);
        }
        return false;
    }

    /** Prints the screen on top with its texts and saves its picture. */
    private void show() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        Activity activity = top();
        View root = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("[host] screen: " + activity.getClass().getSimpleName() + texts);
        File folder = new File("target/screens");
        folder.mkdirs();
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            String name = String.format("%02d_%s.png", ++screenCount, activity.getClass().getSimpleName());
            try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    private static void collectTexts(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" | ").append(((TextView) view).getText());
        }
        if (view instanceof WebView && ((WebView) view).getUrl() != null) {
            texts.append(" | ").append(((WebView) view).getUrl());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
