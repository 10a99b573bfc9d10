package com.galvirix.noibo;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsWithQuiriWifiOnItsBridge() throws Exception {
        assertTrue(Start.launch().getBridge().getPlugin("QuiriWifi").getInstance() instanceof QuiriWifiPlugin);
    }
}
