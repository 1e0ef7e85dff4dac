package nl.quarara.dwh.ui;

import nl.quarara.dwh.ScheduleHeaderStateEnum;
import nl.quarara.esp.util.Transformer;

/**
 * Shows a schedule state code ("", B, R, E) as its translated description.
 */
public class ScheduleHeaderStateTransformer implements Transformer
{
	private static final long serialVersionUID = -2741046920528133735L;

	public Object transform(Object object)
	{
		String code = object == null ? "" : ((String)object).trim();
		String value = ScheduleHeaderStateEnum.getValue(code);
		return value == null ? code : value;
	}
}
