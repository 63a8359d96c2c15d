/*
 * Shows a list through a CollectionAdapter that maps String items to ItemItemView rows, with the
 * list in a progress state until loading ends. The adapter is made once after injection.
 * afterViews turns progress on, then loads if the adapter is empty or redisplays it. updateList
 * attaches the adapter, clears it and ends the progress state. Every row is enabled.
 */
package nl.obvevio.app.ui.fragment;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import nl.renmelix.widget.adapter.CollectionAdapter;
import nl.obvevio.app.R;
import nl.obvevio.app.ui.itemview.ItemItemView;
import nl.obvevio.app.ui.widget.ProgressListView;

@EFragment(R.layout.fragment_lists)
public class ItemsFragment extends BaseFragment implements CollectionAdapter.IsItemEnabledListener {
	@ViewById(android.R.id.list)
	ProgressListView listView;
	private CollectionAdapter adapter;
	private List<Object> items;
	private final AtomicBoolean loading = new AtomicBoolean(false);
	
	@AfterInject
    void afterInject() {
        // The adapter outlives view recreation, so later views reuse it.
        if (adapter == null) {
            adapter = new CollectionAdapter(getActivity());
            adapter.registerItemType(String.class, ItemItemView.class);
            adapter.setIsItemEnabledListener(this);
        }
    }
	
	@AfterViews
	void afterViews() {
		showListProgress(true);
		if (adapter.isEmpty()) {
            load();
        } else {
            updateList();
        }
	}
	
	@UiThread
	void showListProgress(boolean showProgress) {
		// The no-items notice is shown only while progress is off.
		listView.setShowNoItemsNotice(this, R.id.empty_text, !showProgress);
	}
	
	@Background
    void load() {
        if (loading.compareAndSet(false, true)) {
            updateList();
            loading.set(false);
        }
    }
	
	@UiThread
    void updateList() {
		if(listView.getAdapter() == null)
			listView.setAdapter(adapter);
        // Turning notify-on-change off keeps clear silent, so the one notifyDataSetChanged below
        // refreshes the list.
        adapter.setNotifyOnChange(false);
        adapter.clear();
        showListProgress(false);
        adapter.notifyDataSetChanged();
    }
	
	@Override
    public boolean isItemEnabled(int position, Object item) {
		return true;
    }
}
