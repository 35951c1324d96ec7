/*
 * Read-only pair of an integer position and a name, both set when the object is built.
 */
package DalbeNia;

class IndexedName {
  private int m_position;
  private String m_name;

  public IndexedName(int position, String name) {
    m_position = position;
    m_name = name;
  }

  public int getPosition() {
    return m_position;
  }

  public String getName() {
    return m_name;
  }
}
