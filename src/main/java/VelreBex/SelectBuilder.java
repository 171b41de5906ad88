package VelreBex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.TreeMap;

public class SelectBuilder implements QueryBuilder {
	private boolean flag = false;
	private TreeMap<String, HudCollection> tableSources;
	private List<Element> rootNodes;
	private int visibleCount = 0;
	private List<Element> prefixItems = new ArrayList<Element>();
	private List<Element> suffixItems = new ArrayList<Element>();
	private List<List<Element>> groupedItems = new ArrayList<List<Element>>();
	private boolean collectOrphans = false;
	private Context context;
	private HashMap<Integer, List<TableRef>> tablesByLevel = new HashMap<Integer, List<TableRef>>();
	private Resolver resolver;
	private List<Interval> resolvedColumns;
	private Hashtable<Interval, String> aliasOverrides = new Hashtable<Interval, String>();
	private ExprList<ExpressionNode> reservedNames;
	private Hashtable<StatementNode, ProcessorChain> extraSources = new Hashtable<StatementNode, ProcessorChain>();
	private int startOffset = 0;
	private int endOffset = 0;
	private Hashtable<TableRef, String> aliases = new Hashtable<TableRef, String>();
	private List<ExtraElement> extraItems;

	public SelectBuilder(Context context) {
		this.context = context;
	}

	private void resolveAll(boolean buildAliasMap) throws Exception {
		ArrayList<Interval> all = new ArrayList<Interval>();
		HashSet<String> seenNames = buildAliasMap ? new HashSet<String>() : null;
		int idx = 0;
		for (Element elem : rootNodes) {
			List<Interval> fromElem = collectHuds(elem);
			all.addAll(fromElem);
			if (buildAliasMap) {
				// columns outside the visible select list that are not selected there get flagged
				for (Interval hud : fromElem) {
					Expression child = hud.getExpression();
					if (child instanceof ExpressionNode) {
						String thisKey = hud.getTableRef().getTable() + hud.getColumnName();
						thisKey = thisKey.toLowerCase();
						if (idx < visibleCount) {
							seenNames.add(thisKey);
						} else if (this.context.getClassifier()
								.classify(child) == ExpressionKind.SIMPLE
								&& !seenNames.contains(thisKey)) {
							hud.setImplicit(true);
						}
					}
				}
			}
			idx++;
		}
		ArrayList<Interval> rest = new ArrayList<Interval>();
		for (Element item : prefixItems) {
			rest.addAll(collectHuds(item));
			break;
		}
		for (Element item : suffixItems) {
			rest.addAll(collectHuds(item));
			break;
		}
		for (Interval hud : rest) {
			all.add(hud);
		}
		for (Interval hud : all) {
			if (hud.needsBinding() && !(hud instanceof ConstantInterval)) {
				hud.bind(this.context);
			}
		}
		resolvedColumns = all;
	}

	private List<Element> flattenItems(List<ElementNode> nodes) {
		ArrayList<Element> results = new ArrayList<Element>();
		for (Element node : nodes) {
			if (node instanceof LeafElement) {
				results.add(node);
			} else {
				List<ElementNode> kids = node.getChildren();
				if (kids == null || kids.size() == 0) {
					results.add(node);
				} else {
					results.addAll(flattenItems(kids));
				}
			}
		}
		return results;
	}

	private boolean isTopLevelTable(Element e) {
		while (e.getParent() != null) {
			e = e.getParent();
		}
		return e instanceof TableElement;
	}

	private boolean isReservedName(String name) {
		if (reservedNames != null) {
			for (ExpressionNode r : reservedNames) {
				if (StringUtil.areEqual(name, r.getAlias())) {
					return true;
				}
			}
		}
		return false;
	}

