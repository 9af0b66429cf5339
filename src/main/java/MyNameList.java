import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

// MyNameList maintains name-value-index triples (table entries).
// Values of entries can be accessed by indices
// or by names. Therefore, the index of and the corresponding name 
// to a table entry are associated one-by-one.

public class MyNameList {
    
// =============================================================================
// inner class TableEntry
// =============================================================================
    
  private class TableEntry {
      public String name = null;
      public Object value = null;
      public int index = -1;
	
      public TableEntry(){
      }

      // Copy constructor
      public TableEntry(TableEntry myTableEntry){
	  // Names are copied, values are shared with the source entry. A null name throws
	  // NullPointerException.
	  name = new String(myTableEntry.name);
	  value = myTableEntry.value;
	  index = myTableEntry.index;
      }
      
  }
    
  private Vector<TableEntry> entryByIndex = new Vector<TableEntry>();
  private Hashtable<String, TableEntry> entryByName = new Hashtable<String, TableEntry>();
    
// =============================================================================
// small methods for access, inquiry, listing, debugging
// =============================================================================

  // constructor
  public MyNameList(){
    entryByIndex = new Vector<TableEntry>();
    entryByName = new Hashtable<String, TableEntry>();
  }
    
  // copy constructor
  public MyNameList(MyNameList myNameList){
    TableEntry tableEntry, newTableEntry;
    Enumeration<TableEntry> enumerationByIndex = myNameList.entryByIndex.elements();
    // Walks by index, so the copy keeps the same order and indices.
    while (enumerationByIndex.hasMoreElements()){
      tableEntry = enumerationByIndex.nextElement();
      newTableEntry = new TableEntry(tableEntry);
      entryByIndex.add(newTableEntry);
      entryByName.put(newTableEntry.name, newTableEntry);
    }
  }

  // number of name value pairs in the table
    public int size(){
    return entryByIndex.size();
  }
    

  /**
   * Adding an existing name replaces its map entry; the older entry stays reachable only by
   * position.
   */
  public int addName(String name, Object value){
    TableEntry tableEntry = new TableEntry();
    tableEntry.name = name;
    tableEntry.value = value;
    // The index is the entry's position: adding "a", "a", "b" gives 0, 1, 2.
    tableEntry.index = entryByIndex.size();
    entryByIndex.add(tableEntry);
    entryByName.put(tableEntry.name, tableEntry);
    return tableEntry.index;
  }
    
  // returns the name of a variable number under the given index. If the index
  // is out of range, an ArrayIndexOutOfBoundsException is thrown.
  public String getName(int index){
    TableEntry nameEntry = entryByIndex.elementAt(index);
    return nameEntry.name;
  }
    
  public void setName(int index, String newname){
      TableEntry tableEntry = entryByIndex.elementAt(index);
      // If newname is already used, that other entry leaves the name map but stays reachable by
      // index.
      entryByName.remove(tableEntry.name);
      tableEntry.name = newname;
      entryByName.put(tableEntry.name, tableEntry);
  }
    
  public int getIndex(String name){
    TableEntry tableEntry = entryByName.get(name);
    if (tableEntry != null) return tableEntry.index;
    return -1;
  }
    
  /**
   * Returns null both for an unknown name and for a stored null; getIndex tells them apart.
   */
  public Object getValue(String name){
    TableEntry nameEntry = entryByName.get(name);
    if (nameEntry!=null) return nameEntry.value;
    return null;
  }
    
  /**
   * An out-of-range index throws ArrayIndexOutOfBoundsException, as in getName.
   */
  public Object getValue(int index){
    return entryByIndex.elementAt(index).value;
  }
    
  public void setValue(int index, Object value){
    entryByIndex.elementAt(index).value=value;
  }
    
  public void print(String text){
      TableEntry tableEntry;
      Enumeration<TableEntry> enumerationByIndex = entryByIndex.elements();
      Enumeration<TableEntry> enumerationByName = entryByName.elements();
      System.out.println("========== NameList by index: "+text+"==========");
      while (enumerationByIndex.hasMoreElements()){
	  tableEntry = enumerationByIndex.nextElement();
	  System.out.println("MyNameListByIndex: name, value, index = "+tableEntry.name+" "+tableEntry.value+" "+tableEntry.index);
      }
      System.out.println();
      System.out.println("========== NameList by Name: "+text+"==========");
      // Name order follows Hashtable iteration and is unspecified.
      while (enumerationByName.hasMoreElements()){
	  tableEntry = enumerationByName.nextElement();
	  System.out.println("MyNameList: name, value, index = "+tableEntry.name+" "+tableEntry.value+" "+tableEntry.index);
      }
      System.out.println();
  }
  
}
