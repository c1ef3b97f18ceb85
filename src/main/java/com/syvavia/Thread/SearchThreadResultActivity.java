package com.syvavia.Thread;

import com.syvavia.Collections.MessageCollection;
import com.syvavia.eko.Utils.WindowSize;

/**
 * A thread opened at one message (a search hit or a picture): older pages are loaded until the
 * message given under MESSAGE_ID is among them, and the list is then scrolled to it once. Without
 * a message id it is the plain thread screen.
 */
public class SearchThreadResultActivity extends ThreadActivity {

    private String messageId;

    @Override
    protected void initializeThreadCollectionAndAdapter() {
        messageId = getIntent().getStringExtra("com.syvavia.eko.MESSAGE_ID");

        collection = new MessageCollection(realm);
        adapter = new ThreadViewAdapter(this, collection);
        adapter.setCommendationHeight(WindowSize.getCommendationInThreadHeight(this));
        adapter.setRealm(realm);

        threadListView.setAdapter(adapter);
        threadListView.setCollection(collection);

        collection.itemsUpdated.register(this);
        collection.queryStateEventBus.register(this);

        collection.setupAndLoadInitialDataWithThread(threadId, messageId);
    }

    /**
     * Runs after the list has taken the update (it registered first), and posts after its scroll
     * to the end, so the scroll to the message wins. The list's one header puts message i at list
     * position i + 1.
     */
    @Override
    public void onEventMainThread(final Boolean updated) {
        super.onEventMainThread(updated);
        if (!updated || messageId == null) {
            return;
        }
        for (int i = 0; i < collection.messageCount(); i++) {
            if (messageId.equals(collection.messageForIndex(i).get_id())) {
                final int position = i + 1;
                messageId = null;
                threadListView.post(new Runnable() {
                    @Override
                    public void run() {
                        threadListView.setSelection(position);
                    }
                });
                return;
            }
        }
    }
}
