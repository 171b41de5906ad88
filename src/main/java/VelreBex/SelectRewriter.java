package VelreBex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

public class SelectRewriter extends BaseRewriter<Event> {
	private ColumnMap columns = new ColumnMap();
	private Catalog catalog;
	private boolean aggregated = false;
	
	private static HashSet<String> aggregateNames = new HashSet<String>();
	private static HashSet<String> windowFunctionNames = new HashSet<String>();
	
	class ConstantColumn extends LiteralNode {
		private boolean inEvaluation = false;

		public ConstantColumn(int tableId, String s, TableRef p) {
			super(new BoundsWrapper(new Bounds(DataType.UNKNOWN, s)), null, s, s);
			setTableIndex(tableId);
			setColumnIndex(tableId);
			setSource(p);
		}

		@Override
		public void validate(Event event) throws Exception {
		}

		@Override
		public EvalResult evaluate(PathContext pathCtx) throws Exception {
			EvalResult ret;
			try {
				inEvaluation = true;
				ret = super.evaluate(pathCtx);
			} finally {
				inEvaluation = false;
			}
			return ret;
		}

		@Override
		public boolean isConstant() {
			return !inEvaluation;
		}

		@Override
		protected ValueNode duplicate() throws Exception {
			return new ConstantColumn(getTableIndex(), getColumnName(), getSource());
		}
		
	}
	
	static {
		aggregateNames.add(Keywords.AVG.toUpperCase());
		aggregateNames.add(Keywords.MIN.toUpperCase());
		aggregateNames.add(Keywords.VAR.toUpperCase());
		aggregateNames.add(Keywords.VARP.toUpperCase());
		aggregateNames.add(Keywords.SUM.toUpperCase());
		aggregateNames.add(Keywords.STDEVP.toUpperCase());
		aggregateNames.add(Keywords.STDEV.toUpperCase());
		aggregateNames.add(Keywords.COUNT_BIG.toUpperCase());
		aggregateNames.add(Keywords.CHECKSUM_AGG.toUpperCase());
		aggregateNames.add(Keywords.COUNT.toUpperCase());
		aggregateNames.add(Keywords.MAX.toUpperCase());
		aggregateNames.add(Keywords.STRING_AGG.toUpperCase());
		aggregateNames.add("_@@@PIVOT_AGGREGATION@@@_".toUpperCase());
		
		windowFunctionNames.add(Keywords.STDEV.toUpperCase());
		windowFunctionNames.add(Keywords.SUM.toUpperCase());
		windowFunctionNames.add(Keywords.STDEVP.toUpperCase());
		windowFunctionNames.add(Keywords.AVG.toUpperCase());
		windowFunctionNames.add(Keywords.MIN.toUpperCase());
		windowFunctionNames.add(Keywords.COUNT_BIG.toUpperCase());
		windowFunctionNames.add(Keywords.MAX.toUpperCase());
		windowFunctionNames.add(Keywords.CHECKSUM_AGG.toUpperCase());
		windowFunctionNames.add(Keywords.COUNT.toUpperCase());
		windowFunctionNames.add(Keywords.VAR.toUpperCase());
		windowFunctionNames.add(Keywords.VARP.toUpperCase());
		windowFunctionNames.add(Keywords.ROW_NUMBER.toUpperCase());
		windowFunctionNames.add(Keywords.RANK.toUpperCase());
		windowFunctionNames.add(Keywords.DENSE_RANK.toUpperCase());
		windowFunctionNames.add(Keywords.NTILE.toUpperCase());
		windowFunctionNames.add(Keywords.CUME_DIST.toUpperCase());
	}

	SelectRewriter(Event event, Catalog catalog, SelectStatement statement, BaseRewriter<Event> parent) {
		super(event, statement, parent);
		initialize();
		this.catalog = catalog;
	}

	public static boolean isAggregateName(String name) {
		return name != null && aggregateNames.contains(name.toUpperCase());
	}

	public static boolean isWindowFunctionName(String name) {
		return name != null && windowFunctionNames.contains(name.toUpperCase());
	}

	public static boolean isStreamingWindow(String fnName) {
		return StringUtil2.equalsIgnoreCase(fnName, "TumblingWindow")
			|| StringUtil2.equalsIgnoreCase(fnName, "HoppingWindow") 
			|| StringUtil2.equalsIgnoreCase(fnName, "_ROW_NUMBER_") ;
	}

	public static boolean isNativeQuery(TableRef p) {
		return p.isFunction() && StringUtil2.equalsIgnoreCase(p.getName(), "NativeQuery");
	}
	
	public static void throwAmbiguousColumn(String columnName, TableRef table) throws Exception {
		throw new Exception("Ambiguous column name '" + columnName + "' " + 
			(table == null || table.getFullName() == null ? "" : " for '" + table.getFullName() + "'"));
	}
	
	private static void throwNotAllowedInClause(Interval nv) throws Exception {
		Element ne = nv == null ? null : nv.getParent();
		if (ne != null)
			while (ne.getParent() != null)
				ne = ne.getParent();
		
		throw new Exception("* cannot be put into clause " + ne.getText());
	}
	
	private static void throwUnknownColumn(Interval nv, Exception oldEx) throws Exception {
		String columnName = nv == null ? ".." : nv.getColumnName();
		Element ne = nv == null ? null : nv.getParent();
		if (ne != null) {
			while (ne.getParent() != null)
				ne = ne.getParent();
			throw new Exception("Unknown column name '" + columnName + "'" + "in " + ne.getText(), oldEx);
		} else {
			throw new Exception("Unknown column name '" + columnName + "'", oldEx);
		}
	}
	
	private static void throwInvalidGroupByReference(String rootCond, String causeCond, String clause) throws Exception {
		StringBuilder buf = new StringBuilder();
		if (causeCond.length() == 0) {
			buf.append("Column or expression '").append(rootCond);
		} else {
			buf.append("Expression '").append(causeCond);
		}
		buf
			.append("' is invalid in the ")
			.append(clause)
			.append(" clause because it is not contained in either an aggregate function or the GROUP BY clause.");
		
		throw new Exception(buf.toString());
	}

