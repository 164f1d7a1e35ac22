package com.dalsaria.abaker.start;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalsaria.abaker.AppTestBase;
import com.dalsaria.abaker.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

import host.AppHost;
import pl.telleria.multikiosk.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartJobTest extends AppTestBase {

    @Test
    public void startShowsOnboardingThenTheServersShelves() {
        MainActivity main = startApp();
        ViewGroup shelves = main.findViewById(R.id.ll_place_holder);
        assertEquals(2, shelves.getChildCount());
    }

    /** The device has no network (every connection is refused) and no shelf was cached before. */
    @Test
    public void withoutAShelfTheSplashShowsItsDialogAndOkCloses() {
        ProxySelector network = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) { }
        });
        try {
            StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
            AppHost.waitUntil("the dialog", () -> ShadowDialog.getLatestDialog() != null
                    && ShadowDialog.getLatestDialog().isShowing());
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(start.getString(R.string.start_activity_empty_multi_shelf),
                    ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppHost.idle(100);
            assertTrue(start.isFinishing());
        } finally {
            ProxySelector.setDefault(network);
        }
    }
}
