// STAND-IN for the company's install-referrer library (com.qupworld.lib.library.QUpReferrer), which is
// not served: it keeps what an install referral link carried in the app's preferences ("QUpReferrer").
// A referral arrives through setReferrer (what the install referrer receiver would call).
package com.qupworld.lib.library;

import android.content.Context;
import android.content.SharedPreferences;

public final class QUpReferrer {
    private static final String FILE = "QUpReferrer";

    private QUpReferrer() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /** Keeps a referral: its token, a sign-in token, the car id and the source it came from. */
    public static void setReferrer(Context context, String referralToken, String signInToken, String carId, String source) {
        prefs(context).edit().putString("referralToken", referralToken).putString("token", signInToken)
                .putString("carId", carId).putString("source", source).apply();
    }

    /** [referral token, sign-in token, car id]; each null when absent. */
    public static String[] getReferrerData(Context context) {
        SharedPreferences p = prefs(context);
        return new String[]{p.getString("referralToken", null), p.getString("token", null), p.getString("carId", null)};
    }

    public static void savePhone(Context context, String number, String country) {
        prefs(context).edit().putString("number", number).putString("country", country).apply();
    }

    /** Drops the referral (the source it came from stays). */
    public static void clearReferrer(Context context) {
        prefs(context).edit().remove("referralToken").remove("token").remove("carId").remove("number").remove("country").apply();
    }

    /** Where the install came from; null when no referral was seen. */
    public static String getSource(Context context) {
        return prefs(context).getString("source", null);
    }
}
