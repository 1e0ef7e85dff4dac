package nl.quarara.dwh.boadapters;

import java.util.Collection;

import nl.quarara.dwh.db.VariableDefinition;
import nl.quarara.dwh.db.VariableDefinitionDataBean;
import nl.quarara.dwh.db.VariableDefinitionManager;
import nl.quarara.dwh.db.VariableDefinitionManagerFactory;
import nl.quarara.dwh.db.VariableDefinitionPK;
import nl.quarara.dwh.db.VariableValue;
import nl.quarara.jsql.FreeQuery;
import nl.quarara.jsql.QueryFactory;

public abstract class VariableBO extends BOAdapter
{
  public static VariableDefinition getOrCreate(String applicationId, String variableId) throws Exception
  {
    VariableDefinition variable = null;
    VariableDefinitionManager manager = VariableDefinitionManagerFactory.getInstance();
    VariableDefinitionPK key = new VariableDefinitionPK();
    key.setApplicationId(applicationId);
    key.setVariableId(variableId);
    try
    {
      variable = manager.findByPrimaryKey(key);
    }
    catch (Exception e)
    {
      // Exception gaat goed. variabele best nog niet bestaat
      VariableDefinitionDataBean bean = new VariableDefinitionDataBean(); 
      bean.setApplicationId(applicationId);
      bean.setVariableId(variableId);
      bean.setDescription("*Gegenereerd");
      bean.setType("A");
      bean.setLength(10);
      bean.setMandatory(false);
      bean.setDefaultValue("");
      bean.setTooltip("");
      variable = manager.create(bean);
    }
    return variable;
  }

  /**
   * Find alle definities van variabelen voor een toepassing. 
   * @param applicationId het toepassingsnummer
   * @return De lijst van variabelen. Dit kan ook een lege lijst zijn.
   * @throws Exception Onterechte uitzonderingen
   */
  public static Collection<?> findAllDefinitions(String applicationId) throws Exception
  {
    String filter = "SELECT * FROM VariableDefinition WHERE applicationId = '" + applicationId + "'";
    FreeQuery qry = QueryFactory.createFreeQuery(VariableDefinition.class, filter);
    return qry.getCollection();
  }
  
  /**
   * Find alle waarden voor de variablen.
   * @param scheduleId het scheduler ID
   * @param applicationId het applicatie ID
   * @param dwhLib de library van die hele bijbehorende datawarehouse
   * @param dtaLib de data library
   * @return de lijst van waarden voor de variabelen. Dit kan ook een lege lijst zijn.
   * @throws Exception
   */
  public static Collection<?> findAllValues(int scheduleId, String applicationId, String dwhLib, String dtaLib) throws Exception
  {
    StringBuffer sb = new StringBuffer();
    sb.append("SELECT * FROM VariableValue WHERE ");
    sb.append("scheduleId=" + scheduleId + " AND ");
    sb.append("applicationId='" + applicationId + "' AND ");
    sb.append("warehouseLib='" + dwhLib + "' AND ");
    sb.append("datalib='" + dtaLib + "'");
    FreeQuery qry = QueryFactory.createFreeQuery(VariableValue.class, sb.toString());
    return qry.getCollection();
  }
}
