/*
 * Parses a comma-separated number specification into explicit numbers plus an optional lower and
 * upper open bound. containsNumber tests membership against these. For example, "..2,5-7,10-"
 * holds 1, 2, 5, 6, 7, 10 and anything above 10. A single number that does not parse is skipped. A
 * bound or range part that does not parse throws NumberFormatException out of the constructor.
 * Null or empty input gives an empty range.
 */
package at.grid.util;

import java.util.ArrayList;
import java.util.Collections;

public class NumberRange {

	/**
	 * untilMin matches every number at or below it, and fromMax every number at or above it. A
	 * later token of the same kind overwrites an earlier one.
	 */
	Integer untilMin, fromMax;
	ArrayList<Integer> numbers = new ArrayList<Integer>();
	boolean allowNegative;
	
	public NumberRange(String s) {
		this(s, false);
	}
	
	public NumberRange(String s, boolean allowNegative) {
		if(s==null || "".equals(s)) return;
		for(String s0:s.split(",")) {
			// With allowNegative, "-3" is the number -3. Without it, "-3" means "up to 3", the
			// same as "..3".
			if(s0.startsWith("-")) {
				if(allowNegative) {
					try {
						int n = Integer.parseInt(s0);
						numbers.add(n);
					} catch(Exception e) {}
				} else {
					untilMin = Integer.parseInt(s0.substring(1));
				}
			} else
			if(s0.startsWith("..")) {
				untilMin = Integer.parseInt(s0.substring(2));
			} else
			if(s0.endsWith("-")) {
				fromMax = Integer.parseInt(s0.substring(0, s0.length()-1));
			} else
			if(s0.endsWith("..")) {
				fromMax = Integer.parseInt(s0.substring(0, s0.length()-2));
			} else
			if(s0.contains("-") && !s0.startsWith("-")) {
				// "3-6" adds 3, 4, 5 and 6. If the start is above the end, as in "6-3", nothing is
				// added.
				String[] split = s0.split("-");
				int nFrom = Integer.parseInt(split[0]);
				if(split.length>1) {
					int nTo = Integer.parseInt(split[1]);
					for(int ii=nFrom; ii <= nTo; ii++) {
						numbers.add(ii);
					}
				}
			} else {
				try {
					int n = Integer.parseInt(s0);
					numbers.add(n);
				} catch(Exception e) {}
			}
		}
		// Duplicates are kept, so "1,1" has size 2 and counts as hasMany.
		Collections.sort(numbers);
	}

	public int size() {
		return numbers.size();
	}
	
	public boolean hasMany() {
		return untilMin!=null || fromMax!=null || size()>1;
	}
	
	public boolean isEmpty() {
		return !hasMany() && size()==0;
	}

	public boolean isSingle() {
		return !hasMany() && size()==1;
	}

	public boolean containsNumber(int n) {
		if(untilMin!=null && n<=untilMin) return true;
		if(fromMax!=null && n>=fromMax) return true;
		return numbers.contains(n);
	}
	
}
