/*
 * Lists the user's addresses so one can be picked, with the add-address row hidden. Picking an
 * address marks it as chosen in the list, posts it in a MessageEvent with code 4, then runs
 * onBackPressed.
 */
package com.ralrelia.jewelryshopper.module.order.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.ralrelia.jewelryshopper.activity.CommonFragmentActivity;
import com.ralrelia.jewelryshopper.event.MessageEvent;
import com.ralrelia.jewelryshopper.model.Address;
import com.ralrelia.jewelryshopper.module.order.presenter.AddressListPresenter;
import com.ralrelia.jewelryshopper.presenter.CardPresenter;

import org.greenrobot.eventbus.EventBus;

public class AddressSelectionFragment extends BaseAddressFragment {
    public static void enter(Context context, Address address, int type) {
        Bundle data = new Bundle();
        // The address is stored even when null, in which case the base class receives no
        // preselected address.
        data.putSerializable("com.ralrelia.jewelryshop.Data", address);
        data.putInt("type", type);
        CommonFragmentActivity.enter(context, AddressSelectionFragment.class.getName(), data);
    }

    @Override
    protected String getTitleText() {
        return "选择地址";
    }

    @Override
    protected int getAddAddressVisibility() {
        return View.GONE;
    }

    @Override
    protected CardPresenter getPresenter(Object object) {
        // Each row gets a presenter built from its Address, which reports clicks back to this
        // fragment and allows editing.
        AddressListPresenter presenter = new AddressListPresenter((Address) object);
        presenter.setOnAddressItemClickListener(this);
        presenter.setEditable(true);
        return presenter;
    }

    @Override
    public void onSelect(Address address) {
        super.onSelect(address);
        // The event carries code 4 and the chosen address. It is posted before onBackPressed runs,
        // so subscribers get the address first.
        EventBus.getDefault().post(new MessageEvent(address, 4));
        onBackPressed();
    }
}
