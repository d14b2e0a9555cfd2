package com.pa.calllog.tracker.ads;

import android.app.Activity;

public interface AdContracts {

    interface AdController {
        void loadAds(AdStateListener listener);

        void destroy(Activity activity);

        /**
         * The remove-ads purchase.
         */
        void startPurchase(Activity activity);
    }

    interface AdStateListener {
        /**
         * @param blocked true when the user bought the removal of ads
         */
        void onAdBlocked(boolean blocked);

        void onAdHidden();
    }
}
