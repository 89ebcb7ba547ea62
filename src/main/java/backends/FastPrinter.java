package backends;

import abstractTree.Assignment;
import abstractTree.Automaton;
import abstractTree.MainProcessCall;
import abstractTree.ProcessDeclaration;
import abstractTree.State;
import abstractTree.Transition;

import boolExpr.AndExpression;
import boolExpr.BDDExpression;
import boolExpr.CompExpression;
import boolExpr.CteExpression;
import boolExpr.NotExpression;
import boolExpr.OrExpression;
import boolExpr.VarExpression;

import intExpr.ConstantExpression;
import intExpr.IntVarExpression;
import intExpr.MultExpression;
import intExpr.PlusExpression;

import java.io.PrintStream;
import java.util.Iterator;
import java.util.List;

import transform.Traverser;

/**
 * This class traverses a flat Argos program and prints it in FAST automaton format.
 */
@SuppressWarnings("all")
public class FastPrinter extends Traverser {
  private PrintStream out;
  
  /**
   * Transitions are numbered t1, t2, … in visit order. The counter is never reset, so reusing a
   * printer continues the numbering.
   */
  private int transNumber = 1;
  
  private List<Assignment> initialValues;
  
  /**
   * Grows by two spaces per level. decrOffset drops two characters, so every call must pair with
   * an earlier incrOffset.
   */
  private String offset = "";
  
  private void incrOffset() {
    this.offset = (this.offset + "  ");
  }
  
  private void decrOffset() {
    this.offset = this.offset.substring(2);
  }
  
  public FastPrinter(final PrintStream out) {
    this.out = out;
  }
  
  /**
   * Records the initial values of integer outputs for the init region. This visit must come before
   * the Automaton is visited.
   */
  @Override
  public void visit(final MainProcessCall mpc) {
    List<Assignment> _initializedIntOuts = mpc.getInitializedIntOuts();
    this.initialValues = _initializedIntOuts;
  }
  
  @Override
  public void visit(final ProcessDeclaration p) throws Exception {
    String _name = p.getName();
    String _plus = ("model " + _name);
    String _plus_1 = (_plus + " {\n");
    this.out.print(_plus_1);
    // This indentation level is closed by the decrOffset that comes just before "}" in the
    // Automaton visit, which also prints the brace closing the model block.
    this.incrOffset();
    super.visit(p);
  }
  
  @Override
  public void visit(final Automaton aut) throws Exception {
    int _size = aut.getVariables().size();
    boolean _greaterThan = (_size > 0);
    if (_greaterThan) {
      String _plus = (this.offset + "var ");
      this.out.print(_plus);
      Iterator<Assignment> asit = aut.getVariables().iterator();
      // The first name is printed bare and the rest are prefixed with ", ", for example "var x,
      // y;".
      this.out.print(asit.next().getVariable());
      while (asit.hasNext()) {
        String _plus_1 = (", " + asit.next().getVariable());
        this.out.print(_plus_1);
      }
      this.out.print(";\n\n");
    }
    String _plus_2 = (this.offset + "states ");
    this.out.print(_plus_2);
    Iterator<State> sit = aut.getStates().iterator();
    State _next_2 = sit.next();
    this.out.print(_next_2);
    while (sit.hasNext()) {
      State _next_3 = sit.next();
      String _plus_3 = (", " + _next_3);
      this.out.print(_plus_3);
    }
    this.out.print(";\n\n");
    // Transitions are printed inside the model block, after the states line and before the closing
    // brace.
    super.visit(aut);
    this.decrOffset();
    this.out.print("}\n\n");
    // The init region is the initial state, followed by the automaton variables' initial values,
    // then the main process's integer outputs, all joined by " && ".
    this.out.print("strategy s1 {\n");
    this.incrOffset();
    String _plus_4 = (this.offset + "Region init := {state=");
    String _plus_5 = (_plus_4 + aut.getInitialStateName());
    this.out.print(_plus_5);
    for (final Assignment as : aut.getVariables()) {
      String _plus_6 = (" && " + as.getVariable());
      String _plus_7 = (_plus_6 + "=");
      this.out.print(_plus_7);
      as.getValue().apply(this);
    }
    for (final Assignment as_1 : this.initialValues) {
      String _plus_8 = (" && " + as_1.getVariable());
      String _plus_9 = (_plus_8 + "=");
      this.out.print(_plus_9);
      as_1.getValue().apply(this);
    }
    this.decrOffset();
    String _plus_10 = (this.offset + "};\n}\n\n");
    this.out.print(_plus_10);
  }
  