	private void resolveStarColumns(ColumnMap nestedColumns, ColumnMap rootColumns, int tableId) throws Exception {
		if (nestedColumns == null)
			return;
		
		ArrayList<Interval> columns = new ArrayList<Interval>();
		for (ColumnMap.ColumnGroup cs : nestedColumns.values())
			for (Interval ni : cs.getColumns())
				columns.add(ni);
		
		for (Interval n : columns) {
			String columnName = n.getColumnName();
			String aliasName = n.getSource().getName();
			
			if (columnName.equals("*")) {
				for (ColumnMap.ColumnGroup cs : rootColumns.values()) {
					if (cs.isAmbiguous())
						throwAmbiguousColumn(n.getColumnName(), n.getSource());
					
					int pos = n.getPosition();
					nestedColumns.removeColumn(n);
					for (Interval tn : cs.getColumns()) {
						if (tn.isOuterReference())
							continue;
						
						nestedColumns.addColumn(tn.getTableId(), pos++, tn);
						break;
					}
				}
			} else {
				String fullName = aliasName + '.' + columnName;
				if (rootColumns.containsKey(fullName)) {
					ColumnMap.ColumnGroup cs = rootColumns.get(fullName);
					if (cs.isAmbiguous())
						throwAmbiguousColumn(n.getColumnName(), n.getSource());
					
					for (Interval tn : cs.getColumns()) {
						if (tn.isOuterReference())
							continue;
						
						n.link(tn);
					}
				}
			}
		}
	
		// add outer columns
		for (ColumnMap.ColumnGroup s : rootColumns.values())
			for (Interval n : s.getColumns())
				if (n.isOuterReference())
					nestedColumns.addColumn(n.getTableId(), -1, n);
	}

	private void registerColumn(Interval n) throws Exception {
		Check.isTrue(n.getSource() != null);
		columns.addColumn(getTableId(), -1, n);
	}
	
	protected void resolveColumn(Interval n, List<TableRef> sources) throws Exception {
		Check.isTrue(n != null);
		Check.isTrue(n.isConstant() || !StringUtil2.isEmpty(n.getColumnName()));
		
		if (n.getSource() == null) {
			String columnName = n.getColumnName();
			if (sources.size() == 0)
				throwUnknownColumn(n, null);
			
			if (sources.size() <= 1 || n.usesFirstSource()) {
				n.setSource(sources.get(0));
			} else {
				if (columnName.equalsIgnoreCase("*")) {
					for (TableRef x : sources) {
						for (TableRef p : flattenSources(x)) {
							Interval nc = n.copy();
							nc.setSource(p);
							
							registerColumn(nc);
						}
					}
					return;
				} else {
					TableRef p = this.getEvent().getDefaultSource();
					if (p == null)
						throwAmbiguousColumn(columnName, null);
					
					n.setSource(p);
				}
			}
		}
		
		registerColumn(n);
	}
	
	// Collect all leaves sources from super sources
	private static void collectLeafSources(List<TableRef> dest, TableRef s) {
		if (s.hasJoinedSource()) {
			// also collect the source joined to this one
			Join r = s.getJoin();
			collectLeafSources(dest, r.getRight());
		}
		
		TableRef sub = s.getNested();
		QueryStatement sq = s.getSubquery();
		if (sub == null && sq == null) {
			// if a super source is neither a nested source nor a subquery, add it itself into destination list
			dest.add(s);
			return;
		}
		
		if (sub != null)
			s = sub;
		else if (sq != null) {
			// add subquery into destination list directly
			dest.add(s);
			return;
		}
		
		collectLeafSources(dest, s);
	}
	
	public static List<TableRef> flattenSources(TableRef s) {
		List<TableRef> ret = new ArrayList<TableRef>();
		if (s.getNested() != null) {
			collectLeafSources(ret, s.getNested());
		} else {
			ret.add(s);
		}
		
		for (SourceLink jp = s.getLinks(); jp != null; jp = jp.getNext()) {
			ret.add(jp.getSource());
		}
		
		return ret;
	}

