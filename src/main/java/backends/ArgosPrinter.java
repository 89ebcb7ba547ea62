/*
 * Pretty-prints an Argos abstract syntax tree back as Argos source text on a PrintStream, acting
 * as a visitor for both program nodes and boolean expressions. Each visit method writes its node's
 * keywords and then recurses into its children through apply, so the output follows the order of
 * the tree. Indentation is state shared by all methods: a counter raised by two around nested
 * bodies and written as spaces by decale before most lines. The static print helper and main both
 * build a fresh printer and hand it to a tree root; main first parses a file or standard input.
 */
package backends;

import abstractTree.ATVisitor;
import abstractTree.ArgosAspect;
import abstractTree.ArgosExpression;
import abstractTree.ArgosProgram;
import abstractTree.ArgosTree;
import abstractTree.AspectCall;
import abstractTree.Assignment;
import abstractTree.Automaton;
import abstractTree.Encapsulation;
import abstractTree.Inhibition;
import abstractTree.MainProcessCall;
import abstractTree.NilObject;
import abstractTree.Parallel;
import abstractTree.ProcessCall;
import abstractTree.ProcessDeclaration;
import abstractTree.RecoveryAspect;
import abstractTree.State;
import abstractTree.ToInitAspect;
import abstractTree.Trace;
import abstractTree.Transition;

import boolExpr.AndExpression;
import boolExpr.BEVisitor;
import boolExpr.BooleanExpression;
import boolExpr.CompExpression;
import boolExpr.CteExpression;
import boolExpr.NotExpression;
import boolExpr.OrExpression;
import boolExpr.SharpExpression;
import boolExpr.VarExpression;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Iterator;
import java.util.List;

import syntax.ArgosParser;
import syntax.ParseException;
import syntax.TokenMgrError;

public class ArgosPrinter implements ATVisitor, BEVisitor {
	/** Java output stream */	
	private PrintStream out;
        /**
         * Current indentation width in spaces. In every visit method each incrDecale is paired
         * with a decrDecale, so the width returns to its earlier value once a node is finished,
         * unless an exception cuts the visit short.
         */
        private int decalage;
	
	public ArgosPrinter(PrintStream out) { 
		// Failing here with an unchecked exception means no later print can run against a null
		// stream.
		if (out == null) {
                    throw new RuntimeException("Internal Error: null PrintStream");
                }
                this.out = out;
                decalage = 0;
	}
        
        private void incrDecale() {
            decalage += 2;
        }
        
        private void decrDecale() {
            decalage -= 2;
        }
        
        /**
         * Writes the indentation only and no newline; callers print their own line breaks before
         * calling it. At two nesting levels this writes four spaces.
         */
        private void decale() {
            for (int i = 0; i < decalage; i++) {
                out.print(" ");
            }
        }
	
	public void visit(ArgosProgram e) throws Exception {	
		out.print("/** file auto-generated */\n\ntargos\n\nmain ");
                if (!e.getPragma().equals("")) out.print("/*@" + e.getPragma() + "*/");
		e.getMainProcess().apply(this);

                // The "with" clause is emitted only when the assertion's BDD is not the constant
                // true, so an assertion that is always true produces no text.
                if (!e.getAssert().getBdd().isOne()) {
                    out.print("with ");
                    (e.getAssert()).apply(this);
                }
		
		out.println("\n");
                
		// All process declarations are printed before any aspect, each group in list order.
		Iterator it = e.getProcesses().iterator();
		while (it.hasNext()) {
			((ArgosTree) it.next()).apply(this);
                }
                for (ArgosAspect aspect : e.getAspects()) {
                        aspect.apply(this);
                }
		
		out.println("\n\nendtargos");
	}
        
        public void visit(Encapsulation e) throws Exception {
            decale();
            out.print("internal ");
            if (e.isExported()) out.print("export ");
            // Joins the signal names with ", " and leaves no trailing separator, so signals a and
            // b print as "a, b".
            Iterator it = e.getSignals().iterator();
            while (it.hasNext()) {
                out.print((String) it.next());
                if (it.hasNext()) out.print(", ");
            }
            out.print("\n");
            decale();
            out.print("{\n");
            incrDecale();
            // The encapsulated expression is indented two columns deeper than its braces.
            e.getExpr().apply(this);
            decrDecale();
            out.print("\n");
            decale();
            out.print("}\n");
        }
        
