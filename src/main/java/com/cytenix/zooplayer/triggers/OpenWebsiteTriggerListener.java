package com.cytenix.zooplayer.triggers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public class OpenWebsiteTriggerListener implements ITriggerListener
{

	private Activity parentActivity;

	public OpenWebsiteTriggerListener(Activity parentActivity)
	{
		this.parentActivity = parentActivity;
	}

	@Override
	public void processTrigger(TriggerEvent trigger)
	{
		// The input is taken as-is; a missing scheme is patched below, anything else is passed to
		// the browser unchanged.
		Uri websiteUri = Uri.parse(trigger.getTriggerInput());
		
		// If the user forgets the "http://"
		if(websiteUri.getScheme() == null || websiteUri.getScheme().isEmpty())
			websiteUri = Uri.parse("http://" + trigger.getTriggerInput());
		
		
		// Starting the intent from the activity keeps the browser in that activity's task. An
		// address that no installed app handles is dropped.
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, websiteUri);
		try
		{
			parentActivity.startActivity(browserIntent);
		}
		catch (ActivityNotFoundException e)
		{
			Log.d("zooplayer", e.toString());
		}
	}
}
