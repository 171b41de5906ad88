/*
 * Models a bound as an expression key paired with a comparison operator and a priority, and merges
 * two bounds into zero, one or two remaining bounds. narrow hands both bounds to Strategy.combine,
 * which prepares each expression, maps each operator to an index from 0 to 5 and picks a shared
 * strategy instance from a static 6×6 table. The chosen strategy compares the two expressions and
 * returns a subset of the pair, a new equality bound, or an empty array. toRange turns the
 * expression's column into a range node. BoundComparator orders bounds by column and then by
 * operator index, so bounds on the same column sit together.
 */
package VelreBex;

/**
 * The key held by AbstractEntry is the bound's expression; getExpression reads it back through
 * getKey.
 */
class Bound extends AbstractEntry<SchemaEntry> {

	/**
	 * Its position in the sequence SMALLER to BIGGER picks the table row or column; any other
	 * operator falls to index 5.
	 */
	private Operator operator;

	/**
	 * Tested by isAtLeast; a bound merged by Equal is given ValuePropagation.
	 */
	private Priority value;

	public Bound(SchemaEntry expression, Operator operator, Priority value) {
		super(expression);
		this.operator = operator;
		this.value = value;
	}

	public Operator getOperator() {
		return operator;
	}

	/**
	 * True when this bound's priority equals or exceeds the given one, by Priority's compareTo.
	 */
	public boolean isAtLeast(Priority priority) {
		return value.compareTo(priority) >= 0;
	}

	public SchemaEntry getExpression() {
		return getKey();
	}

	/**
	 * The result may hold this bound and otherBound, possibly swapped by a reversed strategy, a
	 * single one of them, a new EQUAL bound, or nothing when the chosen strategy's comparison
	 * fails.
	 */
	public Bound[] narrow(Bound otherBound, int kind, Event context) {
		return Strategy.combine(this, otherBound, kind, context);
	}

	/**
	 * The checks run in order: no range gives null, an explicit range expression wins over
	 * computed limits, and a full range wins over the column's lower and upper bounds.
	 */
	public ExprNode toRange() {
		SelectColumn selectColumn = getExpression().getColumn();
		if (!selectColumn.hasRange())
			return null;
		ExprNode expr = selectColumn.getRangeExpression();
		if (expr != null)
			return expr;

		if (selectColumn.isFullRange())
			return new BoundsWrapper(Bounds.full());

		return new BoundsWrapper(new Bounds(selectColumn.getLowerBound(), selectColumn.getUpperBound(),
				null));
	}

	/**
	 * Indices 0 to 4 follow the operators from smaller to bigger, so the table and BoundComparator
	 * share one order; for example, BIGGER_EQUAL gives 3.
	 */
	public int operatorIndex() {
		switch (operator) {
		case SMALLER:
			return 0;
		case SMALLER_EQUAL:
			return 1;
		case EQUAL:
			return 2;
		case BIGGER_EQUAL:
			return 3;
		case BIGGER:
			return 4;
		default:
			return 5;
		}
	}

