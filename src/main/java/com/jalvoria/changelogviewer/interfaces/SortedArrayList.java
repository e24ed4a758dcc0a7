/*
 * Raw-typed ArrayList that keeps its elements in order when they go in through add or
 * insertSorted, using the given comparator or else the elements' natural ordering.
 */
package com.jalvoria.changelogviewer.interfaces;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;

public class SortedArrayList extends ArrayList {
	private static final long serialVersionUID = -5886486846501111867L;
	private Comparator comparator;
	@Override
    public boolean add(Object object) {
        // Without a comparator, elements must implement Comparable.
        return insertSorted(object);
    }
	
	public SortedArrayList(Collection lst, Comparator comparator){
		super(lst);
		this.comparator = comparator;
		if(comparator == null){
			Collections.sort(this);
		}
		else{
			Collections.sort(this, comparator);
		}
	}
	
	public SortedArrayList(){		
	}
	
	public SortedArrayList(Comparator comparator){
		this.comparator = comparator;
	}
	
    /**
     * Drops an existing equal element first, then binary-searches for the slot; for [1,3,5],
     * inserting 4 gives a search result of -3, whose complement 2 is the insertion index, yielding
     * [1,3,4,5].
     */
    public boolean insertSorted(Object value) {
        int index = indexOf(value);
        if (index > -1) {
            remove(index);
        }
        int pos;
        
        if(comparator==null){
        	pos = Collections.binarySearch(this, value);
        } else {
            pos = Collections.binarySearch(this, value, comparator);
        }
        pos = pos < 0 ? ~pos : pos;
        super.add(pos, value);

        return true;
    }
}
