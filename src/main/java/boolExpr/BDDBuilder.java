/*
 * Translates boolean expression trees into javabdd BDDs and BDDs back into expressions. Callers
 * register plain variables and comparisons first, each new name getting the next integer as its
 * BDD variable index; buildFactory must run before any method that touches the factory, which
 * stays null until then. The visit methods then walk an expression bottom-up and leave each
 * sub-result in curBDD. comparedValues records which constants each integer variable is compared
 * with, so comparisons on one variable are linked both when building a BDD and when reading one
 * back.
 */
package boolExpr;

import intExpr.ConstantExpression;
import intExpr.IntVarExpression;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.github.javabdd.BDD;
import com.github.javabdd.BDDFactory;
import com.github.javabdd.BDDPairing;

public class BDDBuilder implements BEVisitor {
	/** the bdd factory */
	private BDDFactory fact;
	/** map between variable name and variable number */
	private Map<String,Integer> variables;
	/** order between variables */
	private List<String> variableNames;
	/** map between comparison and corresponding boolean variable */
	private Map<String,CompExpression> compNames;
	/** map between integer variable and the set of its constants appearing in the formula */
	private Map<String,Set<Integer> > comparedValues;
	/**
	 * Result of the most recent visit; every visit overwrites it, so composite visits must copy a
	 * child's result before visiting the next child.
	 */
	BDD curBDD = null;

	BDDBuilder() {
		variables = new HashMap<String,Integer>();
		compNames = new HashMap<String,CompExpression>();
		variableNames = new LinkedList<String>();
		comparedValues = new HashMap<String, Set<Integer>>();
	}
	
	/**
	 * Clears only the numbering map and the order list; compNames and comparedValues keep their
	 * entries.
	 */
	void reinit() {
		variables = new HashMap<String,Integer>();
		variableNames = new ArrayList<String>();
	}
	
	/**
	 * Pairing that replaces the named variable's BDD index by the BDD of be.
	 */
	public BDDPairing makePair(String var, BooleanExpression be) throws Exception {
		return fact.makePair(variables.get(var), be.getBdd());
	}
	
	/**
	 * Pairs vars and bes by position, so bes needs at least vars.size() entries; an unregistered
	 * name makes variables.get return null and the int unboxing throw.
	 */
	public BDDPairing makePairs(List<String> vars, List<BooleanExpression> bes) throws Exception {
		BDDPairing pair = fact.makePair();
		pair.reset();
		for (int i = 0; i < vars.size(); i++) {
			String name = vars.get(i);
			int no = variables.get(name);
			BDD bdd = bes.get(i).getBdd(); 
			pair.set(no,bdd);
		}
		return pair;
	}
	
	public int getNumberForVar(String var) {
		return variables.get(var);
	}
	
	/**
	 * Numbers are dense and follow registration order: with "a" and "b" registered, "c" gets 2 and
	 * is stored at index 2 of variableNames, so list position equals variable number. A duplicate
	 * changes nothing and returns false.
	 */
	boolean addVariable(String varName) {
		if (!variables.containsKey(varName)) {
			int no = variables.size();
			variableNames.add(no,varName);
			variables.put(varName, new Integer(no));
			return true;
		} else {
			return false;
		}
	}
	
	void addVariables(Collection<String> varNames) {
		for (String var : varNames)
			addVariable(var);
	}
	
	/**
	 * Only a comparison already in normal form is registered. When it compares an integer variable
	 * with a constant, that constant joins the variable's set, e.g. comparisons of x against 3 and
	 * 5 give x -> {3, 5}.
	 */
	void addCompExpression(CompExpression ce) {
		if (ce.normalForm() != ce)
			return;
		if (addVariable(ce.varName())) {
			compNames.put(ce.varName(),ce);
			if (ce.getExp1() instanceof IntVarExpression && ce.getExp2() instanceof ConstantExpression) {
				String var = ((IntVarExpression) ce.getExp1()).getIdf(); 
				Integer value = ((ConstantExpression) ce.getExp2()).getValue(); 
				if (comparedValues.containsKey(var)) {
					comparedValues.get(var).add(value);
				} else {
					Set ints = new HashSet<Integer>();
					ints.add(value);
					comparedValues.put(var, ints);
				}
			}
		}
	}
	
