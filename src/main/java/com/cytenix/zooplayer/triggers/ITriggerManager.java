/*
 * Registers listeners per trigger name, then dispatches each event to the listeners registered
 * under its name.
 */
package com.cytenix.zooplayer.triggers;

public interface ITriggerManager
{
	public void addTriggerListener(String triggerName, ITriggerListener listener);
	public void removeTriggerListener(String triggerName, ITriggerListener listener);
	public void processTriggers(TriggerEvent[] triggers);
}