	private List<Interval> expandColumns(boolean hasPivot, boolean flag, Hashtable<String, List<ColumnInfo>> cache,
			ColumnInfo[] cols, Element e, TableRef ref, int offset) throws Exception {
		List<ElementNode> children = e.getChildren();
		List<Interval> fromChild = null;
		if (children != null) {
			for (ElementNode child : children) {
				fromChild = expandColumns(hasPivot, flag, cache, cols, child, ref, offset);
				if (fromChild != null) {
					for (Interval interval : fromChild) {
						e.addExpansion(child, interval);
					}
					fromChild = null;
				}
			}
		}
		if (e instanceof Interval) {
			Interval interval = (Interval) e;
			boolean topLevel = isTopLevelTable(e);
			String part1 = topLevel ? interval.getTableRef().getTable() : interval.getTableRef().getAlias();
			String part2 = topLevel ? ref.getTable() : ref.getAlias();
			if (!StringUtil.areEqual(part1, part2)) {
				return null;
			}
			boolean isReserved = false;
			if (StringUtil.areEqual(interval.getColumnName(), "*")) {
				// "*" becomes one copy of the column per catalog column
				isReserved = true;
				fromChild = new ArrayList<Interval>();
				boolean dedupe = getContext().getOptions().removeDuplicateColumns();
				HashSet<String> emitted = dedupe ? new HashSet<String>() : null;
				for (ColumnInfo mci : cols) {
					if (!flag || StringUtil.areEqual(mci.getTableAlias(), ref.getAlias())) {
						if (!isReservedName(mci.getName())) {
							if (dedupe) {
								String key = mci.getName() + mci.getTableAlias();
								key = key.toLowerCase();
								if (emitted.contains(key)) {
									continue;
								}
								emitted.add(key);
							}
							Interval clone = interval.copy();
							fromChild.add(clone);
							ColumnInfo col = mci;
							if (hasPivot) {
								col = wrapColumn(hasPivot, col, ref.getAlias());
							}
							clone.setColumn(offset + mci.getOrdinal(), col);
						}
					}
				}
			} else {
				ColumnInfo mci = null;
				if (interval.hasSourceColumn()) {
					for (ColumnInfo ci : cols) {
						if (StringUtil.areEqual(ci.getName(), interval.getSourceColumn())) {
							mci = ci;
							break;
						}
					}
				}
				if (mci == null) {
					String columnName = aliasOverrides.containsKey(interval) ? aliasOverrides.get(interval)
							: interval.getColumnName();
					columnName = (flag ? columnName + "::" + interval.getTableRef().getAlias() : columnName);
					columnName = columnName.toLowerCase();
					if (cache.containsKey(columnName)) {
						List<ColumnInfo> matches = cache.get(columnName);
						if (matches.size() > 1) {
							SqlUtil.reportAmbiguousColumn(matches.get(0).getName(), null);
						}
						mci = matches.get(0);
					}
				}
				if (mci != null) {
					isReserved = true;
					ColumnInfo col = mci;
					if (hasPivot) {
						col = wrapColumn(hasPivot, col, ref.getAlias());
					}
					interval.setColumn(offset + mci.getOrdinal(), col);
				}
			}
			if (!isReserved && !interval.isComputed()) {
				String ns = e.getQualifier();
				if (StringUtil.isNullOrEmpty(ns)) {
					ns = e.getName();
				} else {
					ns = ns + "." + e.getName();
				}
				throw new Exception("Column or function '" + ns + "' is not recognized");
			}
		}
		return fromChild;
	}

	private ColumnInfo wrapColumn(boolean hasPivot, ColumnInfo col, String alias) {
		if (!hasPivot) {
			return col;
		}
		if (alias != null) {
			String mq123 = "mq1234567890";
			if (alias.startsWith(mq123)) {
				return col;
			}
		}
		String internalName = col.getAttribute("InternalTableName");
		ArrayList<String> extAttrs = null;
		if (internalName != null && internalName.length() > 0) {
			extAttrs = new ArrayList<String>();
			for (String attr : col.getAttributeNames()) {
				extAttrs.add(attr);
				extAttrs.add(col.getAttribute(attr));
			}
			extAttrs.add("InternalTableName");
			extAttrs.add("");
		}
		return new BasicColumnInfo(col.getOrdinal(), col.getCatalog(), col.getSchema(), col.getTable(), alias,
				col.getLabel(), col.getName(), col.getDataType(), col.getTypeName(), col.getColumnSize(),
				col.getPrecision(), col.getScale(), col.isNullable(), col.isAutoIncrement(), col.isReadOnly(),
				col.getDescription(), col.getDefaultValue(), col.isPrimaryKey(), col.isUnique(), col.isGenerated(),
				col.getSourceName(), extAttrs);
	}

	private Hashtable<TableRef, List<Interval>> groupColumnsByTable(TableRef ref, List<TableRef> refList)
			throws Exception {
		Hashtable<TableRef, List<Interval>> result = new Hashtable<TableRef, List<Interval>>();
		if (!ref.isJoin()) {
			List<Interval> cols = getColumns(ref.getAlias());
			result.put(ref, cols);
			refList.add(ref);
			return result;
		}
		List<Interval> unassigned = getColumns((String) null);
		List<TableRef> inner = SqlUtil.getLeafTables(ref);
		for (TableRef leaf : inner) {
			String alias = leaf.getAlias();
			List<Interval> assigned = new ArrayList<Interval>();
			result.put(leaf, assigned);
			refList.add(leaf);
			int i = 0;
			while (i < unassigned.size()) {
				Interval hud = unassigned.get(i);
				if (alias.equalsIgnoreCase(hud.getQualifier())) {
					unassigned.remove(i);
					assigned.add(hud);
				} else {
					++i;
				}
			}
		}
		return result;
	}

