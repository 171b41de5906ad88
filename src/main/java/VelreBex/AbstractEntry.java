package VelreBex;

/**
 * An entry of the query engine built around one item, which is also the key it is ordered and merged by.
 */
abstract class AbstractEntry<T>
{
  private T item;

  protected AbstractEntry(T item)
  {
    this.item = item;
  }

  public T getItem() { return item; }

  public T getKey() { return item; }

  public void setItem(T item) { this.item = item; }
}
