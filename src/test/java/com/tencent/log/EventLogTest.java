/*
 * Robolectric tests that drive ServerLog and FirebaseLog, then check what reaches a local
 * LogServer and the FirebaseAnalytics event list. Each test starts from the activity built in
 * start. That method sets AdApi's uid and gameId before AdApi.init, and those values come back as
 * event_submitter and event_app. The received helper blocks on the server until an event with a
 * given name has arrived and returns it parsed, so the assertions read fields of the JSON the
 * server actually got.
 */
package com.tencent.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.tencent.log.firebase.FirebaseLog;
import com.tencent.log.server.ServerLog;
import com.tencent.sdk.AdApi;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;

import logserver.LogServer;

@RunWith(RobolectricTestRunner.class)
public class EventLogTest {
    private Activity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdApi.uid = "player-7";
        AdApi.gameId = "1001";
        AdApi.init(activity);
    }

    private static JSONObject received(LogServer server, String eventName) throws Exception {
        // await is matched against the raw event text. The pattern only hits when the sender
        // writes "event_name":"name" with no spaces around the colon. A false result fails with
        // the event name as its message.
        assertTrue(eventName, server.await("\"event_name\":\"" + eventName + "\""));
        // The first event with that name wins. The AssertionError covers text that matched await
        // but held no JSON event_name equal to the name.
        for (String event : server.events) {
            JSONObject json = new JSONObject(event);
            if (json.getString("event_name").equals(eventName)) return json;
        }
        throw new AssertionError(eventName);
    }

    @Test
    public void eachFormOfServerLogReachesTheServer() throws Exception {
        LogServer server = new LogServer(activity);
        try {
            HashMap<String, Object> remark = new HashMap<>();
            remark.put("score", "10");
            // Three calls give three shapes: the name only, the name with a map, and the name with
            // a plain remark string.
            ServerLog.getInstance().sendLog(activity, "level_start");
            ServerLog.getInstance().sendLog(activity, "level_end", remark);
            ServerLog.getInstance().sendLogRemark(activity, "feedback", "fine");

            JSONObject start = received(server, "level_start");
            assertEquals("1001", start.getString("event_app"));
            assertEquals("player-7", start.getString("event_submitter"));
            // With no remark given, the event name itself is sent as event_remark.
            assertEquals("level_start", start.getString("event_remark"));
            assertEquals("1.0.0", start.getString("event_version"));
            // A map remark arrives as a nested object, so {"score":"10"} is read back with
            // getJSONObject.
            assertEquals("10", received(server, "level_end").getJSONObject("event_remark").getString("score"));
            JSONObject feedback = received(server, "feedback");
            // sendLogRemark events carry the game id under app_id, not event_app.
            assertEquals("1001", feedback.getString("app_id"));
            assertEquals("fine", feedback.getString("event_remark"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void eventThatFailsIsKeptAndSentWithTheNextOne() throws Exception {
        SharedPreferences store = activity.getSharedPreferences("server_log_file", Context.MODE_PRIVATE);
        ServerLog.getInstance().sendLog(activity, "offline_event");
        // No LogServer exists yet, so the send fails and the event is written into the
        // server_log_key string. The loop polls up to 100 times at 100 ms, about ten seconds,
        // because that write does not happen on the test thread.
        for (int i = 0; i < 100 && !store.getString("server_log_key", "").contains("offline_event"); i++) {
            Thread.sleep(100);
        }
        assertTrue(store.getString("server_log_key", "").contains("offline_event"));

        LogServer server = new LogServer(activity);
        try {
            // Sending one new event with the server up also carries the stored one, and both must
            // arrive.
            ServerLog.getInstance().sendLog(activity, "online_event");
            received(server, "offline_event");
            received(server, "online_event");
            // Once it has been resent, the stored event is gone from the preferences, so it is not
            // sent again.
            assertFalse(store.getString("server_log_key", "").contains("offline_event"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void firebaseLogSendsParamsUntilSwitchedOff() {
        List<FirebaseAnalytics.Event> events = FirebaseAnalytics.getInstance(activity).events;
        HashMap<String, Object> params = new HashMap<>();
        params.put("level", "3");
        FirebaseLog.getInstance().sendCommonLog("level_up", params);
        // The list is read with no looper idling, so sendCommonLog must add the event on the
        // calling thread.
        FirebaseAnalytics.Event last = events.get(events.size() - 1);
        assertEquals("level_up", last.name);
        assertEquals("3", last.params.getString("level"));

        // Once the switch is off, a further sendCommonLog adds nothing, which the unchanged list
        // size shows.
        FirebaseLog.getInstance().firebaseSwitch(false);
        int count = events.size();
        FirebaseLog.getInstance().sendCommonLog("level_up", params);
        assertEquals(count, events.size());
    }
}
