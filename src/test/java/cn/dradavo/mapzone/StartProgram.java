package cn.dradavo.mapzone;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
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
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSigningInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;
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
 * ones given by -Dstart.user / -Dstart.password (default 13800000000 / 123456) and presses the login
 * button, as a user would; it allows the permissions the program asks for. Like any installed package it is signed: with the debug certificate
 * debug-signing.cer beside this class (not the maker's release key). -Dstart.activity=NAME starts
 * that activity instead of the launcher, as "am start -n" would.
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
    private String lastToast;

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("== application: " + app.getClass().getName());
        OUT.mkdirs();
        sign(app);
        // The user allows what the program asks for.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        String named = System.getProperty("start.activity");
        if (named != null && !named.isEmpty()) {
            launch = new Intent().setComponent(new ComponentName(app.getPackageName(), named));
        }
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

    /** Gives the installed package its signing certificate, as a device has for every package. */
    private static void sign(Application app) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = StartProgram.class.getResourceAsStream("debug-signing.cer")) {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, n);
            }
        }
        Signature signature = new Signature(bytes.toByteArray());
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        SigningInfo signingInfo = Shadow.newInstanceOf(SigningInfo.class);
        ((ShadowSigningInfo) Shadow.extract(signingInfo)).setSignatures(new Signature[]{signature});
        info.signingInfo = signingInfo;
        info.signatures = new Signature[]{signature};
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
        if (password == null && fields.size() >= 2) {
            // No field is marked as a password: the second of the first two fields takes it.
            user = fields.get(0);
            password = fields.get(1);
        }
        if (password == null || user == null) {
            return false;
        }
        Button login = null;
        int best = 0;
        for (Button button : buttons) {
            String text = String.valueOf(button.getText()).toLowerCase();
            String id = button.getId() == View.NO_ID ? "" : activity.getResources().getResourceEntryName(button.getId()).toLowerCase();
            int score = 0;
            if (text.equals("登录") || text.equals("login") || id.equals("login_btn") || id.equals("btn_login")) {
                score = 3;
            } else if (text.contains("登录") || text.contains("login") || id.contains("login")) {
                score = 1;
            }
            if (score > best) {
                best = score;
                login = button;
            }
        }
        if (login == null) {
            return false;
        }
        user.setText(System.getProperty("start.user", "13800000000"));
        password.setText(System.getProperty("start.password", "123456"));
        System.out.println("   typed the user name and password, pressed \"" + login.getText() + "\"");
        try {
            login.performClick();
        } catch (Throwable e) {
            System.out.println("   the login failed: " + e);
        }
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
        if (activity.isFinishing()) {
            System.out.println("   (the screen has finished itself)");
        }
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.toString().equals(lastToast)) {
            lastToast = toast.toString();
            System.out.println("   toast: " + toast);
        }
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
            List<String> dialogTexts = new ArrayList<>();
            texts(dialog.getWindow().getDecorView(), dialogTexts);
            System.out.println("   dialog: " + dialogTexts);
        }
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