	/**
	 * The row is the first bound's operator index and the column is the second's; each cell
	 * comment names the pair, so SE-G means a first <= bound with a second > bound. Any pair
	 * involving index 5 keeps both bounds untouched, and Reversed entries reuse the strategy for
	 * the mirrored pair by swapping the arguments.
	 */
	private static Strategy[][] strategyTable = {
			// Smaller, smaller equal, equal, bigger equal, bigger, other

			{ /*S-S*/ReversedMinInclusive.INSTANCE, /*S-SE*/ReversedMin.INSTANCE, /*S-E*/ ReversedLessFirst.INSTANCE, /*S-GE*/ReversedLessThanPair.INSTANCE, /*S-G*/ReversedLessThan.INSTANCE, KeepBoth.INSTANCE },
			{ /*SE-S*/Min.INSTANCE, /*SE-SE*/MinInclusive.INSTANCE, /*SE-E*/ReversedLessEqualFirst.INSTANCE, /*SE-GE*/ReversedEqual.INSTANCE,/*SE-G*/GreaterThanPair.INSTANCE, KeepBoth.INSTANCE },
			{ /*E-S*/LessFirst.INSTANCE, /*E-SE*/LessEqualFirst.INSTANCE, /*E-E*/EqualFirst.INSTANCE,/*E-GE*/GreaterEqualFirst.INSTANCE, /*E-G*/GreaterFirst.INSTANCE, KeepBoth.INSTANCE },
			{ /*GE-S*/LessThanPairAlt.INSTANCE, /*GE-SE*/Equal.INSTANCE, /*GE-E*/ReversedGreaterEqualFirst.INSTANCE, /*GE-GE*/MaxInclusive.INSTANCE, /*GE-G*/Max.INSTANCE,  KeepBoth.INSTANCE },
			{ /*G-S*/LessThanPair.INSTANCE, /*G-SE*/ReversedGreaterThanPair.INSTANCE, /*G-E*/ReversedGreaterFirst.INSTANCE, /*G-GE*/ReversedMax.INSTANCE, /*G-G*/MaxInclusiveAlt.INSTANCE, KeepBoth.INSTANCE },
			{ KeepBoth.INSTANCE, KeepBoth.INSTANCE, KeepBoth.INSTANCE, KeepBoth.INSTANCE, KeepBoth.INSTANCE , KeepBoth.INSTANCE} };

	/**
	 * Strategies hold no state and are shared through their INSTANCE fields; subclasses only
	 * supply select.
	 */
	public static abstract class Strategy {
		protected Strategy() {
		}

		public static Bound[] combine(Bound firstBound, Bound secondBound, int kind,
				Event context) {
			// Integer.MIN_VALUE skips both preparation and the table, returning the pair in the
			// given order.
			if (kind == Integer.MIN_VALUE)
				return new Bound[] { firstBound, secondBound };
			// Both expressions are prepared with kind and context before select runs, since every
			// strategy except KeepBoth calls compareWith on them.
			firstBound.getExpression().prepare(kind, context);
			secondBound.getExpression().prepare(kind, context);

			return strategyTable[firstBound.operatorIndex()][secondBound.operatorIndex()]
					.select(firstBound, secondBound);
		}

		protected abstract Bound[] select(Bound firstBound, Bound secondBound);
	}

	/**
	 * Keeps the single bound whose expression compares lower, and the first bound on a tie; cell
	 * SE-SE uses it, and S-S uses it through ReversedMinInclusive.
	 */
	public static class MinInclusive extends KeepBoth {
		public static Strategy INSTANCE = new MinInclusive();

		protected MinInclusive() {
		}

		@Override
		protected Bound[] select(Bound firstBound, Bound secondBound) {
			int result;
			result = firstBound.getExpression().compareWith(secondBound.getExpression());
			return new Bound[] { result <= 0 ? firstBound : secondBound };
		}

	}

	/**
	 * Adds no override, so it selects exactly as MinInclusive does, keeping the first bound on a
	 * tie.
	 */
	public static class ReversedMinInclusive extends MinInclusive {
		public static Strategy INSTANCE = new ReversedMinInclusive();

		protected ReversedMinInclusive() {
		}
	}

	/**
	 * Mirror of MinInclusive: keeps the bound whose expression compares higher, and the first on a
	 * tie; GE-GE uses it, and G-G uses it through MaxInclusiveAlt.
	 */
	public static class MaxInclusive extends KeepBoth {
		public static Strategy INSTANCE = new MaxInclusive();

		protected MaxInclusive() {
		}

		@Override
		protected Bound[] select(Bound firstBound, Bound secondBound) {
			int result;
			result = firstBound.getExpression().compareWith(secondBound.getExpression());
			return new Bound[] { result >= 0 ? firstBound : secondBound };
		}

	}

	/**
	 * Inherits MaxInclusive's select unchanged.
	 */
	public static class MaxInclusiveAlt extends MaxInclusive {
		public static Strategy INSTANCE = new MaxInclusiveAlt();

		protected MaxInclusiveAlt() {
		}

	}

