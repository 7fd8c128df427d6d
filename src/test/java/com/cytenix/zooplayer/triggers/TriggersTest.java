package com.cytenix.zooplayer.triggers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** TriggerManager's routing rules and OpenWebsiteTriggerListener's two branches. */
@RunWith(RobolectricTestRunner.class)
public class TriggersTest
{
	/**
	 * A new list for each test, since JUnit makes a new instance per test.
	 */
	private final List<String> received = new ArrayList<String>();
	private final ITriggerListener first = trigger -> received.add("first " + trigger.getTriggerInput());
	private final ITriggerListener second = trigger -> received.add("second " + trigger.getTriggerInput());

	@Test
	public void triggersReachEachListenerOfTheirExactNameOnce()
	{
		TriggerManager manager = new TriggerManager();
		manager.addTriggerListener("goal", first);
		manager.addTriggerListener("goal", first);
		manager.addTriggerListener("goal", second);
		manager.addTriggerListener("point", second);
		// A null array is accepted and delivers nothing.
		manager.processTriggers(null);
		// "Goal" differs in case and "wide" has no listener, so neither is delivered; delivery
		// follows the event order, then the order of registration.
		manager.processTriggers(new TriggerEvent[] {new TriggerEvent("goal", "1"), new TriggerEvent("Goal", "2"),
				new TriggerEvent("wide", "3"), new TriggerEvent("point", "4")});
		assertEquals(List.of("first 1", "second 1", "second 4"), received);
	}

	@Test
	public void aRemovedListenerNoLongerReceivesItsName()
	{
		TriggerManager manager = new TriggerManager();
		manager.addTriggerListener("goal", first);
		manager.addTriggerListener("point", first);
		// Removal applies only to the named trigger; the listener still receives "point".
		manager.removeTriggerListener("goal", first);
		manager.processTriggers(new TriggerEvent[] {new TriggerEvent("goal", "1"), new TriggerEvent("point", "2")});
		assertEquals(List.of("first 2"), received);
	}

	@Test
	public void openWebsiteAddsHttpOnlyWhenTheAddressHasNoScheme()
	{
		// A plain Activity is enough, since the listener only needs something that can start
		// activities.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		OpenWebsiteTriggerListener listener = new OpenWebsiteTriggerListener(activity);
		listener.processTrigger(new TriggerEvent("openWebsite", "www.example.com"));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://www.example.com", intent.getDataString());
		listener.processTrigger(new TriggerEvent("openWebsite", "https://example.com/live"));
		assertEquals("https://example.com/live", shadowOf(activity).getNextStartedActivity().getDataString());
	}
}
