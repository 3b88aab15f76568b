/*
 * Runnable that calls AdsManager.requestAds with the manager and whatever load listener the
 * manager holds when run.
 */
package com.dorlelor.adsdk;

/**
 * The delayed start of {@link AdsManager#requestAds(AdsManager, AdsLoadListener)}.
 */
class RequestAdsTask implements Runnable {
    private final AdsManager manager;

    RequestAdsTask(AdsManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        AdsManager.requestAds(manager, manager.loadListener);
    }
}
