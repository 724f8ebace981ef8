/*
 * Contract for a blocking dialog: doModal shows it, close ends it, and getResult reads its
 * outcome.
 */
package com.zenvania.appui.dialog;

public interface ITEngineDialog {
	public void close();

	public int doModal();
	
	public String getResult();
}