	@Override
	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	@Override
	public void setTableSources(TreeMap<String, HudCollection> sources, boolean collectOrphans) {
		tableSources = sources;
		this.collectOrphans = collectOrphans;
	}

	private void expandStars(List<Element> elements, boolean hasPivot, boolean flag, List<TableRef> refs,
			Hashtable<String, List<ColumnInfo>> cache, ColumnInfo[] cols, int offset) throws Exception {
		for (int i = 0; i < elements.size(); ++i) {
			Element e = elements.get(i);
			for (TableRef ref : refs) {
				List<Interval> expanded = expandColumns(hasPivot, flag, cache, cols, e, ref, offset);
				if (expanded == null || expanded.size() <= 0) {
					continue;
				}
				elements.remove(i);
				int pos = i;
				for (Interval exp : expanded) {
					elements.add(pos++, exp);
				}
				int delta = expanded.size() - 1;
				i += delta;
				visibleCount += delta;
			}
		}
		for (TableRef ref : refs) {
			for (Element pref : prefixItems) {
				expandColumns(hasPivot, flag, cache, cols, pref, ref, offset);
				break;
			}
			for (Element suf : suffixItems) {
				expandColumns(hasPivot, flag, cache, cols, suf, ref, offset);
				break;
			}
			for (ProcessorChain pc : extraSources.values()) {
				List<ElementNode> pitems = pc.getNodes();
				for (ElementNode pnode : pitems) {
					expandColumns(hasPivot, flag, cache, cols, pnode, ref, offset);
				}
			}
		}
		resolveAll(false);
	}

	@Override
	public void resetAll() throws Exception {
		if (rootNodes != null) {
			for (Element child : rootNodes) {
				child.reset();
			}
		}
		if (prefixItems != null) {
			for (Element pref : prefixItems) {
				pref.reset();
			}
		}
		if (suffixItems != null) {
			for (Element suf : suffixItems) {
				suf.reset();
			}
		}
	}

	private void publishItems(List<Element> elems) throws Exception {
		ProcessorChain pc = this.context.getProcessorChain();
		if (pc != null) {
			pc.process(elems);
		}
	}

	@Override
	public void resolveColumns(boolean hasPivot, boolean flag, List<TableRef> refs,
			Hashtable<String, List<ColumnInfo>> cache, ColumnInfo[] cols, int offset) throws Exception {
		List<Element> roots = getRootElements();
		expandStars(roots, hasPivot, flag, refs, cache, cols, offset);
	}

	@Override
	public Context getContext() {
		return context;
	}

	private List<Interval> collectHuds(Element e) {
		ArrayList<Interval> result = new ArrayList<Interval>();
		List<ElementNode> kids = e.getChildren();
		if (kids != null) {
			for (ElementNode child : kids) {
				result.addAll(collectHuds(child));
			}
		}
		if (e instanceof Interval) {
			result.add((Interval) e);
		}
		return result;
	}

	private StringBuilder appendTableRef(StringBuilder sb, TableRef ref) throws Exception {
		boolean hasDb = false;
		if (ref.getCatalog() != null) {
			sb = SqlQuoter.appendIdentifier(sb, ref.getCatalog());
			hasDb = true;
		}
		if (ref.getSchema() != null) {
			if (hasDb) {
				sb.append(".");
			}
			sb = SqlQuoter.appendIdentifier(sb, ref.getSchema());
			hasDb = true;
		}
		if (ref.getTable() != null) {
			if (hasDb) {
				sb.append(".");
			}
			sb = SqlQuoter.appendIdentifier(sb, ref.getTable());
		}
		String alias = ref.getAlias();
		if (!StringUtil.isNullOrEmpty(alias)) {
			sb.append(" AS ");
			sb = SqlQuoter.appendIdentifier(sb, alias);
		}
		TableHint collate = ref.getHint();
		if (collate != null) {
			SqlFormatter printer = SqlFormatter.getInstance();
			sb.append(printer.formatHint(collate));
		}
		return sb;
	}

