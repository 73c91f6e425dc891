package org.evmera.CWC;

/**
 * A row with a title and a line of detail below it.
 */
public class ListViewItem extends ListViewCommon {
	
	public String detail;
	
	public ListViewItem(String title, String detail, int rowCount) {
		super(title, rowCount);
		this.detail = detail;
	}
}