	/**
	 * With fewer than ten variables, 2^N is at most 512, so the node table is always 1000; N*N BDD
	 * variables are declared, e.g. 16 for N=4. From ten on, N*ln(N) is truncated, e.g. N=10 gives
	 * 23.
	 */
	void buildFactory() {
		int N = variables.size();
		if (N < 10) {
			int numberOfNodes = ((int) Math.pow(2,N));
			int cacheSize = 1000;
			numberOfNodes =  Math.max(1000,numberOfNodes);
			fact = BDDFactory.init("micro",numberOfNodes,cacheSize); 
			fact.setVarNum(N*N);
		}
		else {
			int cacheSize = 1000;
			int numberOfNodes = 1000;
			fact = BDDFactory.init("micro",numberOfNodes,cacheSize); 
			fact.setVarNum((int) (N*Math.log(N)));
		}
	}
	
	public BDD getOne() {
		return fact.one();
	}

	public BDD getZero() {
		return fact.zero();
	}

	BDD currentBdd() {
		return curBDD;
	}

	/**
	 * A cached BDD is reused; otherwise the left result is kept in b1 because visiting the right
	 * child overwrites curBDD.
	 */
	public void visit(AndExpression be) throws Exception {
		if (be.bddIsBuilt())
			curBDD = be.getBdd();
		else {
			be.getLeftOp().apply(this);
			BDD b1 = curBDD;
			be.getRightOp().apply(this);
			curBDD = curBDD.and(b1);
		}
	}

	public void visit(OrExpression be) throws Exception {
		if (be.bddIsBuilt())
			curBDD = be.getBdd();
		else {
			be.getLeftOp().apply(this);
			BDD b1 = curBDD;
			be.getRightOp().apply(this);
			curBDD = curBDD.or(b1);
		}
	}

	/**
	 * Unlike And and Or, this also calls setBdd on the operand once its result is computed.
	 */
	public void visit(NotExpression be) throws Exception {
		if (be.bddIsBuilt())
			curBDD = be.getBdd();
		else {
			be.getOp().apply(this);
			be.getOp().setBdd();
			curBDD = curBDD.not();
		}
	}

	/**
	 * An unregistered name makes the map lookup return null and intValue throw.
	 */
	public void visit(VarExpression be) throws Exception {
		if (be.bddIsBuilt())
			curBDD = be.getBdd();
		else {
			int i = variables.get(be.getIdf()).intValue();
			curBDD = fact.ithVar(i);
		}
	}

	public void visit(CteExpression be) throws Exception {
		if (be.bddIsBuilt())
			curBDD = be.getBdd();
		else {
			if (be.getValue())
				curBDD=fact.one();
			else curBDD=fact.zero();
		}
	}
	
	/**
	 * XOR-folds the operands' own stored BDDs starting from zero, so the result holds when an odd
	 * number of operands hold; no operands give zero.
	 */
	public void visit(SharpExpression be) throws Exception {
		if (be.bddIsBuilt())
			curBDD = be.getBdd();
		else {
			curBDD = fact.zero();
			for (Iterator it=be.operands().iterator(); it.hasNext();) {
				BDD b1 = curBDD;
				curBDD = ((BooleanExpression) it.next()).getBdd().xor(b1);
			}
		}
	}
	
	/**
	 * A comparison not in normal form is delegated to its normal form. Otherwise its variable is
	 * conjoined with the variable of each registered comparison of the same integer variable
	 * against a larger constant: with constants {3, 5}, the comparison against 3 yields v3 AND v5.
	 */
	public void visit(CompExpression be) throws Exception {
		if (be.bddIsBuilt())
			curBDD = be.getBdd();
		else {
			if (be.normalForm() != be) {
				be.normalForm().apply(this);
				return;
			}
			curBDD = fact.ithVar(variables.get(be.varName()));
			if (curBDD.isZero())
				throw new Exception("Internal Error: variable for comparison not found!");
			// if unary, consequence expressions
			if (be.getExp1() instanceof IntVarExpression &&
					be.getExp2() instanceof ConstantExpression &&
					comparedValues.containsKey(((IntVarExpression) be.getExp1()).getIdf())) {
				Set<Integer> ints = comparedValues.get(((IntVarExpression) be.getExp1()).getIdf());
				for (int i : ints)
					if (((ConstantExpression) be.getExp2()).getValue() < i) {
						CompExpression implied = new CompExpression(be.getExp1(), new ConstantExpression(i));
						curBDD = curBDD.and(fact.ithVar(variables.get(implied.varName())));
					}
			}
		}
	}
	
