/*
 * A view subclass that adds nothing beyond its base view's constructor.
 */
package views;

import android.content.Context;

import widgets.BaseView;

public class CursorView extends BaseView {

    public CursorView(Context context) {
        super(context);
    }
}
