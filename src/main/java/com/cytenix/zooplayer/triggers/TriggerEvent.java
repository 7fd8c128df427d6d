/*
 * Mutable pair of a name, used by the manager to pick listeners, and an input string each listener
 * interprets itself.
 */
package com.cytenix.zooplayer.triggers;

public class TriggerEvent
{

	/**
	 * Neither value is checked here; a null name matches no listeners when dispatched.
	 */
	public TriggerEvent(String triggerName, String triggerInput)
	{
		this.triggerName = triggerName;
		this.triggerInput = triggerInput;
	}

	private String triggerName;
	private String triggerInput;

	public String getTriggerName()
	{
		return triggerName;
	}

	public void setTriggerName(String triggerName)
	{
		this.triggerName = triggerName;
	}

	public String getTriggerInput()
	{
		return triggerInput;
	}

	public void setTriggerInput(String triggerInput)
	{
		this.triggerInput = triggerInput;
	}

}
