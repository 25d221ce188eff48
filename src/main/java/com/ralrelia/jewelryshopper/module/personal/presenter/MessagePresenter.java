/*
 * Renders one Message as a list row with an unread marker, the text and a formatted time. A tap is
 * reported to the optional OnSelectListener with the message and true. getView reuses convertView
 * only when its tag is this class's ViewHolder; any other recycled row is dropped and
 * list_item_message is inflated again. This way rows tagged by other presenters are never reused.
 */
package com.ralrelia.jewelryshopper.module.personal.presenter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrelia.jewelryshopper.R;
import com.ralrelia.jewelryshopper.listener.OnSelectListener;
import com.ralrelia.jewelryshopper.model.Message;
import com.ralrelia.jewelryshopper.presenter.CardPresenter;
import com.ralrelia.jewelryshopper.util.TimeUtil;

public class MessagePresenter implements CardPresenter {

    private static class ViewHolder {
        private View mTipsView;
        private TextView mTimeText;
        private TextView mContentText;

        /**
         * The constructor stores itself as the root's tag, which is how getView recognises a
         * reusable row.
         */
        public ViewHolder(View root) {
            mTipsView = root.findViewById(R.id.msg_tips);
            mTimeText = (TextView) root.findViewById(R.id.tv_time);
            mContentText = (TextView) root.findViewById(R.id.tv_content);
            root.setTag(this);
        }
    }

    protected Message mMessage;
    protected OnSelectListener mListener;
    private ViewHolder mHolder;

    public MessagePresenter(Message msg) {
        mMessage = msg;
    }

    public void setOnSelectListener(OnSelectListener listener) {
        mListener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent, LayoutInflater inflater) {
        if (convertView == null) {
            convertView = inflater.inflate(getLayoutId(), parent, false);
            mHolder = new ViewHolder(convertView);
        } else {
            Object object = convertView.getTag();
            if (object instanceof ViewHolder) {
                mHolder = (ViewHolder) object;
            } else {
                convertView = inflater.inflate(getLayoutId(), parent, false);
                mHolder = new ViewHolder(convertView);
            }
        }

        if (mMessage != null) {
            // Unread messages show the tips view and read ones hide it, clearing any marker left
            // on a recycled row.
            mHolder.mTipsView.setVisibility(mMessage.isRead() ? View.GONE : View.VISIBLE);
            mHolder.mContentText.setText(mMessage.message);
            mHolder.mTimeText.setText(TimeUtil.getTimeShowString(mMessage.createTime, true));
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener field is read at click time, so a listener set after binding is
                    // still used.
                    if (mListener != null) {
                        mListener.onSelect(mMessage, true);
                    }
                }
            });
        }

        return convertView;
    }

    private int getLayoutId() {
        return R.layout.list_item_message;
    }
}
