/*
 * Builds the message centre list. getItems() asks UserProvider for the page at start, and the
 * callbacks pass results or errors to the base list handling. Each row is a MessagePresenter that
 * reports taps back here. A tap marks an unread message read, both on the server and locally, then
 * opens its detail screen. After each fetch the empty view is shown or hidden.
 */
package com.ralrelia.jewelryshopper.module.personal.fragment;

import android.view.View;

import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.base.BaseListFragment;
import com.ralrelia.jewelryshopper.listener.OnSelectListener;
import com.ralrelia.jewelryshopper.model.Message;
import com.ralrelia.jewelryshopper.module.personal.presenter.MessagePresenter;
import com.ralrelia.jewelryshopper.presenter.CardPresenter;
import com.ralrelia.jewelryshopper.provider.UserProvider;

public class MessageListFragment extends BaseListFragment implements
        UserProvider.MessagesCallback, OnSelectListener {
    /**
     * Used for fetching; makeMessageRead() creates its own UserProvider instead.
     */
    protected UserProvider mProvider = new UserProvider();
    private View mEmptyView;

    @Override
    protected String getTitleText() {
        return getString(R.string.label_msg_center);
    }

    @Override
    protected void initViews() {
        super.initViews();
        mEmptyView = mRootView.findViewById(R.id.ll_empty_view);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_message_list;
    }

    @Override
    protected CardPresenter getPresenter(Object object) {
        MessagePresenter presenter = new MessagePresenter((Message) object);
        presenter.setOnSelectListener(this);

        return presenter;
    }

    @Override
    protected int getDividerColor() {
        return R.color.diliver_line;
    }

    @Override
    protected int getDividerHeight() {
        return 2;
    }

    @Override
    protected void getItems() {
        super.getItems();

        // A loading indicator that the user cannot cancel is shown before each fetch; start is the
        // page counter kept by the base list class.
        showPayLoadingProgressWithCancelable(false);
        mProvider.getMessages(start, this);
    }

    @Override
    public void onMessageFetch(Message[] items) {
        handleSuccessAction(items);

        // A final copy so the anonymous Runnable can capture the array.
        final Message[] messages = items;
        // runOnUiThread runs the visibility change at once on the main thread, or posts it there
        // from any other thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showOrHideEmptyView(messages);
            }
        });
    }

    @Override
    public void onError(String message) {
        handleFailureAction(message);
    }

    @Override
    public void onSelect(Object object, boolean checked) {
        Message message = (Message) object;
        // Only unread messages trigger the read request, the local readFlag = 1 and the list
        // refresh; the detail screen opens either way.
        if (!message.isRead()) {
            makeMessageRead(message);
            message.readFlag = 1;
            mAdapter.notifyDataSetChanged();
        }

        MessageDetailFragment.enter(getActivity(), message);
    }

    private void showOrHideEmptyView(Message[] messages) {
        // The empty view is hidden when start is 1 and rows already exist, or when this batch has
        // any messages. For example, with start 1, no rows and an empty batch, it becomes visible.
        mEmptyView.setVisibility((start == 1 &&
                mAdapter.getPresenters().size() > 0) ||
                (messages != null && messages.length > 0) ? View.GONE : View.VISIBLE);
    }

    protected void makeMessageRead(Message message) {
        UserProvider provider = new UserProvider();
        // The message is identified by its orderNo; the call's result is not checked.
        provider.readMessage(message.orderNo);
    }
}
