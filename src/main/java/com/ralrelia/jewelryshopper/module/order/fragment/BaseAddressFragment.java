/*
 * Base for screens that list the user's addresses. It registers on EventBus in onCreate and
 * unregisters in onDestroy, fetches addresses through UserProvider, and keeps mAddresses alongside
 * the adapter's items. Delete goes through a confirm dialog, while edit and add open
 * AddAddressFragment with type 5, and a matching event triggers a reload. Subclasses choose the
 * add-row visibility, the empty text and the row presenters.
 */
package com.ralrelia.jewelryshopper.module.order.fragment;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.base.BaseListFragment;
import com.ralrelia.jewelryshopper.event.MessageEvent;
import com.ralrelia.jewelryshopper.listener.OnAddressItemClickListener;
import com.ralrelia.jewelryshopper.model.Address;
import com.ralrelia.jewelryshopper.provider.UserProvider;
import com.ralrelia.jewelryshopper.widget.PromptManager;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public abstract class BaseAddressFragment extends BaseListFragment implements UserProvider.AddressListCallBack,
        UserProvider.SetDefaultAddressCallBack, UserProvider.DeleteAddressCallBack, OnAddressItemClickListener {
    protected UserProvider mProvider;
    protected List<Address> mAddresses;
    /**
     * The address passed in by the caller. If that same id is deleted here, a delete event tells
     * listeners it is gone.
     */
    protected Address mSelectedAddress;

    protected View mAddAddressLayout;
    protected View mAddAddressView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here is paired with unregister in onDestroy.
        EventBus.getDefault().register(this);
        mProvider = new UserProvider();
        Bundle bundle = getArguments();
        if (bundle != null) {
            mSelectedAddress = (Address) bundle.getSerializable("com.ralrelia.jewelryshop.Data");
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        // The progress indicator shows until onAddressesFetch or onError dismisses it.
        showPayLoadingProgress(false);
        mAddAddressLayout = mRootView.findViewById(R.id.ll_add_address);
        mAddAddressView = mRootView.findViewById(R.id.rl_add_address);
        mAddAddressView.setVisibility(getAddAddressVisibility());
        mAddAddressView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null address means a new entry. Type 5 is the code this class reloads on when
                // the save event arrives.
                navigateToAddAddressPage(null, 5);
            }
        });
        Drawable drawable;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            drawable = getResources().getDrawable(R.mipmap.ic_address_tips, null);
        } else {
            drawable = getResources().getDrawable(R.mipmap.ic_address_tips);
        }
        // Draws the tips icon at half its intrinsic width and height.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth() / 2, drawable.getIntrinsicHeight() / 2);
        setRightText(getString(R.string.label_address_tips), drawable);
    }

    @Override
    protected void getItems() {
        super.getItems();
        // Requests addresses starting at the list's current start value, and the reply arrives in
        // onAddressesFetch or onError.
        mProvider.getAddressByUserId(start, this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_address_manager_new;
    }

    @Override
    protected View getEmptyView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_address_empty, null, false);
        String text = getEmptyText();
        if (!TextUtils.isEmpty(text)) {
            TextView emptyText = (TextView) view.findViewById(R.id.tv_empty);
            emptyText.setText(text);
        }
        return view;
    }

    @Override
    public void onAddressesFetch(List<Address> addresses) {
        dismissPayLoadingProgress();
        // Holds the latest fetched list. onSelect and onDeleteSuccess index into it as if it
        // matched the adapter's rows.
        mAddresses = addresses;
        Object[] objects = null;
        // A null or empty result passes null to handleSuccessAction.
        if (addresses != null && addresses.size() > 0) {
            objects = addresses.toArray();
        }
        handleSuccessAction(objects);
    }

    protected void showDeleteAddressTips(final Address address, final int position) {
        String message = getString(R.string.label_delete_address);
        String btnConfirm = getString(R.string.label_confirm);
        String btnCancel = getString(R.string.label_cancel);
        PromptManager.getInstance(getActivity()).showDialog(null, message, btnCancel, btnConfirm,
                new PromptManager.OnClickBtnCallback() {
                    @Override
                    public void confirmClick() {
                        deleteAddress(address, position);
                    }

                    @Override
                    public void cancelClick() {
                    }
                });
    }

    @Override
    public void onDelete(final Address address, final int position) {
        showDeleteAddressTips(address, position);
    }

    @Override
    public void onEdit(Address address) {
        navigateToAddAddressPage(address, 5);
    }

    @Override
    public void onSelect(Address address) {
        // Marks the address whose id matches with state 1 and every other one with 0. For ids [3,
        // 7, 9], selecting 7 gives states 0, 1, 0. mAddresses must already be fetched.
        for (int i = 0; i < mAddresses.size(); i++) {
            Address temp = mAddresses.get(i);
            if (temp.id == address.id) {
                temp.state = 1;
            } else {
                temp.state = 0;
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    private void deleteAddress(Address address, int position) {
        if (address != null) {
            showPayLoadingProgress(false);
            mProvider.deleteAddress(address, position, this);
        }
    }

    private void navigateToAddAddressPage(Address address, int type) {
        AddAddressFragment.enter(getContext(), address, type);
    }

    @Override
    public void onError(String errorMessage) {
        dismissPayLoadingProgress();
        showToastInThread(errorMessage);
    }

    protected void setDefaultAddress(Address address) {
        if (address != null) {
            showPayLoadingProgressWithCancelable(false);
            // Sends the id and the address's current state. The progress indicator cannot be
            // cancelled and stays up until the callback arrives.
            mProvider.setDefaultAddressById(address.id, address.state, this);
        }
    }

    @Override
    public void onSetDefaultAddressSuccess(String message) {
        dismissPayLoadingProgress();
        // The list is reloaded only when the reply carries a non-empty message.
        if (!TextUtils.isEmpty(message)) {
            showToastInThread(message);
            reloadData();
        }
    }

    @Override
    public void onDeleteSuccess(final int position) {
        dismissPayLoadingProgress();
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The address is read before removal so it can still be compared with
                    // mSelectedAddress. mAddresses and the adapter are then shortened at the same
                    // position to keep them aligned.
                    Address address = mAddresses.get(position);
                    if (address != null && mSelectedAddress != null && address.id == mSelectedAddress.id) {
                        EventBus.getDefault().post(new MessageEvent(mSelectedAddress, MessageEvent.EVENT_DELETE_ADDRESS_SUCCESS));
                    }
                    mAddresses.remove(position);
                    mAdapter.deleteItem(position);
                }
            });
        }
    }

    protected String getEmptyText() {
        return null;
    }

    protected int getAddAddressVisibility() {
        return View.VISIBLE;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Events with any other code, including 4 from AddressSelectionFragment, are ignored here.
     */
    @Subscribe
    public void onEvent(MessageEvent event) {
        // AddAddressFragment, opened from here with type 5, posts 5 when it has saved.
        if (event != null && event.what == MessageEvent.EVENT_ADD_ADDRESS_FROM_OTHER_PAGE) {
            reloadData();
        }
    }

    @Override
    protected void onRightPressed() {

    }

    @Override
    protected boolean isRightTextVisible() {
        return true;
    }
}
