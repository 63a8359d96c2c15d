/*
 * A ListView that decides whether a fragment's no-items notice is shown, based on how many real
 * rows its adapter holds.
 */
package nl.obvevio.app.ui.widget;

import android.app.Fragment;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView that shows or hides a no-items notice held by the fragment's layout.
 */
public class ProgressListView extends ListView {

    public ProgressListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the view noticeId of the fragment only when show is true and the list holds no items
     * (header and footer views not counted); hides it otherwise. Does nothing without a fragment
     * view or notice.
     */
    public void setShowNoItemsNotice(Fragment fragment, int noticeId, boolean show) {
        // The notice is looked up in the fragment's view, not among the list's own views, so it
        // may sit anywhere in the fragment layout.
        View notice = fragment.getView() == null ? null : fragment.getView().findViewById(noticeId);
        if (notice != null) {
            ListAdapter adapter = getAdapter();
            // With header or footer views the adapter's count includes them: a count of 3 with one
            // header and no footer gives 2 items, so the notice hides. A list with no adapter
            // counts as empty.
            int items = adapter == null ? 0 : adapter.getCount() - getHeaderViewsCount() - getFooterViewsCount();
            notice.setVisibility(show && items == 0 ? View.VISIBLE : View.GONE);
        }
    }
}
