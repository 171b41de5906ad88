package VelreBex;

import java.text.Collator;

/**
 * Compares text under the collation of the default locale, ignoring case: evaluateValue(value, [other, ifEqual,
 * otherwise]) gives ifEqual when the two compare equal.
 */
final class CollationHelper
{
  private final Collator collator = Collator.getInstance();

  CollationHelper() { collator.setStrength(Collator.SECONDARY); }

  String evaluateValue(String value, String[] params)
  {
    String other = params.length > 0 ? params[0] : null;
    boolean equal = value == null || other == null ? value == other : collator.compare(value, other) == 0;
    return equal ? params[1] : params[2];
  }
}
