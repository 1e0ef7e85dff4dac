/*
 * Creates, edits and deletes schedule headers for the maintenance panel and keeps their
 * QuartzHelper jobs in step. The create screen asks only for a description; the new header gets
 * the next id, an empty cron and an empty state, and a job is added. The update screen adds tabs
 * for the three detail panels ("D", "F", "T") and a scheduling tab, where a checkbox chooses
 * between a cron panel and a reference to another schedule. getScreenForUpdate must run before
 * getUpdatedObject, because it creates the detail panels and the grid that getUpdatedObject and
 * LinkToListener use.
 */
package nl.quarara.dwh.adapters;

import com.ibm.as400.access.AS400;

import nl.quarara.dwh.db.ScheduleDetailManagerFactory;
import nl.quarara.dwh.db.ScheduleHeader;
import nl.quarara.dwh.db.ScheduleHeaderDataBean;
import nl.quarara.dwh.db.ScheduleHeaderManager;
import nl.quarara.dwh.db.ScheduleHeaderManagerFactory;
import nl.quarara.dwh.db.VariableValueManagerFactory;
import nl.quarara.esp.event.EventListener;
import nl.quarara.esp.layout.ESPGridLayout;
import nl.quarara.esp.layout.ESPGridLayoutConstraints;
import nl.quarara.esp.uiobjects.CheckBox;
import nl.quarara.esp.uiobjects.CronSchedulePanel;
import nl.quarara.esp.uiobjects.Field;
import nl.quarara.esp.uiobjects.Panel;
import nl.quarara.esp.uiobjects.Tab;
import nl.quarara.esp.uiobjects.TabbedPanel;
import nl.quarara.esp.uiobjects.UIObject;
import nl.quarara.esp.util.DefaultEditor;
import nl.quarara.jsql.FreeQuery;
import nl.quarara.jsql.QueryFactory;
import nl.quarara.quartz.QuartzHelper;

/**
 * Editor to edit ScheduleHeader
 */
public class ScheduleHeaderEditor extends DefaultEditor {
	private static final long serialVersionUID = 1L;

	private ScheduleHeaderManager manager;

	/**
	 * One cron panel is reused for every edit; setLinkTo resets its content each time.
	 */
	private CronSchedulePanel schedulePanel = new CronSchedulePanel();

	/**
	 * These detail panels are recreated in getScreenForUpdate and are null until then.
	 */
	private ScheduleDetailPanel scheduleDetailClearPanel;

	private ScheduleDetailPanel scheduleDetailFillPanel;

	private ScheduleDetailPanel scheduleDetailToolsPanel;

	private Field description;

	private ESPGridLayout grid;

	private CheckBox linkTo;

	private ScheduleHeaderReferenceField scheduleHeaderReffld;

	private LinkToListener linkToListener = new LinkToListener();

	private AS400 as400;

	/** Constructor for ScheduleHeaderEditor */
	public ScheduleHeaderEditor(final ScheduleHeaderManager manager, final AS400 as400) throws Exception {
		super(manager);
		this.manager = manager;
		this.as400 = as400;

		description = new Field("Label.description");
		description.setLength(35);
		// Shown 35 characters wide, but input is capped at 30.
		description.setMaxLength(30);

		linkTo = new CheckBox("Label.LinkTo");
		linkTo.addOnChangeListener(linkToListener);
		linkTo.setOrientationCheckBFirst();

		scheduleHeaderReffld = new ScheduleHeaderReferenceField("");
		scheduleHeaderReffld.setSearchFields(new String[] { "scheduleId", "description" });
		scheduleHeaderReffld.setSearchFieldLabels(new String[] { "Id", "Label.description" });
		scheduleHeaderReffld.setDiscardLabel(true);
	}

