/*
 * Prints a flat Argos program as a FAST model followed by a strategy block, writing straight to
 * the given stream as the Traverser walks the tree. The ProcessDeclaration visit opens the model
 * block. The Automaton visit prints the variables and states, lets the traversal print each
 * transition, then closes the model and prints the initial region. That region is built from the
 * automaton variables and the initialized integer outputs stored by the MainProcessCall visit.
 * Expression visits print guards and assignment values in infix form, indented by the shared
 * offset string, whose every increment must be matched by a decrement.
 */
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
   * Counter for transition names t1, t2, and so on; it is never reset, so one printer numbers
   * transitions across everything it visits.
   */
  private int transNumber = 1;
  
  /**
   * Set by the MainProcessCall visit and read when the Automaton visit prints the initial region,
   * so that call must be visited first or the loop over it fails on null.
   */
  private List<Assignment> initialValues;
  
  private String offset = "";
  
  private void incrOffset() {
    this.offset = (this.offset + "  ");
  }
  
  private void decrOffset() {
    // Removes one two-space level; on an empty offset substring throws, so every call needs an
    // earlier incrOffset.
    this.offset = this.offset.substring(2);
  }
  
  public FastPrinter(final PrintStream out) {
    this.out = out;
  }
  
  @Override
  public void visit(final MainProcessCall mpc) {
    this.initialValues = mpc.getInitializedIntOuts();
  }
  
  @Override
  public void visit(final ProcessDeclaration p) throws Exception {
    this.out.print("model " + p.getName() + " {\n");
    // The model brace opened here is closed in the Automaton visit, not here.
    this.incrOffset();
    super.visit(p);
  }
  
  @Override
  public void visit(final Automaton aut) throws Exception {
    // The var line is skipped when there are no variables. The states line assumes at least one
    // state because next is called unguarded.
    if (aut.getVariables().size() > 0) {
      this.out.print(this.offset + "var ");
      Iterator<Assignment> asit = aut.getVariables().iterator();
      this.out.print(asit.next().getVariable());
      while (asit.hasNext()) {
        this.out.print(", " + asit.next().getVariable());
      }
      this.out.print(";\n\n");
    }
    this.out.print(this.offset + "states ");
    Iterator<State> sit = aut.getStates().iterator();
    this.out.print(sit.next());
    while (sit.hasNext()) {
      this.out.print(", " + sit.next());
    }
    this.out.print(";\n\n");
    super.visit(aut);
    this.decrOffset();
    this.out.print("}\n\n");
    this.out.print("strategy s1 {\n");
    this.incrOffset();
    // For example, initial state s0 with variable x set to 0 prints Region init := {state=s0 &&
    // x=0}; the stored initial outputs are then appended the same way.
    this.out.print(this.offset + "Region init := {state=" + aut.getInitialStateName());
    for (final Assignment as : aut.getVariables()) {
      this.out.print(" && " + as.getVariable() + "=");
      as.getValue().apply(this);
    }
    for (final Assignment as : this.initialValues) {
      this.out.print(" && " + as.getVariable() + "=");
      as.getValue().apply(this);
    }
    this.decrOffset();
    this.out.print(this.offset + "};\n}\n\n");
  }
  
  @Override
  public void visit(final Transition t) throws Exception {
    this.out.print(this.offset + "transition t" + this.transNumber++ + " := {\n");
    this.incrOffset();
    this.out.print(this.offset + "from   := " + t.getInitialState().getName() + ";\n"
        + this.offset + "to     := " + t.getFinalStateName() + ";\n"
        + this.offset + "guard  := ");
    // The guard is rewritten in place on the transition, so the tree keeps the BDD form after
    // printing.
    t.setCondition(new BDDExpression(t.getCondition().removeBoolVars()));
    t.getCondition().apply(this);
    this.out.print(";\n" + this.offset + "action := ");
    // Assignments are comma separated; a transition without any prints an empty action, action :=
    // ;.
    Iterator<Assignment> asit = t.getAssignments().iterator();
    if (asit.hasNext()) {
      this.visit(asit.next());
    }
    while (asit.hasNext()) {
      this.out.print(", ");
      this.visit(asit.next());
    }
    this.decrOffset();
    this.out.print(";\n" + this.offset + "};\n\n");
  }
  
  public void visit(final Assignment as) throws Exception {
    // The primed variable names the value after the transition, for example x'=(x+1).
    this.out.print(as.getVariable() + "'=");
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
    this.out.print(ce.getValue());
  }
  
  @Override
  public void visit(final NotExpression ne) throws Exception {
    // The operand is always parenthesized, so negating a conjunction prints !(a && b) rather than
    // !a && b.
    this.out.print("!(");
    ne.getOp().apply(this);
    this.out.print(")");
  }
  
  @Override
  public void visit(final CompExpression ce) throws Exception {
    ce.getExp1().apply(this);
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
    // Sums are wrapped in parentheses while products are not, so Mult(Plus(a,b),c) prints (a+b)*c
    // and keeps its grouping.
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
