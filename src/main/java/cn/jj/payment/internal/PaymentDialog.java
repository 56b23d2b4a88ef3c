/*
 * Dialog that lists the pay channels configured for one goods item and reports the user's choice
 * back through PayChannelManager.sendPayResult. The constructor parses a JSON bundle (goodsParam,
 * appPayConfig, userGold), binds the views, and builds one PayItem per channel from
 * PayConfig.getGoodsChannels. Choosing an item reports code 0 with that channel's JSON, while
 * closing or pressing back reports code 1. When parsing or loading fails, initialized stays false
 * and show() does nothing, so the caller must check isInitialized.
 */
package cn.jj.payment.internal;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jj.sdkcomtools.utils.PackageUtils;
import cn.jj.analytics.utils.JsonUtils;
import cn.jj.sdkcomtools.utils.LogUtils;
import cn.jj.sdkcomtools.utils.ResourceUtils;
import cn.jj.sdkcomtools.utils.StringUtils;
import cn.jj.util.ToastUtils;
import cn.jj.util.model.ValueHolder;
import cn.jj.core.pay.PayConfig;
import cn.jj.core.pay.PayConfigUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Dialog listing the pay methods available for a goods
 * 
 */
public class PaymentDialog extends Dialog {

    /**
     * Bound only after the params parse, so they stay null when the constructor fails at that
     * point.
     */
    private ListView listView;
    private TextView boughtInfoView;

    private PaymentAdapter adapter = null;

    // params
    private String goodsParam;
    /**
     * Raw pay config string; it is filtered against goodsParam to get this goods item's channels.
     */
    private String appPayConfig;
    /**
     * Compared with each channel's MoneyAmount in hasInsufficientGold and shown in the
     * remaining-gold text.
     */
    private int userGold;

    /**
     * True only when the params parsed and at least one channel was found.
     */
    private boolean initialized = false;
    private Activity activity;

    public PaymentDialog(Activity activity, String param) {
        // The theme and every other resource are looked up by name at runtime, so the names must
        // exist in the host app's resources.
        super(activity, ResourceUtils.getStyle(activity, "JJGameTheme.Dialog"));

        // The layout must be set before bindViews calls findViewById.
        setContentView(layoutIdFor(activity));

        setCanceledOnTouchOutside(false);

        this.activity = activity;

        // On a parse failure a toast is shown, and the dialog stays uninitialized with no list
        // bound.
        if (!parseParams(param)) {
            showMessage(activity.getString(ResourceUtils.getString(activity, "jjgmsdk_param_error")));
            LogUtils.logI(LogUtils.autoTag("JJGamePaymentDialog"), "param error");
        } else {
            bindViews();

            if (loadPayItems()) {
                initialized = true;
            }
        }
    }