        public void visit(Inhibition e) throws Exception {
            decale();
            out.print("when (");
            e.getCond().apply(this);
            out.print(") {\n");
            incrDecale();
            e.getExpr().apply(this);
            decrDecale();
            decale();
            out.print("}\n");
        }
	
	public void visit(Parallel e) throws Exception {
		// No parentheses are added, so nested parallel compositions print as a flat chain
		// separated by "||" lines at the current indentation.
		e.getLeftOp().apply(this);
                out.println();
                decale();
		out.print("||\n");
		e.getRightOp().apply(this);
	}
	
	public void visit(ProcessCall e) throws Exception {
                decale();
		out.print(e.getName() + " (");
		Iterator ii = e.getInputs().iterator();
		while (ii.hasNext()) {
			((BooleanExpression) ii.next()).apply(this);
                        if (ii.hasNext()) out.print(", ");
                }
                // The comma between boolean inputs and int inputs appears only when both lists are
                // nonempty. Inputs [a] with int inputs [n] give "a, int n", while only [n] gives
                // "int n".
                if (e.getInputs().size() > 0 && e.getIntInputs().size() > 0) out.print(", ");
                printIntVarList(e.getIntInputs());

		out.print(")(");
		
		printVarList(e.getOutputs());
                if (e.getOutputs().size() > 0 && e.getIntOutputs().size() > 0) out.print(", ");
                printIntVarList(e.getIntOutputs());
                out.print(")\n");
	}
        
        /**
         * Matches ProcessCall except for the int outputs, which come from the initialized
         * assignment list and are printed through each Assignment's string form.
         */
        public void visit(MainProcessCall e) throws Exception {
                decale();
		out.print(e.getName() + " (");
		Iterator ii = e.getInputs().iterator();
		while (ii.hasNext()) {
			((BooleanExpression) ii.next()).apply(this);
                        if (ii.hasNext()) out.print(", ");
                }
                if (e.getInputs().size() > 0 && e.getIntInputs().size() > 0) out.print(", ");
                printIntVarList(e.getIntInputs());

		out.print(")(");
		
		printVarList(e.getOutputs());
                if (e.getOutputs().size() > 0 && e.getIntOutputs().size() > 0) out.print(", ");
                printIntAssignmentList(e.getInitializedIntOuts());
                out.print(")\n");
	}
	
	public void visit(ProcessDeclaration e) throws Exception {
		decale();
                out.print("process ");
                out.print(e.getName() + " (");
		
		printVarList(e.getInputs());
                if (e.getInputs().size() > 0 && e.getIntIns().size() > 0) out.print(", ");
                printIntVarList(e.getIntIns());
                
                out.print(")(");
                printVarList(e.getOutputs());
                if (e.getOutputs().size() > 0 && e.getIntOuts().size() > 0) out.print(", ");
                printIntVarList(e.getIntOuts());
                out.print(")\n");
		
                if (!e.getPragma().equals("")) out.print("/*@" + e.getPragma() + "*/\n");
                
                decale();
                out.print("{\n");
                
                incrDecale();
                
		e.getBody().apply(this);
		
                decrDecale();
                
		decale(); out.print("\n}\n");
	}
	
	
	private void printVarList(List<String> vars) {
		Iterator it = vars.iterator();
		while (it.hasNext()) {
			out.print((String)it.next());
			if (it.hasNext()) out.print(", ");
		}
	}
        
        /**
         * Every name gets its own "int " prefix, so [x, y] prints as "int x, int y".
         */
        private void printIntVarList(List<String> vars) {
            Iterator it = vars.iterator();
            while (it.hasNext()) {
                out.print("int ");
                out.print((String) it.next());
                if (it.hasNext()) out.print(", ");
            }
        }
        
        /**
         * Each element is printed through its toString after the "int " prefix.
         */
        private void printIntAssignmentList(List<Assignment> vars) {
            Iterator it = vars.iterator();
            while (it.hasNext()) {
                out.print("int ");
                out.print((Assignment) it.next());
                if (it.hasNext()) out.print(", ");
            }
        }
	
