/*
 * Runs a fixed list of processors over events and element trees, sharing one ProcessorContext
 * created on first use. process registers each processor in the context before calling it, and
 * processAll later asks that context for the processor matching each leaf element and hands the
 * pair to the element's owner, so processAll can only assign processors registered by earlier
 * process calls.
 */
package VelreBex;

import java.util.List;

public class ProcessorChain
{
    private List<Processor> processors;
    private ProcessorContext context;
    
    public ProcessorChain(final List<Processor> processors) {
        this.processors = processors;
    }
    
    private void processRecursive(final Element element) throws Exception {
        // Any element with a non-null child list, even an empty one, is treated as a container and
        // never looked up itself.
        if (element.getChildren() != null) {
            for (final ElementNode child : element.getChildren()) {
                this.processRecursive(child);
            }
        }
        else {
            final Processor processor = this.context.find(element);
            // Assignment needs a match, an owner and an ElementNode instance.
            if (processor != null && element.getOwner() != null && element instanceof ElementNode) {
                element.getOwner().assign((ElementNode)element, processor);
            }
        }
    }
    
    public void process(final Event event) throws Exception {
        if (this.context == null) {
            this.context = new ProcessorContext();
        }
        for (final Processor processor : this.processors) {
            this.context.register(processor);
            processor.process(event);
        }
    }
    
    public void processEvent(final ProcessEvent processEvent) throws Exception {
        if (this.context == null) {
            this.context = new ProcessorContext();
        }
        for (final Processor processor : this.processors) {
            processor.handle(processEvent);
        }
    }
    
    public List<Processor> getProcessors() {
        return this.processors;
    }
    
    public void processAll(final List<Element> elements) throws Exception {
        if (this.context == null) {
            this.context = new ProcessorContext();
        }
        for (int i = 0; i < elements.size(); ++i) {
            this.processRecursive(elements.get(i));
        }
    }
}
