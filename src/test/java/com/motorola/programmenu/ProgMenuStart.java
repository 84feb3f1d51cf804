/*
 * Runs the app in Robolectric from one starting intent and follows up to five screens, each one
 * launched from the intent the previous screen started. It then prints every visible text on the
 * last screen, or on a dialog showing above it, and writes a PNG of that view. System properties
 * pick the start class, the extras and the output file. Each extra is typed by pattern: an
 * integer, then a boolean, otherwise a string.
 */
package com.motorola.programmenu;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app in Robolectric, follows the screens it opens, prints the texts on the
 * last one and saves it as a PNG. -Dactivity=Class, -Dextras=Name=value,... and -Dpng=file.
 */
@RunWith(ProgMenuTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProgMenuStart {

    @Test
    public void start() throws Exception {
        String pkg = "com.motorola.programmenu";
        Intent intent = new Intent().setComponent(new ComponentName(pkg,
                pkg + "." + System.getProperty("activity", "ProgMenuApp")));
        // With no property set, the run starts with PGMStartId=1, so it passes through the
        // forwarder to the SPC screen.
        for (String extra : System.getProperty("extras", "PGMStartId=1").split(",")) {
            // Limit 2 keeps any further '=' in the value, so "a=b=c" gives name "a" and value
            // "b=c"; a part with no '=' is skipped.
            String[] kv = extra.split("=", 2);
            if (kv.length < 2) continue;
            // The whole value must match: "-12" becomes an int, "true" a boolean, and "1.5" stays
            // a string.
            if (kv[1].matches("-?\\d+")) intent.putExtra(kv[0], Integer.parseInt(kv[1]));
            else if (kv[1].matches("true|false")) intent.putExtra(kv[0], Boolean.parseBoolean(kv[1]));
            else intent.putExtra(kv[0], kv[1]);
        }
        Activity activity = null;
        // The hop limit stops a chain of screens that keep starting one another; a null intent
        // ends the loop early.
        for (int i = 0; i < 5 && intent != null; i++) {
            // Only the class to load is swapped from WebSessions to MultilineEntryForm; the intent
            // handed to the activity is unchanged.
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()
                    .replace(pkg + ".ProgMenuApp$WebSessions", pkg + ".MultilineEntryForm"))
                    .asSubclass(Activity.class);
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
            activity = c.setup().get();
            // Idling lets work posted during setup run, so a screen that starts the next one from
            // posted code is still followed.
            ShadowLooper.idleMainLooper();
            intent = shadowOf(activity).getNextStartedActivity();
            // An intent with no component names no class to load, so the chain stops at the
            // current screen.
            if (intent != null && intent.getComponent() == null) {
                System.out.println("Sent to another app: " + intent);
                intent = null;
            }
        }
        System.out.println("Screen: " + activity.getClass().getName() + " \"" + activity.getTitle() + "\"");
        View root = activity.getWindow().getDecorView();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            root = dialog.getWindow().getDecorView();
            System.out.println("Dialog on top:");
        }
        printTexts(root);
        // A view that was never laid out has zero size, and createBitmap rejects zero dimensions,
        // hence the minimum of 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        // An opaque black fill keeps unpainted areas from coming out transparent in the PNG.
        bitmap.eraseColor(0xFF000000);
        root.draw(new Canvas(bitmap));
        String png = System.getProperty("png", "target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + png);
    }

    private static void printTexts(View view) {
        // A hidden or gone view is skipped along with its whole subtree; visible views are printed
        // depth-first in child order.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
