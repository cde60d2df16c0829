package com.drasalin.tcmaid;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.io.IOException;
import java.lang.reflect.Array;
import java.text.Normalizer;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.Supplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowEnvironment;
import com.drasalin.tcmaid.utils.DownloadExpanderActivity;
import com.drasalin.tcmaid.utils.ExpansionFileUtils;
import stubs.server.DownloadHost;

/**
 * The host's part of a session: starts the app by its launcher intent and presses, types and looks as a
 * user would. The app's own classes do all the rest. Used by the start command and by the tests.
 */
public class AppDriver {
  /** A tablet-size screen (Robolectric qualifiers): the start command's -Dscreen=tablet, a test's @Config(qualifiers). */
  public static final String TABLET = "w1280dp-h800dp-xlarge-land";
  /**
   * The longest the driver waits for the app's work on other threads, or for what an action needs (the text to tap,
   * the list's row, the dialog, the intent handed over), before it goes on as it is: a busy or small machine is slow.
   */
  static final long LIMIT = 30_000;

  private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
  /** The app's screens started for a result, each with the screen that asked for it. */
  private final Map<Activity, Activity> askedBy = new HashMap<>();
  private Intent otherApp;
  /** The activity that handed otherApp out, and whether the intent was printed. */
  private Activity otherAppFrom;
  private boolean otherAppPrinted = true;
  /** The user's actions so far, and the one after which otherApp was handed over. */
  private int actions, otherAppAction;
  /** The permission question the user answered last. */
  private ShadowActivity.PermissionsRequest answered;

  private static Map<Field, Object> initialStatics;

