/*
 * Runs the app once under Robolectric and prints each screen as text. After launch and
 * registration it replays the comma-separated taps, idling the main looper for about a second
 * after each one. After each step it prints the view tree, any closed dialog and any new toasts.
 * screen picks what a tap acts on, find locates the first shown view of a type, and the print
 * methods walk the tree, expanding list rows through their adapters.
 */
package com.dorsaria.navratrigarbadownload2016;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import webservices.WebServices;

/**
 * Starts the app as a user does: the stub server, then MainActivity from its launcher intent, and
 * prints what the screen shows. -Dtaps="btn_garba,row:1,rl_back,..." taps through the screens: a
 * view id, "row:N" for a list row, "type:TEXT" into the text field, or "offline".
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    /**
     * Index of the next toast not yet printed; it is kept across steps so each toast is reported
     * once.
     */
    int toastsSeen;
    /**
     * The latest dialog at the previous print; a closed dialog is reported only when it differs
     * from this one.
     */
    Dialog dialogSeen;

    @Test
    public void start() throws Exception {
        WebServices server = WebServices.start();
        // Robolectric's player needs to be told what each song is: every one plays for a minute.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        MainActivity activity = AppTest.launch();
        AppTest.waitForSerialTasks();
        System.out.println("registered: user_id " + activity.getSharedPreferences("user_id", 0)
                .getString("user_id", "(none)") + " of " + server.users.size() + " on the server");
        print(activity, "start");
        // An unset taps property splits into one empty entry, which the loop skips.
        for (String tap : System.getProperty("taps", "").split(",")) {
            if (tap.isEmpty()) {
                continue;
            }
            // Looked up again for each tap, since the previous tap may have opened a dialog or
            // another fragment.
            View screen = screen(activity);
            if (tap.equals("offline")) {
                AppTest.offline();
            } else if (tap.startsWith("row:")) {
                AppTest.tap(find(screen, ListView.class), Integer.parseInt(tap.substring(4)));
            } else if (tap.startsWith("type:")) {
                find(screen, EditText.class).setText(tap.substring(5));
            } else {
                // Any other entry is an id name resolved through the app's resources, so
                // "btn_garba" clicks R.id.btn_garba.
                screen.findViewById(activity.getResources().getIdentifier(tap, "id", activity.getPackageName())).performClick();
            }
            // Fifty rounds of idling plus a 20 ms sleep, about a second, give background replies
            // time to arrive.
            for (int i = 0; i < 50; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            print(activity, tap);
        }
        System.out.println("feedback on the server: " + server.feedbacks);
        File storage = Environment.getExternalStorageDirectory();
        System.out.println("files in " + storage + ": " + Arrays.toString(storage.list()));
    }

    /** The open dialog, else the fragment on top, else the main screen. */
    static View screen(MainActivity activity) {
        // The latest dialog may already be dismissed, hence the isShowing check.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            return dialog.getWindow().getDecorView();
        }
        return AppTest.top(activity) != null ? AppTest.top(activity).getView() : activity.getWindow().getDecorView();
    }

    static <T extends View> T find(View view, Class<T> type) {
        // Depth-first: the view itself first, then each child in order; a hidden match is passed
        // over, but its children are still searched.
        if (type.isInstance(view) && view.isShown()) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    void print(MainActivity activity, String step) {
        System.out.println("---- after " + step + " ----");
        print(screen(activity), "");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog != dialogSeen && !dialog.isShowing()) {
            // Reads the dialog's texts from the parent of its tv1 view.
            System.out.println("closed dialog: " + texts(((ViewGroup) dialog.findViewById(R.id.tv1).getParent())));
        }
        dialogSeen = dialog;
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toastsSeen < toasts.size(); toastsSeen++) {
            // Only the newest toast's text can be read; any other new toasts print as
            // placeholders.
            System.out.println("toast: " + (toastsSeen == toasts.size() - 1 ? ShadowToast.getTextOfLatestToast() : "(earlier toast)"));
        }
    }

    static void print(View view, String indent) {
        // A hidden view is skipped together with all of its children.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                // Rows are built from the adapter, so rows outside the visible area print too.
                View row = list.getAdapter().getView(i, null, list);
                View icon = row.findViewById(R.id.img_playsong);
                Drawable drawable = icon == null ? null : icon.getBackground();
                // The play icon's state is shown as the resource name of its background drawable.
                String state = drawable == null ? "" : " (" + view.getResources().getResourceEntryName(
                        shadowOf(drawable).getCreatedFromResId()) + ")";
                System.out.println(indent + "row " + i + ": " + texts(row) + state);
            }
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + (view instanceof android.widget.Button ? "button: " : "") + ((TextView) view).getText());
        }
        // A list's own children are skipped because its rows were already printed from the
        // adapter.
        for (int i = 0; view instanceof ViewGroup && !(view instanceof ListView) && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i), indent);
        }
    }

    static String texts(View row) {
        if (row instanceof TextView) {
            return ((TextView) row).getText().toString();
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; row instanceof ViewGroup && i < ((ViewGroup) row).getChildCount(); i++) {
            View child = ((ViewGroup) row).getChildAt(i);
            // Only direct children count: visible, non-empty TextViews joined in order, so two of
            // them give "A / B".
            if (child.getVisibility() == View.VISIBLE && child instanceof TextView && ((TextView) child).getText().length() > 0) {
                text.append(text.length() > 0 ? " / " : "").append(((TextView) child).getText());
            }
        }
        return text.toString();
    }
}
