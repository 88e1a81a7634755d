package com.v2ray.ang.ui;

import app.subscription.AccountSync;
import app.subscription.DelayCalculator;

import standin.account.AccountService;
import standin.keystore.AndroidKeyStoreProvider;
import standin.vpn.Locations;

/** The stand-in services a device would reach, and the direct source it holds, as the start sets them up. */
public final class StandIns implements AutoCloseable {
    public final AccountService account;
    public final Locations locations;

    public StandIns() throws Exception {
        AndroidKeyStoreProvider.install();
        account = AccountService.start();
        locations = Locations.start();
        // Route cool-downs are process state; each test is a new start of the app.
        AccountSync.clearRouteCooldowns();
        AccountSync.putPref("directSource", DelayCalculator.Companion.getDefaultInstance().encrypt(Locations.URL, "direct-source"));
    }

    @Override
    public void close() {
        account.stop();
        locations.stop();
        AndroidKeyStoreProvider.uninstall();
    }
}
