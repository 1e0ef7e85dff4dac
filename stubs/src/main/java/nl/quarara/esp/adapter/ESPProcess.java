/*
 * Stand-in for the in-house ESP UI framework (nl.quarara.esp), which can't be had here.
 * A process: adapters that work together, each with page id "<class name>@<process id>".
 * A subclass has a no-argument constructor naming its first adapter; its class name is the
 * process's start page: the host creates the process and that adapter, with the adapter's
 * (ESPProcess, DataObject) constructor.
 */
package nl.quarara.esp.adapter;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class ESPProcess implements Serializable {
  private static final long serialVersionUID = 1L;
  private static final AtomicInteger NEXT = new AtomicInteger();
  private final int processId = NEXT.incrementAndGet();
  private final Class<? extends Adapter> startAdapter;

  protected ESPProcess(Class<? extends Adapter> startAdapter) { this.startAdapter = startAdapter; }

  public int getProcessId() { return processId; }
  public Class<? extends Adapter> getStartAdapter() { return startAdapter; }
  public String getAdapterPageName(String adapterClassName) { return adapterClassName + "@" + processId; }
}
