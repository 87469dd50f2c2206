/*
 * Renders a list of OrderDetail records in one of two layouts fixed at construction: payment
 * orders (price, school, coloured status and a pay button for unpaid orders) or refund orders
 * (refund amount, refund serial and status text). For both view creation and binding it defers to
 * BaseListAdapter first, and only builds an OrderViewHolder when the base returns null, and only
 * binds holders of that type. Each holder stores its OrderDetail as a view tag, and the click
 * listeners read that tag back at click time to open the order detail screen or the pay screen.
 */
package com.mimeren.main.pay;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.kk.common.ToastUtils;
import com.kk.common.bean.OrderDetail;
import com.mimeren.Analytics;
import com.mimeren.R;
import com.mimeren.main.CourseCardHolder;

import adapter.BaseListAdapter;

public class OrderListAdapter extends BaseListAdapter<OrderDetail> {

    /**
     * True shows payment orders and false shows refunds; it is handed unchanged to every holder,
     * so one adapter never mixes the two layouts.
     */
    private boolean payMode;

    public OrderListAdapter(Context context, boolean payMode) {
        super(context);
        this.payMode = payMode;
    }
    
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The base class is asked first, so any holder it returns, such as a footer row, wins; an
        // order row is inflated only when it returns null.
        RecyclerView.ViewHolder holder = super.onCreateViewHolder(parent, viewType);
        if (holder != null) {
            return holder;
        }
        View view = inflater.inflate(R.layout.kk_my_order_item, parent, false);
        return new OrderViewHolder(view, payMode, context);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The base binds its own rows first; the instanceof check keeps other holders from being
        // cast, and the item is read at the same position with no offset.
        super.onBindViewHolder(holder, position);
        if (holder instanceof OrderViewHolder) {
            OrderDetail detail = items.get(position);
            OrderViewHolder viewHolder = (OrderViewHolder) holder;
            viewHolder.bind(detail);
        }
    }

    /**
     * Footer rows report view type 1 and order rows report type 0 in getNormalType below.
     */
    @Override
    public int getFooterViewType() {
        return 1;
    }

    @Override
    public int getNormalType() {
        return 0;
    }

    /**
     * Holds the views of one order row; payMode is fixed per holder, so a recycled holder always
     * renders in the mode it was created with.
     */
    private static class OrderViewHolder extends RecyclerView.ViewHolder {

        private TextView schoolText;
        private TextView statusText;
        private TextView payTextView;
        private TextView moneyText;
        private TextView payButton;

        private boolean payMode;
        private Context context;
        private CourseCardHolder statusHelper;

        public OrderViewHolder(@NonNull View itemView, boolean payMode, Context context) {
            super(itemView);
            this.payMode = payMode;
            this.context = context;
            schoolText = (TextView) itemView.findViewById(R.id.tv_school_or_refund_num);
            statusText = (TextView) itemView.findViewById(R.id.tv_order_status);
            payTextView = (TextView) itemView.findViewById(R.id.tv_pay_text);
            moneyText = (TextView) itemView.findViewById(R.id.tv_money);
            payButton = (TextView) itemView.findViewById(R.id.tv_pay);
            // CourseCardHolder fills the course-card part of the row from the order; its own
            // school line is hidden, and pay mode writes the school name into schoolText instead.
            statusHelper = new CourseCardHolder(itemView.getContext(), itemView);
            statusHelper.hideSchool();

            // Listeners are attached once and look up the current order through view tags when
            // clicked, so rebinding a recycled holder needs no new listeners.
            itemView.setOnClickListener(itemClickListener);
            payButton.setOnClickListener(payClickListener);
        }

        public void bind(OrderDetail detail) {
            // A null detail returns before anything is set, leaving whatever tag and text a
            // recycled row last had.
            if (detail == null) {
                return;
            }
            itemView.setTag(detail);
            statusHelper.bindOrder(detail);
            // Hidden on every bind and shown again only for unpaid status 0, so a recycled row
            // never keeps an earlier pay button.
            payButton.setVisibility(View.GONE);

            if (payMode) {
                // priceTotal is converted to double for formatting; the money colour is reset to
                // the default here and overridden only in the status 0 branch.
                moneyText.setText(ToastUtils.formatPrice((double) detail.priceTotal));
                moneyText.setTextColor(ToastUtils.getColor(R.color.kk_333333));
                schoolText.setText(detail.schoolName);
                schoolText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.kk_school, 0, 0, 0);
                schoolText.setCompoundDrawablePadding(ToastUtils.dp2px(5.0F));

                // Only 1, 0 and -1 are handled; any other value leaves statusText and payTextView
                // as the recycled row last had them.
                int status = detail.itemOrderStatus;
                switch (status) {
                    case 1:
                        statusText.setText(ToastUtils.getString(R.string.kk_deal_finish));
                        statusText.setTextColor(ToastUtils.getColor(R.color.kk_2FABFF));
                        payTextView.setText(ToastUtils.getString(R.string.kk_true_pay));
                        break;
                    case 0:
                        statusText.setText(ToastUtils.getString(R.string.kk_wait_pay));
                        statusText.setTextColor(ToastUtils.getColor(R.color.kk_FF9751));
                        payTextView.setText(ToastUtils.getString(R.string.kk_need_pay));
                        moneyText.setTextColor(ToastUtils.getColor(R.color.kk_FD5633));
                        payButton.setVisibility(View.VISIBLE);
                        // The pay button carries its own tag, which openPayPage reads to get
                        // payOrderId.
                        payButton.setTag(detail);
                        break;
                    case -1:
                        statusText.setText(R.string.kk_deal_closed);
                        statusText.setTextColor(ToastUtils.getColor(R.color.kk_96A1BD));
                        payTextView.setText(ToastUtils.getString(R.string.kk_ying_pay));
                        break;
                }
            } else {
                // Refund mode reuses the same views: schoolText shows the formatted refund serial
                // and statusText shows the server's refund status text, always in the same colour.
                moneyText.setText(ToastUtils.formatPrice((double) detail.refundAmount));
                moneyText.setTextColor(ToastUtils.getColor(R.color.kk_333333));
                payTextView.setText(ToastUtils.getString(R.string.kk_refund_colon));
                schoolText.setText(ToastUtils.formatString(R.string.kk_refund_num_with_text, new Object[]{detail.refundSerial}));
                statusText.setText(detail.refundStatusCn);
                statusText.setTextColor(ToastUtils.getColor(R.color.kk_2FABFF));
            }
        }

        private View.OnClickListener itemClickListener = v -> {
            openOrderDetail(v);
        };

        private View.OnClickListener payClickListener = v -> {
            openPayPage(v);
        };

        /**
         * Static so it holds no holder reference; the clicked view is the whole row, whose tag
         * bind set, and views without an OrderDetail tag are ignored. The order id goes under
         * key_order_id, the key PaySuccessActivity also uses, and an order_check analytics event
         * follows the launch.
         */
        private static void openOrderDetail(View v) {
            Object tag = v.getTag();
            if (tag instanceof OrderDetail) {
                OrderDetail detail = (OrderDetail) tag;
                Intent intent = new Intent(v.getContext(), OrderDetailActivity.class);
                intent.putExtra("key_order_id", detail.orderId);
                v.getContext().startActivity(intent);

                Analytics.trackEvent("order_check");
            }
        }

        /**
         * Opens the payment screen with payOrderId rather than orderId; it can only be reached
         * from the pay button of a status 0 row, the only place the button is visible and tagged.
         */
        private static void openPayPage(View v) {
            Object tag = v.getTag();
            if (tag instanceof OrderDetail) {
                OrderDetail detail = (OrderDetail) tag;
                Intent intent = new Intent(v.getContext(), PayActivity.class);
                intent.putExtra("key_pay_order_id", detail.payOrderId);
                v.getContext().startActivity(intent);
            }
        }
    }
}
