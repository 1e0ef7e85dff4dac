/*
 * Builds a screen that lists the job log messages for the session's system connection as one
 * read-only text block. The constructor fills the button bar once. Each call of main reads the log
 * anew, clears the screen and adds header, text area and bar in that order.
 */
package nl.quarara.dwh.adapters;

import com.ibm.as400.access.JobLog;
import com.ibm.as400.access.QueuedMessage;

import java.util.Enumeration;

import nl.quarara.dwh.session.SessionHelper;
import nl.quarara.esp.adapter.Adapter;
import nl.quarara.esp.dataobject.DataObject;
import nl.quarara.esp.uiobjects.Action;
import nl.quarara.esp.uiobjects.FloatBar;
import nl.quarara.esp.uiobjects.Header;
import nl.quarara.esp.uiobjects.TextArea;

/**
 * Shows the job log of the session's job on the system (the job that runs its commands).
 */
public class JobLogAdapter extends Adapter {
	private static final long serialVersionUID = -1329403164592093719L;

	private FloatBar buttonBar = new FloatBar();

	public JobLogAdapter(DataObject dataObject) throws Exception {
		super(dataObject);
		setSingleton(true);
		// The refresh action names "main" as its method, so pressing it rebuilds the whole screen
		// through main.
		buttonBar.addAction(new Action("Button.Refresh", this, "main").setIcon("arrow_refresh.png"));
		buttonBar.addAction(finish);
	}

	/** Shows one line per message: id, severity and text. */
	public DataObject main(DataObject dataObject) throws Exception {
		StringBuffer sb = new StringBuffer();
		// The log is read again on every call; an empty log gives an empty text area.
		Enumeration<?> messages = new JobLog(SessionHelper.getAS400Connection(dataObject)).getMessages();
		while (messages.hasMoreElements()) {
			QueuedMessage message = (QueuedMessage) messages.nextElement();
			sb.append(message.getID()).append(' ').append(message.getSeverity()).append(' ')
					.append(message.getText()).append('\n');
		}
		TextArea textArea = new TextArea();
		textArea.setReadOnly(true);
		textArea.setDiscardLabel(true);
		textArea.setLength(100);
		textArea.setHeight(20);
		textArea.setValueAsString(sb.toString());
		// The old content is cleared before the new objects are added, so each refresh builds the
		// screen from scratch.
		clearScreen(true, false, true);
		dataObject.addUIObject(new Header("joblog", "screen_name"));
		dataObject.addUIObject(textArea);
		dataObject.addUIObject(buttonBar);
		return dataObject;
	}

	public String getDescription() {
		// The description is the translation of the short key "joblog", the same key the header
		// uses.
		return translate(getShortDescription());
	}

	public String getShortDescription() {
		return "joblog";
	}

	public String getProcessIconUrl() {
		return "application_xp_terminal.png";
	}
}
