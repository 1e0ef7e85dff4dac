/*
 * Sorts detail wrappers ascending by their execution sequence number, so 10 comes before 20.
 */
package nl.quarara.dwh.adapters;

import java.io.Serializable;
import java.util.Comparator;

import nl.quarara.dwh.adapters.ScheduleDetailPanel.ScheduleDetailWrapper;

/**
 * Orders schedule detail rows by their sequence number for execution.
 */
public class ScheduleDetailComparator implements Comparator<ScheduleDetailWrapper>, Serializable
{
	private static final long serialVersionUID = 6019736584926542317L;

	public int compare(ScheduleDetailWrapper w1, ScheduleDetailWrapper w2)
	{
		try
		{
			return Integer.compare(w1.getSeqNrForExecution(), w2.getSeqNrForExecution());
		}
		catch (Exception e)
		{
			// If either number cannot be read, the pair compares as equal, so the sort goes on
			// instead of failing.
			return 0;
		}
	}
}
