/*
 * Connects through the MySQL JDBC driver, rewrites reported column type names into usable types,
 * and takes no library name from the URL.
 */
package nl.quarara.copydb;

public class MySQLDatabase extends Database {
	public static final String driver = "com.mysql.jdbc.Driver";

	@Override
	public void connect(String url) throws Exception {
		super.connect(driver, url);
	}
	@Override
	public String processType(String type,int size){
		String unsigned="UNSIGNED";
		int i=type.indexOf(unsigned);
		if(i!=-1){
			// Cuts only the first case-sensitive "UNSIGNED"; for example, "INT UNSIGNED" becomes
			// "INT ", which the final trim turns into "INT".
			type=type.substring(0,i)+type.substring(i+unsigned.length());
		}
		
		// A VARCHAR reported with size 65535 is mapped to TEXT.
		if(type.equalsIgnoreCase("varchar")&&size==65535){
			type="TEXT";
		}
		
		if(type.equalsIgnoreCase("LONGLONG")){
			type="NUMERIC";
		}
		
		if(type.equalsIgnoreCase("UNKNOWN")){
			type="TEXT";
		}
		
		return type.trim();
	}
	@Override
	protected String extractLibraryNameFromURL(String url)throws Exception{
		// No library is taken from a MySQL URL.
		return null;
	}
}
