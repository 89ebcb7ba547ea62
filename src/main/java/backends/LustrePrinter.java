package backends;

import abstractTree.ArgosProgram;
import abstractTree.Assignment;
import abstractTree.Automaton;
import abstractTree.ProcessDeclaration;
import abstractTree.State;
import abstractTree.Transition;

import boolExpr.AndExpression;
import boolExpr.BDDExpression;
import boolExpr.CompExpression;
import boolExpr.CteExpression;
import boolExpr.NotExpression;
import boolExpr.OrExpression;
import boolExpr.SharpExpression;
import boolExpr.VarExpression;

import intExpr.IntExpression;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import transform.Traverser;

/**
 * This class traverses a flat Argos program and translates it into one Lustre node. The text is
 * collected during the traversal and written by toPrintStream, so it can be written more than once.
 */
@SuppressWarnings("all")
public class LustrePrinter extends Traverser {
  /**
   * Initial values of the integer outputs of the main process, recorded from the parsed program.
   */
  private static List<Assignment> initialValues = new ArrayList<Assignment>();
  
  private StringBuilder text = new StringBuilder();
  
  private ProcessDeclaration process;
  
  /**
   * Records the initial values that the main call gives its integer outputs.
   */
  public static void initializeVariables(final ArgosProgram program) {
    LustrePrinter.initialValues = program.getMainProcess().getInitializedIntOuts();
  }
  
  public void toPrintStream(final PrintStream out) {
    out.print(this.text);
  }
  
  @Override
  public void visit(final ProcessDeclaration p) throws Exception {
    this.process = p;
    super.visit(p);
  }
  
  /**
   * States are numbered in the controller's order: st is the state of this instant, nxt the
   * state of the next one.
   */
  @Override
  public void visit(final Automaton aut) throws Exception {
    List<State> states = aut.getStates();
    this.text.append("node " + this.process.getName() + "(");
    this.declarations(this.process.getInputs(), this.process.getIntIns());
    this.text.append(") returns (");
    this.declarations(this.process.getOutputs(), this.process.getIntOuts());
    this.text.append(");\nvar st, nxt");
    for (final Assignment as : aut.getVariables()) {
      this.text.append(", " + as.getVariable());
    }
    this.text.append(": int;\nlet\n");
    this.text.append("  st = " + states.indexOf(aut.getInitialState()) + " -> pre nxt;\n");
    this.text.append("  nxt = ");
    for (final Transition t : aut.getTransitions()) {
      this.guard(t, states);
      this.text.append(" then " + states.indexOf(t.getFinalState()) + " else ");
    }
    this.text.append("st;\n");
    for (final String output : this.process.getOutputs()) {
      this.text.append("  " + output + " = ");
      boolean emitted = false;
      for (final Transition t : aut.getTransitions()) {
        if (t.emits(output)) {
          if (emitted) {
            this.text.append(" or ");
          }
          emitted = true;
          this.text.append("(st = " + states.indexOf(t.getInitialState()) + " and (");
          t.getCondition().apply(this);
          this.text.append("))");
        }
      }
      if (!emitted) {
        this.text.append("false");
      }
      this.text.append(";\n");
    }
    for (final Assignment as : aut.getVariables()) {
      this.integer(aut, as.getVariable(), as.getValue());
    }
    for (final Assignment as : LustrePrinter.initialValues) {
      this.integer(aut, as.getVariable(), as.getValue());
    }
    this.text.append("tel\n");
  }
  
  /**
   * The value of an integer variable or output: the expression of the transition that assigns it,
   * otherwise its initial value at the first instant and its previous value after.
   */
  private void integer(final Automaton aut, final String variable, final IntExpression initial) throws Exception {
    List<State> states = aut.getStates();
    this.text.append("  " + variable + " = ");
    for (final Transition t : aut.getTransitions()) {
      for (final Assignment as : t.getAssignments()) {
        if (as.getVariable().equals(variable)) {
          this.guard(t, states);
          this.text.append(" then " + as.getValue() + " else ");
        }
      }
    }
    this.text.append("(" + initial + " -> pre " + variable + ");\n");
  }
  
  private void guard(final Transition t, final List<State> states) throws Exception {
    this.text.append("if st = " + states.indexOf(t.getInitialState()) + " and (");
    t.getCondition().apply(this);
    this.text.append(")");
  }
  
  private void declarations(final List<String> bools, final List<String> ints) {
    List<String> declarations = new ArrayList<String>();
    for (final String b : bools) {
      declarations.add(b + ": bool");
    }
    for (final String i : ints) {
      declarations.add(i + ": int");
    }
    this.text.append(String.join("; ", declarations));
  }
  
  @Override
  public void visit(final AndExpression ae) throws Exception {
    ae.getLeftOp().apply(this);
    this.text.append(" and ");
    ae.getRightOp().apply(this);
  }
  
  @Override
  public void visit(final OrExpression oe) throws Exception {
    this.text.append("(");
    oe.getLeftOp().apply(this);
    this.text.append(" or ");
    oe.getRightOp().apply(this);
    this.text.append(")");
  }
  
  @Override
  public void visit(final NotExpression ne) throws Exception {
    if (ne.getOp() instanceof CompExpression) {
      this.text.append(((CompExpression) ne.getOp()).toNegatedString());
    } else if (ne.getOp() instanceof VarExpression) {
      this.text.append("not " + ne.getOp());
    } else {
      this.text.append("not (");
      ne.getOp().apply(this);
      this.text.append(")");
    }
  }
  
  @Override
  public void visit(final VarExpression ve) throws Exception {
    this.text.append(ve.getIdf());
  }
  
  @Override
  public void visit(final CteExpression ce) throws Exception {
    this.text.append(ce.getValue());
  }
  
  /**
   * Comparisons and integer expressions print in Lustre as they do in Argos, e.g. "pre x + 1 < 3".
   */
  @Override
  public void visit(final CompExpression ce) throws Exception {
    this.text.append(ce);
  }
  
  /**
   * Lustre has no parity operator: the expression is written through its BDD.
   */
  @Override
  public void visit(final SharpExpression se) throws Exception {
    new BDDExpression(se.getBdd()).apply(this);
  }
}
