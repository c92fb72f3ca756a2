/*
 * Pages through a list one item per page, where the page number is the index into the list. The
 * navigation methods move that index and return the item at it, or null when they cannot move.
 * setCurrentPage stores its value unchecked, and callers must keep it below getPageCount before
 * reading the current item.
 */
package de.bririrex.ecodms.web.notice;

import java.util.ArrayList;
import java.util.List;

import org.apache.wicket.markup.html.navigation.paging.IPageable;

/**
 * IPageable implementation that pages through a list of items, one item per page.
 * @param <T> any java type
 */
public class Pageable<T> implements  IPageable {
	
	/** long serialVersionUID = 1; */
	private static final long serialVersionUID = 1L;
	/** String classifyDocId, current, parent document ID */
	private String classifyDocId;
	/** long currentPageNumber storing current page pointer. **/
	private long currentPageNumber;
	
	/** List<T> noteItems holding the pageable items **/
	private List<T> noteItems = new ArrayList<>();
	
	/**
	 * Creates a pageable over the given items, starting at the first item.
	 * @param id identifier (not used)
	 * @param noteItems ArrayList of entity's
	 */
	public Pageable(final String id, final List<T> noteItems) {
		this.currentPageNumber = 0;
		this.noteItems = noteItems;
	}
	
//-----------------------------------------------------------------------------
	
	@Override
	public long getCurrentPage() {
		
	    // -1 means no item, so getCurrentItem returns null and getPrevItem refuses to move on a
	    // null or empty list.
	    if (null == noteItems || noteItems.isEmpty()) { return -1; }
	    
		return currentPageNumber;
	}

	@Override
	public void setCurrentPage(final long pageNr) {
		this.currentPageNumber = pageNr;
	}
	
	@Override
	public long getPageCount() {
	  // With one item per page, the page count equals the item count.
	  if (null == noteItems) { return 0; }
			
		return noteItems.size();
	}
	
	public List<T> getItemList() {
		return this.noteItems;
	}
	
	public void setItemList(final List<T> itemList) {
		this.noteItems = itemList;
	}
	
	public void addPageItem(final T item) {
		this.noteItems.add(item);
	}
	
	/**
	 * Removes the current item and moves the page pointer back by one, unless it is on the first page.
	 * @return true if the item was removed
	 */
	public boolean deletePageItem() {
	  if (0 == getPageCount()) { return false; }
	  
	  // remove(Object) deletes the first element equal to the current item. For example, at page 2
	  // of 3 the pointer moves to 1, but at page 0 it stays, so the former second item becomes
	  // current.
	  if (noteItems.remove(getCurrentItem())) {
	    if (0 < currentPageNumber) { --currentPageNumber; }
	    return true;
	  } else {
	    return false;
	  }
	}
	
	public T getCurrentItem() {
		// The cast is lossless because list indices fit in an int.
		final int itemInd = (int) getCurrentPage();
		
		if (null == noteItems || 0 > itemInd || noteItems.isEmpty()) { return null; }
		
		return noteItems.get(itemInd);
	}
	
	public T getFirstItem() {
	  if (0 == getPageCount()) { return null; }
	  
	  currentPageNumber = 0;
	  
	  return getCurrentItem();
	}
	
	public T getLastItem() {
	  if (0 == getPageCount()) { return null; }
		
	  // For example, three items put the pointer on page 2.
	  currentPageNumber = getPageCount() - 1;
	  
	  return getCurrentItem();
	}
	
	public T getPrevItem() {
	  // At page 0 this gives -1, so null is returned and the pointer stays put. On an empty list
	  // it gives -2.
	  final int prevItemInd = (int) getCurrentPage()-1;
      
	  if (0 > prevItemInd) { return null; }
	  
	  currentPageNumber--;
	
	  return getCurrentItem();
	}

	public T getNextItem() {
		// For example, at page 1 of 3 the index 2 is below 3, so the pointer moves. At page 2 the
		// index 3 is not below 3, so the result is null and the pointer stays on the last item.
		final int nextItemInd = (int) getCurrentPage() + 1;
		
		T nextItem = null;
		
		if (0 == getPageCount()) { return nextItem; }
		
		if (nextItemInd < (int) getPageCount()) {
			currentPageNumber++;
			nextItem = getCurrentItem();
		} 
		
		return nextItem;
	}
	
	/**
	 * classifyDocId is only stored and returned here, and no paging method uses it.
	 */
	public void setClassifyDocID(final String clDocID) {
	  this.classifyDocId = clDocID;
	}
	
	public String getClassifyDocID() {
	  return this.classifyDocId;
	}
	
}
