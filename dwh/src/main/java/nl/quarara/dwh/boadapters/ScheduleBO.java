/*
 * Returns the schedule headers linked to the given schedule, found by a cron value made of a link
 * marker followed by that schedule's id, via a cacheable query.
 */
package nl.quarara.dwh.boadapters;

import java.util.Collection;

import nl.quarara.dwh.db.ScheduleHeader;
import nl.quarara.dwh.db.ScheduleHeaderManagerFactory;
import nl.quarara.jsql.Query;
import nl.quarara.jsql.QueryFactory;

public abstract class ScheduleBO extends BOAdapter
{
  public static Collection<?> getConnectedScheduleHeaders(ScheduleHeader scheduleHeader) throws Exception
  {
    Query query = QueryFactory.create(ScheduleHeader.class, "cron='#@#LINKED_TO#@#" + scheduleHeader.getScheduleId() + "'");
    query.setCacheable(true);
    return ScheduleHeaderManagerFactory.getInstance().getCollection(query);
  }
}
