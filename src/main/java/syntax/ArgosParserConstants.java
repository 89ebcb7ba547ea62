package syntax;

/**
 * Token literal values and constants.
 */
public interface ArgosParserConstants {

  /** End of File. */
  int EOF = 0;
  /** RegularExpression Id. */
  int MULTI_LINE_PRAGMA = 7;
  /** RegularExpression Id. */
  int PRAGMA = 8;
  /** RegularExpression Id. */
  int SINGLE_LINE_COMMENT = 11;
  /** RegularExpression Id. */
  int MULTI_LINE_COMMENT = 12;
  /** RegularExpression Id. */
  int LPAREN = 14;
  /** RegularExpression Id. */
  int RPAREN = 15;
  /** RegularExpression Id. */
  int LBRACE = 16;
  /** RegularExpression Id. */
  int RBRACE = 17;
  /** RegularExpression Id. */
  int SEMICOLON = 18;
  /** RegularExpression Id. */
  int COMMA = 19;
  /** RegularExpression Id. */
  int RARROW = 20;
  /** RegularExpression Id. */
  int LARROW = 21;
  /** RegularExpression Id. */
  int PLUS = 22;
  /** RegularExpression Id. */
  int SLASH = 23;
  /** RegularExpression Id. */
  int POINT = 24;
  /** RegularExpression Id. */
  int MINUS = 25;
  /** RegularExpression Id. */
  int EQUALS = 26;
  /** RegularExpression Id. */
  int LESS = 27;
  /** RegularExpression Id. */
  int GREATER = 28;
  /** RegularExpression Id. */
  int TIMES = 29;
  /** RegularExpression Id. */
  int AND = 30;
  /** RegularExpression Id. */
  int OR = 31;
  /** RegularExpression Id. */
  int NOT = 32;
  /** RegularExpression Id. */
  int SHARP = 33;
  /** RegularExpression Id. */
  int PAR = 34;
  /** RegularExpression Id. */
  int ASPECTAPP = 35;
  /** RegularExpression Id. */
  int NONDET = 36;
  /** RegularExpression Id. */
  int OBSERVER = 37;
  /** RegularExpression Id. */
  int ASSUMPTION = 38;
  /** RegularExpression Id. */
  int TARGOS = 39;
  /** RegularExpression Id. */
  int ENDTARGOS = 40;
  /** RegularExpression Id. */
  int MAIN = 41;
  /** RegularExpression Id. */
  int PROCESS = 42;
  /** RegularExpression Id. */
  int INTERNAL = 43;
  /** RegularExpression Id. */
  int EXPORT = 44;
  /** RegularExpression Id. */
  int CONTROLLER = 45;
  /** RegularExpression Id. */
  int INIT = 46;
  /** RegularExpression Id. */
  int WHEN = 47;
  /** RegularExpression Id. */
  int TRUE = 48;
  /** RegularExpression Id. */
  int FALSE = 49;
  /** RegularExpression Id. */
  int WITH = 50;
  /** RegularExpression Id. */
  int ASPECT = 51;
  /** RegularExpression Id. */
  int THIS = 52;
  /** RegularExpression Id. */
  int TOINIT = 53;
  /** RegularExpression Id. */
  int TARGET = 54;
  /** RegularExpression Id. */
  int RECOVERY = 55;
  /** RegularExpression Id. */
  int JOINPOINT = 56;
  /** RegularExpression Id. */
  int POINTCUT = 57;
  /** RegularExpression Id. */
  int ADVICEOUTS = 58;
  /** RegularExpression Id. */
  int TRACE = 59;
  /** RegularExpression Id. */
  int RECSIGNAL = 60;
  /** RegularExpression Id. */
  int RECAUT = 61;
  /** RegularExpression Id. */
  int INSERT = 62;
  /** RegularExpression Id. */
  int INCLUDE = 63;
  /** RegularExpression Id. */
  int INT = 64;
  /** RegularExpression Id. */
  int PRE = 65;
  /** RegularExpression Id. */
  int IDENTIFIER = 66;
  /** RegularExpression Id. */
  int LETTER = 67;
  /** RegularExpression Id. */
  int DIGIT = 68;
  /** RegularExpression Id. */
  int NUMBER = 69;

  /** Lexical state. */
  int DEFAULT = 0;
  /** Lexical state. */
  int IN_MULTI_LINE_PRAGMA = 1;
  /** Lexical state. */
  int IN_SINGLE_LINE_COMMENT = 2;
  /** Lexical state. */
  int IN_MULTI_LINE_COMMENT = 3;

  /** Literal token values. */
  String[] tokenImage = {
    "<EOF>",
    "\" \"",
    "\"\\t\"",
    "\"\\n\"",
    "\"\\r\"",
    "\"\\f\"",
    "\"/*@\"",
    "\"*/\"",
    "<PRAGMA>",
    "\"//\"",
    "\"/*\"",
    "<SINGLE_LINE_COMMENT>",
    "\"*/\"",
    "<token of kind 13>",
    "\"(\"",
    "\")\"",
    "\"{\"",
    "\"}\"",
    "\";\"",
    "\",\"",
    "\"->\"",
    "\"<-\"",
    "\"+\"",
    "\"/\"",
    "\".\"",
    "\"-\"",
    "\"=\"",
    "\"<\"",
    "\">\"",
    "\"*\"",
    "\"&\"",
    "\"|\"",
    "\"~\"",
    "\"#\"",
    "\"||\"",
    "\"<|\"",
    "\"nondeterministic\"",
    "\"observer\"",
    "\"assumption\"",
    "\"targos\"",
    "\"endtargos\"",
    "\"main\"",
    "\"process\"",
    "\"internal\"",
    "\"export\"",
    "\"controller\"",
    "\"init\"",
    "\"when\"",
    "\"true\"",
    "\"false\"",
    "\"with\"",
    "\"aspect\"",
    "\"this\"",
    "\"toInit\"",
    "\"target\"",
    "\"recovery\"",
    "\"joinpoint\"",
    "\"pointcut\"",
    "\"adviceOutputs\"",
    "\"trace\"",
    "\"recSig\"",
    "\"recAut\"",
    "\"insert\"",
    "\"include\"",
    "\"int\"",
    "\"pre\"",
    "<IDENTIFIER>",
    "<LETTER>",
    "<DIGIT>",
    "<NUMBER>",
  };

}
