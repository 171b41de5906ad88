/*
 * Single-method callback that is handed one Frame per visit.
 */
package VelreBex;

interface StatementVisitor {
    void visit(Frame frame);
}
