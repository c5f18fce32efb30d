package com.calmemex.toymail.cloudapps.billing;

import java.util.Arrays;
import java.util.List;

/**
 * The Google Play subscription products of the cloud service.
 */
public class SubscriptionProducts {

    public static final String MONTHLY = "com.calmemex.chat.subscription.monthly";
    public static final String ANNUAL = "com.calmemex.chat.subscription.annual";

    public static List<String> productIds() {
        return Arrays.asList(MONTHLY, ANNUAL);
    }
}
