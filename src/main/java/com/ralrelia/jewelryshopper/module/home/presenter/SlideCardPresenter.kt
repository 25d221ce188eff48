/*
 * Presents a horizontally scrolling panic-buying card. One SlidePagePresenter per goods item is
 * built up front, and getView lays their views into a LinearLayout alongside a countdown. The
 * countdown starts from the server time, adjusted by the device elapsed time since that server
 * time was recorded, and counts either to the sale start or to its end. Ticks and finishes are
 * forwarded to the listener given through setTimerListener; it is read at tick time, so it can be
 * set after getView.
 */
package com.ralrelia.jewelryshopper.module.home.presenter

import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.ralrelia.jewelryshopper.R
import com.ralrelia.jewelryshopper.activity.CommonFragmentActivity
import com.ralrelia.jewelryshopper.listener.TimerListener
import com.ralrelia.jewelryshopper.model.PanicBuyingItem
import com.ralrelia.jewelryshopper.module.home.fragment.PanicBuyingFragment
import com.ralrelia.jewelryshopper.presenter.CardPresenter
import com.ralrelia.jewelryshopper.presenter.MultiCardPresenter
import com.ralrelia.jewelryshopper.widget.CountDownTimerView
import com.umeng.analytics.MobclickAgent

/**
 * @brief 横向滑动卡片
 */
class SlideCardPresenter(private val mItem: PanicBuyingItem, private val cateId: Int) :
    MultiCardPresenter {
    /**
     * Each page presenter carries cateId and the panic-buying flag set to true.
     */
    private val presenters = ArrayList<CardPresenter>()
    private var mTimerListener: TimerListener? = null

    init {
        val products = mItem.goodsList
        for (i in products.indices) {
            val presenter = SlidePagePresenter(products[i])
            presenter.setCateId(cateId)
            presenter.setPanicBuying(true)
            presenters.add(presenter)
        }
    }

    private val layoutId: Int
        get() {
            return R.layout.list_item_slide_card
        }

    fun setTimerListener(timerListener: TimerListener) {
        mTimerListener = timerListener
    }

    override fun getView(
        position: Int,
        convertView: View?,
        parent: ViewGroup,
        inflater: LayoutInflater
    ): View {
        val view: View
        val mHolder: ViewHolder
        if (convertView == null) {
            view = inflater.inflate(layoutId, parent, false)
            mHolder = ViewHolder(view)
            view.setTag(layoutId, mHolder)
        } else {
            view = convertView
            mHolder = view.getTag(layoutId) as ViewHolder
        }

        //查看更多
        mHolder.clMore.setOnClickListener {
            MobclickAgent.onEvent(view.context,"Panic_buying_More")
            CommonFragmentActivity.enter(
                inflater.context,
                PanicBuyingFragment::class.java.name, null
            )
        }
        // With no goods the timer and container are left untouched, so a recycled view keeps the
        // countdown and pages from whatever filled it before.
        if (presenters.size > 0) {
            val context = inflater.context
            val serverTime = mItem.serverTime
            val startTime = mItem.buyStartTime
            val endTime = mItem.buyEndTime
            // Estimates current server time: with serverTime 1,000,000, lastElapsedRealtime 50,000
            // and elapsedRealtime now 53,000, offset is 3,000 and realTime 1,003,000.
            val offset = SystemClock.elapsedRealtime() - mItem.lastElapsedRealtime
            val realTime = serverTime + offset

            // A zero or negative start or end time hides the countdown entirely.
            if (startTime > 0 && endTime > 0) {
                mHolder.mTimerView.visibility = View.VISIBLE
                mHolder.mLeftTimeText.visibility = View.VISIBLE
                // Continuing the example, a startTime of 1,010,000 counts down 7,000 ms to the
                // start.
                if (realTime < startTime) { //抢购未开始
                    mHolder.mLeftTimeText.text = context.getString(R.string.label_left_time_till_start)
                    mHolder.mTimerView.startInTimeMillis(startTime - realTime)
                    mHolder.mTimerView.setTimerListener(object : TimerListener {
                        override fun onTick(millisUntilFinished: Long) {
                            if (mTimerListener != null) {
                                mTimerListener!!.onTick(millisUntilFinished)
                            }
                        }
                        override fun onFinish() {
                            // Finishing the start countdown reports onFinish only when endTime is
                            // not after startTime; for a real sale window only ticks are
                            // forwarded.
                            if (endTime - startTime <= 0) {
                                if (mTimerListener != null) {
                                    mTimerListener!!.onFinish()
                                }
                            }
                        }
                    })
                } else if (startTime <= realTime && endTime - 1 >= realTime) { //抢购进行中
                    mHolder.mLeftTimeText.text = context.getString(R.string.label_left_time_till_end)
                    mHolder.mTimerView.startInTimeMillis(endTime - realTime)
                    mHolder.mTimerView.setTimerListener(object : TimerListener {
                        override fun onTick(millisUntilFinished: Long) {
                            if (mTimerListener != null) {
                                mTimerListener!!.onTick(millisUntilFinished)
                            }
                        }

                        override fun onFinish() {
                            if (mTimerListener != null) {
                                mTimerListener!!.onFinish()
                            }
                        }
                    })
                }
            } else {
                mHolder.mTimerView.visibility = View.GONE
                mHolder.mLeftTimeText.visibility = View.GONE
            }

            // Page views are added when the view was last filled by another card presenter. A
            // recycled view rebound by the same presenter keeps its pages.
            if (mHolder.mContainerLayout.tag !== this) {
                mHolder.mContainerLayout.removeAllViews()
                mHolder.mContainerLayout.tag = this
                for (i in presenters.indices) {
                    // Pages are built with a null convertView and parent, so each one is freshly
                    // inflated and added in goods order.
                    mHolder.mContainerLayout.addView(
                        presenters[i].getView(
                            position,
                            null,
                            null,
                            inflater
                        )
                    )
                }
            }
        }

        return view
    }

    /**
     * Reports 2, unlike the 1 returned by CategoryContainerPresenter.
     */
    override fun getViewType(): Int {
        return 2
    }

    /**
     * Looked up once per inflated view and stored both as the plain tag and under the layout-id
     * key read back in getView.
     */
    private class ViewHolder(convertView: View) {
        val mContainerLayout: LinearLayout
        val clMore: View
        val mLeftTimeText: TextView
        val mTimerView: CountDownTimerView

        init {
            mContainerLayout = convertView.findViewById(R.id.container)
            clMore = convertView.findViewById(R.id.clMore)
            mLeftTimeText = convertView.findViewById(R.id.tv_left_time)
            mTimerView = convertView.findViewById(R.id.ll_count_down)
            convertView.tag = this
        }
    }
}