    /**
     * Landscape picks the "_land" variant of the layout name; every other orientation uses the
     * base layout.
     */
    private int layoutIdFor(Activity activity) {
        Configuration config = activity.getResources().getConfiguration();
        int orientation = config.orientation;
        String layoutName = "jjgamesdk_payment_dialog";
        if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
            layoutName = layoutName + "_land";
        }
        return ResourceUtils.getLayout(activity, layoutName);
    }

    /**
     * Requires non-empty goodsParam and appPayConfig and a goodsParam that PayConfigUtils accepts.
     * userGold is optional and goes through parseIntSafe.
     */
    private boolean parseParams(String param) {
        boolean success = false;
        if (!StringUtils.isEmpty(param)) {
            goodsParam = JsonUtils.parseOptString(param, "goodsParam", "");
            appPayConfig = JsonUtils.parseOptString(param, "appPayConfig", "");
            String userGoldStr = JsonUtils.parseOptString(param, "userGold", "");
            if (StringUtils.isEmpty(goodsParam) || StringUtils.isEmpty(appPayConfig)) {
                success = false;
            } else {
                ValueHolder<String> goodsId = new ValueHolder<String>();
                boolean result = PayConfigUtils.isValidGoodsParam(goodsParam, goodsId);
                if (result) {
                    userGold = StringUtils.parseIntSafe(userGoldStr);
                    success = true;
                } else {
                    success = false;
                }
            }
        }
        return success;
    }

    private void bindViews() {
        listView = (ListView) (findViewById(ResourceUtils.getId(activity, "jjgmsdk_paymth_listview")));
        boughtInfoView = (TextView) (findViewById(ResourceUtils.getId(activity, "jjgmsdk_paymth_boughtinfo")));

        View closeButton = findViewById(ResourceUtils.getId(activity, "jjgmsdk_paymth_close"));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCloseClicked();
            }
        });
    }

    private void showMessage(String message) {
        ToastUtils.show(activity, message, ToastUtils.DURATION_SHORT, ToastUtils.GRAVITY_CENTER);
    }

    /**
     * Returns false and leaves the list empty when no channel matches. The header price comes from
     * the first channel only.
     */
    private boolean loadPayItems() {
        boolean success = false;
        List<String> channelList = PayConfig.getGoodsChannels(appPayConfig, goodsParam);

        if (channelList != null && !channelList.isEmpty()) {
            success = true;

            String price = PayConfigUtils.getPriceText(activity, channelList.get(0));
            boughtInfoView.setText(activity.getString(ResourceUtils.getString(activity, "jjgmsdk_bought_info"), price));

            adapter = new PaymentAdapter(activity);
            listView.setAdapter(adapter);

            List<PaymentAdapter.PayItem> items = new ArrayList<PaymentAdapter.PayItem>();
            for (int i = 0; i < channelList.size(); i++) {
                String channelInfo = channelList.get(i);

                Map<String, String> channelInfoMap = JsonUtils.toMap(channelInfo);
                String payMethodIdStr = channelInfoMap.get("PayMethodID");
                // IDs 1301 and 1318 get their own icons, and 1505 marks an item as isJJPay. Any
                // other ID leaves iconRes at 0.
                int payMethodId = StringUtils.parseIntSafe(payMethodIdStr);
                String payMethodName = channelInfoMap.get("PayMethodName");

                String ecaUrl = channelInfoMap.get("ECASchemeContent");
                String schemeText = PayConfigUtils.chooseSchemeContent(ecaUrl, channelInfoMap.get("AppSchemeContent"));

                PaymentAdapter.PayItem item = new PaymentAdapter.PayItem();
                item.methodName = payMethodName;
                item.extraText = schemeText;
                // The marker icon is driven by the ECA scheme content alone, even when
                // chooseSchemeContent returns the app scheme text.
                item.showEcaIcon = !StringUtils.isEmpty(ecaUrl);

                boolean isJJPay = false;
                if (payMethodId == 1301) {
                    item.iconRes = ResourceUtils.getDrawable(activity, "jjgamesdk_pay_zhifubao");
                } else if (payMethodId == 1318) {
                    item.iconRes = ResourceUtils.getDrawable(activity, "jjgamesdk_pay_wx");
                } else if (payMethodId == 1505) {
                    isJJPay = true;
                    item.iconRes = ResourceUtils.getDrawable(activity, "jjgamesdk_btn_jj");
                }

                // the same price text as the header's
                item.costText = PayConfigUtils.getPriceText(activity, channelInfo);

                // Graying and the remaining-gold text apply only to isJJPay items whose amount
                // exceeds userGold.
                if (isJJPay && hasInsufficientGold(channelInfo)) {
                    item.extraText = activity.getString(ResourceUtils.getString(activity, "jjgmsdk_rest_gold_info"), userGold);
                    item.iconRes = ResourceUtils.getDrawable(activity, "jjgamesdk_btn_jj_gray");
                    item.grayed = true;
                }
                // The channel JSON is kept as it is, so the click handler can pass it on to
                // sendPayResult.
                item.payInfo = channelInfo;
                // JJ pay items are not listed
                if (!isJJPay) {
                    items.add(item);
                }
            }

            // Items are added in channel order, and the list position indexes straight into this
            // list.
            adapter.addItems(items);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    PaymentAdapter.PayItem item = (PaymentAdapter.PayItem) adapter.getItem(position);
                    // Clicks on grayed items are ignored, so the dialog stays open.
                    if (!item.grayed) {
                        payMethod(item.payInfo);
                    }
                }
            });
        }

        return success;
    }

    /**
     * Parses MoneyAmount again from the channel JSON. For example, userGold 300 against an amount
     * of 500 gives true; equal values give false.
     */
    private boolean hasInsufficientGold(String channelJson) {
        boolean result = false;
        String moneyAmountStr = JsonUtils.toMap(channelJson).get("MoneyAmount");
        int moneyAmount = StringUtils.parseIntSafe(moneyAmountStr);

        if (userGold < moneyAmount) {
            result = true;
        }
        return result;
    }

    /**
     * The cancel result is posted before dismissing; PayChannelManager turns code 1 into error
     * 20000 on Router event 53.
     */
    private void onCloseClicked() {
        PayChannelManager.getInstance(activity).sendPayResult(1, "");
        dismiss();
    }

    /**
     * For method 1318 the named package must be installed. If it is missing, a toast is shown and
     * the method returns without dismissing, so the user can pick another channel.
     */
    private void payMethod(String payInfo) {
        int payMethodId = JsonUtils.parseOptInt(payInfo, "PayMethodID", 0);
        if (1318 == payMethodId) {
            if (!PackageUtils.isPackageInstalled(activity, "com.tencent.mm")) {
                int errorId = ResourceUtils.getString(activity, "jjgmsdk_wechat_notinstall");
                showMessage(activity.getString(errorId));
                return;
            }
        }
        // Code 0 with the chosen channel JSON becomes a success on Router event 53.
        PayChannelManager.getInstance(activity).sendPayResult(0, payInfo);
        dismiss();
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Back is routed through onCloseClicked, so a cancel result is always reported instead of the
     * dialog vanishing silently.
     */
    @Override
    public void onBackPressed() {
        onCloseClicked();
    }

    /**
     * Guards against showing a dialog with no bound list or items.
     */
    @Override
    public void show() {
        if (initialized) {
            super.show();
        } else {
            LogUtils.logI("JJGamePaymentDialog", "JJGamePaymentDialog init failed, must not show!");
        }
    }

    /**
     * List adapter over PayItem rows, using the view-holder pattern to reuse inflated rows.
     */
    static class PaymentAdapter extends BaseAdapter {
        Context context;
        List<PayItem> items;
        LayoutInflater inflater;

        static class ViewHolder {
            ImageView icon;
            TextView methodText;
            TextView costText;
            TextView extraText;
            ImageView ecaIcon;
        }

        /**
         * A non-null icon Drawable takes precedence over iconRes in getView. The getters map null
         * text to an empty string.
         */
        public static class PayItem {
            public int iconRes;
            public Drawable icon;
            public String methodName;
            public String costText;
            public String extraText;
            public boolean showEcaIcon;
            public boolean grayed;
            public String payInfo;

            public String getMethodName() {
                return methodName != null ? methodName : "";
            }

            public String getExtraText() {
                return extraText != null ? extraText : "";
            }

            public String getCostText() {
                return costText != null ? costText : "";
            }
        }

        public PaymentAdapter(Context context) {
            this.context = context;
            this.items = new ArrayList<PaymentAdapter.PayItem>();
            this.inflater = LayoutInflater.from(context);
        }

        /**
         * Appends rather than replaces, then refreshes the ListView.
         */
        public void addItems(List<PayItem> items) {
            this.items.addAll(items);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id; rows have no stable identity.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            ViewHolder holder = null;
            // A fresh row is inflated without a parent, and its subviews are cached in the tag so
            // recycled rows skip findViewById.
            if (convertView == null) {
                view = inflater.inflate(ResourceUtils.getLayout(context, "jjgamesdk_payment_item"), null);

                holder = new ViewHolder();
                holder.icon = (ImageView) view.findViewById(ResourceUtils.getId(context, "jjgmsdk_payitem_icon"));
                holder.methodText = (TextView) view.findViewById(ResourceUtils.getId(context, "jjgmsdk_payitem_paymethod_tv"));
                holder.costText = (TextView) view.findViewById(ResourceUtils.getId(context, "jjgmsdk_payitem_cost_tv"));
                holder.extraText = (TextView) view.findViewById(ResourceUtils.getId(context, "jjgmsdk_payitem_extra_tv"));
                holder.ecaIcon = (ImageView) view.findViewById(ResourceUtils.getId(context, "jjgmsdk_payitem_eca_icon"));
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            PayItem item = items.get(position);
            if (item.icon == null) {
                holder.icon.setImageResource(item.iconRes);
            } else {
                holder.icon.setImageDrawable(item.icon);
            }
            holder.methodText.setText(item.getMethodName());
            holder.costText.setText(item.getCostText());
            // Empty extra text is GONE so the row collapses, while the ECA icon below uses
            // INVISIBLE so its space is kept.
            if(!StringUtils.isEmpty(item.getExtraText())) {
            	holder.extraText.setVisibility(View.VISIBLE);
            	holder.extraText.setText(item.getExtraText());
            } else {
            	holder.extraText.setVisibility(View.GONE);
            }
            
            if (item.showEcaIcon) {
                holder.ecaIcon.setVisibility(View.VISIBLE);
            } else {
                holder.ecaIcon.setVisibility(View.INVISIBLE);
            }

            // Colors are set only for grayed items; non-grayed rows keep whatever color their view
            // already had.
            if (item.grayed) {
                holder.methodText.setTextColor(Color.GRAY);
                holder.costText.setTextColor(Color.GRAY);
                holder.extraText.setTextColor(Color.GRAY);
            }
            return view;
        }
    }

}
