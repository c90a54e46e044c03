/*
 * Ties a cursor view to one lookup map, which a static field shares across all instances.
 */
package common;

import collections.LookupMap;

import views.CursorView;

public class CursorMapping {

    public static LookupMap systemCursors;

    public final CursorView cursorView;

    public CursorMapping(CursorView cursorView) {
        this.cursorView = cursorView;
    }
}
