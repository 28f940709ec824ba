/*
 * Runs each test against a new ProvincialPlatform server and module, which setUp authorises as
 * app1 and u1 with token t1. Each test checks the last value passed to a shared callback.
 * Successes are maps whose "data" holds the notes as a JSON string, and failures are maps with
 * errorCode, errorMsg and errorData. The expected codes come from both LocationOpenApi and the
 * server.
 */
package com.norbenia.xjzc.provincialapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONException;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.hdgq.locationlib.LocationOpenApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import platform.ProvincialPlatform;

@RunWith(RobolectricTestRunner.class)
public class ProvincialModuleTest {
    /**
     * Expected data is compared as exact text, so key order and the printed form of each number
     * must match.
     */
    private static final String TWO = "[{\"shippingNoteNumber\":\"N1\"},{\"shippingNoteNumber\":\"N2\"}]";
    private static final String N2 = "[{\"shippingNoteNumber\":\"N2\"}]";
    private static final String TWO_AT_START = "[{\"latitude\":43.8,\"longitude\":87.6,\"shippingNoteNumber\":\"N1\"},"
            + "{\"latitude\":43.8,\"longitude\":87.6,\"shippingNoteNumber\":\"N2\"}]";

    private final List<Object> got = new ArrayList<>();
    /**
     * Only the first callback argument is kept; got gains one entry per answered call, including
     * the auth in setUp.
     */
    private final Callback callback = args -> got.add(args[0]);
    private ProvincialPlatform platform;
    private ProvincialModule module;

    @Before
    public void setUp() throws Exception {
        platform = ProvincialApiExample.startPlatform("app1", "s3cret");
        module = (ProvincialModule) new ProvincialPackage()
                .createNativeModules(new ReactApplicationContext(RuntimeEnvironment.getApplication())).get(0);
        // This auth sets LocationOpenApi's kept uniqueId to u1 and registers t1 for u1 on the
        // server, and the later calls in every test depend on both.
        module.ProvincialAuth("app1", "s3cret", "t1", "u1", callback);
    }

    @After
    public void tearDown() {
        platform.stop();
    }

    private void startTwo() {
        // The position is set first because start locates and, with no fix, would answer
        // NO_POSITION.
        ProvincialApiExample.position(87.6, 43.8);
        module.ProvincialStart("app1", "s3cret", TWO, callback);
    }

    private ReadableMap last() {
        return (ReadableMap) got.get(got.size() - 1);
    }

    @Test
    public void authAnswersTheRunningAndPausedNotes() {
        startTwo();
        module.ProvincialPause("app1", "s3cret", "t1", N2, callback);
        module.ProvincialAuth("app1", "s3cret", "t1", "u1", callback);
        // N1 is running and N2 is paused, and auth answers every note not stopped; both still show
        // the start position, because pause sends no fix and the server keeps positions unchanged
        // on pause.
        assertEquals(TWO_AT_START, last().getString("data"));
    }

    @Test
    public void startPutsTheDevicePositionOnEachNote() {
        startTwo();
        assertEquals(TWO_AT_START, last().getString("data"));
    }

    @Test
    public void sendRecordsTheNewPosition() {
        startTwo();
        ProvincialApiExample.position(88.5, 44.25);
        module.ProvincialSend("app1", "s3cret", TWO, callback);
        // send locates again and the server stores the new fix, so both notes come back at 88.5,
        // 44.25.
        assertEquals(TWO_AT_START.replace("87.6", "88.5").replace("43.8", "44.25"), last().getString("data"));
    }

    @Test
    public void pauseAnswersThePausedNotes() {
        startTwo();
        // The notes sent here carry no position, yet the answer shows the ones stored at start,
        // because the server keeps them on pause.
        module.ProvincialPause("app1", "s3cret", "t1", TWO, callback);
        assertEquals(TWO_AT_START, last().getString("data"));
    }

    @Test
    public void restartAnswersTheRunningNotes() {
        startTwo();
        module.ProvincialPause("app1", "s3cret", "t1", TWO, callback);
        // restart also sends no position, so the answer again shows the positions stored at start.
        module.ProvincialRestart("app1", "s3cret", "t1", TWO, callback);
        assertEquals(TWO_AT_START, last().getString("data"));
    }

    @Test
    public void stopEndsTheNotes() {
        startTwo();
        module.ProvincialStop("app1", "s3cret", TWO, callback);
        assertEquals(TWO_AT_START, last().getString("data"));
        module.ProvincialAuth("app1", "s3cret", "t1", "u1", callback);
        // After stop no note is left unstopped, and the test expects a plain string instead of a
        // map when auth's data is empty.
        assertEquals("shippingNoteInfos为空！sdk授权调用成功", got.get(got.size() - 1));
    }

    @Test
    public void refusesAWrongSecretOrAnotherAccessToken() {
        module.ProvincialAuth("app1", "wrong", "t1", "u1", callback);
        // The server refuses with code "1"; a refused auth keeps the earlier token and uniqueId,
        // so startTwo below still succeeds.
        assertEquals("1", last().getString("errorCode"));
        assertTrue(last().getString("errorMsg").startsWith("refused"));
        startTwo();
        // t2 differs from the t1 the server recorded for u1, so the call is refused even with the
        // right appId and secret.
        module.ProvincialPause("app1", "s3cret", "t2", TWO, callback);
        assertEquals("1", last().getString("errorCode"));
    }

    @Test
    public void sendFailsForNotesNotRunningOrWithNoPosition() {
        module.ProvincialSend("app1", "s3cret", TWO, callback);
        // The test expects no known position at this point, so send stops at NO_POSITION without
        // reaching the server.
        assertEquals(LocationOpenApi.NO_POSITION, last().getString("errorCode"));
        startTwo();
        module.ProvincialPause("app1", "s3cret", "t1", N2, callback);
        module.ProvincialSend("app1", "s3cret", TWO, callback);
        // With N2 paused, the server lets send through only for running notes, so it answers "2"
        // and names the first note it rejects.
        assertEquals("2", last().getString("errorCode"));
        assertEquals("note N2 cannot send", last().getString("errorMsg"));
        // errorData lists only the rejected note, with the position send attached before posting.
        assertEquals("[{\"latitude\":43.8,\"longitude\":87.6,\"shippingNoteNumber\":\"N2\"}]", last().getString("errorData"));
    }

    @Test
    public void shippingNotesThatAreNotJsonThrowBeforeAnyCallback() {
        got.clear();
        // The test requires the parse error to leave the module before any callback runs.
        assertThrows(JSONException.class, () -> module.ProvincialStart("app1", "s3cret", "not json", callback));
        assertTrue(got.isEmpty());
    }
}
