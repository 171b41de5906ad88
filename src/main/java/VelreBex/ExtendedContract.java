/*
 * Adds no members to Contract, so implementers need only Contract's methods.
 */
package VelreBex;

public abstract interface ExtendedContract
  extends Contract
{}
