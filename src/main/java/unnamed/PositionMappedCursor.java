/*
 * Presents a wrapped cursor's rows in a new order, where positionMap[i] is the wrapped row shown
 * at position i. The row count and every column getter go straight to the wrapped cursor, which
 * reads whatever row onMove last moved it to, so all of the reordering happens in onMove.
 */
package unnamed;

import android.database.AbstractCursor;
import android.database.Cursor;

/**
 * AbstractCursor that moves via a position map.
 */
public class PositionMappedCursor extends AbstractCursor {
  public final Cursor cursor;
  public final int[] positionMap;

  /**
   * The map needs exactly one entry per row; a size mismatch fails here rather than later as an
   * out-of-range index in onMove.
   */
  public PositionMappedCursor(Cursor cursor, int[] positionMap) {
    if (cursor.getCount() != positionMap.length) {
      throw new IllegalArgumentException("Cursor and position map have "
          + "different sizes.");
    }
    this.cursor = cursor;
    this.positionMap = positionMap;
  }

  @Override
  public void close() {
    // Closes this cursor's own state first and then the wrapped cursor, so the caller should not
    // close the wrapped one separately.
    super.close();
    cursor.close();
  }

  @Override
  public String[] getColumnNames() {
    return cursor.getColumnNames();
  }

  @Override
  public int getCount() {
    return cursor.getCount();
  }

  @Override
  public double getDouble(int column) {
    return cursor.getDouble(column);
  }

  @Override
  public float getFloat(int column) {
    return cursor.getFloat(column);
  }

  @Override
  public int getInt(int column) {
    return cursor.getInt(column);
  }

  @Override
  public long getLong(int column) {
    return cursor.getLong(column);
  }

  @Override
  public short getShort(int column) {
    return cursor.getShort(column);
  }

  @Override
  public String getString(int column) {
    return cursor.getString(column);
  }

  @Override
  public int getType(int column) {
    return cursor.getType(column);
  }

  @Override
  public boolean isNull(int column) {
    return cursor.isNull(column);
  }

  /**
   * Example: with the map {2,0,1}, moving to position 0 puts the wrapped cursor on its row 2, and
   * the result of that move is returned.
   */
  @Override
  public boolean onMove(int oldPosition, int newPosition) {
    return cursor.moveToPosition(positionMap[newPosition]);
  }
}
