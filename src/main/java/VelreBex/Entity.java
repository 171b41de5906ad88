package VelreBex;

/** Something that sits in a nested structure (DepthTracker). */
public interface Entity
{
}
