/*
 * Holds two public, mutable strings; the constructor stores both arguments unchecked, including
 * nulls.
 */
package VelreBex;

public class StringPair
{
  public String first, second;
  public StringPair(String first, String second){
    this.first = first;
    this.second = second;
  }
}