	private Node buildFunction(ExpressionNode e,
		Element jobParent, boolean disableAggregation, List<TableRef> sources) throws Exception {
		Node p;
		boolean asterix = false;
		
		if (e instanceof FunctionCall) {
			FunctionCall f = (FunctionCall) e;
			String fnName = f.getName();
			if (fnName != null) {
				fnName = fnName.toUpperCase();
			}
			
			if (isAggregateName(fnName) || isWindowFunctionName(fnName)) {
				if (jobParent != null && jobParent.isAggregate())
					throw new Exception("Cannot perform an aggregate function on an expression containing an aggregate");
				
				// window function
				WindowSpec winOver = f.getOver();
				if (winOver != null) {
					if (!isWindowFunctionName(fnName))
						throw new Exception("Windowed function '" + fnName + "' is not supported.");
					if (jobParent != null && (!jobParent.inOrderBy() || jobParent.inGroupBy() || jobParent.isAggregate() || jobParent.inHaving()))
						throw new Exception("Function with the OVER window is valid only in the SELECT list or in the ORDER BY clause.");
					if (winOver.getFrame() != null)
						throw new Exception("Frame in the OVER window is not supported.");
					
					p = new WindowFunctionNode(f, jobParent);
				} else {
					if (fnName.startsWith("_@@@PIVOT_AGGREGATION@@@_")) {
						p = new PivotAggregationNode(f, jobParent);
					} else {
						p = new AggregateNode(f, jobParent);
					}
				}
			} else  {
				if (StringUtil2.equalsIgnoreCase(fnName, "_@@@UNPIVOT@@@_")) {
					p = new UnpivotNode(f, jobParent, sources);				
				} else if (StringUtil2.equalsIgnoreCase(fnName, "_@@@PIVOT@@@_")) {
					p = new PivotNode(f, jobParent, sources);				
				} else if (StringUtil2.equalsIgnoreCase(fnName, "DISTINCT")) {
					p = new DistinctNode(f, jobParent);
				} else if (StringUtil2.equalsIgnoreCase(fnName, NativeFunctionNode.NAME)) {
					p = new NativeFunctionNode(fnName, jobParent, this.getEvent());
				} else if (StringUtil2.equalsIgnoreCase(fnName, ContextFunctionNode.NAME)) {
					p = new ContextFunctionNode(fnName, jobParent, this.getEvent());
				} else {	
					// look up the function spec through the provider's function factory
					Provider provider = getEvent().getProvider();
					FunctionFactory fnNodeFactory = provider.getFunctionFactory(this.getDialect());
					
					// check function type
					FunctionSpec fnSpec = fnNodeFactory.getSpec(f);
					Check.isTrue(fnSpec != null);
					
					boolean useServerSide = false;
					// server-side function: bind it to the single source its arguments use
					if (fnSpec != null && fnSpec.isServerSide()) {
						HashMap<String, TableRef> fnArgSources = new HashMap<String, TableRef>();
						for (Expression fnArg : f.getArguments()) {
							// build the argument node and collect the sources its columns refer to
							collectNamedColumns(buildExpression(fnArg, f.getAlias(), null, null, disableAggregation, sources), fnArgSources);
						}
						
						if (fnArgSources.size() == 1) {
							TableRef fnArgSource = null;
							Iterator<TableRef> iter = fnArgSources.values().iterator();
							if (iter.hasNext()) {
								fnArgSource = iter.next();
							}
							
							p = new SourceFunctionNode(f, jobParent, fnArgSource);
							return p;
						} else if (fnArgSources.size() == 0 && sources.size() == 1) {
							TableRef fnArgSource = sources.get(0);
							
							p = new SourceFunctionNode(f, jobParent, fnArgSource);
							return p;
						} else {
							// check the function exists with a fitting argument count
							FunctionSpec dbFn = null;
							try {
								dbFn = fnNodeFactory.findFunction(fnName, 1, null);
							} catch (Exception e1) {
							}
							
							int fnArgSize = f.getArguments().size();
							if (dbFn == null || dbFn.getMinArgs() > fnArgSize || dbFn.getMaxArgs() < fnArgSize)
								throw new Exception("Statement clause with server-side function is not supported: " + 
									SettingsHolder.getInstance().format(f));
							
							// arguments span several sources: evaluate on the server side
							useServerSide = true;
						}
					} else if (isStreamingWindow(fnName)) {
						f = ((StreamingWindowNode) StreamingWindowNode.create(f, jobParent)).getFunction();
					}
					
					// decide function node
					useServerSide = useServerSide || (jobParent != null 
							&& (jobParent instanceof NativeFunctionNode || jobParent.isAggregate() 
									|| jobParent.isOuterReference() || jobParent.inGroupBy() || jobParent.inOrderBy() || jobParent.inWindowFunction()));
					if (useServerSide) {
						if (isStreamingWindow(fnName)) {
							p = StreamingWindowNode.create(f, jobParent);
							f = ((StreamingWindowNode) p).getFunction();
						} else {
							ResultType cmType = TypeResolver.INSTANCE.resolve((Expression) f);
							Scope scope = provider.getScope();
							p = new ServerFunctionNode(f, cmType, fnName, jobParent, scope);
						}
					} else {
						p = new LocalFunctionNode(fnName, jobParent);	
						asterix = true;
					}
				}
			}
			
			for (Expression v : f.getArguments()) {
				p.addChild(null, buildExpression(v, f.getAlias(), asterix ? null : p, null, disableAggregation, sources));
			}
			
			if (f.getOver() != null && p instanceof WindowNode) {
				applyWindowOrder(f.getOver(), (WindowNode) p, sources);
			}
		} else {
			Expression sub = e.getInner();
			if (sub != null) {
				// sub expression
				p = buildExpression(sub, e.getAlias(), jobParent, null, disableAggregation, sources);
			} else {
				if (e instanceof ColumnExpression) {
					// columns of sources aliased with this prefix are constants
					if (e instanceof QualifiedColumn && e.getSource() != null && e.getSource().getAlias() != null && e.getSource().getAlias().startsWith("mq1234567890")) {
						p = new ConstantColumn(0, e.getName(), e.getSource());
					} else {
						p = new ColumnNode(e, jobParent, e.getSource());
					}
				} else {
					throw new Exception("Not supported clause: " + e.getName());
				}
			}
		}
		
		return p;
	}

	private void applyWindowOrder(WindowSpec win, WindowNode winNode, List<TableRef> sources) throws Exception {
		ExprList pby = win.getPartitionBy();
		ExprList oby = win.getOrderBy();
		if (oby != null && oby.size() > 0 && pby != null && pby.size() == oby.size()) {
			boolean same = true;
			for (int i = 0; i < oby.size(); i++) {
				OrderItem oi = (OrderItem)oby.get(i);
				if (oi.getDirection() != SortDirection.Asc) {
					same = false;
					break;
				}
				
				Expression pbyExpr = (Expression)pby.get(i);
				Expression obyExpr = oi.getExpression();
				if (!(pbyExpr instanceof ExpressionNode)
					|| !(obyExpr instanceof ExpressionNode)) {
					same = false;
					break;
				}
				
				ExpressionNode lcr = (ExpressionNode)pbyExpr;
				ExpressionNode rcr = (ExpressionNode)obyExpr;
				if (!StringUtil2.equalsIgnoreCase(lcr.getName(), rcr.getName())) {
					same = false;
					break;
				}
				
				if (!StringUtil2.equalsIgnoreCase(lcr.getQualifier(), rcr.getQualifier())) {
					same = false;
					break;
				}
			}
			
			if (same) {
				oby = null;
			}
		}
		
		if (oby != null && oby.size() > 0 && pby != null) {
			for (int i = pby.size() - 1; i >= 0; i--) {
				Expression e = (Expression)pby.get(i);
				oby.add(0, 
					new OrderItem(e, SortDirection.Asc, true, true));
			}
		}
		
		resolveGroupAndOrder(pby, oby, sources, null, winNode);
	}

