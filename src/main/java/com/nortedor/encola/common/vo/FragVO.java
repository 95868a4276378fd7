/*
 * Holds one page-layout fragment as a node in a tree. Each node has scalar attributes, a parent
 * reference, an ordered list of child fragments with a map of the same children keyed by fragment
 * id text, and a list and id-keyed map of FragPrefVO preferences. Children enter through
 * addChildFragList, which keeps the list and the map in step and stamps each child's parentId, so
 * this fragment's id must be set first. sortChildByColRow reorders the live child list by column,
 * then row. The getChildren overloads build new filtered lists from it in its current order.
 */
package com.nortedor.encola.common.vo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FragVO extends BaseVO {

	/**
	 * One logger per instance, named after the runtime class; only sortChildByColRow writes to it.
	 */
	private final Log    logger = LogFactory.getLog(getClass()); 

    

    /**
     * Stays 0 until set. Its decimal text is this fragment's key in a parent's childrenMap, and
     * addChildFragList copies it into each child's parentId.
     */
    private long fragmentId;

    /**
     * Filled by a parent's addChildFragList or set directly; nothing here derives it from
     * parentFrag or the other way round.
     */
    private long parentId;

    private long pageId;

    private String name;

    private String title;

    private String shortTitle;

    private String type;

    private String contentType;

    private String skin;

    private String decorator;

    private String state;

    private String pmode;

    private String align;

    private int actionMask;

    /**
     * Row and column are the sort keys of ComparatorByColRow and the filter keys of the
     * getChildren overloads.
     */
    private int layoutRow;

    private int layoutColumn;

    private String layoutSizes;

    /**
     * Only setParentFrag assigns this; adding a child to a parent does not fill the child's
     * parentFrag.
     */
    private FragVO parentFrag;

    /**
     * Raw list of FragVO. getChildren() hands it out live, and sortChildByColRow sorts it in
     * place.
     */
    private List children = new ArrayList();

    /**
     * Keyed by getFragmentIdAsString. A second child with the same id replaces the map entry,
     * while the list keeps both children.
     */
    private Map childrenMap = new HashMap();


    /**
     * Replaced wholesale by setPrefList; prefMap indexes its entries by getIdAsString.
     */
    private List prefList = new ArrayList();

    private Map prefMap   = new HashMap();


    
    
    
    public long getFragmentId() {
		return fragmentId;
	}
    
    
	public long getParentId() {
		return parentId;
	}
	
	
	public long getPageId() {
		return pageId;
	}
	
	
	public String getName() {
		// The String getters return "" instead of null, so callers can concatenate or compare
		// without null checks. The numeric getters return 0 when unset.
		return name == null ? "" : name;
	}
	
   
	public String getTitle() {
		return title == null ? "" : title;
	}
	

	public String getShortTitle() {
		return shortTitle == null ? "" : shortTitle;
	}


	public String getType() {
		return type == null ? "" : type;
	}


	public String getContentType() {
		return contentType == null ? "" : contentType;
	}

	
	public String getSkin() {
		return skin == null ? "" : skin;
	}

	
	public String getDecorator() {
		return decorator == null ? "" : decorator;
	}


	public String getState() {
		return state == null ? "" : state;
	}

	
	public String getPmode() {
		return pmode == null ? "" : pmode;
	}


	public String getAlign() {
		return align == null ? "" : align;
	}

	public int getActionMask() {
		return actionMask;
	}


	public int getLayoutRow() {
		return layoutRow;
	}


	public int getLayoutColumn() {
		return layoutColumn;
	}


	public String getLayoutSizes() {
		return layoutSizes == null ? "" : layoutSizes;
	}

	/**
	 * The AsString getters give plain decimal text, for example 42 becomes "42".
	 */
	public String getFragmentIdAsString() {
		return String.valueOf(fragmentId);
	}
	
	public String getParentIdAsString() {
		return String.valueOf(parentId);
	}
	
	public String getPageIdAsString() {
		return String.valueOf(pageId);
	}
	
	public String getActionMaskAsString() {
		return String.valueOf(actionMask);
	}
	
	public String getLayoutRowAsString() {
		return String.valueOf(layoutRow);
	}
	
	public String getLayoutColumnAsString() {
		return String.valueOf(layoutColumn);
	}
	
	
	public void setFragmentId(final long value) {
		this.fragmentId = value;
	}

	public void setParentId(final long value) {
		this.parentId = value;
	}

	public void setPageId(final long value) {
		this.pageId = value;
	}

	public void setName(final String value) {
		this.name = value;
	}

	public void setTitle(final String value) {
		this.title = value;
	}

	public void setShortTitle(final String value) {
		this.shortTitle = value;
	}

	public void setType(final String value) {
		this.type = value;
	}

	public void setContentType(final String value) {
		this.contentType = value;
	}

	public void setSkin(final String value) {
		this.skin = value;
	}

	public void setDecorator(final String value) {
		this.decorator = value;
	}

	public void setState(final String value) {
		this.state = value;
	}

	public void setPmode(final String value) {
		this.pmode = value;
	}

	public void setAlign(final String value) {
		this.align = value;
	}

	public void setActionMask(final int value) {
		this.actionMask = value;
	}

	public void setLayoutRow(final int value) {
		this.layoutRow = value;
	}

	public void setLayoutColumn(final int value) {
		this.layoutColumn = value;
	}

	public void setLayoutSizes(final String value) {
		this.layoutSizes = value;
	}
	
	
	public void setFragmentIdAsString(final String value) {
		// parseLong and parseInt throw NumberFormatException for null, empty or non-numeric text
		// such as "12a", and the field then keeps its old value.
		this.fragmentId = Long.parseLong(value);
	}

	public void setParentIdAsString(final String value) {
		this.parentId = Long.parseLong(value);
	}

	public void setPageIdAsString(final String value) {
		this.pageId = Long.parseLong(value);
	}

	public void setActionMaskAsString(final String value) {
		this.actionMask = Integer.parseInt(value);
	}

	public void setLayoutRowAsString(final String value) {
		this.layoutRow = Integer.parseInt(value);
	}

	public void setLayoutColumnAsString(final String value) {
		this.layoutColumn = Integer.parseInt(value);
	}
	
	public FragVO getParentFrag() {
		return parentFrag;
	}

	/**
	 * Returns the live list, so a caller's additions bypass childrenMap and the parentId stamping.
	 */
	public List getChildren() {
		return children;
	}
	
	public List getChildren(final int column) {

		// A new list each call, holding the same FragVO objects in child-list order. With children
		// in columns 0, 1, 0, getChildren(0) returns the first and third.
		List subList = new ArrayList();
		Iterator it = children.iterator();

		while (it.hasNext()) {
			FragVO fragVO = (FragVO)it.next();
			if (fragVO.getLayoutColumn() == column) {
				subList.add(fragVO);
			}
		}

		return subList;
	}

	// Children in the given column whose row is at or below the given row
	public List getChildren(final int column, final int row) {

		// The first pass keeps the given column; the second pass keeps rows at or above the given
		// number.
		List colList = new ArrayList();
		Iterator it = children.iterator();
		
		while (it.hasNext()) {
			FragVO fragVO = (FragVO)it.next();
			if (fragVO.getLayoutColumn() == column) {
				colList.add(fragVO);
			}
		}		
		
		List colRowList = new ArrayList();
		it = colList.iterator();
		
		while (it.hasNext()) {
			FragVO fragVO = (FragVO)it.next();
			// With rows 0, 2 and 3 in column 1, getChildren(1, 2) returns the row 2 and row 3
			// children.
			if (fragVO.getLayoutRow() >= row) {
				colRowList.add(fragVO);
			}
		}
		
		return colRowList;
	}

	public Map getChildFragMap() {
		return childrenMap;
	}
	
	public List getPrefList() {
		return prefList;
	}

	public Map getPrefMap() {
		return prefMap;
	}

	
	public void setParentFrag(final FragVO value) {
		this.parentFrag = value;
	}
	
	
	public void addChildFragList(final FragVO value) {
		// Uses this fragment's id as it is at call time, so adding children before setFragmentId
		// leaves them with parentId 0.
		value.setParentId(this.fragmentId);
		this.children.add(value);
		this.childrenMap.put(value.getFragmentIdAsString(), value);		
	}
	
	public void setPrefList(final List value) {
		
		// The list is stored by reference; passing null fails with NullPointerException at size().
		prefList = value;
		
		for (int i=0; i < prefList.size(); i++) {
			
			FragPrefVO prefVO = (FragPrefVO)prefList.get(i);
			// prefMap is not cleared first, so keys from an earlier list remain. An element that
			// is not a FragPrefVO throws ClassCastException.
			prefMap.put(prefVO.getIdAsString(), prefVO);
		}
	}

	
    public void sortChildByColRow() {
    	
        // Collections.sort is stable, so children with equal column and row keep their insertion
        // order.
        Collections.sort(getChildren(), new ComparatorByColRow());

        Iterator it = getChildren().iterator();
        while (it.hasNext()) {
        	FragVO fragVO = (FragVO)it.next();
        	
        	// Writes one info line per child, giving parent name, child name, column and row.
        	logger.info("parent=[" + getName() + "],name=[" + fragVO.getName() + "],col=[" + fragVO.getLayoutColumn() + "],row=[" + fragVO.getLayoutRow() + "]");
        }
     }
    
    
	// Orders fragments by layout column, then by layout row
	class ComparatorByColRow implements Comparator {
	    /**
	     * A child in column 0 at row 5 sorts before one in column 1 at row 0. Rows are compared
	     * only when the columns match.
	     */
	    public int compare(final Object o1, final Object o2) {

	    	if (((FragVO)o1).getLayoutColumn() < ((FragVO)o2).getLayoutColumn()) {
	    		return -1;
	    	} else if (((FragVO)o1).getLayoutColumn() > ((FragVO)o2).getLayoutColumn()) {
	    		return 1;
	    	} else {
	    		
		    	if (((FragVO)o1).getLayoutRow() < ((FragVO)o2).getLayoutRow()) {
		    		return -1;
		    	} else if (((FragVO)o1).getLayoutRow() > ((FragVO)o2).getLayoutRow()) {
		    		return 1;
		    	}
	    	}
	    	
			// Reached only when both column and row are equal.
			return 0;
		}
	}
}
