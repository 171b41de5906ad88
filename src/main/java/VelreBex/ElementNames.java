package VelreBex;

/**
 * The names one template tag may be written under, as the template tags name {@link ElementTag}.
 */
class ElementNames extends ElementTag
{
  public ElementNames(String... names)
  {
    super(names);
  }
}