	private void collectNamedColumns(Element pathParent, HashMap<String, TableRef> aliasMap) throws Exception {
		if (pathParent.getChildren() != null)
			for (Element pc : pathParent.getChildren())
				collectNamedColumns(pc, aliasMap);
	
		if (pathParent instanceof Interval) {
			TableRef p = ((Interval) pathParent).getSource();
			
			if (p != null) {
				String key = p.getAlias();
				if (key != null && !key.equalsIgnoreCase(ValueNode.NO_ALIAS))
					aliasMap.put(key.toUpperCase(), p);
			}
		}
	}
	
	private Node buildCondition(ConditionNode cond, String description, Element jobParent,
			Join joinOn, boolean disableAggregation, List<TableRef> sources) throws Exception {
		
		if (cond instanceof LogicalCondition) {
			LogicalNode bool = new LogicalNode((LogicalCondition) cond, 
					jobParent, joinOn, disableAggregation);
			
			bool.setLeft(buildExpression(((LogicalCondition) cond).getLeft(), null, bool, null, disableAggregation, sources));
			bool.setRight(buildExpression(((LogicalCondition) cond).getRight(), null, bool, null, disableAggregation, sources));
			
			return bool;
		} else if (cond instanceof ComparisonCondition) {
			ComparisonNode rel = new ComparisonNode(
					(ComparisonCondition) cond, jobParent, joinOn, disableAggregation);
			
			Expression lhs = ((ComparisonCondition) cond).getLeft();
			Expression rhs = ((ComparisonCondition) cond).getRight();
			
			/*
			 * 	ConditionNode: WHERE ''
			 *   	- ExpressionLeft: ''
			 *     	- ExpressionRight: NULL
			 * 
			 *  ==>
			 *  ConditionNode: WHERE ''
			 *   	- ExpressionLeft: ''
			 *     	- ExpressionRight: 1 (true)
			 */
			if (lhs == null && rhs != null)
				lhs = new BoundsWrapper(DataType.BOOLEAN, "true");
			if (rhs == null && lhs != null)
				rhs = new BoundsWrapper(DataType.BOOLEAN, "true");
			
			Node plhs = buildExpression(lhs, null, rel, null, disableAggregation, sources);
			Node drhs = buildExpression(rhs, null, rel, null, disableAggregation, sources);
						
			rel.setLeft(plhs);
			rel.setRight(drhs);
			
			return rel;
		} else if (cond instanceof NotCondition) {
			NotNode nc = new NotNode(
					(NotCondition) cond, jobParent, joinOn, disableAggregation);
			nc.addChild(null, buildExpression(((NotCondition) cond).getOperand(), null, nc, joinOn, disableAggregation, sources));
			
			return nc;
		} else if (cond instanceof ExistsCondition) {
			QueryStatement q = ((ExistsCondition) cond).getQuery();
			List<ColumnDependency> nestedColumns = buildSubqueryColumns(q, sources);
			
			SubqueryExpression e = new SubqueryExpression(q);
			return new ExistsNode(nestedColumns, e, description, jobParent, disableAggregation, catalog, this.getEvent());
		} else {
			throw new Exception("Expression is not supported by condition clause: " + cond.toString());
		}
	}

	private List<ColumnDependency> buildSubqueryColumns(QueryStatement q, List<TableRef> sources) throws Exception {
		SelectRewriter rew = new SelectRewriter(this.getEvent(), catalog, q, null);
		SelectBuilder nested = new SelectBuilder(this.getEvent());
		rew.build(nested);
        
        // get table list in sources
        Hashtable<String, TableRef> st = new Hashtable<String, TableRef>();
        TableRef ns = q.getFirstSource();
        while (ns != null) {
        	if (!StringUtil2.isEmpty(ns.getAlias())) {
        		st.put(ns.getAlias().toLowerCase(), ns);
        	}
        	ns = ns.getJoin() == null ? null : ns.getJoin().getRight();
        }
        
		List<ColumnDependency> cs = new ArrayList<ColumnDependency>();
		for (TableRef s : sources) {
			String alias = s.getAlias();
			if (!StringUtil2.isEmpty(alias)) {
				alias = alias.toLowerCase();
			}
			
			if (st.containsKey(alias)) {
				TableRef ss = st.get(alias);
				if (StringUtil2.equalsIgnoreCase(s.getName(), ss.getName())) {
					continue;
				}
			}
			
			for (Interval n : nested.getColumns(s.getAlias())) {
				cs.add(new ColumnDependency(n));
			}
		}
		
		return cs;
	}
	