	/**
	 * Like MinInclusive, but a tie keeps the second bound; at SE-S the second bound is the strict
	 * one, so equal expressions in x <= 5 and x < 5 yield x < 5.
	 */
	public static class Min extends KeepBoth {
		public static Strategy INSTANCE = new Min();

		protected Min() {
		}

		@Override
		protected Bound[] select(Bound firstBound, Bound secondBound) {
			int result;
			result = firstBound.getExpression().compareWith(secondBound.getExpression());
			return new Bound[] { result < 0 ? firstBound : secondBound };
		}
	}

	/**
	 * Used at S-SE; swapping makes the <= bound first, so Min's tie rule again keeps the strict <
	 * bound.
	 */
	public static class ReversedMin extends Min {
		public static Strategy INSTANCE = new ReversedMin();

		protected ReversedMin() {
		}

		@Override
		protected Bound[] select(Bound firstBound, Bound secondBound) {
			return super.select(secondBound, firstBound);
		}

	}

	/**
	 * Keeps the higher-comparing bound, and the second on a tie; at GE-G that tie keeps the strict
	 * > bound.
	 */
	public static class Max extends KeepBoth {
		public static Strategy INSTANCE = new Max();

		protected Max() {
		}

		@Override
		protected Bound[] select(Bound firstBound, Bound secondBound) {
			int result;
			result = firstBound.getExpression().compareWith(secondBound.getExpression());
			return new Bound[] { result > 0 ? firstBound : secondBound };
		}
	}

	/**
	 * Used at G-GE; swapping makes the >= bound first, so a tie again keeps the > bound.
	 */
	public static class ReversedMax extends Max {
		public static Strategy INSTANCE = new ReversedMax();

		protected ReversedMax() {
		}

		@Override
		protected Bound[] select(Bound firstBound, Bound secondBound) {
			return super.select(secondBound, firstBound);
		}

	}

	/**
	 * Handles a >= bound followed by a <= bound, the GE-SE cell.
	 */
	public static class Equal extends KeepBoth {
		public static Strategy INSTANCE = new Equal();

		protected Equal() {
		}

		@Override
		protected Bound[] select(Bound firstBound, Bound secondBound) {
			Bound result;
			int cmp = firstBound.getExpression().compareWith(secondBound.getExpression());
			// Equal expressions collapse into one new EQUAL bound on the first expression with
			// ValuePropagation priority. If the first compares lower, both are kept, as with >= 2
			// and <= 8; otherwise, as with >= 8 and <= 2, an empty array is returned.
			if (cmp == 0) {
				result = new Bound(firstBound.getExpression(), Operator.EQUAL,
						Priority.ValuePropagation);
				return new Bound[] { result };
			} else
				return cmp < 0 ? new Bound[] { firstBound, secondBound } : new Bound[0];

		}
	}

	/**
	 * Used at SE-GE; swapping puts the >= bound first so that Equal's rules apply.
	 */
	public static class ReversedEqual extends Equal {
		public static Strategy INSTANCE = new ReversedEqual();

		protected ReversedEqual() {
		}

		@Override
		protected Bound[] select(Bound firstBound, Bound secondBound) {
			return super.select(secondBound, firstBound);
		}

	}

	/**
	 * Used at E-E; the first bound survives only when both expressions compare equal, and
	 * different expressions give an empty array.
	 */
	public static class EqualFirst extends Strategy {
		public static Strategy INSTANCE = new EqualFirst();

		protected EqualFirst() {
		}

		@Override
		protected Bound[] select(Bound firstBound, Bound secondBound) {
			return (firstBound.getExpression().compareWith(secondBound.getExpression()) == 0) ? new Bound[] { firstBound } : new Bound[0];
		}

	}

	/**
	 * Used at E-G; the equality is kept when its expression compares above the > bound's, as with
	 * = 7 and > 3, and otherwise the result is empty. The > bound is dropped in both cases.
	 */
	public static class GreaterFirst extends KeepBoth {
		public static Strategy INSTANCE = new GreaterFirst();

		protected GreaterFirst() {
		}

