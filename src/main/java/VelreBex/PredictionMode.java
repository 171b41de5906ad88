package VelreBex;

/**
 * The predicate rewrite options: PredictTrue writes a condition the target cannot take as it is (a boolean
 * value where a predicate belongs) as a comparison with true (1).
 */
public enum PredictionMode
{
  PredictTrue
}
