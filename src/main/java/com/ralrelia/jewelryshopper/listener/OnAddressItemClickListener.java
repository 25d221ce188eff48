/*
 * Callbacks for an address item: delete it along with its list position, edit it, or select it.
 */
package com.ralrelia.jewelryshopper.listener;

import com.ralrelia.jewelryshopper.model.Address;

public interface OnAddressItemClickListener {
    void onDelete(Address address , int position);
    void onEdit(Address address);
    void onSelect(Address address);
}