		@Override
		protected Bound[] select(Bound firstBound, Bound secondBound) {
			return (firstBound.getExpression().compareWith(secondBound.getExpression()) > 0) ? new Bound[] { firstBound }
					: new Bound[0];
		}

	}

	/**
	 * Used at E-S; keeps the equality only when its expression compares below the < bound's.
	 */
	public static class LessFirst extends KeepBoth {
		public static Strategy INSTANCE = new LessFirst();

		protected LessFirst() {
		}

		@Override
		protected Bound[] select(Bound firstBound, Bound secondBound) {
			return (firstBound.getExpression().compareWith(secondBound.getExpression()) < 0) ? new Bound[] { firstBound }
					: new Bound[0];
		}

	}

	/**
	 * Used at S-E; swapping makes the = bound first, so the bound returned is always the equality.
	 */
	public static class ReversedLessFirst extends LessFirst {
		public static Strategy INSTANCE = new ReversedLessFirst();

		protected ReversedLessFirst() {
		}

		@Override
		protected Bound[] select(Bound firstBound, Bound secondBound) {
			return super.select(secondBound, firstBound);
		}

	}

	/**
	 * Used at G-E; swapping makes the = bound first, so only the equality can be returned.
	 */
	public static class ReversedGreaterFirst extends GreaterFirst {
		public static Strategy INSTANCE = new ReversedGreaterFirst();

		protected ReversedGreaterFirst() {
		}

		@Override
		protected Bound[] select(Bound firstBound, Bound secondBound) {
			return super.select(secondBound, firstBound);
		}

	}

	/**
	 * Used at E-SE; a tie still keeps the equality, since = 5 meets <= 5.
	 */
	public static class LessEqualFirst extends KeepBoth {
		public static Strategy INSTANCE = new LessEqualFirst();

		protected LessEqualFirst() {
		}

		@Override
		protected Bound[] select(Bound firstBound, Bound secondBound) {
			return (firstBound.getExpression().compareWith(secondBound.getExpression()) <= 0) ? new Bound[] { firstBound }
					: new Bound[0];
		}

	}

	/**
	 * Used at SE-E; swapped so that the = bound is tested and returned.
	 */
	public static class ReversedLessEqualFirst extends LessEqualFirst {
		public static Strategy INSTANCE = new ReversedLessEqualFirst();

		protected ReversedLessEqualFirst() {
		}

		@Override
		protected Bound[] select(Bound firstBound, Bound secondBound) {
			return super.select(secondBound, firstBound);
		}

	}

	/**
	 * Used at E-GE; keeps the equality when its expression compares equal or higher.
	 */
	public static class GreaterEqualFirst extends KeepBoth {
		public static Strategy INSTANCE = new GreaterEqualFirst();

		protected GreaterEqualFirst() {
		}

		@Override
		protected Bound[] select(Bound firstBound, Bound secondBound) {
			return (firstBound.getExpression().compareWith(secondBound.getExpression()) >= 0) ? new Bound[] { firstBound }
					: new Bound[0];
		}

	}

	public static class ReversedGreaterEqualFirst extends GreaterEqualFirst {
		public static Strategy INSTANCE = new ReversedGreaterEqualFirst();

		protected ReversedGreaterEqualFirst() {
		}

		@Override
		protected Bound[] select(Bound firstBound, Bound secondBound) {
			return super.select(secondBound, firstBound);
		}

	}

	/**
	 * Used at G-S; both bounds are kept in the given order when the > bound's expression compares
	 * below the < bound's, as with > 2 and < 9. A tie or the reverse order gives an empty array.
	 */
	public static class LessThanPair extends KeepBoth {
		public static Strategy INSTANCE = new LessThanPair();

		protected LessThanPair() {
		}

		@Override
		protected Bound[] select(Bound firstBound, Bound secondBound) {
			return (firstBound.getExpression().compareWith(secondBound.getExpression()) < 0) ? new Bound[] { firstBound,
					secondBound } : new Bound[0];
		}
	}