	/**
	 * Inside "controller { }" this prints one line per variable ending in ";", a blank line, the
	 * initial state, and then the states separated by blank lines, all one level deeper.
	 */
	public void visit(Automaton e) throws Exception {		
            decale();
	    out.print("controller {\n");
            
            incrDecale();
	    //declare variables
	    for(Assignment as : e.getVariables()){
                decale();
		out.print("int " + as + ";\n");
	    }
            
            out.println("");
	    decale();
            out.print("init " + e.getInitialStateName());
	    
	    //declare states
	    Iterator itState = e.getStates().iterator();
	    while(itState.hasNext()) {
		out.print("\n\n");
		// Dispatches directly to visit(State) instead of going through apply.
		visit((State)itState.next());
	    }
            
            decrDecale();
	    out.print("\n");
            decale();
            out.print("}");
	}
	
	public void visit(State e) throws Exception {
            decale();
            
	    out.print(e.getName());
            if(!e.getPragma().equals("")) out.print("/*@" + e.getPragma() + "*/");
	    
	    // An unrefined state is recognised by equality with the shared nil object. Any other
	    // refining object is cast to ArgosExpression.
	    if(e.getRefiningObject().equals(NilObject.nil)) out.print(" {}");
            
	    else {
                out.print("\n");
                decale();
	        out.print(" {\n");
                
                incrDecale();
		
		((ArgosExpression) e.getRefiningObject()).apply(this);
		
                decrDecale(); 
                
                decale();
                out.print("}");
	    }
	    
	    Iterator itTrans = e.getTransitions().iterator();
	    while(itTrans.hasNext()) visit((Transition) itTrans.next());
	}
	
        
	public void visit(Transition e) throws Exception {
            out.print("\n");
            decale();
            out.print("-> " + e.getFinalStateName() + " with ");
            e.getCondition().apply(this);
            
            // The slash is printed only when there is at least one output or one assignment.
            // Output [o] with one assignment prints "/o, " followed by that assignment.
            if(e.getOutputs().size()!=0 || e.getAssignments().size()!=0){
                out.print("/");
                printVarList(e.getOutputs());
                if(e.getOutputs().size()!=0 && e.getAssignments().size()!=0) out.print(", ");
                printAssignmentList(e.getAssignments());
            }
            
            out.print(";");
            if(!e.getPragma().equals("")) out.print(" /*@" + e.getPragma() + "*/");
	}
        
        /**
         * Comma-separated list of assignments, each printed through its toString.
         */
        public void printAssignmentList(List<Assignment> l){
		Iterator asit = l.iterator();
                while (asit.hasNext()) {
			out.print(asit.next());
                        if (asit.hasNext()) out.print(", ");
		}
	}
	
	/**
	 * Prints the declaration with its pointcut, joinpoint and advice outputs, then either the
	 * toInit trace and the inserted call, or the recovery signal and process.
	 */
	public void visit(ArgosAspect aspect) throws Exception {
                out.print("aspect " + aspect.getName() + " (");
                printVarList(aspect.getInputs());
                out.print(")(");
                printVarList(aspect.getOutputs());
                out.print(")\n{\n  pointcut ");
                aspect.getPointcut().apply(this);
                out.print("  ;\n  joinpoint " + aspect.getJoinpoint() + ";\n");
                if (aspect.getNewTransOutputs().size() > 0) {
                    out.print("  adviceOutputs (");
                    printVarList(aspect.getNewTransOutputs());
                    out.print(");\n");
                }
                // Any aspect that is not a ToInitAspect is cast to RecoveryAspect, and that cast
                // throws ClassCastException for any other subtype.
                if (aspect instanceof ToInitAspect) {
                    Trace trace = ((ToInitAspect) aspect).getTargetTrace();
                    out.print("  toInit ");
                    // The start of the trace is written from its flags, followed by its conditions
                    // separated by commas and closed by ");".
                    if (trace.startsInitial()) out.print("init(");
                    if (trace.startsCurrent()) out.print("this(");
                    if (trace.startsTarget()) out.print("target(");
                    Iterator it = trace.getConditions().iterator();
                    while (it.hasNext()) {
                        ((BooleanExpression) it.next()).apply(this);
                        if (it.hasNext()) out.print(", ");
                    }
                    out.print(");\n");
                    if (aspect.isInsert()) {
                        out.print("  insert ");
                        aspect.getInsert().apply(this);
                        out.print("  ;\n");
                    }
                } else {
                    RecoveryAspect recovery = (RecoveryAspect) aspect;
                    // The recovery branch prints the recovery signal and then the recovery
                    // automaton, which is visited like any other tree node.
                    out.print("  recovery recSig " + recovery.getRecSignal() + ";\n  recAut ");
                    recovery.getRecAut().apply(this);
                    out.print("  ;\n");
                }
                out.print("}\n");
	}
	
