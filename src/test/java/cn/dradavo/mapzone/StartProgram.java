package cn.dradavo.mapzone;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the program in Robolectric as a device would: the application named in the manifest is
 * created, the launcher activity is started, and every activity that a screen starts is followed.
 * For each screen it prints the activity, its visible texts and saves a picture
 * (target/screens/NN-Name.png). On a screen that asks for a user name and a password it types the
 * ones given by -Dstart.user / -Dstart.password (default admin / admin) and presses the login
 * button, as a user would.
 *
 * <pre>mvn -B test -Dtest=StartProgram</pre>
 *
 * Not a test (no assertions, not run by the plain test run): the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class StartProgram {
    private static final int MAX_SCREENS = Integer.getInteger("start.maxScreens", 8);
    private static final File OUT = new File(System.getProperty("start.out", "target/screens"));

    private int screenNo;

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("== application: " + app.getClass().getName());
        OUT.mkdirs();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (launch == null) {
            System.out.println("no launcher activity in the manifest");
            return;
        }
        Set<String> loggedIn = new LinkedHashSet<>();
        Intent next = launch;
        while (next != null && screenNo < MAX_SCREENS) {
            Activity activity = show(next);
            if (activity == null) {
                break;
            }
            next = startedBy(app, activity);
            if (next == null && !loggedIn.contains(activity.getClass().getName()) && typeLogin(activity)) {
                loggedIn.add(activity.getClass().getName());
                settle(activity);
                picture(activity, "after-login");
                next = startedBy(app, activity);
            }
        }
        System.out.println("== done: " + screenNo + " screen(s), pictures in " + OUT.getAbsolutePath());
    }

    /** Starts the activity of the intent, lets its start work run, prints and saves the screen. */
    private Activity show(Intent intent) {
        ComponentName component = intent.getComponent();
        String name = component == null ? intent.toString() : component.getClassName();
        System.out.println();
        System.out.println("== screen " + (screenNo + 1) + ": " + name);
        Activity activity;
        try {
            Class<? extends Activity> cls = Class.forName(name).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
            controller.setup();
            activity = controller.get();
        } catch (Throwable e) {
            System.out.println("   failed to start: " + e);
            Throwable cause = e.getCause();
            while (cause != null) {
                System.out.println("   caused by: " + cause);
                cause = cause.getCause();
            }
            e.printStackTrace(System.out);
            return null;
        }
        screenNo++;
        settle(activity);
        picture(activity, "");
        return activity;
    }

    /** Runs what the screen posted (including delayed work, such as a splash screen's wait). */
    private static void settle(Activity activity) {
        for (int i = 0; i < 10; i++) {
            try {
                ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
                shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(500));
            } catch (Throwable e) {
                System.out.println("   while running the screen's work: " + e);
                return;
            }
        }
    }

    /** The next activity the screen (or the application) asked to start. */
    private static Intent startedBy(Application app, Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next == null) {
            next = shadowOf(app).getNextStartedActivity();
        }
        if (next != null && next.getComponent() == null) {
            next = null;
        }
        return next;
    }

    /** Fills a user name and password form and presses its login button, if the screen has one. */
    private static boolean typeLogin(Activity activity) {
        View root = activity.getWindow().getDecorView();
        List<EditText> fields = new ArrayList<>();
        List<Button> buttons = new ArrayList<>();
        collect(root, fields, buttons);
        EditText password = null;
        EditText user = null;
        for (EditText field : fields) {
            int variation = field.getInputType() & InputType.TYPE_MASK_VARIATION;
            if (password == null && (variation == InputType.TYPE_TEXT_VARIATION_PASSWORD
                    || variation == InputType.TYPE_NUMBER_VARIATION_PASSWORD
                    || variation == InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD)) {
                password = field;
            } else if (user == null) {
                user = field;
            }
        }
        if (password == null || user == null) {
            return false;
        }
        Button login = null;
        for (Button button : buttons) {
            String text = String.valueOf(button.getText()).toLowerCase();
            String id = button.getId() == View.NO_ID ? "" : activity.getResources().getResourceEntryName(button.getId());
            if (text.contains("登录") || text.contains("login") || id.toLowerCase().contains("login")) {
                login = button;
                break;
            }
        }
        if (login == null) {
            return false;
        }
        user.setText(System.getProperty("start.user", "admin"));
        password.setText(System.getProperty("start.password", "admin"));
        System.out.println("   typed the user name and password, pressed \"" + login.getText() + "\"");
        login.performClick();
        return true;
    }

    private static void collect(View view, List<EditText> fields, List<Button> buttons) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof EditText) {
            fields.add((EditText) view);
        } else if (view instanceof Button) {
            buttons.add((Button) view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), fields, buttons);
            }
        }
    }

    /** Prints the visible texts of the screen and saves its picture. */
    private void picture(Activity activity, String suffix) {
        View decor = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        texts(decor, texts);
        System.out.println("   title: " + activity.getTitle());
        System.out.println("   texts: " + texts);
        try {
            DisplayMetrics dm = activity.getResources().getDisplayMetrics();
            if (decor.getWidth() == 0 || decor.getHeight() == 0) {
                decor.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
                decor.layout(0, 0, dm.widthPixels, dm.heightPixels);
            }
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);
            decor.draw(canvas);
            File file = new File(OUT, String.format("%02d-%s%s.png", screenNo,
                    activity.getClass().getSimpleName(), suffix.isEmpty() ? "" : "-" + suffix));
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("   picture: " + file.getPath());
        } catch (Throwable e) {
            System.out.println("   no picture: " + e);
        }
    }

    private static void texts(View view, List<String> out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                out.add(text.toString().trim());
            } else if (view instanceof EditText && ((EditText) view).getHint() != null) {
                out.add("[" + ((EditText) view).getHint() + "]");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
        }
    }
}
