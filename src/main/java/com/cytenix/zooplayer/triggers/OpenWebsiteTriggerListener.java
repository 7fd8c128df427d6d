package com.cytenix.zooplayer.triggers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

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
		
		
		// Starting the intent from the activity keeps the browser in that activity's task.
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, websiteUri);
		parentActivity.startActivity(browserIntent);
	}
}
