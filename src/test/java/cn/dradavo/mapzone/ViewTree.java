/*
 * Depth-first searches over an Android view tree, used by tests to read what a screen shows.
 * findList and texts descend into every child whatever its visibility, while first and withText go
 * through find, which stops at any view that is not shown and so skips its whole subtree. Each
 * search checks a view before its children and children in index order, and returns the first
 * match or null.
 */
package cn.dradavo.mapzone;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.function.Predicate;

/** What a screen shows, read from its view tree: its first list and its texts. */
public final class ViewTree {
    private ViewTree() {
    }

    /**
     * Returns the view itself if it is a list, otherwise the first list found among its
     * descendants. Visibility is not checked, so a hidden list is found too.
     */
    public static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first shown view of the given type, or null. */
    public static <T extends View> T first(View view, Class<T> type) {
        // Casting null gives null, so when nothing matches the caller gets null rather than an
        // exception.
        return type.cast(find(view, type::isInstance));
    }

    /** The shown text view whose text is the given one, or null. */
    public static TextView withText(View view, String text) {
        // contentEquals compares characters, so styled (Spanned) text matches a plain String that
        // has the same characters.
        return (TextView) find(view, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
    }

    private static View find(View view, Predicate<View> wanted) {
        // isShown is false when this view or any ancestor is not visible or not attached, so one
        // hidden parent hides its whole branch from the search.
        if (!view.isShown()) {
            return null;
        }
        if (wanted.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), wanted);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Joins the text of every text view below the given view, each followed by a space, in tree
     * order: two text views "A" and "B" in a group give "A B ". Hidden views are included, and
     * views without text add nothing.
     */
    public static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + " ";
        }
        StringBuilder b = new StringBuilder();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                b.append(texts(group.getChildAt(i)));
            }
        }
        return b.toString();
    }
}
