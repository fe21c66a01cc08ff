package com.garrotor.capi;

interface StatusListener {
    /**
     * Distinct bits, so flags combine with OR. For example, FLAG_FIRST | FLAG_THIRD is 5.
     */
    int FLAG_FIRST = 1;
    int FLAG_SECOND = 1 << 1;
    int FLAG_THIRD = 1 << 2;
    int FLAG_FOURTH = 1 << 3;
    int FLAG_FIFTH = 1 << 4;

    void onStatus(int flag);
}