	/**
	 * Applies the same test as LessThanPair and is used at GE-S, so >= 5 with < 5 also yields an
	 * empty array.
	 */
	public static class LessThanPairAlt extends KeepBoth {
		public static Strategy INSTANCE = new LessThanPairAlt();

		protected LessThanPairAlt() {
		}

		@Override
		protected Bound[] select(Bound firstBound, Bound secondBound) {
			return (firstBound.getExpression().compareWith(secondBound.getExpression()) < 0) ? new Bound[] { firstBound,
					secondBound } : new Bound[0];
		}
	}

	/**
	 * Used at S-G; the arguments are swapped for both the test and the result, so the returned
	 * pair is the > bound followed by the < bound.
	 */
	public static class ReversedLessThan extends LessThanPair {
		public static Strategy INSTANCE = new ReversedLessThan();

		protected ReversedLessThan() {
		}

		@Override
		protected Bound[] select(Bound firstBound, Bound secondBound) {
			return super.select(secondBound, firstBound);
		}

	}

	/**
	 * Used at S-GE; swapped in the same way, so it returns the >= bound before the < bound.
	 */
	public static class ReversedLessThanPair extends LessThanPairAlt {
		public static Strategy INSTANCE = new ReversedLessThanPair();

		protected ReversedLessThanPair() {
		}

		@Override
		protected Bound[] select(Bound firstBound, Bound secondBound) {
			return super.select(secondBound, firstBound);
		}

	}

	/**
	 * Used at SE-G; keeps both when the <= bound's expression compares above the > bound's, and a
	 * tie gives an empty array.
	 */
	public static class GreaterThanPair extends KeepBoth {
		public static Strategy INSTANCE = new GreaterThanPair();

		protected GreaterThanPair() {
		}

		@Override
		protected Bound[] select(Bound firstBound, Bound secondBound) {
			return (firstBound.getExpression().compareWith(secondBound.getExpression()) > 0) ? new Bound[] { firstBound,
					secondBound } : new Bound[0];
		}
	}

	/**
	 * Used at G-SE; because of the swap it returns the <= bound first and then the > bound.
	 */
	public static class ReversedGreaterThanPair extends GreaterThanPair {
		public static Strategy INSTANCE = new ReversedGreaterThanPair();

		protected ReversedGreaterThanPair() {
		}

		@Override
		protected Bound[] select(Bound firstBound, Bound secondBound) {
			return super.select(secondBound, firstBound);
		}

	}

	/**
	 * Default for any pair involving an operator outside the five comparisons; returns both bounds
	 * in the given order.
	 */
	public static class KeepBoth extends Strategy {
		public static Strategy INSTANCE = new KeepBoth();

		protected KeepBoth() {
		}

		@Override
		protected Bound[] select(Bound firstBound, Bound secondBound) {
			return new Bound[] { firstBound, secondBound };
		}
	}

	/**
	 * Orders bounds by their expressions' columns and then by operator index, so sorting groups
	 * bounds per column with < first and other operators last.
	 */
	public static class BoundComparator implements ValueComparator {

		public BoundComparator(Event event) {
			this.context = event;
		}

		private Event context;

		/**
		 * Identical references return 0 before any column lookup.
		 */
		public int compareBounds(Bound firstBound, Bound secondBound) {
			if (firstBound == secondBound)
				return 0;
			// Same expression?
			SelectColumn col1 = firstBound.getExpression().getColumn();
			SelectColumn col2 = secondBound.getExpression().getColumn();

			// The column comparison uses the stored context and is evaluated twice when the result
			// is nonzero.
			if (col1.compareWith(col2, context) != 0)
				return col1.compareWith(col2, context);
			// Indices lie in 0..5, so the difference stays within -5..5 and cannot overflow; for
			// example, < against >= gives 0 - 3 = -3.
			return firstBound.operatorIndex() - secondBound.operatorIndex();

		}

		/**
		 * Arguments are cast to Bound, so any other type throws ClassCastException.
		 */
		@Override
		public int compare(Object x, Object y) {
			return compareBounds((Bound) x, (Bound) y);
		}

	}
}