	/**
	 * And adds no parentheses of its own, while Or wraps itself, so grouping survives when an Or
	 * sits under an And, as in "(a|b)&c".
	 */
	public void visit(AndExpression e) throws Exception {
		e.getLeftOp().apply(this);
                out.print("&");
		e.getRightOp().apply(this);
	}
	
	public void visit(OrExpression e) throws Exception {
		out.print("(");
		e.getLeftOp().apply(this);
                out.print("|");
		e.getRightOp().apply(this);
		out.print(")");
	}
	
	public void visit(NotExpression e) throws Exception {
            // A negated comparison is printed in its negated string form instead of being wrapped
            // in "~(...)".
            if (e.getOp() instanceof CompExpression) {
                out.print(((CompExpression) e.getOp()).toNegatedString());
            } else {
                out.print("~(");
                e.getOp().apply(this);
                out.print(")");
            }
	}
	
	public void visit(VarExpression e) {
            out.print(e.getIdf());
	}
	
	public void visit(CteExpression e) {
            // Boolean.toString produces "true" or "false".
            out.print((new Boolean(e.getValue())).toString());
	}
	
	public void visit(SharpExpression e) throws Exception {
            // Operands are listed comma-separated inside "#(" and ")".
            out.print("#(");
            Iterator it = e.operands().iterator();
            while (it.hasNext()) {
                ((BooleanExpression)it.next()).apply(this);
                if (it.hasNext()) out.print(", ");
            }
            out.print(")");
	}
        
        public void visit(CompExpression be) throws Exception {
            out.print(be.toString());
        }
        
        /**
         * Any exception during printing is reported by its stack trace and then swallowed, so the
         * stream can be left holding partial output.
         */
        public static void print(ArgosTree at, PrintStream out) {
            ArgosPrinter ap = new ArgosPrinter(out);
            try {
                at.apply(ap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
	
	// -------------------------------------------------------------------------
	/**
	 * Command line entry point: parses the Argos file given as first argument
	 * (or standard input) and prints it back on standard output.
	 */
	public static void main(String[] args) throws java.lang.Exception {
	    InputStream argosFile = null;
	    // Reads from the file named by the first argument, or from standard input when no argument
	    // is given.
	    if(args.length > 0){
	    	argosFile = new FileInputStream(args[0]);
	    }
	    else argosFile = System.in;

	    // The new parser instance is discarded. Building it sets up the input that the static
	    // CompilationUnit call then reads, so this step must come first.
	    new ArgosParser(argosFile);
            try {
                    ArgosTree e = ArgosParser.CompilationUnit();
                    e.apply(new ArgosPrinter(System.out));
            } catch (ParseException e) {
                    System.err.println("Syntax Error: " + e.getMessage());
            } catch (TokenMgrError e) {
                    System.err.println("Lexical Error: " + e.getMessage());
            } catch (Exception e) {
                    // Any error other than a syntax or lexical one is reported together with a
                    // fixed reminder to verify the program.
                    System.err.println("Error: " + e.getMessage());
                    System.err.println("       the program has not been verified yet");
                    System.err.println("       please verify it");
            } finally {
                    // The input is closed on every path, including System.in when no file argument
                    // was given.
                    argosFile.close();
            }
	}

    /**
     * The body is printed first, in parentheses when it is a parallel composition, since "<|"
     * applies to the expression just before it.
     */
    public void visit(AspectCall call) throws Exception {
        boolean parallel = call.getBody() instanceof Parallel;
        if (parallel) {
            decale();
            out.print("(\n");
        }
        call.getBody().apply(this);
        out.print("\n");
        if (parallel) {
            decale();
            out.print(")\n");
        }
        decale();
        // After the body, the aspect application is written as "<| name", followed by the boolean
        // inputs and then the output names, each list in its own parentheses.
        out.print("<| " + call.getName() + " (");
        Iterator ii = call.getInputs().iterator();
        while (ii.hasNext()) {
            ((BooleanExpression) ii.next()).apply(this);
            if (ii.hasNext()) out.print(", ");
        }
        out.print(")(");
        printVarList(call.getOutputs());
        out.print(")\n");
    }
}
