package org.evmera.CWC;

/**
 * A heading row, such as a language name.
 */
public class ListViewHeading extends ListViewCommon {
	
	public ListViewHeading(String title, int rowCount) {
		super(title, rowCount);
	}
}