  @Override
  public void visit(final Transition t) throws Exception {
    String _plus = (this.offset + "transition t");
    int _plusPlus = this.transNumber++;
    String _plus_1 = (_plus + Integer.valueOf(_plusPlus));
    String _plus_2 = (_plus_1 + " := {\n");
    this.out.print(_plus_2);
    this.incrOffset();
    String _plus_3 = (this.offset + "from   := ");
    String _plus_4 = (_plus_3 + t.getInitialState().getName());
    String _plus_5 = (_plus_4 + ";\n");
    String _plus_6 = (_plus_5 + this.offset);
    String _plus_7 = (_plus_6 + "to     := ");
    String _plus_8 = (_plus_7 + t.getFinalStateName());
    String _plus_9 = (_plus_8 + ";\n");
    String _plus_10 = (_plus_9 + this.offset);
    String _plus_11 = (_plus_10 + "guard  := ");
    this.out.print(_plus_11);
    // Boolean variables are removed from the guard, and the result is stored back on the
    // transition as a BDDExpression. This changes the program for any later traversal.
    BDDExpression _bDDExpression = new BDDExpression(t.getCondition().removeBoolVars());
    t.setCondition(_bDDExpression);
    t.getCondition().apply(this);
    String _plus_12 = (";\n" + this.offset);
    String _plus_13 = (_plus_12 + "action := ");
    this.out.print(_plus_13);
    Iterator<Assignment> asit = t.getAssignments().iterator();
    boolean _hasNext = asit.hasNext();
    if (_hasNext) {
      Assignment _next = asit.next();
      this.visit(_next);
    }
    while (asit.hasNext()) {
      this.out.print(", ");
      Assignment _next_1 = asit.next();
      this.visit(_next_1);
    }
    this.decrOffset();
    String _plus_14 = (";\n" + this.offset);
    String _plus_15 = (_plus_14 + "};\n\n");
    this.out.print(_plus_15);
  }
  
  public void visit(final Assignment as) throws Exception {
    // The primed name denotes the value after the transition, for example "x'=(x+1)".
    String _plus = (as.getVariable() + "'=");
    this.out.print(_plus);
    as.getValue().apply(this);
  }
  
  @Override
  public void visit(final AndExpression ae) throws Exception {
    ae.getLeftOp().apply(this);
    this.out.print(" && ");
    ae.getRightOp().apply(this);
  }
  
  @Override
  public void visit(final OrExpression ae) throws Exception {
    ae.getLeftOp().apply(this);
    this.out.print(" || ");
    ae.getRightOp().apply(this);
  }
  
  @Override
  public void visit(final VarExpression ve) throws Exception {
    this.out.print(ve.getIdf());
  }
  
  @Override
  public void visit(final CteExpression ce) throws Exception {
    String _plus = (ce.getValue() + "");
    this.out.print(_plus);
  }
  
  @Override
  public void visit(final NotExpression ne) throws Exception {
    // Only negation and sums get parentheses. For example, Mult(Plus(a,b),c) prints as "(a+b)*c",
    // while And and Or print without grouping.
    this.out.print("!(");
    ne.getOp().apply(this);
    this.out.print(")");
  }
  
  @Override
  public void visit(final CompExpression ce) throws Exception {
    ce.getExp1().apply(this);
    // A comparison is always printed as a strict less-than, exp1 < exp2.
    this.out.print("<");
    ce.getExp2().apply(this);
  }
  
  @Override
  public void visit(final ConstantExpression ce) {
    this.out.print(ce.getValue());
  }
  
  @Override
  public void visit(final MultExpression me) throws Exception {
    me.getExpr1().apply(this);
    this.out.print("*");
    me.getExpr2().apply(this);
  }
  
  @Override
  public void visit(final PlusExpression me) throws Exception {
    this.out.print("(");
    me.getExpr1().apply(this);
    this.out.print("+");
    me.getExpr2().apply(this);
    this.out.print(")");
  }
  
  @Override
  public void visit(final IntVarExpression ce) {
    this.out.print(ce.getIdf());
  }
}