	public Object getCreatedObject(final UIObject createScreen) throws Exception {

		// The new id is MAX(scheduleId) plus one: with a maximum of 7 it becomes 8, a null maximum
		// from an empty table gives 1, and an empty result array leaves 0.
		final StringBuffer sb = new StringBuffer();
		sb.append("SELECT MAX( ");
		sb.append("scheduleId");
		sb.append(" ) FROM ScheduleHeader ");

		final FreeQuery max = QueryFactory.createFreeQuery(ScheduleHeader.class, sb.toString());
		final Object rslt[][] = max.getResultArray();
		int scheduleId = 0;

		if (rslt.length > 0 && rslt[0].length > 0) {
			if (rslt[0][0] == null)
				scheduleId = 1;
			else
				scheduleId = ((Number) rslt[0][0]).intValue() + 1;
		}
		final ScheduleHeaderDataBean bean = new ScheduleHeaderDataBean();
		// The bean is filled from the screen first, so the setters below override id, description,
		// cron and state.
		super.updateObject(bean, createScreen);
		bean.setScheduleId(scheduleId);
		bean.setDescription(description.getValue());
		bean.setCron("");
		bean.setState("");
		final ScheduleHeader scheduleHeader = manager.create(bean);

		// The job is added only after create, so it is registered for the stored header.
		QuartzHelper.addJob(scheduleHeader);

		return scheduleHeader;
	}

	@Override
	protected UIObject getScreenForCreate() throws Exception {
		description.setValue("");

		final Panel panel = new Panel();
		panel.addUIObject(description);

		return panel;
	}

	@Override
	protected UIObject getScreenForUpdate(final Object object) throws Exception {
		final ScheduleHeader scheduleHeader = (ScheduleHeader) object;
		description.setValue(scheduleHeader.getDescription());
		// Keeps the schedule being edited out of the reference search, so it cannot be linked to
		// itself.
		scheduleHeaderReffld.setFilter("scheduleId" + "<>" + scheduleHeader.getScheduleId());
		scheduleDetailClearPanel = new ScheduleDetailPanel(scheduleHeader, "D", as400);
		final Tab tabSelectionClear = new Tab("Label.SelectionForClear");
		tabSelectionClear.add(scheduleDetailClearPanel);
		scheduleDetailFillPanel = new ScheduleDetailPanel(scheduleHeader, "F", as400);
		final Tab tabSelectionFill = new Tab("Label.SelectionForFill");
		tabSelectionFill.add(scheduleDetailFillPanel);
		scheduleDetailToolsPanel = new ScheduleDetailPanel(scheduleHeader, "T", as400);
		final Tab tabSelectionTools = new Tab("Label.SelectionForTools");
		tabSelectionTools.add(scheduleDetailToolsPanel);
		final Tab tabSchedule = new Tab("Label.Scheduling");
		// A new grid is built on each edit; it must exist before setLinkTo, because the listener
		// calls grid.setModified.
		grid = new ESPGridLayout();
		grid.setColumnWidths(new short[] { 140, 140 });
		grid.add(linkTo, 0, 0, 1, 1, ESPGridLayoutConstraints.GRID_ANCHOR_CENTER,
				ESPGridLayoutConstraints.GRID_ANCHOR_WEST);
		grid.add(scheduleHeaderReffld, 0, 1, 1, 2, ESPGridLayoutConstraints.GRID_ANCHOR_CENTER,
				ESPGridLayoutConstraints.GRID_ANCHOR_WEST);
		setLinkTo(scheduleHeader.getCron());
		tabSchedule.addUIObject(grid);
		tabSchedule.add(schedulePanel);
		final TabbedPanel tabbedPanel = new TabbedPanel();
		tabbedPanel.add(tabSelectionClear);
		tabbedPanel.add(tabSelectionFill);
		tabbedPanel.add(tabSchedule);
		tabbedPanel.add(tabSelectionTools);
		tabbedPanel.setWidth(700);

		final Panel panel = new Panel();
		panel.addUIObject(description);
		panel.addUIObject(tabbedPanel);

		return panel;
	}

