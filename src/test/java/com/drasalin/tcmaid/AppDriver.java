package com.drasalin.tcmaid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import java.io.FileOutputStream;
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
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import com.drasalin.tcmaid.utils.DownloadExpanderActivity;
import com.drasalin.tcmaid.utils.ExpansionFileUtils;
import stubs.server.DownloadHost;

/**
 * The host's part of a session: starts the app by its launcher intent and presses, types and looks as a
 * user would. The app's own classes do all the rest. Used by the start command and by the tests.
 */
public class AppDriver {
  private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
  private Intent otherApp;

  private static Map<Field, Object> initialStatics;

  /**
   * Each start is a new process, as on a phone: the app's static fields get back the values they had
   * when its classes were first loaded (Robolectric keeps one class loader for all tests).
   */
  static void newProcess() throws Exception {
    if (initialStatics == null) {
      initialStatics = new HashMap<>();
      Path root = Paths.get(AppDriver.class.getClassLoader().getResource("com/drasalin/tcmaid/MainFragment2.class").toURI())
          .getParent().getParent().getParent().getParent();
      List<Path> files;
      try (Stream<Path> walk = Files.walk(root.resolve("com/drasalin/tcmaid"))) {
        files = walk.filter(f -> f.toString().endsWith(".class")).collect(Collectors.toList());
      }
      for (Path f : files) {
        String name = root.relativize(f).toString().replace('/', '.').replaceAll("\\.class$", "");
        try {
          Class<?> c = Class.forName(name, true, MainFragment2.class.getClassLoader());
          for (Field field : c.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && !(Modifier.isFinal(field.getModifiers())
                && (field.getType().isPrimitive() || field.getType() == String.class))) {
              field.setAccessible(true);
              initialStatics.put(field, copy(field.get(null)));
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
        field.set(null, copy(initial));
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
    Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        .setPackage(RuntimeEnvironment.getApplication().getPackageName());
    List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
    String name = found.get(0).activityInfo.name;
    d.launch(main.setClassName(RuntimeEnvironment.getApplication(), name));
    long end = System.currentTimeMillis() + 5000;
    while (d.activity().getClass().getName().equals(name) && System.currentTimeMillis() < end) {
      d.settle(100);
    }
    // the first start fetches and unpacks the expansion files; a stop shows its dialog
    end = System.currentTimeMillis() + 30000;
    while (d.activity() instanceof DownloadExpanderActivity && d.dialog() == null && System.currentTimeMillis() < end) {
      if (d.downloadScreen == null) d.downloadScreen = d.screen();
      d.settle(100);
    }
    return d;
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
    return stack.peek().get();
  }

  /** The last intent the app started for another app (sign-in, chooser, ...), which idle() does not follow. */
  public Intent lastIntentForOtherApp() {
    return otherApp;
  }

  private void launch(Intent intent) {
    try {
      Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
      stack.push(Robolectric.buildActivity(cls, intent).setup());
    } catch (ClassNotFoundException e) {
      throw new IllegalStateException(e);
    }
    idle();
  }

  /** Runs what is due on the main looper, follows started and finished activities. */
  public void idle() {
    for (int i = 0; i < 20; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Activity a = activity();
      Intent next = shadowOf(a).getNextStartedActivity();
      if (next != null && next.getComponent() != null
          && next.getComponent().getPackageName().equals(a.getPackageName())) {
        launch(next);
        continue;
      }
      if (next != null) otherApp = next;
      break;
    }
    // finished activities leave the stack; the last one stays, to show the app has closed
    ActivityController<? extends Activity> top = stack.peek();
    stack.removeIf(c -> c.get().isFinishing() && c != top);
    if (top.get().isFinishing() && stack.size() > 1) {
      stack.pop();
    }
  }

  /** Lets time pass: background work runs and the main looper takes its results. */
  public void settle(long ms) {
    long end = System.currentTimeMillis() + ms;
    do {
      idle();
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
      try {
        Thread.sleep(20);
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
    } while (System.currentTimeMillis() < end);
    idle();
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
    StringBuilder b = new StringBuilder("[" + activity().getClass().getSimpleName()
        + (activity().isFinishing() ? " finished: the app has closed" : "") + "]\n");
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
    if (v instanceof TextView) {
      CharSequence t = ((TextView) v).getText();
      if (v instanceof EditText) {
        b.append(indent).append("[").append(t).append("]");
        CharSequence hint = ((EditText) v).getHint();
        if (t.length() == 0 && hint != null) b.append(" (").append(hint).append(")");
        b.append('\n');
      } else if (t != null && t.toString().trim().length() > 0) {
        b.append(indent).append(v instanceof CompoundButton ? (((CompoundButton) v).isChecked() ? "[x] " : "[ ] ") : "")
            .append(t.toString().trim()).append('\n');
      }
    }
    if (v instanceof ViewGroup) {
      ViewGroup g = (ViewGroup) v;
      for (int i = 0; i < g.getChildCount(); i++) texts(g.getChildAt(i), b, indent);
    }
  }

  public View find(String text) {
    for (View root : roots()) {
      View v = find(root, text);
      if (v != null) return v;
    }
    throw new IllegalArgumentException("no view shows: " + text);
  }

  private static View find(View v, String text) {
    if (v.getVisibility() != View.VISIBLE) return null;
    if (v instanceof TextView) {
      String shown = Normalizer.normalize(((TextView) v).getText().toString(), Normalizer.Form.NFC);
      for (String line : (shown.trim() + "\n" + shown).split("\n")) {
        if (line.trim().equalsIgnoreCase(Normalizer.normalize(text, Normalizer.Form.NFC))) return v;
      }
    }
    if (v instanceof ViewGroup) {
      ViewGroup g = (ViewGroup) v;
      for (int i = 0; i < g.getChildCount(); i++) {
        View f = find(g.getChildAt(i), text);
        if (f != null) return f;
      }
    }
    return null;
  }

  public View byId(String name) {
    int id = activity().getResources().getIdentifier(name, "id", activity().getPackageName());
    if (id == 0) id = activity().getResources().getIdentifier(name, "id", "android");
    for (View root : roots()) {
      View v = root.findViewById(id);
      if (v != null) return v;
    }
    throw new IllegalArgumentException("no view with id: " + name);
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
    for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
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
        break;
      }
      if (longTap ? c.isLongClickable() : c.isClickable()) {
        if (longTap) c.performLongClick(); else c.performClick();
        break;
      }
    }
    idle();
  }

  public void tap(String text) {
    tap(find(text), false);
  }

  public void type(String id, String text) {
    ((EditText) byId(id)).setText(text);
    idle();
  }

  public void enter(String id) {
    ((TextView) byId(id)).onEditorAction(EditorInfo.IME_ACTION_DONE);
    idle();
  }

  public void row(String id, int n) {
    View v = byId(id);
    if (!(v instanceof Spinner)) paceRowTap();
    if (v instanceof Spinner) {
      ((Spinner) v).setSelection(n);
    } else if (v instanceof ListView) {
      shadowOf((ListView) v).performItemClick(n);
    } else {
      AdapterView<?> a = (AdapterView<?>) v;
      a.performItemClick(a.getChildAt(n), n, a.getItemIdAtPosition(n));
    }
    idle();
  }

  public void menu(String id) {
    shadowOf(activity()).clickMenuItem(activity().getResources().getIdentifier(id, "id", activity().getPackageName()));
    idle();
  }

  public void dialogButton(String which) {
    Dialog d = dialog();
    int b = which.equals("negative") ? AlertDialog.BUTTON_NEGATIVE
        : which.equals("neutral") ? AlertDialog.BUTTON_NEUTRAL : AlertDialog.BUTTON_POSITIVE;
    if (d instanceof AlertDialog) ((AlertDialog) d).getButton(b).performClick();
    else if (d instanceof androidx.appcompat.app.AlertDialog) ((androidx.appcompat.app.AlertDialog) d).getButton(b).performClick();
    else throw new IllegalStateException("no alert dialog is showing");
    idle();
  }

  public void back() {
    Dialog d = dialog();
    if (d != null) d.onBackPressed(); else activity().onBackPressed();
    idle();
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
    String id = "";
    try {
      if (v.getId() != View.NO_ID) id = " #" + v.getResources().getResourceEntryName(v.getId());
    } catch (RuntimeException e) {
      id = " #" + v.getId();
    }
    b.append(indent).append(v.getClass().getSimpleName()).append(id)
        .append(v.getVisibility() == View.VISIBLE ? "" : " (hidden)")
        .append(v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "").append('\n');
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
      case "longtap": tap(find(rest), true); break;
      case "tapid": tap(byId(rest), false); break;
      case "type": type(p[1], p.length > 2 ? p[2] : ""); break;
      case "enter": enter(rest); break;
      case "check": tap(byId(rest), false); break;
      case "row": row(p[1], Integer.parseInt(p[2])); break;
      case "menu": menu(rest); break;
      case "dialog": dialogButton(rest); break;
      case "back": back(); break;
      case "wait": settle(Long.parseLong(rest)); break;
      case "shot": shot(rest); return "saved " + rest + "\n" + screen();
      case "dump": return dump();
      default:
        return "actions: tap TEXT | longtap TEXT | tapid ID | type ID TEXT | enter ID | check ID | row ID N |"
            + " menu ID | dialog positive|negative|neutral | back | wait MS | shot FILE.png | dump";
    }
    settle(200);
    return screen();
  }
}
