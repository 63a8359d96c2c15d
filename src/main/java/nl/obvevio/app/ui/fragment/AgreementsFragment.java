/*
 * Lists the current network's agreements in a CollectionAdapter that is built once and reused when
 * views are recreated, since the fragment instance is retained. Each network update resolves every
 * agreement's creator from the network's users and rebuilds the list. A text layer covers the list
 * when there is no network or when the network is disabled, and tapping an item opens an activity
 * for that agreement.
 */
package nl.obvevio.app.ui.fragment;

import android.view.View;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicBoolean;

import nl.renmelix.widget.adapter.CollectionAdapter;
import nl.obvevio.app.R;
import nl.obvevio.app.data.model.Agreement;
import nl.obvevio.app.data.model.Network;
import nl.obvevio.app.ui.activity.AgreementActivity_;
import nl.obvevio.app.ui.itemview.AgreementItemView;
import nl.obvevio.app.ui.widget.ChatListView;

public class AgreementsFragment extends BaseNetworkFragment implements CollectionAdapter.IsItemEnabledListener {

	ChatListView listView;
	TextView disabledLayer;

    /**
     * Guards load against re-entry, so a call that arrives while another load is running is
     * dropped rather than queued.
     */
    private final AtomicBoolean loading = new AtomicBoolean(false);
	private CollectionAdapter adapter;	

	void afterInject() {
		if (adapter == null) {
			adapter = new CollectionAdapter(getActivity());
			adapter.registerItemType(Agreement.class, AgreementItemView.class);
			adapter.setIsItemEnabledListener(this);
		}
	}

    void afterViews() {
		showListProgress(true);
		// the list should still be there if it's not the first time this fragment is created
		if (adapter.isEmpty()) {
            load(true);
        }
        else {
            updateList(true);
        }
    }

	void showListProgress(boolean showProgress) {
		listView.setShowNoItemsNotice(this, R.id.empty_text, !showProgress);
	}

	@Override
	public void onUpdate(Network network) {
		super.onUpdate(network);
        load(false);
	}

    void load(final boolean scrollToBottom) {
        // load a list
        if (loading.compareAndSet(false, true)) {
            if (network != null) {
                for (Agreement agreement : network.getAgreements()) {
                    agreement.setCreator(getUser(agreement.getCreatorId()));
                }
            }

            updateList(scrollToBottom);
            loading.set(false);
        }
    }

	void updateList(boolean scrollToBottom) {
        if (listView.getAdapter() == null) {
            listView.setAdapter(adapter);
        }
        // Notifications are off during clear and addAll, so the list redraws once, at the
        // notifyDataSetChanged call below.
        adapter.setNotifyOnChange(false);
		adapter.clear();
		if (network != null) {
			setEnabled(network.isEnabled());
			adapter.addAll(network.getAgreements());
		}
        else {
			disabledLayer.setVisibility(View.VISIBLE);
			disabledLayer.setText(R.string.label_no_active_network);
		}

		showListProgress(false);
        adapter.notifyDataSetChanged();
		
		if (scrollToBottom) {
			//scroll to bottom
			listView.post(new Runnable() {
				@Override
				public void run() {
					listView.setSelection(listView.getCount());
				}
			});
		}
	}

	/**
	 * The layer is hidden for an enabled network and otherwise shows the on-break message.
	 */
	private void setEnabled(boolean enabled) {
		disabledLayer.setVisibility(enabled ? View.GONE : View.VISIBLE);
		disabledLayer.setText(R.string.label_network_on_break);
	}

	@Override
	public boolean isItemEnabled(int position, Object item) {
		return true;
	}

	public void listItemClicked(Agreement value) {
		AgreementActivity_.intent(this).agreement(value).start();
	}
}
