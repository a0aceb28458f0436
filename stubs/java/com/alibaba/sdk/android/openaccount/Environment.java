/**
 * Stand-in for the OpenAccount SDK's Environment (not the real SDK): the server environment the
 * app names when it starts its login adaptor. Only ONLINE is used.
 */
package com.alibaba.sdk.android.openaccount;

public enum Environment {
    ONLINE
}
