/*
 * Reads one value from a grid addressed by row index and column index.
 */
package DalbeNia;

public interface ValueGrid {

  Object valueAt(int rowIndex, int columnIndex);

}
