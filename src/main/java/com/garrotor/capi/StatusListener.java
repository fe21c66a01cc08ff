package com.garrotor.capi;

interface StatusListener {
    /**
     * Distinct bits, so flags combine with OR. For example, FLAG_REREGISTER | FLAG_RETRY is 5.
     */
    int FLAG_REREGISTER = 1;
    int FLAG_REFRESH_HIERARCHY = 1 << 1;
    int FLAG_RETRY = 1 << 2;
    int FLAG_FOURTH = 1 << 3;
    int FLAG_UPDATE_CONFIG = 1 << 4;

    void onStatus(int flag);
}
