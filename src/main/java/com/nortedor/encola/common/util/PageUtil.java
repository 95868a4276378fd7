package com.nortedor.encola.common.util;

/**
 * Paging arithmetic for the lists: the rows of the current page (1-based, both ends inclusive,
 * as the ROW_NUMBER queries use them; or limit and offset) and the page links a view shows.
 * A page number below 1 is taken as 1.
 */
public class PageUtil {

	private int totalCount;
	private int currentPage;
	private int listCount;
	private int pageCount;

	/**
	 * @param totalCount number of rows in all
	 * @param pageNum the current page, from 1
	 * @param listCount rows per page
	 * @param pageCount page links per block
	 */
	public PageUtil(int totalCount, int pageNum, int listCount, int pageCount) {
		this.totalCount = totalCount;
		this.currentPage = pageNum < 1 ? 1 : pageNum;
		this.listCount = listCount < 1 ? 1 : listCount;
		this.pageCount = pageCount < 1 ? 1 : pageCount;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public int getCurrentStartRow() {
		return (currentPage - 1) * listCount + 1;
	}

	public int getCurrentEndRow() {
		return currentPage * listCount;
	}

	public int getLimit() {
		return listCount;
	}

	public int getOffset() {
		return (currentPage - 1) * listCount;
	}

	public int getTotalPage() {
		return (totalCount + listCount - 1) / listCount;
	}

	/** first page link of the block the current page is in */
	public int getStartPage() {
		return (currentPage - 1) / pageCount * pageCount + 1;
	}

	/** last page link of the block, at most the last page */
	public int getEndPage() {
		return Math.min(getStartPage() + pageCount - 1, getTotalPage());
	}

	/** the page a "previous block" link goes to, 0 when there is none */
	public int getPrevPage() {
		return getStartPage() > 1 ? getStartPage() - 1 : 0;
	}

	/** the page a "next block" link goes to, 0 when there is none */
	public int getNextPage() {
		return getEndPage() < getTotalPage() ? getEndPage() + 1 : 0;
	}
}
