package VelreBex;

import java.util.ArrayList;
import java.util.List;

/** The processors of a ProcessorChain in the order registered; finds the one an element belongs to. */
public class ProcessorContext
{
  private final List<Processor> processors = new ArrayList<Processor>();

  public void register(Processor processor)
  {
    if (!processors.contains(processor)) processors.add(processor);
  }

  // The first registered processor that accepts the element, or null.
  public Processor find(Element element)
  {
    for (Processor p : processors) if (p.accepts(element)) return p;
    return null;
  }
}