	private Node buildExpression(
		Expression e, 
		String description, 
		Element jobParent, 
		Join joinOn,
		boolean disableAggregation, 
		List<TableRef> sources) throws Exception {
		
		if (e == null) {
			// missing expression: use an empty literal
			e = new BoundsWrapper(Bounds.nullValue());
		}
		if (e instanceof ExpressionNode) {
			return buildFunction((ExpressionNode) e, jobParent, disableAggregation, sources);
		} else if (e instanceof ConditionNode) {
			return buildCondition((ConditionNode) e, description, jobParent, joinOn, disableAggregation, sources);
		} else if (e instanceof MinusExpression) {
			// a minus expression becomes a string literal
			BoundsWrapper minus = new BoundsWrapper(DataType.STRING, ((MinusExpression) e).getText());
			return new LiteralNode(minus, jobParent, description);
		} else if (e instanceof BoundsWrapper) {
			return new LiteralNode((BoundsWrapper) e, jobParent, description);
		} else if (e instanceof SpecialExpression) {
			return buildSpecialExpression((SpecialExpression) e, jobParent, disableAggregation, sources);
		} else if (e instanceof SubqueryExpression) {
			QueryStatement nestedQuery = ((SubqueryExpression) e).getQuery();
			if (nestedQuery instanceof SelectQuery || nestedQuery instanceof CompoundQuery) {
				// a subquery compared inside a condition needs no column dependencies
				if (jobParent != null && jobParent instanceof ComparisonNode && ((ComparisonNode) jobParent).isSetComparison()) {
					int columnCnt = nestedQuery.getSelectList().size();
					if (columnCnt == 1)
						return new ScalarSubqueryNode((SubqueryExpression) e, description, jobParent, disableAggregation, catalog, this.getEvent());
					else
						return new RowSubqueryNode((SubqueryExpression) e, description, jobParent, disableAggregation, catalog, this.getEvent(), columnCnt);
				}
				
				List<ColumnDependency> nestedColumns = buildSubqueryColumns(nestedQuery, sources);
				if (nestedColumns == null || nestedColumns.size() == 0) {
					return new SubqueryNode((SubqueryExpression) e, description, jobParent, disableAggregation, catalog, this.getEvent());
				} else {
					boolean bInner = jobParent == null ? false : true;
					return new CorrelatedSubqueryNode(bInner, nestedColumns, (SubqueryExpression) e, description, jobParent, disableAggregation, catalog, this.getEvent());
				}
			}
		}
		if (e instanceof CompositeExpression) {
			return buildCompositeExpression((CompositeExpression) e, description, jobParent, joinOn, disableAggregation, sources);
		}
		throw new Exception("Expression is not supported: " + e.toString());
	}

	private Node buildCompositeExpression(CompositeExpression e,
			String description, Element jobParent, Join joinOn,
			boolean disableAggregation, List<TableRef> sources) throws Exception {
		Expression[] warp = e.getItems();
		
		CompositeNode composite = new CompositeNode(jobParent);
		for (Expression s : warp) {
			composite.addChild(
				null, 
				buildExpression(s, description, composite, joinOn, disableAggregation, sources));
		}
		
		return composite;
	}

	private Node buildSpecialExpression(SpecialExpression e, Element jobParent, boolean disableAggregation, List<TableRef> sources) throws Exception {
		// rewrite as an EXPR function call with the keyword and both operands
		ExprList c = new ExprList();
		c.add(new BoundsWrapper(DataType.STRING, e.getKeyword()));
		c.add(e.getLeft());
		c.add(e.getRight());
		return buildFunction(new FunctionCall("EXPR", c), jobParent, disableAggregation, sources);
	}

	protected ArrayList<Interval> expandSelectItems(Element e, ExprList<ExpressionNode> sl, Join joinOn, boolean disableAggregation, List<TableRef> sources) throws Exception {
		ArrayList<Interval> columns = new ArrayList<Interval>();
		
		if (e == null)
			return columns;
		
		List c = e.getChildren();
		if (c != null) {
			Node[] iteratedArray = (Node[]) c.toArray(new Node[c.size()]);
			
			for (Node s : iteratedArray)
				columns.addAll(expandSelectItems(s, sl, joinOn, disableAggregation, sources));
		}
		
		if (e instanceof  Interval && !(e instanceof ExistsNode)) {
			Interval n = (Interval) e;
			
			int selectOffset = -1;
			if (sl != null && n.inOrderBy() && n.isConstant()) {
				// a constant number in ORDER BY refers to a select item position
				Element posParent = n.getParent();
				// a position only appears directly under the ORDER BY clause
				if (posParent != null && posParent.getParent() == null) {
					Expression p = n.getExpression();
					if (p != null && p.isLiteral()) {
						Bounds b = p.getValue();
						if (b != null && b.getType() == DataType.NUMBER) {
							int pos = b.toInt(-1);
							selectOffset = pos;
						}
					}
				}
				
				if (selectOffset >= 0) {
					if (selectOffset == 0 || selectOffset > sl.size())
						throw new Exception("The ORDER BY position number " + selectOffset + " is out of range of the number of items in the select list.");
					
					selectOffset -= 1;
				}
			}
				
			if (selectOffset < 0 && (n.inOrderBy() || n.inGroupBy() || n.inHaving())) {
				selectOffset = findSelectPosition(n, sl);
			}
			
			// replace the reference by the select item it points to
			if (selectOffset >= 0) {
				ExpressionNode f = sl.get(selectOffset);
				Element jobParent = e.getParent();
				Node selectedNode = buildExpression(f, f.getAlias(), jobParent, joinOn, disableAggregation, sources);
				if (jobParent != null)
					jobParent.replaceChild(n, selectedNode);
				
				ArrayList<Interval> selItems = expandSelectItems(selectedNode, null, joinOn, disableAggregation, sources);
				
				return selItems;
			} else {
				columns.add(n);
			}				
		}
		
		return columns;
	}
	
	private TableRef resolveSourceColumn(SelectStatement sel, TableRef livedSrc) {
		return joinTables(sel, livedSrc);
	}
	private void applyAggregation(SelectStatement sel, ArrayList<TableRef> sources) throws Exception {
		this.aggregated = resolveGroupAndOrder(getGroupByItems(sel), getOrderByItems(sel), sources, 
			getSelectItems(sel), null);
	}

	private ExprList<Expression> getGroupByItems(SelectStatement sel) throws Exception {
		return getGroupByExprs(sel);
	}
	
	private ExprList<OrderItem> getOrderByItems(SelectStatement sel) throws Exception {
		return getOrderItems(sel);
	}
		
	private ExprList<ExpressionNode> getSelectItems(SelectStatement sel) throws Exception {
		return getSelectList(sel);
	}

	private void collectFilters(SelectStatement sel, ArrayList<TableRef> sources) throws Exception {
		collectFilterConditions(sel, sources);
	}

