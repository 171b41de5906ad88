package VelreBex;

/**
 * ContinueElement is the implementation of the continue element.
 */
public class ContinueElement implements ParseElement
{
   /** The continue tag. */
   static final ElementTag CONTINUE_TAG = new ElementTag("continue",
      "rsb:continue", "api:continue", "arc:continue");
   // The continue element name.
   private String name = null;
   // The continue element.
   private ElementData element;
   
   /**
    * Constructor for a ContinueElement object.
    * 
    * @param data The parse element data that represents the continue element.
    * 
    * @throws ElementException If the element has any attributes.
    */
   
   public ContinueElement(ElementData data) throws ElementException
   {
      this.element = data;
      this.name = CONTINUE_TAG.resolve(data);
      
      if (data.attributes != null && data.attributes.size() != 0)
      {
         throw new ElementException(getName(), getName() + " should not have any attributes.",this.element);
      }
   }
   
   
   /**
    * Causes this parse element to execute.
    * 
    * @param request The FeedRequest instance to use as the basis for 
    * 					the feed-based operation.
    * 
    * @throws OperationException If an error occurs 
    * 					executing the element.
    */
   
   @Override
   public void execute(FeedRequest request) throws OperationException
   {
      request.setLocation(this.element.position);
      request.addElement(this);
      try
      {
         throw new ContinueSignal(this.element);
      }
      finally
      {
         request.removeElement(this);
      }
   }

   /**
    * Gets the name of this parse element.
    * 
    * @return The name of the parse element.
    */
   public String getName()
   {
      return this.name;
   }
}
