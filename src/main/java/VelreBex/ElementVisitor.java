package VelreBex;

public interface ElementVisitor {
   void visit(Element element) throws Exception;
}
