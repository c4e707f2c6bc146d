package unnamed;

import java.io.Externalizable;

/**
 * An externalizable collection of {@link ValueHolder2} items.
 */
public interface Dataset extends Iterable<ValueHolder2<?>>, Externalizable {

  /**
   * Returns the id of this dataset.
   *
   * @return The id of the dataset.
   */
  String getId();

  /**
   * Narrows Object.clone to return Dataset. Because this interface extends Externalizable,
   * implementers also need a public no-arg constructor.
   */
  Dataset clone();

  /**
   * Returns true if this dataset contains the specified ValueHolder2.
   *
   * @param values List of {@link ValueHolder2}.
   * @return True if this dataset contains the specified ValueHolder2.
   */
  boolean containsAll(ValueHolder2<?>... values);

  /**
   * Returns the count of {@link ValueHolder2}s in the specified list.
   *
   * @param values List of {@link ValueHolder2}.
   * @return The count of {@link ValueHolder2}s in the specified list.
   */
  int countAll(ValueHolder2<?>... values);

  /** Returns true if this dataset does not contain any ValueHolder2. */
  boolean isEmpty();

  /**
   * Returns the number of elements in this dataset.
   *
   * @return the number of items in the dataset
   */
  int size();

  /**
   * Returns byte array of the DataSet object.
   *
   * @return byte array of the DataSet object
   * @throws InvalidResultCodeException
   */
  byte[] toBytes() throws InvalidResultCodeException;

  /**
   * Get dataset metadata.
   *
   * @return meta
   */
  ValueVisitor getMeta();

  /**
   * Set meta data to a Dataset.
   *
   * @param meta the metadata
   */
  void setMeta(ValueVisitor meta);

  /**
   * Overload beside Object.toString(); how id is used is left to implementers.
   */
  String toString(String id);

  /**
   * Returns a count for the given labels.
   *
   * @param labels Labels to match
   * @return The count for the given labels.
   */
  int countLabels(String... labels);

  /**
   * Get the label string of this dataset.
   *
   * @return Data set label string.
   */
  String getLabel();

  /**
   * Returns a count for the given byte arrays.
   *
   * @param ids Byte arrays to match.
   * @return The count for the given byte arrays.
   */
  int countBytes(byte[]... ids);
}
