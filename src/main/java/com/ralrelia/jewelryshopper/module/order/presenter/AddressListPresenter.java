/*
 * Renders one Address as a row of an address-selection list, reusing rows through a holder kept in
 * the view's tag. It forwards taps on the status icon, taps on the edit area and long presses on
 * the row to an OnAddressItemClickListener as select, edit and delete requests. Each presenter
 * owns one address. The editable flag is read when the row is bound, while the listener field is
 * read only at click time, so a listener set after binding still takes effect.
 */
package com.ralrelia.jewelryshopper.module.order.presenter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.listener.OnAddressItemClickListener;
import com.ralrelia.jewelryshopper.model.Address;
import com.ralrelia.jewelryshopper.presenter.CardPresenter;
import com.ralrelia.jewelryshopper.util.Util;

public class AddressListPresenter implements CardPresenter {

    /**
     * Holder of the row most recently bound; getView reassigns it on every call, so it only
     * describes that call's row.
     */
    private ViewHolder mHolder;
    /**
     * Read when a row is bound: true shows the edit area, and false hides it with GONE so it takes
     * no space.
     */
    protected boolean isEditable = false;
    private Address mAddress;

    private OnAddressItemClickListener mOnAddressItemClickListener;

    public AddressListPresenter(Address address) {
        mAddress = address;
    }

    public void setEditable(boolean editable) {
        isEditable = editable;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent, LayoutInflater layoutInflater) {
        // A null convertView means no recycled row is available, so the layout is inflated and its
        // child views are looked up once and cached in the tag. A recycled row reuses the cached
        // holder.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.list_item_address_selection, parent, false);

            mHolder = new ViewHolder();

            mHolder.mAddressText = (TextView) convertView.findViewById(R.id.tv_address);
            mHolder.mNameText = (TextView) convertView.findViewById(R.id.tv_consignee_name);
            mHolder.mPhoneText = (TextView) convertView.findViewById(R.id.tv_number);
            mHolder.mStatusImage = (ImageView) convertView.findViewById(R.id.iv_status);
            mHolder.mEditView = convertView.findViewById(R.id.ll_edit);

            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        // Set even when the address is null, so a recycled row does not keep the visibility of the
        // row it last showed.
        mHolder.mEditView.setVisibility(isEditable ? View.VISIBLE : View.GONE);

        // With a null address, a recycled row keeps the text, icon and listeners it last had.
        if (mAddress != null) {
            String name = mAddress.addresseeName;
            mHolder.mNameText.setText(name);
            mHolder.mPhoneText.setText(String.valueOf(mAddress.addresseePhone));
            // The four parts are joined with no separator: province "A", city "B", area "C" and
            // address "12 D Road" give "ABC12 D Road". The "%s" format leaves the joined string
            // unchanged.
            String address = String.format("%s",
                    mAddress.province
                            + mAddress.city
                            + mAddress.area
                            + mAddress.address);
            mHolder.mAddressText.setText(address);

            if (mAddress.isSelected) {
                mHolder.mStatusImage.setImageResource(R.mipmap.ic_address_selected_new);
            } else {
                mHolder.mStatusImage.setImageResource(R.mipmap.ic_address_unselected_new);
            }

            // Plain text is set first so a row that is not the default shows only the address. The
            // state that marks the default depends on the user kind: 1 when Util.isAuthJeweller()
            // is true, otherwise 2. A matching row's text is then passed through
            // Util.getDefaultAddress.
            mHolder.mAddressText.setText(address);
            // 根据状态设置默认地址
            if (Util.isAuthJeweller()) {
                if (mAddress.state == 1) {
                    mHolder.mAddressText.setText(Util.getDefaultAddress(address));
                }
            } else {
                if (mAddress.state == 2) {
                    mHolder.mAddressText.setText(Util.getDefaultAddress(address));
                }
            }

            // Listeners are replaced on every bind so a recycled row reports this presenter's
            // address, not the one it showed before.
            mHolder.mStatusImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnAddressItemClickListener != null) {
                        mOnAddressItemClickListener.onSelect(mAddress);
                    }
                }
            });

            mHolder.mEditView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnAddressItemClickListener != null) {
                        mOnAddressItemClickListener.onEdit(mAddress);
                    }
                }
            });

            // position is captured from this bind and passed to onDelete with the address.
            // Returning true consumes the long press.
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mOnAddressItemClickListener != null) {
                        mOnAddressItemClickListener.onDelete(mAddress, position);
                    }
                    return true;
                }
            });
        }

        return convertView;
    }

    public void setOnAddressItemClickListener(OnAddressItemClickListener onAddressItemClickListener) {
        mOnAddressItemClickListener = onAddressItemClickListener;
    }

    /**
     * Cached child views of one inflated row, stored as that row's tag.
     */
    private static class ViewHolder {
        public TextView mAddressText;
        public TextView mNameText;
        public TextView mPhoneText;
        public ImageView mStatusImage;
        public View mEditView;
    }
}
