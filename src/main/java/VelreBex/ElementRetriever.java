package VelreBex;

/**
 * The document element being matched against a schema: its name, path, the spans of its parts,
 * and how well it fits a schema leaf.
 */
public interface ElementRetriever
{
  String getName();

  String getPath();

  int getStart(int part);

  int getEnd(int part);

  void score(LeafNode leaf, MatchScore result);
}
