/*
 * Creates a SectionItemView in code; build still calls onFinishInflate, so the view is finished
 * the same way as the views that do inflate a layout.
 */
package nl.obvevio.app.ui.itemview;

import android.content.Context;

/**
 * Generated subclass; the view has no layout or injected members, build only creates it.
 */
public final class SectionItemView_
    extends SectionItemView
{

    public SectionItemView_(Context context) {
        super(context);
    }

    public static SectionItemView build(Context context) {
        SectionItemView_ instance = new SectionItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

}