	private void configureProcessor(SelectStatement sel, Processor processor) throws Exception {
		applyClauses(sel, processor);
	}

	private void resolveJoinChain(ArrayList<TableRef> sources) throws Exception {
		if (sources.size() > 0)
			expandJoinChain(sources);
	}
	private void expandProcessors(Processor processor,
			ArrayList<TableRef> sources) throws Exception {
		expandReferencedSources(processor, sources);
	}
	private void setRootNodes(Processor processor,
			ArrayList<TableRef> sources) throws Exception {
		processor.setDependencies(collectSubqueries(sources, null));
	}

	private void collectSelectAggregates(SelectStatement sel, ArrayList<TableRef> sources) throws Exception {
		collectAggregates(sel.getSelectList(), sources);
	}

	private int findSelectPosition(Interval n, ExprList<ExpressionNode> sl) throws Exception {
		if (sl == null)
			return -1;
		
		String name = n.getName();
		TableRef source = n.getSource();
		String alias = source == null ? null : source.getAlias();
		int pos = -1;
		int found = -1;
		for (ExpressionNode item : sl) {
			pos++;
			if (!StringUtil2.equalsIgnoreCase(name, item.getAlias()))
				continue;
			
			if (alias != null) {
				TableRef itemSource = item.getSource();
				if (itemSource != null) {
					String itemAlias = itemSource.getAlias();
					if (!StringUtil2.isEmpty(itemAlias)) {
						// a qualified select item matches only its own source
						if (StringUtil2.equalsIgnoreCase(itemAlias, alias))
							return pos;
						continue;
					}
				}
			}
			
			if (found >= 0)
				throwAmbiguousColumn(name, source);
			found = pos;
		}
		
		return found;
	}

	// Resolves GROUP BY and ORDER BY items; returns whether ordering has to be applied apart from grouping
	private boolean resolveGroupAndOrder(ExprList<Expression> groupBy, ExprList<OrderItem> orderBy, List<TableRef> sources,
			ExprList<ExpressionNode> selectList, WindowNode windowNode) throws Exception {
		if (groupBy != null && groupBy.size() != 0 || orderBy != null && orderBy.size() != 0) {
			ArrayList<Interval> orderColumns = null;
			ClauseNode orderNode = null;
			boolean orderSeparately = false;
			if (orderBy != null && orderBy.size() > 0) {
				Hashtable<Node, OrderItem> orderItems = new Hashtable<Node, OrderItem>();
				orderNode = new ClauseNode(null, orderBy, windowNode);
				orderNode.setOrderItems(orderItems);
				for (OrderItem item : orderBy) {
					Node node = buildExpression(item.getExpression(), null, orderNode, null, false, sources);
					orderNode.addChild(null, node);
					orderItems.put(node, item);
				}
				
				for (Interval column : expandSelectItems(orderNode, selectList, null, false, sources))
					resolveColumn(column, sources);
				
				orderColumns = expandSelectItems(orderNode, null, null, false, sources);
				for (Interval column : orderColumns) {
					if (column.isAggregate() || column.inWindowFunction()) {
						orderSeparately = true;
						break;
					}
				}
			}
			
			ArrayList<Interval> groupColumns = null;
			ClauseNode groupNode = null;
			if (groupBy != null && groupBy.size() > 0) {
				groupNode = new ClauseNode(groupBy, orderSeparately ? null : orderBy, windowNode);
				for (Expression expr : groupBy)
					groupNode.addChild(null, buildExpression(expr, null, groupNode, null, false, sources));
				
				for (Interval column : expandSelectItems(groupNode, selectList, null, false, sources))
					resolveColumn(column, sources);
				
				groupColumns = expandSelectItems(groupNode, null, null, false, sources);
			}
			
			// ORDER BY items that equal GROUP BY items are served by the grouping
			if (windowNode == null && !orderSeparately && orderColumns != null && groupColumns != null) {
				List orderItems = orderNode.getChildren();
				List groupItems = groupNode.getChildren();
				for (int i = orderItems.size() - 1; i >= 0; i--) {
					Node orderItem = (Node) orderItems.get(i);
					boolean found = false;
					for (int j = 0; j < groupItems.size(); j++) {
						Node groupItem = (Node) groupItems.get(j);
						if (!orderItem.isEquivalent((Element) groupItem, getEvent()))
							continue;
						
						groupNode.promote(groupItem);
						for (Interval column : expandSelectItems(orderItem, null, null, false, sources))
							columns.removeColumn(column);
						
						orderNode.removeChild(orderItem);
						found = true;
						break;
					}
					
					if (!found) {
						orderSeparately = true;
						break;
					}
				}
			}
			
			if (windowNode != null) {
				if (groupNode != null)
					windowNode.addChild(null, groupNode);
				if (orderNode != null)
					windowNode.addChild(null, orderNode);
			}
			
			return orderSeparately;
		}
		
		return false;
	}

	private void addCondition(ConditionNode cond, ArrayList<TableRef> sources, Join joinOn, boolean disableAggregation,
			ExprList<ExpressionNode> selectList) throws Exception {
		if (cond == null)
			return;
		
		for (Interval column : expandSelectItems(buildExpression((Expression) cond, (String) null, (Element) null, joinOn, disableAggregation, (List) sources), selectList, joinOn, disableAggregation, sources))
			resolveColumn(column, sources);
	}

