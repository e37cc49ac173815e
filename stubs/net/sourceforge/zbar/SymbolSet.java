package net.sourceforge.zbar;

import java.util.ArrayList;

/** Stand-in for zbar: SymbolSet, the codes found by the last scan. */
public class SymbolSet extends ArrayList<Symbol> {
}