  /**
   * Each start is a new process, as on a phone: the app's static fields get back the values they had
   * when its classes were first loaded (Robolectric keeps one class loader for all tests).
   */
  static void newProcess() throws Exception {
    AppTestRunner.ProcessEnd.take(); // an end the last process left untaken is not this one's
    // Two fields that hold one object (MainFragment2.titleStack and navigationStack) keep holding one copy.
    Map<Object, Object> copies = new IdentityHashMap<>();
    if (initialStatics == null) {
      initialStatics = new HashMap<>();
      for (String name : AppTestRunner.appClasses().values()) {
        try {
          Class<?> c = Class.forName(name, true, MainFragment2.class.getClassLoader());
          for (Field field : c.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && !(Modifier.isFinal(field.getModifiers())
                && (field.getType().isPrimitive() || field.getType() == String.class))) {
              field.setAccessible(true);
              initialStatics.put(field, copy(field.get(null), copies));
            }
          }
        } catch (Throwable e) {
          // a class that can't load here keeps its own state
        }
      }
      return;
    }
    for (Map.Entry<Field, Object> e : initialStatics.entrySet()) {
      Field field = e.getKey();
      Object initial = e.getValue();
      if (!Modifier.isFinal(field.getModifiers())) {
        field.set(null, copy(initial, copies));
      } else if (initial instanceof Collection) {
        ((Collection<Object>) field.get(null)).clear();
        ((Collection<Object>) field.get(null)).addAll((Collection<?>) initial);
      } else if (initial instanceof Map) {
        ((Map<Object, Object>) field.get(null)).clear();
        ((Map<Object, Object>) field.get(null)).putAll((Map<?, ?>) initial);
      } else if (initial != null && initial.getClass().isArray()) {
        System.arraycopy(initial, 0, field.get(null), 0, Array.getLength(initial));
      }
    }
  }

  private static Object copy(Object v, Map<Object, Object> copies) throws Exception {
    if (v != null && !copies.containsKey(v)) copies.put(v, copy(v));
    return v == null ? null : copies.get(v);
  }

  @SuppressWarnings("unchecked")
  private static Object copy(Object v) throws Exception {
    if (v == null) return null;
    if (v.getClass().isArray()) {
      Object a = Array.newInstance(v.getClass().getComponentType(), Array.getLength(v));
      System.arraycopy(v, 0, a, 0, Array.getLength(v));
      return a;
    }
    if (v instanceof Collection || v instanceof Map) {
      try {
        return v.getClass().getConstructor(v instanceof Map ? Map.class : Collection.class).newInstance(v);
      } catch (NoSuchMethodException e) {
        return v;
      }
    }
    return v;
  }

  /** Launches the manifest's launcher activity, lets the splash screen hand over, and returns the driver. */
  public static AppDriver start() {
    try {
      newProcess();
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
    // a phone's storage is mounted, and the store that delivers the expansion files is always there
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    // The app keeps the storage path of its first start in a constant (ExpansionFileUtils.storageRoot), which a
    // new process here does not make again: every test's storage is that one folder, emptied at its first start.
    Path sdcard = Paths.get(ExpansionFileUtils.storageRoot);
    if (RuntimeEnvironment.getApplication() != sdcardOwner) {
      sdcardOwner = RuntimeEnvironment.getApplication();
      if (!sdcard.equals(Environment.getExternalStorageDirectory().toPath())) deleteTree(sdcard.toFile());
    }
    sdcard.toFile().mkdirs();
    ShadowEnvironment.setExternalStorageDirectory(sdcard);
    try {
      DownloadHost.start();
    } catch (IOException e) {
      System.err.println("the download host's port is taken; the one already there answers: " + e);
    }
    AppDriver d = new AppDriver();
    d.relaunch();
    return d;
  }

  /** Launches the app by its launcher intent in the living process (statics keep their values), as its icon does after Exit. */
  public void relaunch() {
    Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        .setPackage(RuntimeEnvironment.getApplication().getPackageName());
    List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
    String name = found.get(0).activityInfo.name;
    starting = true;
    try {
      launch(main.setClassName(RuntimeEnvironment.getApplication(), name));
      long end = System.currentTimeMillis() + LIMIT;
      while (!stack.isEmpty() && activity().getClass().getName().equals(name) && System.currentTimeMillis() < end) {
        pass(100);
      }
      // the first start fetches and unpacks the expansion files (idle() keeps their screen); a stop shows its dialog
      end = System.currentTimeMillis() + LIMIT;
      while (!stack.isEmpty() && activity() instanceof DownloadExpanderActivity && dialog() == null
          && System.currentTimeMillis() < end) {
        pass(100);
      }
    } finally {
      starting = false;
    }
    quiet();
  }

  /** Whether the launcher's start is under way: idle() keeps the download screen it shows (it may be gone soon). */
  private boolean starting;

  /** Turns the device: the activity is recreated in the other orientation (the manifest handles no configuration change). */
  public void rotate() {
    Dialog shown = dialog();
    Configuration c = new Configuration(activity().getResources().getConfiguration());
    c.orientation = c.orientation == Configuration.ORIENTATION_LANDSCAPE
        ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
    stack.peek().configurationChange(c).visible();
    if (shown != null) shown.hide(); // its window went with the old activity's
    quiet();
  }

  private static Object sdcardOwner;

  private static void deleteTree(java.io.File f) {
    java.io.File[] children = f.listFiles();
    if (children != null) for (java.io.File c : children) deleteTree(c);
    f.delete();
  }

  /** The download/unpack screen as the start first showed it, or null when the start went straight on. */
  public String downloadScreen;

  public Activity activity() {
    if (stack.isEmpty()) throw new IllegalStateException("the app's process has ended: `launch` starts it from the launcher");
    return stack.peek().get();
  }

  /**
   * The last intent the app started for another app (sign-in, chooser, ...), which idle() does not follow: one handed
   * over since the user's last action is waited for (up to LIMIT), as the app may hand it over from work on other threads.
   */
  public Intent lastIntentForOtherApp() {
    await(() -> otherApp != null && otherAppAction == actions ? otherApp : null);
    return otherApp;
  }

  private void launch(Intent intent) {
    launch(intent, null);
  }

  /** Starts the app's screen for intent; askedFrom is the screen that started it for a result, if one did. */
  private void launch(Intent intent, Activity askedFrom) {
    try {
      Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
      stack.push(Robolectric.buildActivity(cls, intent).setup());
      if (askedFrom != null) askedBy.put(stack.peek().get(), askedFrom);
    } catch (ClassNotFoundException e) {
      throw new IllegalStateException(e);
    }
    idle();
  }

  /** Runs what is due on the main looper, follows started and finished activities and the end of the process. */
  public void idle() {
    if (stack.isEmpty()) return;
    try {
      for (int i = 0; i < 20; i++) {
        shadowOf(Looper.getMainLooper()).idle();
        Activity a = activity();
        if (starting && downloadScreen == null && a instanceof DownloadExpanderActivity) downloadScreen = screen();
        Intent next = shadowOf(a).getNextStartedActivity();
        ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
        if (next != null && next.getComponent() != null
            && next.getComponent().getPackageName().equals(a.getPackageName())) {
          launch(next, asked != null && asked.requestCode >= 0 ? a : null);
          if (stack.isEmpty()) return;
          continue;
        }
        if (next != null && !PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) { // that one: the system's question
          otherApp = next;
          otherAppFrom = a;
          otherAppPrinted = false;
          otherAppAction = actions;
        }
        break;
      }
    } catch (AppTestRunner.ProcessEnd e) {
      // taken just below
    }
    AppTestRunner.ProcessEnd end = AppTestRunner.ProcessEnd.take();
    if (end != null) {
      processEnded(end);
      return;
    }
    // finished activities leave the stack; the last one stays, to show the app has closed
    ActivityController<? extends Activity> top = stack.peek();
    stack.removeIf(c -> c.get().isFinishing() && c != top && handBack(c.get()));
    if (top.get().isFinishing() && stack.size() > 1) {
      handBack(stack.pop().get());
    }
  }

  /** A finished screen that was started for a result hands it to the screen that asked, as the system does. */
  private boolean handBack(Activity done) {
    Activity from = askedBy.remove(done);
    if (from != null) shadowOf(from).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    return true;
  }

  /** Lets time pass: background work runs and the main looper takes its results (then quiet()). */
  public void settle(long ms) {
    pass(ms);
    quiet();
  }

  /** Lets ms of time pass, real and the main looper's, running what falls due. */
  private void pass(long ms) {
    long end = System.currentTimeMillis() + ms;
    do {
      idle();
      try {
        if (!stack.isEmpty()) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
      } catch (AppTestRunner.ProcessEnd e) {
        // idle() takes it
      }
      sleep(20);
    } while (System.currentTimeMillis() < end);
    idle();
  }

  private static void sleep(long ms) {
    try {
      Thread.sleep(ms);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
  }

  /** The task pools the app's work off the main thread runs on: AsyncTask's and its lists' loaders' (androidx). */
  private static List<ThreadPoolExecutor> pools;

  static List<ThreadPoolExecutor> pools() {
    if (pools == null) {
      try {
        Field loaders = Class.forName("androidx.loader.content.ModernAsyncTask").getField("THREAD_POOL_EXECUTOR");
        loaders.setAccessible(true);
        pools = Arrays.asList((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR, (ThreadPoolExecutor) loaders.get(null));
      } catch (ReflectiveOperationException e) {
        throw new IllegalStateException(e);
      }
    }
    return pools;
  }

  /**
   * Waits, up to LIMIT, until the tasks the app handed to its task pools are done and the main looper has taken their
   * results (twice in a row, 10 ms apart), as a phone would have done them by the time the user looks again.
   */
  private void quiet() {
    long end = System.currentTimeMillis() + LIMIT;
    for (int calm = 0; calm < 2 && System.currentTimeMillis() < end; ) {
      idle();
      if (stack.isEmpty()) return;
      boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
      for (ThreadPoolExecutor p : pools()) busy |= p.getActiveCount() > 0 || !p.getQueue().isEmpty();
      calm = busy ? 0 : calm + 1;
      if (calm < 2) sleep(10);
    }
  }

  /**
   * What the next step needs (a view, a row, a dialog, an intent): asked for until it is there, letting time pass,
   * up to LIMIT; null when it never came. Asking throws as the driver does when the app's process has ended.
   */
  private <T> T await(Supplier<T> need) {
    long end = System.currentTimeMillis() + LIMIT;
    while (true) {
      T got = need.get();
      if (got != null || System.currentTimeMillis() >= end) return got;
      settle(50);
    }
  }

  /** What a user's touch sets off; the app may end its process there (System.exit), which idle() takes. */
  private void act(Runnable touch) {
    actions++;
    try {
      touch.run();
    } catch (AppTestRunner.ProcessEnd e) {
      // idle() takes it
    }
    quiet();
  }

  private final StringBuilder notes = new StringBuilder();

  /**
   * The app has ended its process (System.exit): its activities and the state of the process are gone, its files,
   * databases and preferences stay. An alarm it set for its launch intent starts it again, as the phone's alarm
   * service would; else the user does, from the launcher (`launch`).
   */
  private void processEnded(AppTestRunner.ProcessEnd end) {
    stack.clear();
    askedBy.clear();
    ShadowDialog.reset();
    otherApp = null;
    otherAppFrom = null;
    answered = null;
    notes.append("(").append(end.getMessage()).append(")\n");
    Context app = RuntimeEnvironment.getApplication();
    Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(alarms).getScheduledAlarms()) {
      if (a.operation != null && shadowOf(a.operation).isActivityIntent()
          && launcher.getComponent().equals(shadowOf(a.operation).getSavedIntent().getComponent())) {
        alarms.cancel(a.operation);
        notes.append("(the alarm the app set starts it again)\n");
        adopt(start());
        return;
      }
    }
  }

  private void adopt(AppDriver fresh) {
    stack.clear();
    stack.addAll(fresh.stack);
    otherApp = fresh.otherApp;
    otherAppFrom = fresh.otherAppFrom;
    otherAppPrinted = fresh.otherAppPrinted;
    notes.append(fresh.notes);
  }

  /** The user starts the app from the launcher: in a new process when it has ended, else in its own. */
  public void launchApp() {
    if (stack.isEmpty()) {
      adopt(start());
      return;
    }
    if (!activity().isFinishing()) return; // it is on the screen already
    relaunch();
  }

  // ---- the system's permission question ----

  /** The permission question the system shows for the app, or null. */
  public ShadowActivity.PermissionsRequest permissionQuestion() {
    if (stack.isEmpty()) return null;
    ShadowActivity.PermissionsRequest q = shadowOf(activity()).getLastRequestedPermission();
    return q != null && q != answered ? q : null;
  }

  /** The user answers the system's permission question: allow or deny, which the system hands to the activity. */
  public void permission(String answer) {
    ShadowActivity.PermissionsRequest q = await(this::permissionQuestion);
    if (q == null) throw new IllegalStateException("no permission question is showing");
    boolean allow = answer.equalsIgnoreCase("allow");
    if (!allow && !answer.equalsIgnoreCase("deny")) throw new IllegalArgumentException("permission allow|deny");
    if (allow) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(q.requestedPermissions);
    else shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(q.requestedPermissions);
    int[] results = new int[q.requestedPermissions.length];
    Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
    answered = q;
    Activity a = activity();
    act(() -> a.onRequestPermissionsResult(q.requestCode, q.requestedPermissions, results));
  }

  private String question(ShadowActivity.PermissionsRequest q) {
    List<String> what = new ArrayList<>();
    for (String p : q.requestedPermissions) {
      String w = p.endsWith("_EXTERNAL_STORAGE") ? "access photos, media and files on your device"
          : p.endsWith(".CAMERA") ? "take pictures and record video" : "use " + p;
      if (!what.contains(w)) what.add(w);
    }
    return "Allow " + activity().getApplicationInfo().loadLabel(activity().getPackageManager()) + " to "
        + String.join(" and ", what) + "?  (permission allow | permission deny)";
  }

  // ---- other apps: their answers to an intent sent for a result ----

  /** The other app answers the intent the app sent it, as the system hands the result back to the activity. */
  public void answer(int resultCode, Intent data) {
    await(() -> otherApp);
    if (otherApp == null || otherAppFrom == null) throw new IllegalStateException("the app has asked no other app");
    Intent asked = otherApp;
    Activity from = otherAppFrom;
    otherApp = null;
    otherAppFrom = null;
    act(() -> shadowOf(from).receiveResult(asked, resultCode, data));
  }

  private String askedAction() {
    await(() -> otherApp);
    return otherApp == null || otherApp.getAction() == null ? "" : otherApp.getAction();
  }

  /** The Google sign-in app answers its intent with the account it offers (or the one named). */
  public void signIn(String account) {
    if (!askedAction().endsWith("SIGN_IN")) throw new IllegalStateException("the app has not asked the sign-in app");
    String name = account.isEmpty() ? otherApp.getStringExtra(AccountManager.KEY_ACCOUNT_NAME) : account;
    answer(Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, name));
  }

  /** The gallery (or camera) answers the app's pick with the picture file the user names. */
  public void pick(String path) throws Exception {
    File f = new File(path).getAbsoluteFile();
    if (!f.isFile()) throw new IllegalArgumentException("no picture file " + f);
    String action = askedAction();
    if (action.equals(MediaStore.ACTION_IMAGE_CAPTURE) && otherApp.getParcelableExtra(MediaStore.EXTRA_OUTPUT) != null) {
      Uri out = otherApp.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
      try (OutputStream o = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(out)) {
        Files.copy(f.toPath(), o);
      }
      answer(Activity.RESULT_OK, new Intent());
    } else if (action.equals(Intent.ACTION_PICK) || action.equals(Intent.ACTION_GET_CONTENT)) {
      // the picture as the phone's media store keeps it (Robolectric's media provider), which the gallery shows
      ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
      ContentValues v = new ContentValues();
      v.put(MediaStore.Images.Media.DISPLAY_NAME, f.getName());
      v.put(MediaStore.Images.Media.MIME_TYPE, URLConnection.guessContentTypeFromName(f.getName()));
      Uri picture = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
      try (OutputStream o = resolver.openOutputStream(picture)) {
        Files.copy(f.toPath(), o);
      }
      answer(Activity.RESULT_OK, new Intent().setData(picture));
    } else {
      throw new IllegalStateException("the app has not asked for a picture");
    }
  }

  /** An intent as the user would see it leave: action, data, type and extras (a chooser's intent inside it). */
  static String describe(Intent i) {
    StringBuilder b = new StringBuilder(i.getAction() == null ? "intent" : i.getAction());
    if (i.getData() != null) b.append(' ').append(i.getData());
    if (i.getType() != null) b.append(" type=").append(i.getType());
    if (i.getComponent() != null) b.append(" to ").append(i.getComponent().flattenToShortString());
    Bundle extras = i.getExtras();
    if (extras != null) {
      for (String key : new java.util.TreeSet<>(extras.keySet())) {
        Object v = extras.get(key);
        b.append(' ').append(key.replaceFirst("^android\\.intent\\.extra\\.", "")).append('=');
        if (v instanceof Intent) b.append('[').append(describe((Intent) v)).append(']');
        else if (v != null && v.getClass().isArray()) b.append(v instanceof Object[] ? Arrays.toString((Object[]) v) : String.valueOf(v));
        else b.append(v);
      }
    }
    return b.toString();
  }

  public Dialog dialog() {
    Dialog d = ShadowDialog.getLatestDialog();
    return d != null && d.isShowing() ? d : null;
  }

  private List<View> roots() {
    List<View> r = new ArrayList<>();
    Dialog d = dialog();
    if (d != null && d.getWindow() != null) r.add(d.getWindow().getDecorView());
    r.add(activity().getWindow().getDecorView());
    return r;
  }

  /** The visible texts of the activity and of a dialog on top, a line each. */
  public String screen() {
    if (stack.isEmpty()) return "[the app's process has ended; `launch` starts it again from the launcher]\n";
    StringBuilder b = new StringBuilder("[" + activity().getClass().getSimpleName()
        + (activity().isFinishing() ? " finished: the app has closed" : "") + "]\n");
    ShadowActivity.PermissionsRequest q = permissionQuestion();
    if (q != null) b.append("  (the system asks) ").append(question(q)).append('\n');
    Dialog d = dialog();
    if (d != null) {
      b.append("  (dialog)\n");
      texts(d.getWindow().getDecorView(), b, "  ");
      b.append("  (under it)\n");
    }
    texts(activity().getWindow().getDecorView(), b, "  ");
    return b.toString();
  }

  private static void texts(View v, StringBuilder b, String indent) {
    if (v.getVisibility() != View.VISIBLE) return;
    if (v instanceof WebView) {
      pageText((WebView) v, b, indent);
      return;
    }
    if (v instanceof TextView) {
      CharSequence t = ((TextView) v).getText();
      if (v instanceof EditText) {
        b.append(indent).append("[").append(t).append("]");
        CharSequence hint = ((EditText) v).getHint();
        if (t.length() == 0 && hint != null) b.append(" (").append(hint).append(")");
        b.append('\n');
      } else if (t != null && t.toString().trim().length() > 0) {
        boolean box = v instanceof CompoundButton || v instanceof CheckedTextView && ((CheckedTextView) v).getCheckMarkDrawable() != null;
        b.append(indent).append(box ? (((Checkable) v).isChecked() ? "[x] " : "[ ] ") : "")
            .append(t.toString().trim()).append('\n');
      }
    }
    if (v instanceof ViewGroup) {
      ViewGroup g = (ViewGroup) v;
      for (int i = 0; i < g.getChildCount(); i++) texts(g.getChildAt(i), b, indent);
    }
  }

  /** The first view that shows text (waited for, up to LIMIT). */
  public View find(String text) {
    return find(text, null);
  }

  /** The first view that shows text and takes a tap (long tap) there, else the first that shows it (waited for). */
  private View find(String text, Boolean longTap) {
    View found = await(() -> {
      List<View> shown = new ArrayList<>();
      for (View root : roots()) find(root, text, shown);
      for (View v : shown) if (longTap != null && tapTarget(v, longTap) != null) return v;
      return shown.isEmpty() ? null : shown.get(0);
    });
    if (found == null) throw new IllegalArgumentException("no view shows: " + text);
    return found;
  }

  private static void find(View v, String text, List<View> shown) {
    if (v.getVisibility() != View.VISIBLE) return;
    if (v instanceof TextView) {
      String t = Normalizer.normalize(((TextView) v).getText().toString(), Normalizer.Form.NFC);
      for (String line : (t.trim() + "\n" + t).split("\n")) {
        if (line.trim().equalsIgnoreCase(Normalizer.normalize(text, Normalizer.Form.NFC))) {
          shown.add(v);
          break;
        }
      }
    }
    if (v instanceof ViewGroup) {
      ViewGroup g = (ViewGroup) v;
      for (int i = 0; i < g.getChildCount(); i++) find(g.getChildAt(i), text, shown);
    }
  }

  /** The view with that id (waited for, up to LIMIT). */
  public View byId(String name) {
    if (idOf(name) == 0) throw new IllegalArgumentException("no view with id: " + name);
    View found = await(() -> viewById(name));
    if (found == null) throw new IllegalArgumentException("no view with id: " + name);
    return found;
  }

  private View viewById(String name) {
    for (View root : roots()) {
      View v = root.findViewById(idOf(name));
      if (v != null) return v;
    }
    return null;
  }

  private int idOf(String name) {
    int id = activity().getResources().getIdentifier(name, "id", activity().getPackageName());
    return id != 0 ? id : activity().getResources().getIdentifier(name, "id", "android");
  }

  private long lastRowTap;

  /** A user's taps on list rows come some time apart; the lists ignore a second tap within 750 ms. */
  private void paceRowTap() {
    long since = System.currentTimeMillis() - lastRowTap;
    if (since < 800) settle(800 - since);
    lastRowTap = System.currentTimeMillis();
  }

  /** Taps a view: itself if it takes clicks, else its row in a list, else the nearest parent that does. */
  public void tap(View v, boolean longTap) {
    act(() -> tapNow(v, longTap));
  }

  /** Where a touch on v lands: itself if it takes it, else its row in a list, else the nearest parent that does; or null. */
  private static View tapTarget(View v, boolean longTap) {
    for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
      if (c.getParent() instanceof AdapterView || (longTap ? c.isLongClickable() : c.isClickable())) return c;
    }
    return null;
  }

  private void tapNow(View v, boolean longTap) {
    View c = tapTarget(v, longTap);
    if (c == null) return;
    if (c.getParent() instanceof AdapterView) {
      AdapterView<?> list = (AdapterView<?>) c.getParent();
      int pos = list.getPositionForView(c);
      paceRowTap();
      if (longTap) {
        if (list.getOnItemLongClickListener() != null) {
          list.getOnItemLongClickListener().onItemLongClick(list, c, pos, list.getItemIdAtPosition(pos));
        }
      } else {
        list.performItemClick(c, pos, list.getItemIdAtPosition(pos));
      }
    } else if (longTap) {
      c.performLongClick();
    } else {
      c.performClick();
    }
  }

  /**
   * Touches v as a finger does: scrolled into sight, then pressed and released at its middle through its window.
   * Throws when v is 0 px, off the screen or clipped there, or when the touch goes to a view that is not v's.
   */
  public void touch(View v) {
    View target = tapTarget(v, false);
    if (target == null) throw new IllegalStateException(name(v) + " takes no touch");
    act(() -> v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true));
    if (v.getWidth() == 0 || v.getHeight() == 0) {
      throw new IllegalStateException(name(v) + " is " + v.getWidth() + "x" + v.getHeight() + " px");
    }
    View root = v.getRootView();
    int[] at = new int[2], inWindow = new int[2];
    v.getLocationOnScreen(at);
    v.getLocationInWindow(inWindow);
    int x = at[0] + v.getWidth() / 2, y = at[1] + v.getHeight() / 2; // its middle on the screen, and in its window:
    int wx = inWindow[0] + v.getWidth() / 2, wy = inWindow[1] + v.getHeight() / 2;
    Rect shown = new Rect();
    android.util.DisplayMetrics screen = v.getResources().getDisplayMetrics();
    if (x < 0 || y < 0 || x >= screen.widthPixels || y >= screen.heightPixels || !v.getGlobalVisibleRect(shown)
        || !shown.contains(wx, wy)) {
      throw new IllegalStateException(name(v) + " is off the screen: " + v.getWidth() + "x" + v.getHeight() + " at " + at[0] + "," + at[1]);
    }
    if (target.getParent() instanceof AdapterView) { // a row: its list takes the touch
      paceRowTap();
      target = (View) target.getParent();
    }
    long t = android.os.SystemClock.uptimeMillis();
    View[] reached = new View[1];
    act(() -> {
      root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, wx, wy, 0));
      View got = root;
      for (Object next; got instanceof ViewGroup
          && (next = org.robolectric.util.ReflectionHelpers.getField(got, "mFirstTouchTarget")) != null; ) {
        got = org.robolectric.util.ReflectionHelpers.getField(next, "child");
      }
      reached[0] = got;
      root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, wx, wy, 0));
    });
    for (View c = reached[0], to = target; c != to; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
      if (c == null) throw new IllegalStateException("a touch on " + name(v) + " went to " + name(reached[0]));
    }
  }

  private static String name(View v) {
    String id = "";
    try {
      if (v.getId() != View.NO_ID) id = " #" + v.getResources().getResourceEntryName(v.getId());
    } catch (RuntimeException e) {
      id = " #" + v.getId();
    }
    return v.getClass().getSimpleName() + id + (v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "");
  }

  /** Taps the view that shows text and takes taps, as a user does (a heading may show a button's text too). */
  public void tap(String text) {
    tap(find(text, false), false);
  }

  public void longTap(String text) {
    tap(find(text, true), true);
  }

  public void type(String id, String text) {
    EditText e = (EditText) byId(id);
    act(() -> e.setText(text));
  }

  public void enter(String id) {
    TextView t = (TextView) byId(id);
    act(() -> t.onEditorAction(EditorInfo.IME_ACTION_DONE));
  }

  /** Taps row n of a list (scrolled to first when it is out of sight) or chooses item n of a spinner. */
  public void row(String id, int n) {
    View v = byId(id);
    if (v instanceof Spinner) {
      act(() -> ((Spinner) v).setSelection(n));
      return;
    }
    // the list's rows may come from the app's work on other threads
    AdapterView<?> filled = n < 0 ? null : await(() -> {
      View w = viewById(id);
      return w instanceof AdapterView && n < ((AdapterView<?>) w).getCount() ? (AdapterView<?>) w : null;
    });
    AdapterView<?> a = filled != null ? filled : (AdapterView<?>) byId(id);
    if (n < 0 || n >= a.getCount()) throw new IllegalArgumentException(id + " has " + a.getCount() + " rows");
    if (n < a.getFirstVisiblePosition() || n > a.getLastVisiblePosition()) {
      a.setSelection(n);
      await(() -> n >= a.getFirstVisiblePosition() && n <= a.getLastVisiblePosition() ? a : null);
    }
    paceRowTap();
    View child = a.getChildAt(n - a.getFirstVisiblePosition());
    act(() -> a.performItemClick(child, n, a.getItemIdAtPosition(n)));
  }

  /** Chooses an options-menu item by its id's resource name, else by its title (items with a number id only). */
  public void menu(String id) {
    Activity a = activity();
    int res = a.getResources().getIdentifier(id, "id", a.getPackageName());
    if (res != 0) {
      act(() -> shadowOf(a).clickMenuItem(res));
      return;
    }
    List<String> titles = new ArrayList<>();
    MenuItem chosen = await(() -> {
      Menu m = new RoboMenu(activity());
      activity().onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, m);
      activity().onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, m);
      titles.clear();
      for (int i = 0; i < m.size(); i++) {
        MenuItem item = m.getItem(i);
        if (!item.isVisible() || item.getTitle() == null) continue;
        if (item.getTitle().toString().trim().equalsIgnoreCase(id)) return item;
        titles.add(item.getTitle().toString());
      }
      return null;
    });
    if (chosen == null) throw new IllegalArgumentException("no menu item " + id + "; the menu has: " + titles);
    Activity shown = activity();
    act(() -> shown.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, chosen));
  }

  // ---- a WebView's page ----

  /** The page a WebView shows, {html, base url}: the data it was handed, or the bundled page it loaded. */
  private static String[] page(WebView w) {
    ShadowWebView s = shadowOf(w);
    ShadowWebView.LoadDataWithBaseURL d = s.getLastLoadDataWithBaseURL();
    String url = s.getLastLoadedUrl();
    if (d != null && (url == null || !url.equals(w.getOriginalUrl()))) return new String[] {d.data, d.baseUrl};
    if (url == null) return null;
    if (!url.startsWith("file:///android_asset/")) return new String[] {"", url};
    try (InputStream in = w.getContext().getAssets().open(
        URLDecoder.decode(url.substring("file:///android_asset/".length()).replaceAll("[#?].*", ""), "UTF-8"))) {
      return new String[] {new String(in.readAllBytes(), StandardCharsets.UTF_8), url};
    } catch (Exception e) {
      return new String[] {"", url};
    }
  }

  /** The page's text a line each, its links in {braces}. */
  private static void pageText(WebView w, StringBuilder b, String indent) {
    String[] p = page(w);
    if (p == null) return;
    b.append(indent).append("(page ").append(p[1]).append(")\n");
    String html = p[0].replaceAll("(?is)<(script|style|title)[^>]*>.*?</\\1>", " ")
        .replaceAll("(?is)<a\\s[^>]*>(.*?)</a>", "{$1}").replaceAll("(?i)</tr>", "<br>").replaceAll("(?i)</td>", " ");
    String text = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY).toString().replace('\uFFFC', ' ');
    for (String line : text.split("\n")) {
      if (!line.trim().isEmpty()) b.append(indent).append(line.trim()).append('\n');
    }
  }

  private WebView webView() {
    for (View root : roots()) {
      WebView w = webView(root);
      if (w != null) return w;
    }
    return null;
  }

  private static WebView webView(View v) {
    if (v.getVisibility() != View.VISIBLE) return null;
    if (v instanceof WebView) return (WebView) v;
    if (v instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
        WebView w = webView(((ViewGroup) v).getChildAt(i));
        if (w != null) return w;
      }
    }
    return null;
  }

  /** Taps the page's link that shows text: its WebViewClient decides, else the WebView loads it. */
  public void link(String text) {
    String url = await(() -> linkUrl(text));
    if (url == null) {
      if (webView() == null) throw new IllegalStateException("no page is showing");
      throw new IllegalArgumentException("no link on the page shows: " + text);
    }
    WebView w = webView();
    WebViewClient client = shadowOf(w).getWebViewClient();
    WebResourceRequest tapped = new WebResourceRequest() {
      public Uri getUrl() { return Uri.parse(url); }
      public boolean isForMainFrame() { return true; }
      public boolean isRedirect() { return false; }
      public boolean hasGesture() { return true; }
      public String getMethod() { return "GET"; }
      public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
    };
    act(() -> {
      if (client == null || !client.shouldOverrideUrlLoading(w, tapped)) w.loadUrl(url);
    });
  }

  /** The address of the showing page's link that shows text, or null. */
  private String linkUrl(String text) {
    WebView w = webView();
    String[] p = w == null ? null : page(w);
    Matcher m = Pattern.compile("(?is)<a\\s[^>]*?href\\s*=\\s*[\"']([^\"']*)[\"'][^>]*>(.*?)</a>").matcher(p == null ? "" : p[0]);
    while (m.find()) {
      if (!Html.fromHtml(m.group(2), Html.FROM_HTML_MODE_LEGACY).toString().trim().equalsIgnoreCase(text.trim())) continue;
      String href = m.group(1).replace("&amp;", "&");
      return href.matches("^[a-zA-Z][a-zA-Z0-9+.-]*:.*") ? href : p[1].substring(0, p[1].lastIndexOf('/') + 1) + href;
    }
    return null;
  }

  /** Taps the showing alert dialog's button (the dialog and its button waited for, up to LIMIT). */
  public void dialogButton(String which) {
    int b = which.equals("negative") ? AlertDialog.BUTTON_NEGATIVE
        : which.equals("neutral") ? AlertDialog.BUTTON_NEUTRAL : AlertDialog.BUTTON_POSITIVE;
    View button = await(() -> {
      View v = alertButton(b);
      return v != null && v.getVisibility() == View.VISIBLE ? v : null;
    });
    if (button == null) {
      if (!(dialog() instanceof AlertDialog || dialog() instanceof androidx.appcompat.app.AlertDialog)) {
        throw new IllegalStateException("no alert dialog is showing");
      }
      throw new IllegalStateException("the dialog has no " + which + " button");
    }
    act(button::performClick);
  }

  private View alertButton(int which) {
    Dialog d = dialog();
    if (d instanceof AlertDialog) return ((AlertDialog) d).getButton(which);
    if (d instanceof androidx.appcompat.app.AlertDialog) return ((androidx.appcompat.app.AlertDialog) d).getButton(which);
    return null;
  }

  public void back() {
    Dialog d = dialog();
    Activity a = activity();
    act(() -> {
      if (d != null) d.onBackPressed(); else a.onBackPressed();
    });
  }

  public void shot(String file) throws Exception {
    View root = activity().getWindow().getDecorView();
    Bitmap bm = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(bm));
    Dialog d = dialog();
    if (d != null) d.getWindow().getDecorView().draw(new Canvas(bm));
    try (FileOutputStream out = new FileOutputStream(file)) {
      bm.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
  }

  public String dump() {
    StringBuilder b = new StringBuilder();
    for (View root : roots()) dump(root, b, "");
    return b.toString();
  }

  private static void dump(View v, StringBuilder b, String indent) {
    int[] at = new int[2];
    v.getLocationOnScreen(at);
    b.append(indent).append(name(v)).append(v.getVisibility() == View.VISIBLE ? "" : " (hidden)")
        .append(" ").append(v.getWidth()).append('x').append(v.getHeight()).append(" at ").append(at[0]).append(',').append(at[1])
        .append('\n');
    if (v instanceof ViewGroup) {
      ViewGroup g = (ViewGroup) v;
      for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), b, indent + "  ");
    }
  }

  /** Carries out one action line of the start command; returns what to print. */
  public String run(String line) throws Exception {
    String[] p = line.trim().split("\\s+", 3);
    String cmd = p[0];
    String rest = line.trim().length() > cmd.length() ? line.trim().substring(cmd.length()).trim() : "";
    switch (cmd) {
      case "tap": tap(rest); break;
      case "longtap": longTap(rest); break;
      case "tapid": tap(byId(rest), false); break;
      case "touch": touch(find(rest, false)); break;
      case "touchid": touch(byId(rest)); break;
      case "type": type(p[1], p.length > 2 ? p[2] : ""); break;
      case "enter": enter(rest); break;
      case "check": tap(byId(rest), false); break;
      case "row": row(p[1], Integer.parseInt(p[2])); break;
      case "menu": menu(rest); break;
      case "dialog": dialogButton(rest); break;
      case "back": back(); break;
      case "relaunch": relaunch(); break;
      case "rotate": rotate(); break;
      case "wait": settle(Long.parseLong(rest)); break;
      case "shot": shot(rest); return "saved " + rest + "\n" + screen();
      case "dump": return dump();
      case "permission": permission(rest); break;
      case "signin": signIn(rest); break;
      case "pick": pick(rest); break;
      case "cancel": answer(Activity.RESULT_CANCELED, null); break;
      case "link": link(rest); break;
      case "launch": launchApp(); break;
      default:
        return "actions: tap TEXT | longtap TEXT | tapid ID | touch TEXT | touchid ID | type ID TEXT | enter ID | check ID | row ID N |"
            + " menu ID|TITLE | dialog positive|negative|neutral | back | relaunch | rotate | wait MS | shot FILE.png | dump |"
            + " permission allow|deny | signin [ACCOUNT] | pick FILE | cancel | link TEXT | launch";
    }
    settle(200);
    String out = notes + screen();
    notes.setLength(0);
    if (!otherAppPrinted && otherApp != null) {
      out += "  (handed to another app) " + describe(otherApp) + "\n";
      otherAppPrinted = true;
    }
    return out;
  }
}
