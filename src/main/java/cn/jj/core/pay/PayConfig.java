/*
 * Parser of the kernel's PayConf text: pay methods, their quotations and their channels,
 * {"PayMethods":[{"PayMethodID",…,"Quotations":[{"QuotationType",…,"Channels":[{…}]}]}]}.
 * Each channel is seen flattened: the method's and quotation's scalar keys, overridden by the
 * channel's own, every value as text. CoreManager walks the levels; the payment code lists the
 * flattened channels.
 */
package cn.jj.core.pay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayConfig {

    public static class PayMethod {
        private final String id;
        private final List<Quotation> quotations = new ArrayList<Quotation>();

        PayMethod(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }

        public List<Quotation> getQuotations() {
            return quotations;
        }
    }

    public static class Quotation {
        private final String type;
        private final List<PayChannel> channels = new ArrayList<PayChannel>();

        Quotation(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }

        public List<PayChannel> getChannels() {
            return channels;
        }
    }

    public static class PayChannel {
        private final Map<String, String> values;

        PayChannel(Map<String, String> values) {
            this.values = values;
        }

        /** "" for a key the channel does not have. */
        public String get(String key) {
            String value = values.get(key);
            return value != null ? value : "";
        }

        /** MoneyAmount and GoodsID, where the order or goods param gives them, equal the channel's. */
        public boolean matches(JSONObject order) {
            for (String key : new String[] { "MoneyAmount", "GoodsID" }) {
                if (order.has(key) && !order.optString(key).equals(get(key))) {
                    return false;
                }
            }
            return true;
        }

        JSONObject toJson() {
            return new JSONObject(values);
        }
    }

    /** The pay methods of payConf; an empty list when it is empty or not the shape above. */
    public static List<PayMethod> parse(String payConf) {
        List<PayMethod> methods = new ArrayList<PayMethod>();
        if (payConf == null || payConf.length() == 0) {
            return methods;
        }
        try {
            JSONArray methodArray = new JSONObject(payConf).optJSONArray("PayMethods");
            for (int i = 0; methodArray != null && i < methodArray.length(); i++) {
                JSONObject m = methodArray.getJSONObject(i);
                Map<String, String> methodValues = scalars(m, new HashMap<String, String>());
                PayMethod method = new PayMethod(m.optString("PayMethodID"));
                JSONArray quotationArray = m.optJSONArray("Quotations");
                for (int j = 0; quotationArray != null && j < quotationArray.length(); j++) {
                    JSONObject q = quotationArray.getJSONObject(j);
                    Map<String, String> quotationValues = scalars(q, new HashMap<String, String>(methodValues));
                    Quotation quotation = new Quotation(q.optString("QuotationType"));
                    JSONArray channelArray = q.optJSONArray("Channels");
                    for (int k = 0; channelArray != null && k < channelArray.length(); k++) {
                        quotation.channels.add(new PayChannel(scalars(channelArray.getJSONObject(k),
                                        new HashMap<String, String>(quotationValues))));
                    }
                    method.quotations.add(quotation);
                }
                methods.add(method);
            }
        } catch (JSONException e) {
            methods.clear();
        }
        return methods;
    }

    /** Every channel of payConf as a flat JSON object: the goods list. */
    public static List<JSONObject> getAllChannels(String payConf) {
        List<JSONObject> channels = new ArrayList<JSONObject>();
        for (PayChannel channel : channelsOf(payConf)) {
            channels.add(channel.toJson());
        }
        return channels;
    }

    /** The channels matching goodsParam, each as flat JSON text; empty when goodsParam is not JSON. */
    public static List<String> getGoodsChannels(String payConf, String goodsParam) {
        List<String> channels = new ArrayList<String>();
        try {
            JSONObject goods = new JSONObject(goodsParam);
            for (PayChannel channel : channelsOf(payConf)) {
                if (channel.matches(goods)) {
                    channels.add(channel.toJson().toString());
                }
            }
        } catch (JSONException e) {
            channels.clear();
        }
        return channels;
    }

    private static List<PayChannel> channelsOf(String payConf) {
        List<PayChannel> channels = new ArrayList<PayChannel>();
        for (PayMethod method : parse(payConf)) {
            for (Quotation quotation : method.quotations) {
                channels.addAll(quotation.channels);
            }
        }
        return channels;
    }

    /** Adds the non-container values of json to into, as text. */
    private static Map<String, String> scalars(JSONObject json, Map<String, String> into) {
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = json.opt(key);
            if (!(value instanceof JSONObject) && !(value instanceof JSONArray) && value != JSONObject.NULL) {
                into.put(key, String.valueOf(value));
            }
        }
        return into;
    }
}