	private QueryBatch buildQueries(StringBuilder sb, List<TableRef> refs, String filter, Catalog catalog)
			throws Exception {
		Resolver.Clauses pair = resolver.buildClauses(getRootElements(), refs, filter);
		String[] parts = pair.getClauses();
		BatchItem[] items = new BatchItem[parts.length];
		int i = 0;
		for (String part : parts) {
			StringBuilder item = new StringBuilder(sb);
			item.append(" ").append(part);
			BatchItem query = BatchItem.parse(item.toString());
			mapAliases(catalog, query);
			items[i] = query;
			++i;
		}
		return new QueryResult(items, pair.hasMore());
	}

	private void mapAliases(Catalog catalog, BatchItem query) throws Exception {
		aliasOverrides.clear();
		ExprList oldItems = (ExprList) query.getStatement().getColumns().clone();
		BatchItem.prepare(query, catalog, new QueryOptions(catalog.getSettings()), catalog.getDialect());
		ExprList newItems = (ExprList) query.getStatement().getColumns().clone();
		for (int i = 0; i < oldItems.size(); ++i) {
			ExpressionNode oldItem = (ExpressionNode) oldItems.get(i);
			ExpressionNode newItem = (ExpressionNode) newItems.get(i);
			if (!StringUtil.areEqual(oldItem.getAlias(), newItem.getAlias())) {
				for (Interval field : resolvedColumns) {
					if (StringUtil.areEqual(field.getColumnName(), oldItem.getAlias()) && oldItem.getTableRef() != null
							&& StringUtil.areEqual(field.getTableRef() == null ? "" : field.getTableRef().getAlias(),
									oldItem.getTableRef().getAlias())) {
						aliasOverrides.put(field, newItem.getAlias());
					}
				}
			}
		}
	}

	private StringBuilder buildSelect(TableRef rootRef, List<TableRef> refList,
			Hashtable<TableRef, List<Interval>> refCols, boolean distinct, Catalog catalog) throws Exception {
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT ");
		if (distinct) {
			sb.append("DISTINCT ");
		}
		boolean hasOnlyStar = true;
		for (TableRef ref : refList) {
			List<Interval> hudList = refCols.get(ref);
			if (hudList.size() > 0) {
				hasOnlyStar = false;
				break;
			}
		}
		boolean needComma = false;
		for (TableRef ref : refList) {
			List<Interval> hudList = refCols.get(ref);
			int emitStar = hudList.size() == 0 ? 1 : 0;
			int nonStar = 0;
			int special = 0;
			for (Interval hud : hudList) {
				special = special != 0 || StringUtil.areEqual(hud.getSourceColumn(), "*") ? 1 : 0;
				nonStar = nonStar != 0 || hud.isComputed() || hud.hasSourceColumn() ? 1 : 0;
			}
			if (getContext().getOptions().removeDuplicateColumns() && hudList.size() > 0) {
				special = 0;
			}
			if (emitStar != 0 || special != 0) {
				SqlFormatter printer = SqlFormatter.getInstance();
				ExprList columns = new ExprList();
				if (hudList.size() > 0 || hasOnlyStar) {
					StarColumn star = new StarColumn(refCols.size() > 0 ? ref : null);
					columns.add((ExpressionNode) star);
				}
				// a bare "*" is narrowed to the table's key columns where known
				if (hasOnlyStar && hudList.size() == 0 && !isHandledByResolver(rootRef)) {
					ExprList<ExpressionNode> keyColumns = findColumns(catalog, ref);
					if (keyColumns != null) {
						columns.clear();
						columns.addAll(keyColumns);
					}
				}
				if (columns.size() > 0) {
					if (needComma) {
						sb.append(", ");
					}
					sb.append(printer.formatColumns(columns));
					needComma = true;
				}
				hasOnlyStar = false;
			}
			if (special == 0 || nonStar != 0) {
				for (Interval hud : hudList) {
					if (special == 0 || hud.isComputed() || hud.hasSourceColumn()) {
						if (needComma) {
							sb.append(", ");
						}
						sb = hud.appendTo(sb);
						needComma = true;
					}
				}
			}
			if (ref.getPivot() != null) {
				PivotClause piv = ref.getPivot();
				ExprList pivCols = new ExprList();
				pivCols.add(piv.getAggregate());
				if (piv.getKind() == PivotKind.UNPIVOT) {
					pivCols.add(piv.getColumn());
				}
				for (Expression e : piv.getValues()) {
					if (e instanceof ExpressionNode) {
						pivCols.add(retargetColumn((ExpressionNode) e, ref));
					}
				}
				String pivName = piv.getKind() == PivotKind.PIVOT ? "_@@@PIVOT@@@_" : "_@@@UNPIVOT@@@_";
				String alias = ref.getAlias();
				FunctionCall func = StringUtil.isNullOrEmpty(alias) ? new FunctionCall(pivName, pivCols)
						: new FunctionCall(pivName, alias, pivCols);
				ExprList fnList = new ExprList();
				fnList.add(func);
				sb.append(", ").append(SqlFormatter.getInstance().formatColumns(fnList));
			}
		}
		sb.append(" FROM ");
		if (rootRef.isJoin()) {
			ExprList from1 = rootRef.getJoinItems();
			sb.append(SqlFormatter.getInstance().formatJoins(from1));
		} else if (rootRef.isFunction()) {
			sb.append(SqlFormatter.getInstance().formatFunction(rootRef.getFunction()));
		} else {
			sb = appendTableRef(sb, rootRef);
		}
		return sb;
	}

