/*
 * Serializable string key-value store that backs the editable settings fields.
 */
package nl.quarara.dwh.ui;

import java.io.Serializable;

public interface ApplicationSettings extends Serializable
{
	public String getValue(String key);
	public void setValue(String key, String value);
}
