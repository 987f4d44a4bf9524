/*
 * Runs as a Robolectric test. It resolves the launcher activity from the package manager, starts
 * it through the full lifecycle, and pumps the main looper so that posted work completes. It then
 * opens any drawer found in the view tree. Next it lays the decor view out at a fixed 1080 by 1920
 * size and prints every visible, non-empty TextView text in depth-first order. Finally it draws
 * the tree into an ARGB bitmap and saves it as a PNG.
 */
package app;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's "start the app" command (mvn test -Dtest=AppLauncher): starts the manifest's launcher
 * activity as Android does, lets the main looper settle, prints the texts on screen and saves a PNG
 * screenshot (target/screenshot.png, or -Dscreenshot=FILE).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        // Uses the implicit intent a home screen sends, limited to this package so only its own
        // launcher activities resolve.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0);
        // Takes the first match; get(0) throws IndexOutOfBoundsException if the manifest declares
        // no launcher activity.
        String name = launchers.get(0).activityInfo.name;
        main.setClassName(RuntimeEnvironment.getApplication(), name);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
        // setup() runs create, start, postCreate, resume and visible, so the window and its decor
        // view exist before settling.
        Activity activity = Robolectric.buildActivity(type, main).setup().get();
        settle();

        View root = activity.getWindow().getDecorView();
        // The main screen's drawer menu is shown open, as a swipe from the edge shows it.
        DrawerLayout drawer = findDrawer(root);
        // Opening is skipped when the tree has no DrawerLayout; false opens it at once, without
        // animation.
        if (drawer != null) {
            drawer.openDrawer(GravityCompat.START, false);
            settle();
        }
        // Measuring with EXACTLY specs and laying out at 0,0 gives the root exactly the bitmap's
        // size, so the drawing fills the whole image.
        int width = 1080, height = 1920;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        System.out.println("== " + name + " ==");
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // A -Dscreenshot system property overrides the default path; try-with-resources closes the
        // stream even if compress throws.
        String file = System.getProperty("screenshot", "target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file);
    }

    /** Lets the background loaders finish and the main looper run what they post. */
    private static void settle() throws InterruptedException {
        // Thirty rounds of idling plus a 100 ms sleep give background threads about three seconds
        // to post results; each idle runs only what is already due on the main looper.
        for (int i = 0; i < 30; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }

    /**
     * Depth-first search that returns the first DrawerLayout met in child order, or null when the
     * tree has none.
     */
    private static DrawerLayout findDrawer(View view) {
        if (view instanceof DrawerLayout) {
            return (DrawerLayout) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                DrawerLayout found = findDrawer(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE is skipped together with its whole subtree, so texts under an
        // INVISIBLE or GONE container are not printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and other TextView subclasses pass this check too; views with empty text print
        // nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
