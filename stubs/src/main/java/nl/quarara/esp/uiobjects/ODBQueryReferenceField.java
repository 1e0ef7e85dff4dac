/*
 * Stand-in for the in-house ESP UI framework (nl.quarara.esp), which can't be had here.
 * A lookup field over the objects of a vegas Manager (its query with this field's filter): the
 * value is the value attribute of an object, the description its description attribute. The
 * outline lists the choices (the table fields of each object).
 */
package nl.quarara.esp.uiobjects;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import nl.quarara.esp.util.CommonObjectDataReader;
import nl.quarara.esp.util.Transformer;
import nl.quarara.vegas.ExecutableQuery;
import nl.quarara.vegas.input.Validator;
import nl.quarara.vegas.persistence.Manager;

public class ODBQueryReferenceField extends ReferenceField {
  private static final long serialVersionUID = 1L;
  private Manager manager;
  private String filter, valueField, descriptionField;
  private String[] tableFields;
  private Transformer[] tableTransformers;
  private boolean selectableOnly;
  private List<Validator> validators = new ArrayList<Validator>();

  public ODBQueryReferenceField(Manager manager) {
    this.manager = manager;
    valueField = manager.getNameField();
    descriptionField = manager.getDescriptionField();
  }

  public void setFilter(String filter) { this.filter = filter; }
  public void setLanguageCode(String label) { setLabel(label); }
  public void setTableFields(String[] fields) { tableFields = fields; }
  public void setTableHeaderLabels(String[] labels) { }
  public void setTableHeaderSizes(short[] sizes) { }
  public void setTableKeys(String[] keys) { }
  public void setTableTransformers(Transformer[] transformers) { tableTransformers = transformers; }
  public void setValueField(String field) { valueField = field; }
  public void setDescriptionField(String field) { descriptionField = field; }
  public void setSearchFields(String[] fields) { }
  public void setSearchFieldLabels(String[] labels) { }
  public void setSelectableOnly(boolean selectableOnly) { this.selectableOnly = selectableOnly; }
  public void addValidator(Validator validator) { validators.add(validator); }

  /** The objects offered: the manager's query with this field's filter. */
  public Collection getObjects() throws Exception {
    ExecutableQuery q = manager.getExecutableQuery();
    if (filter != null && filter.trim().length() > 0)
      q.setFilter(filter);
    if (valueField != null)
      q.setOrdering(valueField);
    return q.getCollection();
  }

  /** The object whose value attribute is this field's value, or null. */
  public Object getSelectedObject() throws Exception {
    String v = getValue().trim();
    if (v.length() > 0)
      for (Object o : getObjects())
        if (v.equals(text(o, valueField)))
          return o;
    return null;
  }

  public void setSelectedObject(Object o) throws Exception {
    setValue(o == null ? "" : text(o, valueField));
    setDescription(o == null ? "" : text(o, descriptionField));
  }

  private static String text(Object o, String field) throws Exception {
    Object v = CommonObjectDataReader.property(o, field);
    return v == null ? "" : v.toString().trim();
  }

  protected void valueChanged() {
    try {
      Object o = getSelectedObject();
      setDescription(o == null ? "" : text(o, descriptionField));
    } catch (Exception e) {
      setDescription("");
    }
  }

  public void validate() throws Exception {
    super.validate();
    String v = getValue();
    if (v.trim().length() == 0)
      return;
    if (selectableOnly && getSelectedObject() == null) {
      setInvalidTag();
      throw new UserErrorMessage(tr(label) + ": " + v.trim() + " is not one of the choices");
    }
    for (Validator validator : validators)
      validator.validate(v, label);
  }

  public String outlineText() throws Exception {
    StringBuilder sb = new StringBuilder(super.outlineText()).append(" choices:");
    String[] fields = tableFields != null ? tableFields : new String[] { valueField, descriptionField };
    try {
      for (Object o : getObjects()) {
        sb.append(" [");
        for (int i = 0; i < fields.length; i++) {
          Object v = CommonObjectDataReader.property(o, fields[i]);
          if (tableTransformers != null && i < tableTransformers.length && tableTransformers[i] != null)
            v = tableTransformers[i].transform(v);
          sb.append(i > 0 ? " | " : "").append(v == null ? "" : v.toString().trim());
        }
        sb.append("]");
      }
    } catch (Exception e) {
      sb.append(" (lookup failed: ").append(e.getMessage()).append(")");
    }
    return sb.toString();
  }
}
