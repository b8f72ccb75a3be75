/*
 * Provides the shared one-item screen: withArguments packs section, flag and item into the
 * fragment's Bundle, onCreateView reads the item back and hands its fields to showItem, and
 * subclasses either change description or build their own view with showItem and then append rows
 * with addLine. Every text that comes out empty is hidden, as is the image when the picture name
 * is empty.
 */
package com.dorvidex.newgraphics;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvidex.customclass.CustomFragment;
import com.dorvidex.customclass.ReusedImageView;
import com.dorvidex.customclass.UniversalMethods;
import com.dorvidex.models.NewsFeedItem;
import com.dorvidex.models.Section;

import java.io.Serializable;

/**
 * Base of the screens that show one thing: its picture, title, date, text and a list under them.
 * As it is, it shows the post given as its "item" argument.
 */
public class ItemFragment extends CustomFragment {
    private static final long serialVersionUID = 1L;

    /**
     * Generic so each subclass gets its own type back, as in FacebookItemFragment.newInstance;
     * item may be null when the screen shows no post.
     */
    static <T extends CustomFragment> T withArguments(T fragment, Section section, boolean ignorePageUpdates, Serializable item) {
        Bundle args = new Bundle();
        args.putSerializable("section", section);
        args.putBoolean("ignorePageUpdates", ignorePageUpdates);
        args.putSerializable("item", item);
        fragment.setArguments(args);
        return fragment;
    }

    protected Serializable item() {
        return getArguments().getSerializable("item");
    }

    /** The post's text: its description. */
    protected String description(NewsFeedItem item) {
        return item.description;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast needs a NewsFeedItem argument; a subclass given anything else, such as
        // ConferencesFragment with null, overrides onCreateView.
        NewsFeedItem item = (NewsFeedItem) item();
        return showItem(inflater, container, item.title, UniversalMethods.getDateStringWithSecondsString(item.creationDate, "MMM d, yyyy"),
                description(item), item.picture);
    }

    /** Inflates item_fragment with these, an empty one hidden, and sets up the header. */
    protected View showItem(LayoutInflater inflater, ViewGroup container, String title, String date, String description, String picture) {
        View view = inflater.inflate(R.layout.item_fragment, container, false);
        // The header gets currentSection's id, or null without a section, which leaves no dock
        // button selected.
        setupPage(title, currentSection == null ? null : currentSection.theId, true, true, true);
        setText(view, R.id.itemTitleTextView, title);
        setText(view, R.id.itemDateTextView, date);
        setText(view, R.id.itemDescriptionTextView, description);
        ReusedImageView imageView = (ReusedImageView) view.findViewById(R.id.itemImageView);
        // An empty picture name hides the image view; the name is handed to the view either way.
        imageView.setVisibility(picture.length() > 0 ? View.VISIBLE : View.GONE);
        imageView.setImageWithName(picture);
        ((TextView) view.findViewById(R.id.itemTitleTextView)).setTextColor(getBusiness().primaryColor);
        return view;
    }

    private static void setText(View view, int id, String text) {
        TextView textView = (TextView) view.findViewById(id);
        textView.setText(text);
        textView.setVisibility(text.length() > 0 ? View.VISIBLE : View.GONE);
    }

    /** A line of text under the item, in the list of item_fragment. */
    protected void addLine(View view, String text) {
        // Inflating with the holder as parent gives the row its layout parameters without
        // attaching it, and addView then puts it after earlier rows, so lines keep call order.
        TextView line = (TextView) getLayoutInflater().inflate(R.layout.item_line, (ViewGroup) view.findViewById(R.id.itemHolder), false);
        line.setText(text);
        ((ViewGroup) view.findViewById(R.id.itemHolder)).addView(line);
    }
}