	public static ExprList<ExpressionNode> findColumns(Catalog catalog, TableRef ref) throws Exception {
		ColumnInfo[] cols = catalog.getColumns(ref.getCatalog(), ref.getSchema(),
				ref.getTable());
		if (cols.length == 0) {
			return null;
		}
		ExprList nodes = new ExprList();
		for (ColumnInfo ci : cols) {
			if (ci.isPrimaryKey()) {
				nodes.add((ExpressionNode) new ColumnRef(ref, ci.getLabel()));
			}
		}
		if (nodes.size() == 0) {
			for (ColumnInfo ci : cols) {
				String pseudo = ci.getAttribute("IsPseudoColumn");
				if (StringUtil.areEqual(pseudo, "true")) {
					continue;
				}
				nodes.add((ExpressionNode) new ColumnRef(ref, ci.getLabel()));
				break;
			}
		}
		if (nodes.size() == 0) {
			nodes.add((ExpressionNode) new ColumnRef(ref, cols[0].getLabel()));
		}
		return nodes;
	}

	@Override
	public void registerTable(TableRef ref) throws Exception {
		ArrayList<TableRef> refs = new ArrayList<TableRef>();
		refs.add(ref);
		resolver.register(getRootElements(), refs);
	}

	@Override
	public List<Element> getRootElements() throws Exception {
		if (rootNodes != null) {
			return rootNodes;
		}
		Element firstChild = null;
		Element lastChild = null;
		HashSet<Element> orphanSet = null;
		HashSet<Element> allChildren = new HashSet<Element>();
		for (HudCollection coll : tableSources.values()) {
			for (ElementNode node : coll.getNodes()) {
				Element cur = node;
				while (cur.getParent() != null) {
					if (cur.isGrouped() && !cur.getParent().isGrouped()) {
						if (orphanSet == null) {
							orphanSet = new HashSet<Element>();
						}
						orphanSet.add(cur);
					}
					cur = cur.getParent();
				}
				if (cur.isPrefix()) {
					firstChild = cur;
					continue;
				}
				if (collectOrphans && cur.isSuffix() && !cur.isHidden()) {
					lastChild = cur;
					continue;
				}
				if (cur.isGrouped()) {
					if (orphanSet == null) {
						orphanSet = new HashSet<Element>();
					}
					orphanSet.add(cur);
				}
				if (allChildren.contains(cur)) continue;
				allChildren.add(cur);
			}
		}
		if (firstChild != null) {
			prefixItems = flattenItems(firstChild.getChildren());
			prefixItems.add(0, firstChild);
		}
		if (lastChild != null) {
			suffixItems = flattenItems(lastChild.getChildren());
			suffixItems.add(0, lastChild);
		}
		if (orphanSet != null) {
			List<Element> works = new ArrayList<Element>();
			for (Element child : orphanSet) {
				works.add(child);
			}
			Collections.sort(works, new ByPositionComparator());
			for (Element child : works) {
				List<Element> kids = flattenItems(child.getChildren());
				kids.add(0, child);
				groupedItems.add(kids);
			}
		}
		ArrayList<Element> result = new ArrayList<Element>();
		for (Element child : allChildren) {
			result.add(child);
		}
		Collections.sort(result, new ByPositionComparator());
		visibleCount = 0;
		for (Element e : result) {
			if (e.isHidden() || e.isSuffix() || e.isAuxiliary()) continue;
			++visibleCount;
		}
		rootNodes = result;
		resolveAll(true);
		publishItems(result);
		return result;
	}

	@Override
	public int getVisibleCount() {
		return visibleCount;
	}

	@Override
	public void setStartOffset(int p) {
		startOffset = p;
	}

