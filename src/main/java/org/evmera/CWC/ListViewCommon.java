package org.evmera.CWC;

/**
 * A row of a list shown through ListViewStandardAdaptor. rowCount is the row's place within its
 * group.
 */
public class ListViewCommon {
	
	public String title;
	public int rowCount;
	
	public ListViewCommon(String title, int rowCount) {
		this.title = title;
		this.rowCount = rowCount;
	}
}
