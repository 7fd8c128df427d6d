/*
 * Callback that receives each TriggerEvent dispatched to it by trigger name.
 */
package com.cytenix.zooplayer.triggers;

public interface ITriggerListener
{
	public void processTrigger(TriggerEvent trigger);
}