	@Override
	public void setEndOffset(int q) {
		endOffset = q;
	}

	@Override
	public List<Element> getPrefixItems() {
		return prefixItems;
	}

	@Override
	public List<Element> getSuffixItems() {
		return suffixItems;
	}

	@Override
	public List<List<Element>> getGroupedItems() {
		return groupedItems;
	}

	@Override
	public List<TableRef> getTablesAtLevel(int depth) {
		return tablesByLevel.get(depth);
	}

	@Override
	public void setTablesAtLevel(int depth, List<TableRef> refs) {
		if (tablesByLevel == null) {
			tablesByLevel = new HashMap<Integer, List<TableRef>>();
		}
		tablesByLevel.put(depth, refs);
	}

	@Override
	public void initResolver(int embed, int endEmbed) throws Exception {
		List<Element> children;
		if (resolver == null) {
			resolver = new Resolver(embed, endEmbed, context);
			if (extraItems != null) {
				children = new ArrayList<Element>();
				for (Element child : getRootElements()) {
					children.add(child);
				}
				for (Element child : extraItems) {
					children.add(child);
				}
			} else {
				children = getRootElements();
			}
			List<TableRef> topRefs = tablesByLevel.get(0);
			resolver.initialize(children, topRefs, (ResolveListener) null);
		}
	}

	@Override
	public boolean isHandledByResolver(TableRef r) {
		return resolver.handles(r);
	}

	@Override
	public void setAlias(TableRef ref, String alias) {
		if (alias != null) {
			aliases.put(ref, alias);
		}
	}

	@Override
	public boolean removeAlias(TableRef t) {
		if (!aliases.containsKey(t)) {
			return false;
		}
		aliases.remove(t);
		return true;
	}

	@Override
	public ResolvedTable resolve(TableRef ref, int col) throws Exception {
		return resolver.resolve(ref, col, null);
	}

	@Override
	public QueryBatch buildQuery(boolean flag, TableRef rootRef, Catalog catalog) throws Exception {
		if (SqlUtil.isTableValuedFunction(rootRef) && getContext().getOptions().allowNativeQuery()) {
			ExprList args = rootRef.getFunction().getArguments();
			if (args != null && args.size() == 1) {
				StringBuilder sb = new StringBuilder();
				Literal pv = ((Expression) args.get(0)).getLiteral();
				if (pv != null && pv.getType() == LiteralType.STRING) {
					sb.append(pv.asString("Unknown native query"));
				} else {
					throw new Exception("Cannot extract the native query");
				}
				String query = sb.toString();
				SqlSource text = new SqlSource(
						new SqlText(query), null);
				BatchItem queries = new BatchItem(query, text,
						ParseState.UNPARSED);
				BatchItem[] arrQueries = new BatchItem[]{queries};
				return new QueryResult(arrQueries, false);
			}
			throw new Exception(
					"The native query cannot be spotted from the SELECT statement with table-valued function");
		}
		ArrayList<TableRef> refList = new ArrayList<TableRef>();
		Hashtable<TableRef, List<Interval>> refCols = groupColumnsByTable(rootRef, refList);
		StringBuilder sb = buildSelect(rootRef, refList, refCols, flag, catalog);
		String filter = aliases.get(rootRef);
		return buildQueries(sb, refList, filter, catalog);
	}

	private Expression retargetColumn(ExpressionNode col, TableRef ref) {
		if (col instanceof ColumnRef) {
			if (col instanceof StarColumn) {
				col = new StarColumn(ref);
			} else {
				col = new ColumnRef(ref, col.getName(), col.getAlias(),
						col.getTypeInfo(), col.isQuoted());
			}
		}
		return col;
	}

	@Override
	public List<Interval> getColumns(String tableName) throws Exception {
		getRootElements();
		HashSet<String> columnSet = new HashSet<String>();
		ArrayList<Interval> merged = new ArrayList<Interval>();
		for (Interval hud : resolvedColumns) {
			Assertions.check(hud.getTableRef() != null);
			if (tableName == null && !(hud instanceof DerivedInterval) || StringUtil
					.areEqual(hud.getTableRef().getAlias(), tableName)) {
				String expr;
				if (hud.isComputed()) {
					if (hud.isAuxiliary() && !hud.isPrefix()) continue;
					boolean serious = hud.isServerFunction() || hud.isPseudoColumn() || hud.isSuffix()
							|| hud.isHidden() || hud.isPrefix();
					if (serious) {
						throw new Exception(
								"Query cannot be executed since there are no results for server function or pseudo-column value: "
										+ hud.getName());
					}
				}
				if ((expr = hud.getColumnName()) != null) {
					String tn = hud.getTableRef().getAlias();
					if (tableName == null && tn != null) {
						expr = expr + "->" + tn;
					}
					expr = expr.toUpperCase();
				}
				if (hud.hasSourceColumn()) {
					String colName = hud.getSourceColumn();
					if (colName != null) {
						colName = colName.toUpperCase();
						expr = expr != null ? expr + "->" + colName : colName;
					}
				}
				if (columnSet.contains(expr)) continue;
				columnSet.add(expr);
				merged.add(hud);
			}
		}
		return merged;
	}

