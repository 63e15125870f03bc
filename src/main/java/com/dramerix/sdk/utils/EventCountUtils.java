/*
 * Sends analytics to Adjust and to Facebook app events. count copies each entry of one JSON
 * object, as a string, into a Bundle for Facebook and into the Adjust event's callback parameters.
 * The purchase and registration helpers log Facebook's standard events. Each Facebook call builds
 * a new logger from ToolUtil's context, so ToolUtil.init must have run first.
 */
package com.dramerix.sdk.utils;

import android.os.Bundle;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;

import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Iterator;

/**
 * 统计: Adjust events and Facebook app events
 */
public class EventCountUtils {

    /**
     * @param event    the Facebook app event's name
     * @param adjustId the Adjust event's token
     * @param params   a JSON object, the parameters of both
     */
    public static void count(String event, String adjustId, String params) {
        Bundle bundle = new Bundle();
        // An empty token skips Adjust while the Facebook event is still logged; an empty event
        // name skips Facebook the same way.
        AdjustEvent adjustEvent = TextUtils.isEmpty(adjustId) ? null : new AdjustEvent(adjustId);
        try {
            JSONObject json = new JSONObject(TextUtils.isEmpty(params) ? "{}" : params);
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                bundle.putString(key, json.getString(key));
                if (adjustEvent != null) adjustEvent.addCallbackParameter(key, json.getString(key));
            }
        } catch (Exception e) {
            // Bad params are only logged: entries read before the error stay and both events are
            // still sent, so a non-JSON string sends them with no parameters.
            LogUtil.e("count params error: " + params);
        }
        if (adjustEvent != null) Adjust.trackEvent(adjustEvent);
        if (!TextUtils.isEmpty(event)) logger().logEvent(event, bundle);
    }

    public static void paySuccess(String amount, String currencyCode, String orderId) {
        Bundle bundle = new Bundle();
        bundle.putString("order_id", orderId);
        // A non-numeric amount or an unknown currency code throws here, and nothing catches it.
        logger().logPurchase(new BigDecimal(amount), Currency.getInstance(currencyCode), bundle);
    }

    public static void registerSuccess(String uid) {
        Bundle bundle = new Bundle();
        bundle.putString("uid", uid);
        logger().logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION, bundle);
    }

    private static AppEventsLogger logger() {
        return AppEventsLogger.newLogger(ToolUtil.getContext());
    }
}
