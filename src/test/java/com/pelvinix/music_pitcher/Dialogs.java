/*
 * Test helpers that act for the user on the dialog Robolectric saw opened last. They search its
 * decor view depth first for a visible list or text, read the list's items as strings, and after
 * each tap idle the main looper so the work the tap posted has run before the test checks
 * anything.
 */
package com.pelvinix.music_pitcher;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowDialog;

/**
 * The user's part in the app's dialogs: the items of the latest dialog's list, and a tap on one
 * of them or on the button with a given text.
 */
public final class Dialogs {

    private Dialogs() {
    }

    public static Dialog latest() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog shown", dialog);
        return dialog;
    }

    /**
     * Returns the first visible view of the type in depth-first order, or null. A hidden view of
     * the type is passed over, but its children are still searched.
     */
    public static <T extends View> T find(Class<T> type, View view) {
        if (type.isInstance(view) && view.getVisibility() == View.VISIBLE) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(type, ((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Each adapter item is turned into text with String.valueOf, so the list holds what each
     * item's toString gives.
     */
    public static List<String> items() {
        ListView list = find(ListView.class, latest().getWindow().getDecorView());
        List<String> items = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            items.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        return items;
    }

    public static void choose(String item) {
        ListView list = find(ListView.class, latest().getWindow().getDecorView());
        // The position comes from the item's text among items(), so when two entries have equal
        // text the first one is tapped.
        int position = items().indexOf(item);
        list.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void click(String text) {
        View button = findText(latest().getWindow().getDecorView(), text);
        assertNotNull(text + " not in the dialog", button);
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Unlike find, a view that is not visible cuts off its whole subtree. Text is matched by its
     * characters through contentEquals, so styled text with the same characters also matches.
     */
    private static View findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
