/*
 * Checks what the app takes from the test server AppDriver.SERVER: the version that triggers the
 * update dialog, the ad address and the publisher. It also checks the defaults kept when the
 * server cannot be reached. Each test starts the app, waits for the server's answer to arrive,
 * then checks the dialog, storage and web view. reset() puts the server's version back and
 * restores the socket factory so later tests reach the server again.
 */
package com.prilelix.bimaru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServerTest {

    @After
    public void reset() {
        AppDriver.SERVER.version = BuildConfig.VERSION_CODE;
        // Puts back the server's socket factory, undoing the swap made in
        // withoutTheServerTheDefaultsStay.
        HttpsURLConnection.setDefaultSSLSocketFactory(AppDriver.SERVER.clientSocketFactory());
    }

    private static AlertDialog updateDialog(AppDriver driver) {
        return driver.alert(R.string.update);
    }

    @Test
    public void aNewerVersionOnTheServerOffersTheStorePage() {
        // One above the build's version makes the server report an update.
        AppDriver.SERVER.version = BuildConfig.VERSION_CODE + 1;
        AppDriver driver = AppDriver.start();
        // The update check answers in the background, so the test waits up to 10 s for the dialog.
        driver.waitFor(() -> updateDialog(driver) != null, 10000);
        driver.press(updateDialog(driver), AlertDialog.BUTTON_POSITIVE);
        Intent intent = shadowOf(driver.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(driver.app.getString(R.string.packageName), intent.getDataString());
        driver.stop();

        AppDriver.SERVER.version = BuildConfig.VERSION_CODE;
        AppDriver same = AppDriver.start();
        // With equal versions, waits for storage to hold the server's version, then runs 500 ms
        // more so a late dialog would have shown.
        same.waitFor(() -> same.app.storage.version == BuildConfig.VERSION_CODE, 10000);
        same.run(500);
        assertEquals(null, updateDialog(same));
        same.stop();
    }

    @Test
    public void theInternalAdLoadsThePageTheServerNames() {
        AppDriver driver = AppDriver.start();
        driver.waitFor(() -> driver.app.webview != null && shadowOf(driver.app.webview).getLastLoadedUrl() != null, 10000);
        // The ad address comes from the server, and the web view loads exactly that address.
        assertEquals(AppDriver.SERVER.url() + "/ad/0.0", driver.app.storage.adUrl);
        assertEquals(driver.app.storage.adUrl, shadowOf(driver.app.webview).getLastLoadedUrl());
        assertTrue(driver.app.storage.publisher.startsWith(AppDriver.SERVER.url()));
        driver.stop();
    }

    @Test
    public void withoutTheServerTheDefaultsStay() {
        // The server would offer an update here, so the missing dialog shows the server was not
        // reached.
        AppDriver.SERVER.version = BuildConfig.VERSION_CODE + 1;
        // the certificate is no longer trusted: no connection to the server gets through
        HttpsURLConnection.setDefaultSSLSocketFactory((SSLSocketFactory) SSLSocketFactory.getDefault());
        AppDriver driver = AppDriver.start();
        driver.waitFor(() -> driver.app.webview != null && shadowOf(driver.app.webview).getLastLoadedUrl() != null, 10000);
        driver.run(1000);
        assertEquals(driver.app.storage.getDefaultAdURL(), shadowOf(driver.app.webview).getLastLoadedUrl());
        assertEquals(driver.app.storage.getDefaultPublisher(), driver.app.storage.publisher);
        // A storage.version of -1 marks that no version arrived.
        assertEquals(-1, driver.app.storage.version);
        assertFalse(updateDialog(driver) != null);
        driver.stop();
    }
}