	private static void checkUngroupedColumns(TreeMap<String, HudCollection> columnsBySource, Event event) throws Exception {
		boolean hasAggregate = false;
		HashSet<Node> groupByNodes = new HashSet<Node>();
		HashSet<Node> orderByNodes = new HashSet<Node>();
		HashSet<Node> havingNodes = new HashSet<Node>();
		for (HudCollection collection : columnsBySource.values()) {
			for (Interval column : collection.asList()) {
				if (column.isAggregate())
					hasAggregate = true;
				
				if (StringUtil2.equalsIgnoreCase(column.getColumnName(), "*")) {
					if (column.isOuterReference() || column.inGroupBy())
						throwNotAllowedInClause(column);
					
					if (column.isAggregate()) {
						Element root = column;
						while (root.getParent() != null)
							root = root.getParent();
						
						if (root.isAggregate() && !((AggregateBase) root).allowsStar())
							throwNotAllowedInClause(column);
					}
				}
				
				if (column.inGroupBy()) {
					if (column.isAggregate())
						throw new Exception("Cannot use an aggregate in GROUP BY clause");
					if (!column.inWindowFunction())
						addRootNode(column, groupByNodes);
					continue;
				}
				
				if (column.inOrderBy()) {
					if (!column.inWindowFunction())
						addRootNode(column, orderByNodes);
					continue;
				}
				
				if (!column.isAggregate() && !column.isConstant() && column.inHaving())
					addRootNode(column, havingNodes);
			}
		}
		
		if (hasAggregate || groupByNodes.size() > 0)
			checkClauseColumns(orderByNodes, groupByNodes, "ORDER BY", event);
		
		checkClauseColumns(havingNodes, groupByNodes, "HAVING", event);
	}

	// collect the topmost node below the clause root
	private static void addRootNode(Interval column, HashSet<Node> roots) {
		Element root = column;
		for (Element e = root; e instanceof Node && e.getParent() != null; e = e.getParent())
			root = (Node) e;
		
		((HashSet) roots).add(root);
	}

	private static void checkClauseColumns(HashSet<Node> nodes, HashSet<Node> groupByNodes, String clause, Event event) throws Exception {
		for (Node node : nodes) {
			if (node.isAggregate() || node.inWindowFunction())
				continue;
			
			Element ungrouped = findUngrouped(node, groupByNodes, event);
			if (ungrouped != null)
				throwInvalidGroupByReference(ungrouped.getText(), node == ungrouped ? "" : node.getText(), clause);
		}
	}

	static Element findUngrouped(Element node, HashSet<Node> groupByNodes, Event event) throws Exception {
		for (Element groupByNode : groupByNodes) {
			if (node.isEquivalent(groupByNode, event))
				return null;
		}
		
		if (node.getParent() != null && node.getParent() instanceof ScopeBoundaryNode)
			return null;
		
		List children = node.getChildren();
		if (children != null) {
			for (Element child : (List<Element>) children) {
				if (child.isConstant() || child.isAggregate())
					continue;
				
				Element ungrouped = findUngrouped(child, groupByNodes, event);
				if (ungrouped != null)
					return ungrouped;
			}
			return null;
		}
		
		return node;
	}

	private TreeMap<String, HudCollection> groupedColumns() throws Exception {
		return columns.groupBySource();
	}

	@Override
	protected ArrayList<TableRef> collectSources(Processor processor, SelectStatement obj) throws Exception {
		ArrayList<TableRef> sources = super.collectSources(processor, obj);
		this.resolveJoinChain(sources);
		this.collectSelectAggregates(obj, sources);
		// resolve columns of the WHERE condition
		this.addCondition(obj.getWhere(), sources, null, false, null);
		this.applyAggregation(obj, sources);
		this.collectFilters(obj, sources);
		this.configureProcessor(obj, processor);
		this.expandProcessors(processor, sources);
		this.setRootNodes(processor, sources);
		
		return sources;
	}
	

	
	@Override
	protected void reset(List<Mapper<Event>> mappers) {
		super.reset(mappers);
		columns.clear();
	}

	@Override
	protected void complete(int counter, Processor p) throws Exception {
		// resolve star columns against the parent rewriter's columns
		resolveStarColumns(
			this.getParent() == null ? null : ((SelectRewriter)this.getParent()).columns, 
			this.columns, counter);
		
		checkUngroupedColumns(groupedColumns(), this.getEvent());
		
		p.setColumns(groupedColumns(), aggregated);
	}

	@Override
	protected TableRef getSource(SelectStatement obj) {
		TableRef src = super.getSource(obj);
		return resolveSourceColumn(obj, src);
	}
	
	protected void collectAggregates(ExprList<ExpressionNode> exprList, ArrayList<TableRef> sources) throws Exception {
		for (ExpressionNode expr : exprList) {
			Node node = buildExpression(expr, expr.getAlias(), null, null, false, sources);
			
			ArrayList<Interval> columns = expandSelectItems(node, null, null, false, sources);
			for (Interval n : columns)
				resolveColumn(n, sources);
		}
	}
	
	protected ExprList<Expression> getGroupByExprs(SelectStatement sel) throws Exception {
		SelectQuery src = (SelectQuery) sel;
		return src.getGroupBy();
	}
	
	protected ExprList<OrderItem> getOrderItems(SelectStatement obj) throws Exception {
		SelectQuery src = (SelectQuery) obj;
		return src.getOrderBy();
	}
	
	protected ExprList<ExpressionNode> getSelectList(SelectStatement obj) throws Exception {
		return obj.getSelectList();
	}

	protected void collectFilterConditions(SelectStatement obj,	ArrayList<TableRef> sources) throws Exception {
		SelectQuery src = (SelectQuery) obj;
		ConditionNode c = src.getHaving();
		addCondition(c, sources, null, true, obj.getSelectList());
	}
	
	protected void applyClauses(SelectStatement obj, Processor processor) throws Exception {
		SelectQuery src = (SelectQuery) obj;
		
		processor.setLimit(src.getLimit());
		processor.setOffset(src.getOffset());
	}
	
	protected void expandJoinChain(ArrayList<TableRef> sources) throws Exception {
		Check.isTrue(sources.size() == 1);
		
		TableRef prev = sources.get(0);
		Join b = prev.getJoin();
		while(b != null) {
			TableRef p = b.getRight();
			sources.add(p);
			addCondition(b.getCondition(), sources, b, false, null);
			
			prev = p;
			b = prev.getJoin();
		}
	}
	
