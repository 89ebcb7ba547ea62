package abstractTree;

import backends.ArgosCompiler;

import boolExpr.BooleanExpression;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import syntax.ParseException;

public class ArgosProgram extends ArgosTree{
    private MainProcessCall mainCall;
    private BooleanExpression assertCond;
    private String pragma;
    private List<ProcessDeclaration> processList;
    private List<ArgosAspect> aspectList;
    
    private List<String> includedFiles; // list of the names of the files to include
    
    private Trace trace; // contains the trace and/or the counter-example
    
    

    /**
     * Static, so the flag and the list are shared by the top-level parse and every nested parse of
     * an included file.
     */
    static boolean includedFile = false; // indicates whether we are currently parsing an included file or not
    static List<String> alreadyIncludedFiles = new ArrayList<String>(); // contains the names of the files already included
    
    /**
     * processList and aspectList start empty. addProcess, addAspect and parseIncludedFiles fill
     * them.
     */
    public ArgosProgram(MainProcessCall mc, String p, BooleanExpression be, Trace trace, List<String> includedFiles){
	mainCall=mc;
	assertCond=be;
	pragma=p;
	processList = new ArrayList<ProcessDeclaration>();
	aspectList	= new ArrayList<ArgosAspect>();
	this.trace	= trace;
	this.includedFiles = includedFiles;
    }

	/**
	 * Parses each listed file at most once per top-level parse and appends its processes and
	 * aspects to this program's lists.
	 */
	public void parseIncludedFiles() throws ParseException {
		
		// Only a top-level call starts with the flag false and clears the list. A nested call
		// keeps what outer calls recorded.
		if (!includedFile) // fresh parsing
			alreadyIncludedFiles.clear(); // special procedure when importing files not to include the same file twice
		
		for (String incFileName : includedFiles) {
			
			if (alreadyIncludedFiles.contains(incFileName)) continue;

			// Recorded before the file is parsed, so a nested parse that names the same file skips
			// it.
			alreadyIncludedFiles.add(incFileName);
			
			System.out.println("including file " + incFileName);
			
			InputStream argosFile = null;

			

			try {
				argosFile = new FileInputStream(incFileName);
			} catch (FileNotFoundException e) {
				throw new ParseException("Included file \""+ incFileName + "\" not found!\n The current path is: " + new File("").getAbsolutePath());
			}

			// Set before firstPass so the nested parse runs as an included file and does not clear
			// alreadyIncludedFiles.
			ArgosCompiler.reinit = true;
			includedFile = true;

			ArgosProgram prog;
			try {
				prog = ArgosCompiler.firstPass(argosFile);
			} finally {
				// Also after a ParseException, so that the next top-level parse clears the list.
				includedFile = false;
				try {
					argosFile.close();
				} catch (IOException e) {
				}
			}

			processList.addAll(prog.getProcesses());
			aspectList.addAll(prog.getAspects());
		}
		
		includedFile = false;
		
	}
	
    public void addProcess(ProcessDeclaration pd){
	processList.add(pd);
    }

	public void addAspect(ArgosAspect argosAspect) {
		aspectList.add(argosAspect);

	}
    
    public MainProcessCall getMainProcess(){
	return mainCall;
    }
    public BooleanExpression getAssert(){
	return assertCond;
    }
	public String getPragma(){return pragma;}

    public List<ProcessDeclaration> getProcesses(){
	return processList;
    }

	public List<ArgosAspect> getAspects(){
		return aspectList;
	}

    public void apply(ATVisitor v) throws Exception{
		v.visit(this);
    }

	public Trace getTrace() {
		return trace;
	}
	
	public List<String> getIncludedFiles() {
		return includedFiles;
	}
}
