package com.dorlelor.adsdk;

/**
 * The delayed start of {@link AdsManager#requestAds(AdsManager, AdsLoadListener)}.
 */
class a implements Runnable {
    private final AdsManager manager;

    a(AdsManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        AdsManager.requestAds(manager, manager.loadListener);
    }
}
