/*
 * Minimal Android view that only forwards its context to the framework View.
 */
package widgets;

import android.content.Context;
import android.view.View;

public class BaseView extends View {

    public BaseView(Context context) {
        super(context);
    }
}
