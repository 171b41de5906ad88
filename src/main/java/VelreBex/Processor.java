package VelreBex;

/** One query's job in a ProcessorChain: it runs for the statement's event, handles the events sent to it, and says which elements of the SELECT are its own. */
public interface Processor
{
  void process(Event event) throws Exception;

  void handle(ProcessEvent event) throws Exception;

  boolean accepts(Element element);
}