	@Override
	public StatementNode rewritePivot(StatementNode op1, TableRef opRef, String[] names) throws Exception {
		if (opRef.getPivot() == null || op1 == null) return null;
		if (!(op1 instanceof UnaryNode)) {
			return null;
		}
		PivotClause piv = opRef.getPivot();
		String alias = StringUtil.isNullOrEmpty(opRef.getAlias()) ? "" : opRef.getAlias();
		if (piv.getKind() == PivotKind.PIVOT && (!(piv.getAggregate() instanceof FunctionCall)
				|| !SqlUtil.isAggregateFunction(piv.getAggregate().getName()))) {
			throw new Exception("Wrong pivot column specified.");
		}
		ExprList<ExpressionNode> missing = new ExprList<ExpressionNode>();
		boolean hasMissing;
		if (names != null) {
			ExprList<ExpressionNode> pivNodes = piv.getKind() == PivotKind.UNPIVOT ? toColumnNodes(piv.getValues())
					: collectAggregateColumns(piv.getAggregate(), null);
			for (String namee : names) {
				if (piv.getKind() == PivotKind.PIVOT && StringUtil.areEqual(namee, piv.getColumn().getName())) continue;
				hasMissing = false;
				for (ExpressionNode ne : pivNodes) {
					if (!StringUtil.areEqual(namee, ne.getName())) continue;
					hasMissing = true;
					break;
				}
				if (!hasMissing) {
					TableRef tbl = new TableRef(alias);
					missing.add(new ColumnRef(tbl, namee, namee));
				}
			}
		}
		ExprList<ExpressionNode> unpNodes = piv.getKind() == PivotKind.PIVOT ? toColumnNodes(piv.getValues()) : null;
		ExprList<ExpressionNode> outColumns = new ExprList<ExpressionNode>();
		for (ExpressionNode op : op1.getColumns()) {
			if (op instanceof StarColumn || StringUtil.areEqual(op.getName(), "*")) continue;
			boolean matchesPivotColumn = false;
			if (unpNodes != null) {
				for (ExpressionNode up : unpNodes) {
					if (!sameColumnName(op, up)) continue;
					matchesPivotColumn = true;
					break;
				}
				for (ExpressionNode up : missing) {
					if (!sameColumnName(op, up)) continue;
					matchesPivotColumn = true;
					break;
				}
				if (matchesPivotColumn) continue;
				outColumns.add(op);
				continue;
			}
			if (sameColumnName(op, piv.getColumn()) || sameColumnName(op, piv.getAggregate())) continue;
			outColumns.add(op);
		}
		int i = missing.size() - 1;
		while (i >= 0) {
			outColumns.add(0, missing.get(i));
			--i;
		}
		op1.setColumns(outColumns);
		TableRef newTable = new TableRef(opRef.getCatalog(), opRef.getSchema(), opRef.getTable(), alias,
				opRef.getProperties(), opRef.getJoinItems(), opRef.getQuery(), opRef.getFunction(), opRef.getHint(),
				null);
		if (piv.getKind() == PivotKind.PIVOT) {
			// inner select groups by the kept columns and the pivot column, outer select aggregates over it
			ExprList<ExpressionNode> outRows = new ExprList<ExpressionNode>();
			ExprList<ExpressionNode> unpList = new ExprList<ExpressionNode>();
			for (int k = outColumns.size() - 2; k >= 0; --k) {
				ExpressionNode op = outColumns.get(k);
				outRows.add(0, op);
				unpList.add(op);
			}
			unpList.add(piv.getColumn());
			outRows.add(piv.getColumn());
			outRows.add(piv.getAggregate());
			UnaryNode pivotOp1 = new UnaryNode(op1.getParseContext());
			pivotOp1.setColumns(outRows);
			pivotOp1.setFrom(newTable);
			pivotOp1.setGroupBy(unpList, false);
			TableRef pivotTable = new TableRef(pivotOp1, alias);
			outRows = new ExprList<ExpressionNode>();
			unpList = new ExprList<ExpressionNode>();
			for (int j = 0; j < outColumns.size() - 1; ++j) {
				ExpressionNode op = (ExpressionNode) outColumns.get(j).clone();
				outRows.add(op);
				unpList.add(op);
			}
			String newCol = "_@@@PIVOT_AGGREGATION@@@_";
			String fakeCol = StringUtil.areEqual(piv.getAggregate().getName(), AggregateFunctions.COUNT)
					? "_@@@PIVOT_COUNT_AGGREGATION@@@_" : "_@@@PIVOT_AGGREGATION@@@_";
			ExprList aggProps = new ExprList();
			String aggFnName = piv.getAggregate().getAlias();
			aggProps.add(piv.getColumn());
			aggProps.add(new ColumnRef(aggFnName));
			FunctionCall aggExpr = new FunctionCall(InternalFunctions.PIVOT_ITEM,
					aggProps);
			ExprList aggList = new ExprList();
			aggList.add(aggExpr);
			outRows.add(new FunctionCall(newCol, fakeCol, aggList));
			UnaryNode aggregateOp = new UnaryNode(op1.getParseContext());
			aggregateOp.setColumns(outRows);
			aggregateOp.setFrom(pivotTable);
			aggregateOp.setGroupBy(unpList, false);
			WrappedQuery wrapped = new WrappedQuery(aggregateOp, false,
					WrappedQuery.Mode.Immediate);
			newTable = new TableRef(wrapped, alias);
			aggList = ((FunctionCall) outColumns.get(outColumns.size() - 1)).getArguments();
			aggList.set(0, new ColumnRef(fakeCol));
		}
		op1.setFrom(newTable);
		return new WrappedQuery((UnaryNode) op1, false,
				WrappedQuery.Mode.Immediate);
	}