	protected void expandReferencedSources(Processor owner,	ArrayList<TableRef> relSources) throws Exception {
		for (int i = 1; i < relSources.size(); i++) {
			TableRef p = relSources.get(i);
			
			if (SourceUtil.isSubquerySource(p)) {
				List<ColumnDependency> nestedColumns = buildSubqueryColumns(p.getSubquery(), relSources);
				for (ColumnDependency c : nestedColumns) {
					Interval n = c.getColumn();
					c.setRoot((Element) null);
					
					// resolve the referenced columns in this rewriter
					resolveColumn(n, relSources);
				}
				
				owner.addSubquery(p.getSubquery(), new DependencyList(nestedColumns));
			}
		}
	}
	protected List<ProcessorChain> collectSubqueries(ArrayList<TableRef> sources, List<ProcessorChain> dependents) throws Exception {
		for (TableRef s : sources) {
			if (!s.isNestedJoin())
				continue;
			
			ArrayList<TableRef> nestedSources = new ArrayList<TableRef>();

			TableRef p = s.getNested();
			Join btwn = p.getJoin();
			nestedSources.add(p);
			nestedSources.add(btwn.getRight());
			
			dependents = collectSubqueries(nestedSources, dependents);
			
			Node d = buildExpression((Expression) btwn.getCondition(), null, null, btwn, false, nestedSources);
			if (d instanceof ProcessorChain) {
				if (dependents == null)
					dependents = new ArrayList<ProcessorChain>();
				dependents.add((ProcessorChain) d);
			}
		}
		
		return dependents;
	}

	static TableRef buildJoinChain(TableRef pivotSource, SelectQuery obj) {
		ConditionNode c = obj.getWhere();
		ExprList<TableRef> sl = obj.getTables();
		if (pivotSource.getJoin() == null && sl.size() > 1) {
			TableRef rc = sl.get(sl.size() - 1);
			for (int i = sl.size() - 2; i >= 0; i--) {
				Join b = new Join(JoinType.INNER, rc, c);
				TableRef lc = sl.get(i);
				rc = new TableRef(lc.getDatabase(), lc.getSchema(), lc.getName(), lc.getAlias(), 
					b, null, lc.getSubquery(), null, lc.getLinks(), lc.getHints());
				c = null;
			}
			pivotSource = rc;
		}
		return pivotSource;
	}
	
	protected TableRef joinTables(SelectStatement obj, TableRef pivotSource) {
		return buildJoinChain(pivotSource, (SelectQuery) obj);
	}
	
	public class ColumnMap extends TreeMap<String, ColumnMap.ColumnGroup> {
		private TreeMap<String, HudCollection> cache = null;
		
		private int nextOffset = -1;
		
		public ColumnMap() {
			super(new KeyComparator());
		}
		
		private int computeOrder(int specOrder, Node pathParent) {
			if (pathParent != null) {
				if (pathParent.isOuterReference() || pathParent.inGroupBy() || pathParent.inOrderBy()) {
					// outer references, GROUP BY and ORDER BY columns are ordered last
					return Integer.MAX_VALUE;
				}
			}
			
			if (specOrder >= 0)
				return specOrder;
			
			nextOffset += 10000;
			return nextOffset;
		}
		
		private String makeKey(String columnName, String originTableName) {
			return originTableName + '.' + columnName;
		}
		
		public void addColumn(int tableId, int columnId, Interval n) throws Exception {
			ColumnGroup columns;
			
			// table1.column1
			String columnKey = makeKey(n.getName(), n.getOriginTable());
			
			if (containsKey(columnKey)) {
				columns = get(columnKey);
			} else {
				columns = new ColumnGroup();
				put(columnKey, columns);
			}

			columns.addEntry(tableId, computeOrder(columnId, n), n);
		}
		
		public void removeColumn(Interval n) {
			ColumnGroup columns = n.getGroup();
			String columnKey = makeKey(n.getName(), n.getOriginTable());
			
			Check.isTrue(columns != null, "Associated node is not assigned");
			columns.getColumns().remove(n);
			if (columns.getColumns().size() == 0)
				remove(columnKey);
			
			cache = null;
		}
		
		public TreeMap<String, HudCollection> groupBySource() throws Exception {
			if (cache != null)
				return cache;
			
			TreeMap<String, HudCollection> groupedNodes = new TreeMap<String, HudCollection>(new KeyComparator());
			for (ColumnGroup cs : values()) {
				for (Interval n : cs.getColumns()) {
				    String nodeKey = n.getSource().getFullName();
					
				    HudCollection nv;
					if (groupedNodes.containsKey(nodeKey)) {
						nv = groupedNodes.get(nodeKey);
					} else {
						nv = new HudList();
						groupedNodes.put(nodeKey, nv);
					}
					nv.addHud(n);
				}
			}
			
			cache = groupedNodes;
			return groupedNodes;
		}
		
		public class ColumnGroup {
			private ArrayList<Interval> columns = new ArrayList<Interval>();
			
			public void addEntry(int tableId, int columnId, Interval n) throws Exception {
				Check.isTrue(n != null);
				
				Element ppn = n.getParent();
				Interval gc = n.bind(tableId, this);
				gc.setOrder(columnId);
				
				// replace the column by its bound copy in the parent
				if (ppn != null)
					ppn.replaceChild(n, gc);
				
				columns.add(gc);
			}
			
			public boolean isAmbiguous() {
				int c = 0;
				for (Interval cn : columns) {
					if (cn.isOuterReference())
						continue;
					
					c++;
				}
				
				return c > 1;
			}
			
			public ArrayList<Interval> getColumns() {
				return columns;
			}
		}
	}
	
	public class HudList extends ArrayList<Interval> implements HudCollection {
		private int index = -1;

		@Override
		public List<Interval> asList() {
			return this;
		}

		@Override
		public void addHud(Interval hud) {
			add(hud);
		}
		
	}

}