	/**
	 * Name:number pairs in HashMap iteration order, each followed by ", ".
	 */
	public String toString() {
		String res = "";
		for (Iterator it=variables.entrySet().iterator(); it.hasNext();) {
			Map.Entry o = (Map.Entry) it.next();
			res += o.getKey() + ":" + o.getValue() + ", ";
		}
		return res;
	}

	
	/**
	 * varValues holds, per BDD level, 0 when unset on the current path, 1 for the low branch and 2
	 * for the high branch; a BDD with no satisfying path becomes the constant false.
	 */
	public BooleanExpression build(BDD b) {
		int[] varValues = new int[fact.varNum()];
		BooleanExpression be = build_rec(b,varValues);
		if (be==null)
			return new CteExpression(false);
		return be;
	}
	
	/**
	 * Each path to the one terminal becomes a conjunction of its literals and the branches are
	 * joined by Or; the zero terminal gives null, and null sides are dropped. varValues is read by
	 * level but names come from variableNames at that same index.
	 */
	private BooleanExpression build_rec(BDD b, int[] varValues) {
		if (b.isZero()) {
			return null;
		} else if (b.isOne()) { 
			BooleanExpression monome = new CteExpression(true);
			boolean first = true;
			// With constants {3, 5}, when the comparison against 3 is on its high branch, the
			// literal for 5 is dropped whatever its own branch.
			l1: for (int n=0; n<varValues.length; n++) {
				if (varValues[n]>0) {
					String varName = variableNames.get(n);
					BooleanExpression var = null;
					if (varName.contains("<")) {
						CompExpression ce = compNames.get(varName);
						if (ce.getExp1() instanceof IntVarExpression &&
								ce.getExp2() instanceof ConstantExpression) {
							String affectedVar = ((IntVarExpression) ce.getExp1()).getIdf();
							if (comparedValues.containsKey(affectedVar))  {
								for (int i : comparedValues.get(affectedVar)) {
									if (((ConstantExpression) ce.getExp2()).getValue() > i) {
										CompExpression implied = new CompExpression(ce.getExp1(), new ConstantExpression(i));
										// skip comparisons implied by a stronger one already true
										if (varValues[variables.get(implied.varName())] == 2)
											continue l1;
									}
								}
							}
						}
						var = ce;
					}
					else
						var = new VarExpression(varName);
					// A first literal replaces the constant true instead of being conjoined with
					// it; a path with no set levels returns true.
					if (varValues[n]==1)
						var = new NotExpression(var);
					if (first) {
						monome = var;
						first = false;
					} else 
						monome = new AndExpression(monome, var);
				}
			}		
			return monome;
		} else  { 
			// The level is reset to 0 after both branches so sibling paths do not inherit this
			// choice; the child BDDs are freed once converted.
			varValues[fact.var2Level(b.var())] = 1;
			BDD bl = b.low();
			BooleanExpression bel = build_rec(bl,varValues);
			bl.free();
			varValues[fact.var2Level(b.var())] = 2;
			BDD bh = b.high();
			BooleanExpression beh = build_rec(bh,varValues);
			bh.free();
			varValues[fact.var2Level(b.var())] = 0;
			if (bel == null && beh == null)
				return null;
			else if (bel == null)
				return beh;
			else if (beh == null) 
				return bel;
			else return new OrExpression(bel,beh);
		}

	}
	
	/**
	 * Calls done on the factory; buildFactory creates a new one.
	 */
	void endFactory() {
		fact.done();
	}

	/**
	 * Returns the internal list itself, so callers' changes alter the numbering order.
	 */
	public List<String> getVariableNames() {
		return variableNames;
	}
	
	/**
	 * Keeps the registered names that are not comparisons and returns their numbers as a
	 * variable-set BDD.
	 */
	public BDD getBoolVarsBdd() {
		List boolvars = new ArrayList(variableNames);
		boolvars.removeAll(compNames.keySet());
		int[] varset = new int[boolvars.size()];
		for (int i=0; i<boolvars.size(); i++)
			varset[i] = getNumberForVar((String) boolvars.get(i));
		return fact.makeSet(varset).toBDD();
	}
	
}
