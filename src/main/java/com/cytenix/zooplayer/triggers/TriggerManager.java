/*
 * Maps each trigger name to a list of listeners and, for each event in an array, calls every
 * listener registered under that event's name in registration order. Adding ignores a null
 * listener, a null or empty name, and a listener already under that name; removing ignores the
 * same invalid input.
 */
package com.cytenix.zooplayer.triggers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TriggerManager implements ITriggerManager
{
	private Map<String, List<ITriggerListener>> _registeredTriggerListeners;
	public TriggerManager()
	{
		_registeredTriggerListeners = new HashMap<String, List<ITriggerListener>>();
	}
	
	@Override
	public void addTriggerListener(String triggerName, ITriggerListener listener)
	{
		if(listener == null || triggerName == null || triggerName.isEmpty())
			return;
		
		List<ITriggerListener> triggerListeners = _registeredTriggerListeners.get(triggerName);
		if(triggerListeners == null)
		{
			triggerListeners = new ArrayList<ITriggerListener>();
		}
		
		if(!triggerListeners.contains(listener))
		{
			triggerListeners.add(listener);
			// Storing the list registers a newly created one; for an existing list it replaces the
			// entry with itself.
			_registeredTriggerListeners.put(triggerName, triggerListeners);
		}
	}

	@Override
	public void removeTriggerListener(String triggerName,
			ITriggerListener listener)
	{
		if(listener == null || triggerName == null || triggerName.isEmpty())
			return;
		
		if(_registeredTriggerListeners.get(triggerName) != null)
			_registeredTriggerListeners.get(triggerName).remove(listener);
	}

	@Override
	public void processTriggers(TriggerEvent[] triggers)
	{
		if(triggers == null)
			return;
		
		for(int i = 0; i < triggers.length; i++)
		{
			List<ITriggerListener> triggerListeners = _registeredTriggerListeners.get(triggers[i].getTriggerName());
			
			if(triggerListeners != null)
			{
				for(ITriggerListener triggerListener : triggerListeners)
				{
					// Listeners run synchronously, so an exception from one skips the remaining
					// listeners and events.
					triggerListener.processTrigger(triggers[i]);
				}
			}
		}
	}
}
