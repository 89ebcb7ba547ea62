/*
 * Abstract base for boolean expression trees, each of which caches its own BDD. All instances
 * share one static BDDBuilder. Subclass constructors register variable names, and comparison
 * atoms, with that builder; constants register nothing. The BDD factory is built on the first call
 * to bddBuilder() or setBdd(). setBdd() then runs the builder as a visitor over the tree and reads
 * back its current BDD. The main method builds sample expressions and prints each expression, its
 * BDD and an expression rebuilt from that BDD, then tries compose, veccompose and restrict.
 */
package boolExpr;

import backends.ArgosPrinter;

import java.util.Collection;

import com.github.javabdd.BDD;
import com.github.javabdd.BDDPairing;

import syntax.SyntaxicEntity;

public abstract class BooleanExpression extends SyntaxicEntity 	{
	/**
	 * Shared by every expression: it collects the registered names and, as the BEVisitor passed to
	 * apply, produces BDDs.
	 */
	static private BDDBuilder bddBuilder = new BDDBuilder();
	/**
	 * Makes buildFactory run once, on the first bddBuilder() or setBdd() call; reinit() leaves
	 * this flag unchanged.
	 */
	static private boolean bddFactBuilt = false;
	/**
	 * Null until setBdd runs, which is how bddIsBuilt tells whether a BDD is cached.
	 */
	protected BDD bdd;
	static public void reinit(){
		bddBuilder.reinit();
	}

	abstract public BooleanExpression copy();
	abstract public void apply(BEVisitor v) throws Exception;
	abstract public Collection<String> getVariables();
	protected void addVariable(String varName) {
		bddBuilder.addVariable(varName);
	}
	protected void addCompExpression(CompExpression ce){
		bddBuilder.addCompExpression(ce);		
	}
	protected void addVariables(Collection<String> varNames) {
		bddBuilder.addVariables(varNames);
	}
	boolean bddIsBuilt(){
		if (bdd != null) return true;
		return false;
	}

	public static BDDBuilder bddBuilder(){
		if (!bddFactBuilt){
			bddBuilder.buildFactory();
			bddFactBuilt=true;
		}
		return bddBuilder;
	}
	/**
	 * The builder visitor is applied to this tree only when no BDD is cached; the BDD the builder
	 * currently holds is then stored either way.
	 */
	public void setBdd() throws Exception {
		if (!bddFactBuilt){
			bddBuilder.buildFactory();
			bddFactBuilt=true;
		}
		if (!bddIsBuilt()) apply(bddBuilder);
		bdd = bddBuilder.currentBdd();
	}
	/**
	 * Only the first call does the work; later calls return the cached BDD.
	 */
	public BDD getBdd() throws Exception {
		if (!bddIsBuilt()) this.setBdd();
		return bdd;
	}
	abstract public String toString();
	/**
	 * Existentially quantifies the builder's boolean variables out of this BDD, leaving a BDD over
	 * the remaining variables.
	 */
	public  BDD removeBoolVars() throws Exception {
		BDD varsBdd = bddBuilder.getBoolVarsBdd();
		return this.getBdd().exist(varsBdd.toVarSet());
	}

	public static void main(String[] args) throws Exception {

		BooleanExpression[] be= new BooleanExpression[10];
		be[0] = new CteExpression(true);
		be[1] = new  CteExpression(false);
		be[2] = new VarExpression("a");
		be[3] = new NotExpression(be[2]);
		be[4] = new AndExpression(new VarExpression("a"), new VarExpression("b"));
		be[5] = new OrExpression(new VarExpression("a"), new VarExpression("b"));
		be[6] = new OrExpression(be[2], new VarExpression("b"));
		be[7] = new OrExpression(be[2], new VarExpression("c"));
		be[8] = new AndExpression(new NotExpression(new VarExpression("a")),new OrExpression( new VarExpression("b"), new VarExpression("c")));
		be[9] = new AndExpression(be[3], be[7]);

		bddBuilder.buildFactory();
		System.out.println("\n" + bddBuilder + "\n");
		System.out.print("bdd printing prints all the path from the root of the bdd to the leaf 1(TRUE)\n");
		ArgosPrinter printer = new ArgosPrinter(System.out);
		// For each sample, the text comes from the printer, then the BDD, then the expression that
		// build() reconstructs from that BDD.
		for (int i=0; i<be.length;i++) {
			be[i].apply(printer);
			BDD bdd = be[i].getBdd();
			System.out.println(" = " + bdd);
			bddBuilder.build(bdd).apply(printer);
			System.out.print("\n\n");
		}

		bddBuilder.build(be[8].getBdd()).apply(printer);
		// With index 0 as a, be[8] = ~a&(b|c) becomes false here; the next three substitutions
		// give b|c, a&(b|c) and ~a&~b&c.
		BDD bdd = be[8].getBdd().compose(be[0].getBdd(), 0); // 0 denote boolean variable "a":
		System.out.println(bdd); 
		bddBuilder.build(bdd).apply(printer);
		System.out.print("\n\n");
		bdd = be[8].getBdd().compose(be[1].getBdd(), 0); // 0 denote boolean variable "a":
		System.out.println(bdd); 
		bddBuilder.build(bdd).apply(printer);
		System.out.print("\n\n");
		bdd = be[8].getBdd().compose(be[3].getBdd(), 0); // 0 denote boolean variable "a":
		System.out.println(bdd); 
		bddBuilder.build(bdd).apply(printer);
		System.out.print("\n\n");
		bdd = be[8].getBdd().compose(be[5].getBdd(), 0); // 0 denote boolean variable "a":
		System.out.println(bdd); 
		bddBuilder.build(bdd).apply(printer);
		System.out.print("\n\n");
		// Pairs the name a with be[5], so veccompose does the same substitution as the index-based
		// compose above, by name.
		BDDPairing pair= bddBuilder.makePair("a", be[5]);
		bdd = be[8].getBdd().veccompose(pair); 
		System.out.println(bdd); 
		bddBuilder.build(bdd).apply(printer);
		System.out.print("\n\n-----------------------");


		System.out.print("\n\n-----------------------");
		bdd = new VarExpression("a").getBdd();
		bdd = bdd.and(new VarExpression("c").getBdd().not());
		// bddp is (b&a)|(~a&c); restricting it to the care set a&~c leaves b.
		BDD bddp = new OrExpression( new AndExpression(new VarExpression("b"),new VarExpression("a")),new AndExpression(new NotExpression(new VarExpression("a")),new VarExpression("c"))).getBdd();
		System.out.println(bddp.restrict(bdd));
		bddBuilder.build(bddp.restrict(bdd)).apply(printer);
		System.out.print("\n\n");


	}
}
