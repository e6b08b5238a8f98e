package com.letv.adlib.model.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.letv.adlib.model.ad.tv.PosterAdItem;
import com.letv.adlib.model.ad.types.TVAdZoneType;
import com.letv.adlib.model.request.SimpleAdReqParams;
import com.letv.adlib.model.video.ClientInfo;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

import stubs.StubServer;

/** The ad SDK fetches its VAST JSON and parses the stand-in ad service's reply (no ads) to an empty list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class AdServiceTest {

    private static StubServer sServer;

    @BeforeClass
    public static void startServer() throws Exception {
        File data = Files.createTempDirectory("stub-data").toFile();
        // Host folder, then request path, matching the endpoint set below.
        File reply = new File(data, "127.0.0.1/s");
        reply.getParentFile().mkdirs();
        // The source path is relative, so the test must run from the folder that holds stubs/data;
        // the copy goes into a new temp folder, so the target never already exists.
        Files.copy(Paths.get("stubs/data/ark.letv.com/s"), reply.toPath());
        sServer = new StubServer(data);
        sServer.start(80);
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop();
    }

    @Test
    public void standInReplyParsesToNoAds() throws Exception {
        SimpleAdReqParams params = new SimpleAdReqParams();
        params.clientInfo = new ClientInfo();
        params.clientInfo.deviceType = "tv";
        params.clientInfo.userUniqueId = "device-1";
        // The zone goes in as its string value, "poster".
        params.azType = TVAdZoneType.POSTER.value();
        // The stand-in ad service's reply, asked for at this machine's address whatever /etc/hosts holds.
        params.apiEndpoint = "http://127.0.0.1/s";

        // Returns the parsed list directly, so the assertions need no waiting.
        ArrayList<PosterAdItem> ads = new AppAdDataService<PosterAdItem>().getAdData(params, new TVPosterAdService());

        assertNotNull(ads);
        assertEquals(0, ads.size());
    }
}
