/*
 * Html.fromHtml calls handleTag for each tag it doesn't handle itself, both opening and closing. A
 * stack of open lists lets nested lists count on their own, and an outer list resumes its
 * numbering when an inner one closes. Each item starts on a new line.
 */
package com.dorvidex.customclass;

import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

import java.util.ArrayDeque;

/**
 * Lays out the list tags that Html.fromHtml leaves out (on newer Android only ol; ul and li it lays
 * out itself): an ordered list's items are numbered, an unordered list's get a bullet, each on its
 * own line.
 */
public class HTMLTagHandler implements Html.TagHandler {
    /** One entry per open list: the next number of an ordered list, -1 for an unordered one. */
    private final ArrayDeque<Integer> lists = new ArrayDeque<Integer>();

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (tag.equalsIgnoreCase("ol") || tag.equalsIgnoreCase("ul")) {
            if (opening) {
                lists.push(tag.equalsIgnoreCase("ol") ? 1 : -1);
            } else if (!lists.isEmpty()) {
                lists.pop();
                output.append("\n");
            }
        } else if (tag.equalsIgnoreCase("li") && opening) {
            if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
                output.append("\n");
            }
            boolean inList = !lists.isEmpty();
            // The counter is popped and pushed back one higher, so ol items read 1., 2., 3. A -1
            // stays -1 and gives a bullet, and so does an li outside any list.
            int next = inList ? lists.pop() : -1;
            output.append(next > 0 ? next + ". " : "\u2022 ");
            if (inList) {
                lists.push(next > 0 ? next + 1 : next);
            }
        }
    }
}
