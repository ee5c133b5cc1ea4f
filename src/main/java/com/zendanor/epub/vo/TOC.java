/*
 * Flattens a NavPoint tree into one ordered list of TOCItems and walks that list as a chapter
 * cursor. The constructor fills the list depth-first, adding each parent before its children and
 * recording its depth as level. The index field is the cursor shared by the navigation getters:
 * getChapter, getFirstChapter and getLastChapter set it, getNextChapter and getPreviousChapter
 * step it, and getCurrentChapter reads it. The lookup methods return positions without moving it.
 */
package com.zendanor.epub.vo;

import com.zendanor.epub.nav.vo.NavPoint;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class TOC implements Serializable {
	private static final long serialVersionUID = 4198553584825592371L;
	private List<NavPoint> navPoints;
	/**
	 * -1 means nothing is selected yet: getCurrentChapter returns null, and getNextChapter steps
	 * to the first item.
	 */
	private int index = -1;
	private LinkedList<TOCItem> items;

	public TOC(List<NavPoint> navPoints) {
		this.navPoints = navPoints;
		items = new LinkedList<>();
		init();
	}

	/**
	 * Only the first nav label is used as the title; with no labels the title stays null.
	 */
	private TOCItem getTocItem(NavPoint navPoint, int level) {
		String id = navPoint.getId();
		String playOrder = navPoint.getPlayOrder();
		String href = navPoint.getContent().getSrc();
		String label = null;
		if (navPoint.getNavLabel() != null && !navPoint.getNavLabel().isEmpty()) {
			label = navPoint.getNavLabel().get(0).getText();
		}
		return new TOCItem(id, playOrder, label, href, level);
	}

	/**
	 * Example: top entries A (with children A1 and A2) and B give A at level 0, A1 and A2 at level
	 * 1, then B at level 0.
	 */
	private void init() {
		for (NavPoint navPoint : navPoints) {
			items.add(getTocItem(navPoint, 0));
			if (navPoint.getNavPoint() != null && !navPoint.getNavPoint().isEmpty()) {
				parseMultilevelTOC(navPoint.getNavPoint(), 1);
			}
		}
	}

	private void parseMultilevelTOC(List<NavPoint> navPoints, int level) {
		for (NavPoint navPoint : navPoints) {
			items.add(getTocItem(navPoint, level));
			if (navPoint.getNavPoint() != null && !navPoint.getNavPoint().isEmpty()) {
				parseMultilevelTOC(navPoint.getNavPoint(), level + 1);
			}
		}
	}

	public TOCItem getChapter(int index) {
		if (items != null) {
			// Takes a 1-based number: getChapter(3) selects the item at position 2, and 0 or a
			// negative number selects the first item.
			this.index = index > 0 ? index - 1 : 0;
			return items.get(this.index);
		}
		return null;
	}

	public TOCItem getCurrentChapter() {
		if (items != null && !items.isEmpty() && index >= 0) {
			return items.get(index);
		}
		return null;
	}

	public TOCItem getFirstChapter() {
		if (items != null) {
			index = 0;
			return items.getFirst();
		}
		index = -1;
		return null;
	}

	/**
	 * Matches on a substring of the href and returns 0 both for a match at the first item and for
	 * no match.
	 */
	public int getIndexOfFileName(String fileName) {
		int index = 0;
		if (items != null) {
			int size = items.size();
			for (int i = 0; i < size; i++) {
				String href = items.get(i).getCompleteHref();
				if (href.contains(fileName)) {
					return i;
				}
			}
		}
		return index;
	}

	public LinkedList<TOCItem> getItems() {
		return items;
	}

	public TOCItem getLastChapter() {
		if (items != null) {
			index = items.size() - 1;
			return items.getLast();
		}
		index = -1;
		return null;
	}

	public TOCItem getNextChapter() {
		if (items != null && !items.isEmpty() && index < items.size() - 1) {
			++index;
			return items.get(index);
		}
		return null;
	}

	public int getPageNumber(String id) {
		int index = 0;
		if (items != null) {
			int size = items.size();
			for (int i = 0; i < size; i++) {
				if (items.get(i).getId().equals(id)) {
					index = i;
					break;
				}
			}
		}
		return index;
	}

	/**
	 * Returns a 1-based number that fits getChapter, so the item at position 4 gives 5; 0 means
	 * not found.
	 */
	public int getPageNumberOfChapter(String href) {
		int index = 0;
		if (items != null) {
			int size = items.size();
			for (int i = 0; i < size; i++) {
				if (items.get(i).getCompleteHref().equals(href)) {
					index = i + 1;
					break;
				}
			}
		}
		return index;
	}

	public TOCItem getPreviousChapter() {
		if (items != null && !items.isEmpty() && index > 0) {
			--index;
			return items.get(index);
		}
		return null;
	}

	public int getTotalNumberOfPages() {
		if (items != null) {
			return items.size();
		}
		return 0;
	}

}
