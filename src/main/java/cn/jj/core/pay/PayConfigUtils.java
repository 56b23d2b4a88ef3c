/*
 * Checks of the game's order and goods params, and the texts the payment dialog shows for a
 * flattened channel of PayConfig.
 */
package cn.jj.core.pay;

import android.content.Context;

import cn.jj.sdkcomtools.utils.StringUtils;
import cn.jj.util.model.ValueHolder;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class PayConfigUtils {

    /**
     * An order is a JSON object with PayMethodID, QuotationType and MoneyAmount, the keys
     * CoreManager matches against the config. goodsId gets its GoodsID ("" if none).
     */
    public static boolean isValidOrderParam(String param, ValueHolder<String> goodsId) {
        JSONObject order = toJson(param);
        if (order == null) {
            return false;
        }
        goodsId.setValue(order.optString("GoodsID"));
        for (String key : new String[] { "PayMethodID", "QuotationType", "MoneyAmount" }) {
            if (StringUtils.isEmpty(order.optString(key))) {
                return false;
            }
        }
        return true;
    }

    /**
     * A goods param is a JSON object naming the goods by GoodsID, which goodsId gets.
     */
    public static boolean isValidGoodsParam(String goodsParam, ValueHolder<String> goodsId) {
        JSONObject goods = toJson(goodsParam);
        if (goods == null) {
            return false;
        }
        goodsId.setValue(goods.optString("GoodsID"));
        return !StringUtils.isEmpty(goodsId.getValue());
    }

    /**
     * The price of a channel: MoneyType 100 is an amount in fen shown in yuan, 2 the amount as it
     * is, any other the amount followed by MoneyName.
     */
    public static String getPriceText(Context context, String channelJson) {
        JSONObject channel = toJson(channelJson);
        if (channel == null) {
            return "";
        }
        String amount = channel.optString("MoneyAmount");
        int moneyType = StringUtils.parseIntSafe(channel.optString("MoneyType"));
        if (moneyType == 100) {
            return new DecimalFormat("¥#,##0.##", new DecimalFormatSymbols(Locale.CHINA)).format(StringUtils.parseIntSafe(amount) / 100.0);
        } else if (moneyType == 2) {
            return amount;
        }
        return amount + channel.optString("MoneyName");
    }

    /** The app's scheme text where there is one, else the ECA scheme text. */
    public static String chooseSchemeContent(String ecaSchemeContent, String appSchemeContent) {
        return StringUtils.isEmpty(appSchemeContent) ? ecaSchemeContent : appSchemeContent;
    }

    private static JSONObject toJson(String text) {
        if (StringUtils.isEmpty(text)) {
            return null;
        }
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }
}