	private void setLinkTo(final String cron) throws Exception {
		// A linked cron is the marker followed by another schedule's id. For example, a marker
		// followed by "12" looks up schedule 12.
		final boolean linked = cron.startsWith("#@#LINKED_TO#@#");
		linkTo.setValue(linked);
		// The listener is called directly so visibility matches the value just set.
		linkToListener.event(null, null);
		if (linked) {
			ScheduleHeader scheduleHeader;
			try {
				scheduleHeader = ScheduleHeaderManagerFactory.getInstance()
						.findByPrimaryKey(Integer.parseInt(cron.substring("#@#LINKED_TO#@#".length())
								.trim()));
				scheduleHeaderReffld.setSelectedObject(scheduleHeader);
			} catch (final Exception e) {
				// An unparseable id or a failed lookup leaves the reference empty while the
				// checkbox stays checked.
				scheduleHeaderReffld.setValue("");
				scheduleHeaderReffld.setDescription("");
			}
			schedulePanel.setCronString("");
		} else {
			scheduleHeaderReffld.setValue("");
			scheduleHeaderReffld.setDescription("");
			schedulePanel.setCronString(cron);
		}
	}

	public boolean allowDelete(final Object object) throws Exception {
		final ScheduleHeader scheduleHeader = (ScheduleHeader) object;
		// Delete and edit share one rule: only the states "", "E" or "B" are allowed.
		return scheduleHeader.getState().equals("") || scheduleHeader.getState().equals("E")
				|| scheduleHeader.getState().equals("B");
	}

	public boolean allowEdit(final Object object) throws Exception {
		final ScheduleHeader scheduleHeader = (ScheduleHeader) object;
		return scheduleHeader.getState().equals("") || scheduleHeader.getState().equals("E")
				|| scheduleHeader.getState().equals("B");
	}

	@Override
	public Object getUpdatedObject(final UIObject updateScreen) throws Exception {
		final ScheduleHeader scheduleHeader = (ScheduleHeader) super.getUpdatedObject(updateScreen);
		// The job is keyed by toString(), so the old one goes before the description changes.
		QuartzHelper.removeJob(scheduleHeader);
		scheduleHeader.setDescription(description.getValue());
		// A linked schedule stores the marker plus the referenced id and gets no job of its own;
		// an unlinked one gets a new job with the panel's cron.
		if (linkTo.getBoolean()) {
			scheduleHeader.setCron("#@#LINKED_TO#@#" + scheduleHeaderReffld.getValue());
		} else {
			scheduleHeader.setCron(schedulePanel.getCronString());
			QuartzHelper.addJob(scheduleHeader);
		}
		// All three detail panels are saved after the header fields are set.
		scheduleDetailClearPanel.update();
		scheduleDetailFillPanel.update();
		scheduleDetailToolsPanel.update();

		return scheduleHeader;
	}

	@Override
	public void deleteObject(final Object object) throws Exception {
		final ScheduleHeader scheduleHeader = (ScheduleHeader) object;
		// Details and variable values for the id go first, then the job, and the header itself
		// last through the parent.
		ScheduleDetailManagerFactory.getInstance().generalDelete(
				"scheduleId" + "=" + scheduleHeader.getScheduleId());

		VariableValueManagerFactory.getInstance().generalDelete(
				"scheduleId" + "=" + scheduleHeader.getScheduleId());

		QuartzHelper.removeJob(scheduleHeader);

		super.deleteObject(object);
	}

	private class LinkToListener implements EventListener {

		private static final long serialVersionUID = 7313465118801893365L;

		public void event(final UIObject object, final String type) throws Exception {
			// Checking the box hides the cron panel, shows the reference field and makes it
			// mandatory; unchecking reverses all three.
			final boolean linked = linkTo.isChecked();
			schedulePanel.setHidden(linked);
			scheduleHeaderReffld.setHidden(!linked);
			scheduleHeaderReffld.setMandatory(linked);
			grid.setModified();
		}

	}
}