	private ExprList<ExpressionNode> toColumnNodes(Expression[] from) {
		ExprList<ExpressionNode> result = new ExprList<ExpressionNode>();
		for (Expression expr : from) {
			if (!(expr instanceof ExpressionNode)) continue;
			result.add((ExpressionNode) expr);
		}
		return result;
	}

	private ExprList<ExpressionNode> collectAggregateColumns(ExpressionNode e, ExprList<ExpressionNode> outColumns)
			throws Exception {
		String columnName = e.getName();
		if (e instanceof FunctionCall) {
			String functionName = columnName;
			if (SqlUtil.isAggregateFunction(functionName)) {
				if (outColumns == null) {
					outColumns = new ExprList<ExpressionNode>();
				}
				ExprList<Expression> functionCallItems = ((FunctionCall) e).getArguments();
				for (Expression expr : functionCallItems) {
					if (expr instanceof ColumnRef) {
						outColumns.add((ColumnRef) expr);
						continue;
					}
					if (!(expr instanceof FunctionCall)) continue;
					outColumns = collectAggregateColumns((FunctionCall) expr, outColumns);
				}
				return outColumns;
			}
			throw new Exception("Incorrect column " + columnName + ". Aggregate function expected.");
		}
		throw new Exception("Incorrect column " + columnName + ". Aggregate function expected.");
	}

	private boolean sameColumnName(ExpressionNode e1, ExpressionNode e2) {
		return StringUtil.areEqual(e1.getName(), e2.getName());
	}

	@Override
	public void setReservedNames(ExprList<ExpressionNode> extraNames) {
		reservedNames = extraNames;
	}

	@Override
	public void setExtraItems(List<ExtraElement> extraItems) {
		this.extraItems = extraItems;
	}

	@Override
	public void putProcessorChain(StatementNode node, ProcessorChain pc) {
		extraSources.put(node, pc);
	}

	@Override
	public ProcessorChain getProcessorChain(StatementNode node) {
		return extraSources.get(node);
	}

	public class ByPositionComparator implements Comparator {
		public int compareByPosition(Element e1, Element e2) {
			return e1.getPosition() - e2.getPosition();
		}

		@Override
		public int compare(Object o1, Object o2) {
			return this.compareByPosition((Element) o1, (Element) o2);
		}
	}

	class QueryResult implements QueryBatch {
		private BatchItem[] statements;
		private boolean hasMore;

		public QueryResult(BatchItem[] stmts, boolean more) {
			this.statements = stmts;
			this.hasMore = more;
		}

		@Override
		public BatchItem[] getStatements() {
			return this.statements;
		}

		@Override
		public boolean hasMore() {
			return this.hasMore;
		}
	}
}
